/*
 * Lists one kind of stored health history, chosen by the "from" extra in the launching intent.
 * "bo", "heart", "bodytemp" and "stress" pick the matching table, and any other or missing value
 * falls through to the blood-pressure table. Each branch loads every row through getGraphData with
 * three empty arguments, sorts the rows newest first by joining the date and time strings, and
 * attaches the matching adapter to rvHistory. If the intent has no extras, or the chosen table
 * returns no rows, no adapter is set and the list stays empty.
 */
package com.cydeto.helix_band.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.BodyTempAdapter
import com.cydeto.helix_band.adapter.HeartAdapter
import com.cydeto.helix_band.adapter.HistoryAdapter
import com.cydeto.helix_band.adapter.SPOHistoryAdapter
import com.cydeto.helix_band.adapter.StressAdapter
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.databases.TBL_BO
import com.cydeto.helix_band.databases.TBL_BODY_TEMP
import com.cydeto.helix_band.databases.TBL_BP
import com.cydeto.helix_band.databases.TBL_HEART
import com.cydeto.helix_band.databases.TBL_STRESS
import com.cydeto.helix_band.model.BOModel
import com.cydeto.helix_band.model.BPModel
import com.cydeto.helix_band.model.BodyTempModel
import com.cydeto.helix_band.model.HeartModel
import com.cydeto.helix_band.model.StressModel
import kotlinx.android.synthetic.main.activity_bp_spo_history_layout.*
import java.util.Collections

class BPSPO2History : BaseActivity() {

    var layoutManager: LinearLayoutManager? = null
    /**
     * Replaced by the intent extras in initView. Later branches read "from" through param, which
     * is the same bundle as bundle at that point.
     */
    var param = Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bp_spo_history_layout)
        initView()
    }

    fun initView() {
        title_txt.text = "History"
        layoutManager = LinearLayoutManager(this)
        // A vertical linear layout shows one history entry per row.
        layoutManager!!.orientation = LinearLayoutManager.VERTICAL
        rvHistory.layoutManager = layoutManager
        val bundle: Bundle? = intent.extras
        // Without extras, no table is queried at all.
        if (bundle != null) {
            param = bundle
            if (bundle.getString("from") == "bo"){
                // Unlike BOActivity, which filters by machineId "2", this screen passes an empty
                // third argument to getGraphData.
                val historyList: MutableList<BOModel> =
                    TBL_BO(applicationContext).getGraphData(
                        "",
                        "", ""
                    ) as MutableList<BOModel>
                if (historyList.size > 0) {
                    // Reverse comparison of "date time" strings puts the latest record first. It
                    // depends on the fixed-width date and time formats the records are stored
                    // with.
                    Collections.sort(historyList) { o1, o2 ->
                        ("${o2?.workoutDate} ${o2?.workouttime}".compareTo("${o1?.workoutDate} ${o1?.workouttime}"))
                    }

                    // The adapter is attached only when context is non-null.
                    rvHistory.adapter =
                        context?.let { SPOHistoryAdapter(it, historyList, this) }
                }

            }
            else if (param.getString("from") == "heart") {
                val historyList: MutableList<HeartModel> =
                    TBL_HEART(applicationContext).getGraphData(
                        "",
                        "", ""
                    ) as MutableList<HeartModel>
                if (historyList.size > 0) {
                    Collections.sort(historyList) { o1, o2 ->
                        ("${o2?.workoutDate} ${o2?.workouttime}".compareTo("${o1?.workoutDate} ${o1?.workouttime}"))
                    }

                    // The heart adapter receives the non-null context and this activity, in the
                    // same way as the blood-oxygen and blood-pressure adapters.
                    rvHistory.adapter =
                        context?.let { HeartAdapter(it, historyList, this) }
                }
            }
            else if (param.getString("from") == "bodytemp"){
                val historyList: MutableList<BodyTempModel> =
                    TBL_BODY_TEMP(this).getGraphData(
                        "",
                        "", ""
                    ) as MutableList<BodyTempModel>
                if (historyList.size > 0) {
                    Collections.sort(historyList) { o1, o2 ->
                        ("${o2?.workoutDate} ${o2?.workouttime}".compareTo("${o1?.workoutDate} ${o1?.workouttime}"))
                    }

                    // This adapter is built with the activity itself and only two arguments. It is
                    // still guarded by the context check.
                    rvHistory.adapter =
                        context?.let { BodyTempAdapter(this, historyList) }
                }

            }
            else if (param.getString("from") == "stress"){
                val historyList: MutableList<StressModel> =
                    TBL_STRESS(this).getGraphData(
                        "",
                        "", ""
                    ) as MutableList<StressModel>
                if (historyList.size > 0) {
                    Collections.sort(historyList) { o1, o2 ->
                        ("${o2?.workoutDate} ${o2?.workouttime}".compareTo("${o1?.workoutDate} ${o1?.workouttime}"))
                    }

                    // Built like the body-temperature adapter, from the activity and the sorted
                    // list only.
                    rvHistory.adapter =
                        context?.let { StressAdapter(this, historyList) }
                }

            }
            else{
                // Reached for any "from" value other than the four named above, including a
                // missing one.
                val historyList: MutableList<BPModel> =
                    TBL_BP(applicationContext).getGraphData(
                        "",
                        "", ""
                    ) as MutableList<BPModel>
                if (historyList.size > 0) {
                    Collections.sort(historyList) { o1, o2 ->
                        ("${o2?.workoutDate} ${o2?.workouttime}".compareTo("${o1?.workoutDate} ${o1?.workouttime}"))
                    }
                    rvHistory.adapter =
                        context?.let { HistoryAdapter(it, historyList, this) }
                }
            }
        }
    }
}
