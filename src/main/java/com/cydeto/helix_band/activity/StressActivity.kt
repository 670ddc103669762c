/*
 * Shows stress readings from the connected band: a live listener stores new readings in
 * TBL_STRESS, and getData reloads every stored record for machine "2". getData then redraws a bar
 * chart of the seven newest and shows the latest value and time. PreferencesUtils' saved stress
 * value is state shared by both paths. getData writes it from the newest stored record, and
 * onStressChange compares each incoming reading against it to skip repeats, unless newMeasure was
 * set by a Measure tap. initView must run after setContentView, because it looks up views and
 * configures the chart before any data is drawn.
 */
package com.cydeto.helix_band.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cydeto.helix_band.R
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.TBL_STRESS
import com.cydeto.helix_band.model.StressModel
import com.cydeto.helix_band.utils.PrefManager
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.UtilityClass
import com.cydeto.helix_band.utils.Utils
import com.caltenex.ble.conn.bean.CRPHistoryStressInfo
import com.caltenex.ble.conn.bean.CRPTimingStressInfo
import com.caltenex.ble.conn.listener.CRPStressListener
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StressActivity : AppCompatActivity(),View.OnClickListener {

    private lateinit var prefManager : PrefManager
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Used as the filter for getGraphData, while onStressChange writes records with the literal
     * "2", so the two match only while this stays "2".
     */
    var machineId = "2"
    /** Set by the Measure button, so the reading it brings is stored even when it equals the last one. */
    var newMeasure = false
    /**
     * Cleared and refilled by updateGraphData with one month-name label per plotted bar, in bar
     * order.
     */
    val y = ArrayList<String>()
    val x = ArrayList<BarEntry>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stress_layout)
        prefManager = PrefManager(this)
        initView()
    }

    /**
     * The listener is registered only if the band is connected at this moment, so a later
     * connection brings no live readings until the activity is recreated. Stored history is loaded
     * either way.
     */
    fun initView() {
        findViewById<ImageView>(R.id.ivBackHeart).setOnClickListener(this)
        findViewById<Button>(R.id.buttonHeartMeasure).setOnClickListener(this)
        findViewById<TextView>(R.id.tvHistoryHeart).setOnClickListener(this)
        layoutManager = LinearLayoutManager(this)
        layoutManager!!.orientation = RecyclerView.VERTICAL
        initializeGraph()
        if (isConnected()){
            BleConnectHelper.getInstance().bleConnection!!.setStressListener(object : CRPStressListener {
                override fun onSupportStress(stressSupport: Boolean) {
                }

                override fun onStressChange(stress: Int) {
                    Log.d("stress", "stress : " + stress)

                    val todayDate = UtilityClass.getTodayDate("yyyy-MM-dd")
                    val c: Calendar = Calendar.getInstance()
                    val mytime: Date = c.time
                    val simpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                    val time = simpleDateFormat.format(mytime)

                    // Zero or negative readings are dropped entirely, with no store and no
                    // refresh.
                    if (stress > 0) {
                        // Store only a changed reading or the first after a Measure tap
                        if (newMeasure || PreferencesUtils().getPreStress(this@StressActivity) != stress.toString()) {
                            newMeasure = false
                            PreferencesUtils().putPrefStress(this@StressActivity, stress.toString())
                            TBL_STRESS(this@StressActivity).add_record( "2", stress, todayDate, time)
                        }
                        // Runs after every positive reading, even an unchanged one that was not
                        // stored, on the UI thread, as the band may call back off it.
                        runOnUiThread { getData("", "", "") }

                    }

                }
                override fun onTimingStressStateChange(timingStressState: Boolean) {

                }
                override fun onTimingStressChange(timingStressInfo: CRPTimingStressInfo?) {
                }
                override fun onHistoryStressChange(historyStressInfo: MutableList<CRPHistoryStressInfo>?) {
                }
            })
        }
        // Draws whatever is already stored, even with no band connected.
        getData("","","")
    }
    fun isConnected():Boolean{
        return BleConnectHelper.getInstance().isConnected
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.ivBackHeart -> finish()

            R.id.buttonHeartMeasure -> {
                if (isConnected()){
                    // Does nothing when disconnected. Otherwise it stops every measurement the
                    // band may be running, then starts a stress measurement; the result arrives in
                    // onStressChange.
                    newMeasure = true
                    BleConnectHelper.getInstance().bleConnection.stopMeasureBloodPressure();
                    BleConnectHelper.getInstance().bleConnection.stopMeasureOnceHeartRate();
                    BleConnectHelper.getInstance().bleConnection.stopMeasureBloodOxygen();
                    BleConnectHelper.getInstance().bleConnection.stopMeasureStress();
                    BleConnectHelper.getInstance().bleConnection.startMeasureStress();
                }
            }

            // Opens the shared history screen, telling it through the "from" extra to show stress
            // data.
            R.id.tvHistoryHeart -> {
                val bundle = Bundle()
                bundle.putString("from", "stress")
                val intent = Intent(this, BPSPO2History::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }
    /**
     * Empty strings are passed as both dates. The query result is cast to a mutable list so it can
     * be sorted in place. With no records, nothing is drawn and the labels keep their layout
     * values.
     */
    private fun getData(dateOne:String, dateTwo: String, type : String){
        val stressTable = TBL_STRESS(this)
        val list : MutableList<StressModel> = stressTable.getGraphData(dateOne,dateTwo,machineId) as MutableList<StressModel>
        if (list.size > 0){
            // Newest record first
            Collections.sort(list, Comparator<StressModel> { first, second -> (second?.workoutDate + " " + second?.workouttime).compareTo(first?.workoutDate + " " + first?.workouttime) })

            updateGraphData(list)
            // The text updates run on the main dispatcher. Saving the newest stored value here
            // keeps the repeat check in onStressChange in step with the database, not just with
            // the last live reading.
            CoroutineScope(Dispatchers.Main).launch {
                findViewById<TextView>(R.id.tvLastHeartRate).text = list[0].stress
                PreferencesUtils().putPrefStress(this@StressActivity,list[0].stress)

                findViewById<TextView>(R.id.tvDate).text = UtilityClass.changeDateFormat(list[0].workoutDate + " " + list[0].workouttime)
            }
        }
    }
    /**
     * Bars are display-only because touch is turned off, the right axis is hidden, and values are
     * drawn above each bar.
     */
    private fun initializeGraph() {
        findViewById<BarChart>(R.id.bar_chart_spo).setDrawBorders(false)
        findViewById<BarChart>(R.id.bar_chart_spo).legend.isEnabled = false
        findViewById<BarChart>(R.id.bar_chart_spo).description.isEnabled = false
        findViewById<BarChart>(R.id.bar_chart_spo).setTouchEnabled(false)
        findViewById<BarChart>(R.id.bar_chart_spo).setFitBars(true)
        findViewById<BarChart>(R.id.bar_chart_spo).setDrawValueAboveBar(true)
        val xAxis = findViewById<BarChart>(R.id.bar_chart_spo).xAxis
        xAxis.setDrawGridLines(false)
        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // A step of 1 keeps x labels on whole indices, one per bar, so the formatter is asked only
        // for positions 0 to 6.
        xAxis.granularity = 1f
        val leftAxis = findViewById<BarChart>(R.id.bar_chart_spo).axisLeft
        leftAxis.axisLineWidth = 2f
        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawLabels(true)
        leftAxis.setDrawTopYLabelEntry(true)
        // Fixing the floor at 0 makes bar heights comparable between redraws, whatever the
        // smallest reading is.
        leftAxis.axisMinimum = 0f
        leftAxis.setDrawZeroLine(true)
        leftAxis.zeroLineWidth = 2f
        findViewById<BarChart>(R.id.bar_chart_spo).axisRight.isEnabled = false
    }
    /**
     * Expects the list sorted newest first, as getData leaves it. Only the first seven records
     * become bars, at x = 0 to 6, so the newest sits at the left. For example, with 10 records,
     * list[0] to list[6] are drawn and list[7] to list[9] are left out.
     */
    private fun updateGraphData(stressHistoryList: List<StressModel>) {
        val entries = ArrayList<BarEntry>()
        y.clear()
        var count = 0

        for (stressData in stressHistoryList) {
            if (count < 7){
                entries.add(BarEntry(count.toFloat(), stressData.stress.toFloat()))
                y.add(Utils.getDateMonthName(stressData.workoutDate))
                count++
            }
        }

        val dataSet = BarDataSet(entries, "Heart Rate").apply {
            axisDependency = YAxis.AxisDependency.LEFT
            color = resources.getColor(R.color.colorGraphLines)
            // Bar values are printed with zero decimals.
            valueFormatter = DefaultValueFormatter(0)
        }
        val barData = BarData(dataSet).apply {
            barWidth = 0.3f
            setDrawValues(true)
            setValueTextSize(14f)
        }


        // Labels are built for every record. Because bars occupy only indices 0 to 6, index i here
        // names the same record as bar i.
        var dateLabels = getDateLabels(stressHistoryList)
        val valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // Return the date label for the corresponding entry value
                val index = value.toInt()
                Log.i(
                    "TAG",
                    "getAxisLabel Stress Called! value: $value"
                )
                // Any position outside the label list gets an empty label, not an exception.
                return if (index >= 0 && index < dateLabels?.size!!) {
                    dateLabels[index]
                } else {
                    ""
                }
            }
        }
        findViewById<BarChart>(R.id.bar_chart_spo).xAxis.valueFormatter = valueFormatter
        findViewById<BarChart>(R.id.bar_chart_spo).data = barData
        findViewById<BarChart>(R.id.bar_chart_spo).invalidate()
    }
    /**
     * Builds one day-and-month label per record, in the same order as the list it is given.
     */
    private fun getDateLabels(stressHistoryList: List<StressModel>): List<String> {
        val dateLabels = mutableListOf<String>()
        for (stressData in stressHistoryList) {
            dateLabels.add(UtilityClass.getDateMonth(stressData.workoutDate))
        }
        return dateLabels
    }

}
