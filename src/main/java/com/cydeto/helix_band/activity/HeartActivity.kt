/*
 * Shows heart-rate readings from the wearable as a bar chart of the latest seven, along with the
 * newest value and its date and time. initView wires the buttons, attaches mHeartRateChangListener
 * to the shared BLE connection when one exists, and draws the chart once from TBL_HEART. Tapping
 * Measure sets newMeasure and starts a single reading. onOnceMeasureComplete saves each accepted
 * value to preferences and to TBL_HEART under machine id "2", then reruns getData on the UI
 * thread. getData rebuilds x, y and barDataSets from the table on every call, so the chart shows
 * stored records rather than the raw callback value.
 */
package com.cydeto.helix_band.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.TBL_HEART
import com.cydeto.helix_band.model.HeartModel
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.Utils
import com.caltenex.ble.conn.bean.CRPHeartRateInfo
import com.caltenex.ble.conn.bean.CRPHistoryHeartRateInfo
import com.caltenex.ble.conn.bean.CRPMovementHeartRateInfo
import com.caltenex.ble.conn.listener.CRPHeartRateChangeListener
import com.caltenex.ble.conn.type.CRPHistoryDynamicRateType
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

class HeartActivity : BaseActivity() , View.OnClickListener {
    /**
     * One bar per plotted reading, whose x value is its position in the newest-first list; emptied
     * at the start of every getData call.
     */
    val x = ArrayList<BarEntry>()
    val y = ArrayList<String>()
    /**
     * Id that getData reads by; it matches the literal "2" that onOnceMeasureComplete writes with,
     * so freshly measured readings are the ones charted.
     */
    var machineId: String = "2"
    /** Set by the Measure button, so the reading it brings is stored even when it equals the last one. */
    var newMeasure = false
    val barDataSets: MutableList<IBarDataSet> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_heart_layout)
        initView()
    }

    fun initView(){
        findViewById<ImageView>(R.id.ivBackHeart).setOnClickListener(this)
        findViewById<Button>(R.id.buttonHeartMeasure).setOnClickListener(this)
        findViewById<TextView>(R.id.tvHistoryHeart).setOnClickListener(this)

        // The listener is attached only when a connection exists as the screen opens, and this
        // screen does not attach it later; stored history is still charted either way.
        if (isConnected()){
            BleConnectHelper.getInstance().bleConnection.setHeartRateChangeListener(mHeartRateChangListener)
        }
        getData("","","")
    }

    override fun onClick(p0: View?) {
       when(p0?.id){
           R.id.ivBackHeart -> finish()
           R.id.buttonHeartMeasure -> {
               // Without a connection the tap does nothing, and newMeasure stays unchanged.
               if (isConnected()){
                   newMeasure = true
                   BleConnectHelper.getInstance().bleConnection.startMeasureOnceHeartRate()
               }
           }
           R.id.tvHistoryHeart -> {
               val bundle = Bundle()
               bundle.putString("from", "heart")
               val intent =
                   Intent(this, BPSPO2History::class.java)
               intent.putExtras(bundle)
               startActivity(intent)
           }
       }
    }
    var mHeartRateChangListener: CRPHeartRateChangeListener = object : CRPHeartRateChangeListener {
        override fun onMeasuring(heartRate: Int) {
            Log.d("DEVIce","onMeasuring: $heartRate")
        }

        override fun onOnceMeasureComplete(heartRate: Int) {
            Log.d("DEVIce","onOnceMeasureComplete: $heartRate")
            // A reported 255, and any value of zero or below, is dropped without touching storage
            // or the chart.
            if (heartRate != 255){
                // Date as yyyy-MM-dd and time as HH:mm:ss are fixed-width, so the plain string
                // comparison in getData orders them chronologically.
                val workoutDate = Utils.getTodayDate("yyyy-MM-dd")

                val timeCal = Calendar.getInstance()
                val time: Date = timeCal.getTime()

                val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

                val workoutTime: String = timeFormat.format(time)
                if (heartRate > 0) {
                    // A reading is stored when it differs from the last stored value or is the
                    // first after a Measure tap; a repeated report of the same rate is saved once,
                    // but the chart still refreshes.
                    if (newMeasure || PreferencesUtils().getHeartRate(this@HeartActivity) != heartRate.toString()) {
                        // Cleared before saving, so only the first reading after a tap skips the
                        // duplicate check.
                        newMeasure = false
                        PreferencesUtils().putHeartRate(this@HeartActivity, heartRate.toString())
                        TBL_HEART(this@HeartActivity).add_record("2",heartRate,workoutDate,workoutTime
                        )
                    }

                    // getData looks up and changes views, so it is posted to the UI thread rather
                    // than run inside the callback.
                    runOnUiThread {
                        getData("","","")
                    }
                }
            }

        }

        override fun onHistoryHeartRate(list: List<CRPHistoryHeartRateInfo>) {
        }

        // Only logs; readings from this callback and from the history and movement callbacks are
        // never stored or charted.
        override fun onMeasureComplete(
            type: CRPHistoryDynamicRateType?,
            info: CRPHeartRateInfo?
        ) {
            if (info != null) {
                if (info.heartRateList != null) {
                    for (i in info.heartRateList) {
                        Log.d("DEVIce","onMeasureComplete: $i")
                    }
                }
            }
            Log.d("DEVIce","onMeasureComplete: ${info?.heartRateType}")

        }

        override fun onMovementMeasureResult(list: List<CRPMovementHeartRateInfo>) {

        }

        override fun on24HourMeasureResult(info: CRPHeartRateInfo) {
            Log.d("DEVIce","on24HourMeasureResult: ${info.heartRateList.size}")
        }

    }

    /**
     * Rebuilds the chart from all TBL_HEART records for machineId; the three arguments are passed
     * to getGraphData except selectedFilter, which is not used.
     */
    private fun getData(
        strFrom: String,
        strTo: String,
        selectedFilter: String
    ) {
        x.clear()
        y.clear()
        barDataSets.clear()
        var heartHistoryList: MutableList<HeartModel>  = ArrayList<HeartModel>()

        // Cast to MutableList so the records can be sorted in place below.
        heartHistoryList = TBL_HEART(this@HeartActivity).getGraphData(strFrom,strTo,machineId) as MutableList<HeartModel>

        // The sort key is date + " " + time compared as strings, rhs against lhs, so the order is
        // descending; on the same day a reading at 09:05:00 comes before one at 08:59:59.
        if (heartHistoryList.size > 0) {
            // newest first
            Collections.sort(heartHistoryList) { lhs, rhs -> ((rhs?.workoutDate) + " " + (rhs?.workouttime)).compareTo(
                (lhs?.workoutDate) + " " + (lhs?.workouttime)) }

            // only the latest 7 readings go into the chart
            for (i in heartHistoryList.indices) {
                // i is both the bar's x position and the index the axis formatter uses into
                // heartList, so bar 0 is the newest reading and sits leftmost; with ten records
                // bars 0 to 6 take the seven newest and the rest are skipped.
                if (i < 7) {
                    x.add(
                        BarEntry(
                            i.toFloat(),
                            floatArrayOf(
                                heartHistoryList[i].heartRate.toFloat()
                            )
                        )
                    )
                    y.add(
                        Utils.getDateMonthName(heartHistoryList[i].workoutDate)
                    )
                }
            }

            // After the sort, index 0 is the latest record, so these show the most recent value
            // and its timestamp.
            findViewById<TextView>(R.id.tvLastHeartRate).text = heartHistoryList[0].heartRate
            findViewById<TextView>(R.id.tvDate).text = Utils.changeDateFormat(heartHistoryList[0].workoutDate+" "+heartHistoryList[0].workouttime)


            val dataSet = BarDataSet(x, "Last 7 Times Trends")
            dataSet.color = ContextCompat.getColor(this@HeartActivity, R.color.colorPrimary)

            // Configure the appearance of the dataSet
            //set text size and number of decimal places as float after decimal point
            dataSet.valueTextSize = 12f
            // Bar values are printed with no decimal places, so 72.0 shows as 72.
            dataSet.setValueFormatter(DefaultValueFormatter(0))
            barDataSets.add(dataSet)
            val data = BarData(dataSet)
            // Labels cover every sorted record in the same order as the bars, so label i belongs
            // to bar i even though only the first seven are drawn.
            var heartList = getHeartList(heartHistoryList)

            //sets custom formatter
            val xAxisLabelFormatter: ValueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String {

                    Log.i(
                        "TAG",
                        "getAxisLabel heartrate Called! value: $value"
                    )
                    val index = value.toInt()
                    // Axis positions outside the record list get an empty label instead of
                    // throwing.
                    if (index < 0 || index >= heartList.size) {
                        return ""
                    }
                    return heartList[index]
                }
            }


            // The chart is set up for display only: no touch, drag, scale or pinch zoom, no legend
            // or description, and x labels along the bottom.
            findViewById<BarChart>(R.id.bar_chart_spo).xAxis.valueFormatter = xAxisLabelFormatter


            findViewById<BarChart>(R.id.bar_chart_spo)!!.xAxis.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart_spo).axisRight.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart_spo).axisRight.setDrawLabels(false)
            findViewById<BarChart>(R.id.bar_chart_spo).axisLeft.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart_spo).axisRight.setDrawAxisLine(false)
            findViewById<BarChart>(R.id.bar_chart_spo).xAxis.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart_spo).xAxis.position = XAxis.XAxisPosition.BOTTOM;
            findViewById<BarChart>(R.id.bar_chart_spo)?.description?.isEnabled = false
            findViewById<BarChart>(R.id.bar_chart_spo)?.setTouchEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo)?.setDragEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo)?.setScaleEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo)?.setPinchZoom(false)
            findViewById<BarChart>(R.id.bar_chart_spo).setDrawBorders(false);
            findViewById<BarChart>(R.id.bar_chart_spo).legend.setEnabled(false)

            findViewById<BarChart>(R.id.bar_chart_spo).description.isEnabled = false
            findViewById<BarChart>(R.id.bar_chart_spo).setTouchEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo).setFitBars(true)

            findViewById<BarChart>(R.id.bar_chart_spo).setDrawValueAboveBar(true)
            findViewById<BarChart>(R.id.bar_chart_spo).axisLeft.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart_spo).axisRight.setDrawAxisLine(false)
            findViewById<BarChart>(R.id.bar_chart_spo).getXAxis().position = XAxis.XAxisPosition.BOTTOM;
            findViewById<BarChart>(R.id.bar_chart_spo)?.description?.isEnabled = false
            findViewById<BarChart>(R.id.bar_chart_spo)?.setDragEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo)?.setScaleEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo)?.setPinchZoom(false)
            findViewById<BarChart>(R.id.bar_chart_spo).data = data

            val xAxis = findViewById<BarChart>(R.id.bar_chart_spo).xAxis
            xAxis.setDrawGridLines(false)
            xAxis.setDrawLabels(true)
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            // Granularity 1 keeps labels at whole-number positions, so each label lines up with
            // exactly one bar index.
            xAxis.granularity = 1f

            val leftAxis = findViewById<BarChart>(R.id.bar_chart_spo).axisLeft
            leftAxis.axisLineWidth = 2f
            leftAxis.setDrawGridLines(false)
            leftAxis.setDrawLabels(true)
            leftAxis.setDrawTopYLabelEntry(true)
            // Bars grow from zero rather than from the smallest reading, so their heights compare
            // directly.
            leftAxis.axisMinimum = 0f
            leftAxis.setDrawZeroLine(true)
            leftAxis.zeroLineWidth = 2f

            findViewById<BarChart>(R.id.bar_chart_spo).data = data
            // Redraws with the data just set; without this the chart keeps its earlier drawing.
            findViewById<BarChart>(R.id.bar_chart_spo).invalidate()
        } else {
            // With no stored records the chart shows one zero-height bar at position 0 instead of
            // an empty chart; the last-reading texts keep whatever they showed before.
            x.clear()
            y.clear()
            x.add(
                BarEntry(
                    0f,
                    0f
                )
            )
            y.add("0")
            val dataSet = BarDataSet(x, "Heart Rate")
            val data = BarData(dataSet)
            dataSet.color = ContextCompat.getColor(this@HeartActivity, R.color.colorPrimary)
            findViewById<BarChart>(R.id.bar_chart_spo).data = data
            findViewById<BarChart>(R.id.bar_chart_spo).invalidate()
        }
    }

    /**
     * Maps each record's workoutDate through Utils.getDateMonthName in list order; times are
     * ignored, so two readings on the same day get the same label.
     */
    private fun getHeartList(heartHistoryList: List<HeartModel>): List<String> {

        val dates = ArrayList<String>()
        for (heartModel in heartHistoryList) {
            dates.add(heartModel.workoutDate)
        }


        val dateLabels = ArrayList<String>()
        for (j in dates.indices) {
            dateLabels.add(
                Utils.getDateMonthName(
                    dates[j]))
        }

        return dateLabels
    }

}
