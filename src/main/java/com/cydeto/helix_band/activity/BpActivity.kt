/*
 * Records blood pressure readings from the connected band and charts up to seven of the newest
 * stored readings as stacked bars. A reading comes in through mBloodPressureChangeListener, is
 * checked for range and for repeats, is written to TBL_BP with today's date and time, and then
 * getData rebuilds the chart from the table. newMeasure links the Measure button to the listener:
 * a tap sets it and the next stored reading clears it. initView registers the listeners only if
 * the band is connected at creation, and it draws the chart once from whatever is already stored.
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
import com.cydeto.helix_band.databases.TBL_BP
import com.cydeto.helix_band.model.BPModel
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.Utils
import com.caltenex.ble.conn.bean.CRPBloodPressureInfo
import com.caltenex.ble.conn.bean.CRPHistoryBloodPressureInfo
import com.caltenex.ble.conn.bean.CRPTempInfo
import com.caltenex.ble.conn.listener.CRPBloodPressureChangeListener
import com.caltenex.ble.conn.listener.CRPTempChangeListener
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

class BpActivity : BaseActivity(), View.OnClickListener {

    /**
     * Bar entries for the chart, cleared and refilled on every getData call; the x value of each
     * entry is its position in the newest-first list.
     */
    val x = ArrayList<BarEntry>()
    val x1 = ArrayList<BarEntry>()
    /**
     * Cleared at the start of getData so that repeated rebuilds do not pile up data sets in the
     * same BarData.
     */
    val barDataSets = mutableListOf<IBarDataSet>()
    val y = ArrayList<String>()
    /**
     * Filter passed to getGraphData when reading records; the listener writes new records under
     * its own local id with the same value.
     */
    var machineId = "2"
    /** Set by the Measure button, so the reading it brings is stored even when it equals the last one. */
    var newMeasure = false

    val mTempChangeListener: CRPTempChangeListener = object : CRPTempChangeListener {
        override fun onMeasureTemp(v: Float) {
        }

        override fun onContinueTemp(crpTempInfo: CRPTempInfo) {
        }

        override fun onMeasureState(state: Boolean) {
        }

        override fun onContinueState(b: Boolean) {
        }

    }

    /**
     * Only onBloodPressureChange acts; the history and continuous callbacks ignore what they
     * receive.
     */
    var mBloodPressureChangeListener: CRPBloodPressureChangeListener = object : CRPBloodPressureChangeListener {
        override fun onBloodPressureChange(sbp: Int, dbp: Int) {

            Log.d("BLoodPress", "sbp: $sbp,dbp: $dbp")

            // Both formats are zero-padded and fixed-width, so the date and time joined as
            // "yyyy-MM-dd HH:mm:ss" sort as strings in time order, which the comparator in getData
            // depends on.
            val workoutDate = Utils.getTodayDate("yyyy-MM-dd")
            var currentTime: Date = Calendar.getInstance().time

            val formatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val formatedTime = formatter.format(currentTime)

            // ignore out-of-range readings
            if (sbp > 0 && sbp < 255 && dbp > 0 && dbp < 255) {

                var prefrenceUtils = PreferencesUtils()
                var lastInserted = prefrenceUtils.getLastSBP(applicationContext)
                // A reading equal to the last stored one in both values is saved only as the
                // first reading after a Measure tap; a 120/85 reading after 120/80 is saved.
                if (newMeasure || lastInserted == null || lastInserted != sbp ||
                    prefrenceUtils.getLastDBP(applicationContext) != dbp) {
                    // Cleared before storing, so only the first reading after a tap gets past the
                    // repeat check; if the band reports 120/80 twice, the second one is dropped.
                    newMeasure = false

                    // The last pair is updated before the insert, so the next callback compares
                    // against this reading.
                    prefrenceUtils.putLastSBP(applicationContext, sbp)
                    prefrenceUtils.putLastDBP(applicationContext, dbp)

                    var mDBHelper = TBL_BP(applicationContext)
                    var machineId = "2"


                    mDBHelper.add_record(machineId, sbp, dbp, workoutDate, formatedTime)

                }

                // The chart is rebuilt even when the reading was not stored, on the UI thread, as
                // the band may call back off it.
                runOnUiThread { getData("", "", "") }
            }
        }

        override fun onHistoryBloodPressure(list: List<CRPHistoryBloodPressureInfo>) {
        }

        override fun onContinueBloodPressure(info: CRPBloodPressureInfo) {

        }

        override fun onContinueState(b: Boolean) {
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bp_layout)
        initView()

    }

    /**
     * Listeners are attached only when isConnected() is true at this point; a connection made
     * later does not register them, and Measure taps are ignored while unconnected.
     */
    fun initView() {

        findViewById<ImageView>(R.id.iVBack).setOnClickListener(this)
        findViewById<Button>(R.id.buttonMeasure).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_history_bp).setOnClickListener(this)

        if (isConnected()) {
            BleConnectHelper.getInstance().bleConnection.setBloodPressureChangeListener(mBloodPressureChangeListener)
            BleConnectHelper.getInstance().bleConnection.setTempChangeListener(mTempChangeListener)
        }
        getData("", "", "")

    }


    /**
     * Back closes the screen, the history label opens BPSPO2History with "from" set to "bp", and
     * Measure starts a band measurement.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iVBack -> finish()
            R.id.tv_history_bp -> {
                val extra = Bundle()
                extra.putString("from", "bp")
                val intent = Intent(this, BPSPO2History::class.java)
                intent.putExtras(extra)
                startActivity(intent)
            }
            R.id.buttonMeasure -> {

                if (isConnected()) {
                    // Set before the measurement starts, so a reading that arrives at once still
                    // counts as new.
                    newMeasure = true
                    BleConnectHelper.getInstance().bleConnection.startMeasureBloodPressure()
                }

            }

        }
    }


    /**
     * Clears every buffer, loads the stored records, sorts them newest first and builds one
     * stacked data set from the first seven; with no records it falls through to a placeholder
     * chart.
     */
    private fun getData(date1: String, date2: String, type: String) {
        x.clear()
        x1.clear()
        y.clear()
        barDataSets.clear()

        var bpHistoryList = TBL_BP(applicationContext).getGraphData(date1, date2, machineId)
        if (bpHistoryList.size > 0) {


            // newest first
            Collections.sort(bpHistoryList, Comparator<BPModel> { o1, o2 ->
                val dtStart = o1.workoutDate + " " + o1.workouttime
                val dtEnd = o2.workoutDate + " " + o2.workouttime
                // Comparing o2 against o1 gives descending order, newest first, so index 0 is the
                // latest reading.
                dtEnd.compareTo(dtStart)

            })

            for (i in 0 until bpHistoryList.size) {
                // Only indices 0 to 6 are charted; with ten records, bars appear at x 0 through 6
                // and the three oldest are left out.
                if (i < 7) {

                    // A float array makes a stacked BarEntry: diastolic is the lower segment and
                    // systolic sits on top, so a 120/80 reading draws segments of 80 and 120
                    // reaching 200.
                    val floatArray = floatArrayOf(
                        bpHistoryList[i].diastolic.toFloat(),
                        bpHistoryList[i].systolic.toFloat()
                    )
                    x.add(BarEntry(i.toFloat(), floatArray))
                    y.add(Utils.getDateMonthName(bpHistoryList[i].workoutDate))

                }
            }

            val barDataSet = BarDataSet(x, "Last 7 Times Trends")
            barDataSet.color = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
            barDataSet.valueTextSize = 12f
            // For stacked entries the colors are applied per segment in order, yellow for
            // diastolic and orange for systolic; this replaces the single color set just above.
            barDataSet.setColors(
                listOf(
                    resources.getColor(R.color.yellow),
                    resources.getColor(R.color.orange)
                )
            )
            barDataSets.add(barDataSet)

            val data = BarData(barDataSets)
            // Labels come from the whole sorted list, in the same order as the entries, so bar i
            // gets the label of record i.
            val  bloodPressureList = getBloodPressureList(bpHistoryList)

            val xAxisFormatter: ValueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                    Log.i("TAG", "getAxisLabel Called! value: $value")
                    // value is the bar's x position; indices outside the list, such as axis
                    // padding positions, get an empty label.
                    val index = value.toInt()
                    return if (index in bloodPressureList.indices) {
                        bloodPressureList[index]
                    } else {
                        ""
                    }
                }
            }

            findViewById<BarChart>(R.id.bar_chart).getXAxis().setValueFormatter(xAxisFormatter)

            findViewById<BarChart>(R.id.bar_chart).setData(data)
            findViewById<BarChart>(R.id.bar_chart).xAxis.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart).axisRight.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart).axisRight.setDrawLabels(false)
            findViewById<BarChart>(R.id.bar_chart).setDrawBorders(false)
            findViewById<BarChart>(R.id.bar_chart).legend.setEnabled(false);
            findViewById<BarChart>(R.id.bar_chart).getDescription().setEnabled(false);
            // With touch, drag, scale and pinch all turned off, the chart is display-only.
            findViewById<BarChart>(R.id.bar_chart).setTouchEnabled(false);
            findViewById<BarChart>(R.id.bar_chart).setFitBars(true);
            findViewById<BarChart>(R.id.bar_chart).setDrawValueAboveBar(true);
            findViewById<BarChart>(R.id.bar_chart).axisLeft.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart).axisRight.setDrawAxisLine(false)

            findViewById<BarChart>(R.id.bar_chart).xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)

            val descx = findViewById<BarChart>(R.id.bar_chart).description
            descx?.isEnabled = false

            findViewById<BarChart>(R.id.bar_chart)?.isDragEnabled = false
            findViewById<BarChart>(R.id.bar_chart)?.setScaleEnabled(false)
            findViewById<BarChart>(R.id.bar_chart)?.setPinchZoom(false)

            findViewById<BarChart>(R.id.bar_chart).setData(data)

            val xAxis = findViewById<BarChart>(R.id.bar_chart).getXAxis()
            xAxis.setDrawGridLines(false)
            xAxis.setDrawLabels(true)
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            // A granularity of 1 stops the axis from placing labels at fractional positions such
            // as 0.5, which toInt() would map onto the same index and print twice.
            xAxis.setGranularity(1f) // interval 1

            // === YAxis ===
            val left = findViewById<BarChart>(R.id.bar_chart).getAxisLeft()
            left.axisLineWidth = 2f
            left.setDrawGridLines(false)
            left.setDrawLabels(true)
            left.setDrawTopYLabelEntry(true)
            // The stacked bars are drawn from zero, so the bar heights are the full sum of both
            // values.
            left.setAxisMinimum(0f) // start at zero
            left.setDrawZeroLine(true)
            left.zeroLineWidth = 2f

            findViewById<BarChart>(R.id.bar_chart).invalidate();
        } else {
            // With no records, a single zero-height bar labelled "0" is set, so the chart still
            // receives data and is redrawn.
            x.clear()
            y.clear()
            x.add(BarEntry(0F, 0F))
            y.add("0")
            val barDataSet = BarDataSet(x, "Blood Pressure")
            val dataSets = listOf(barDataSet)
            val data = BarData(*dataSets.toTypedArray())
            barDataSet.color = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
            findViewById<BarChart>(R.id.bar_chart).setData(data)
            findViewById<BarChart>(R.id.bar_chart).invalidate();
        }
    }

    // X axis labels: the date/month name of each record
    private fun getBloodPressureList(bpHistoryList: List<BPModel>): List<String> {
        // Maps each record's workoutDate through Utils.getDateMonthName, keeping the order of the
        // sorted list it receives.
        return bpHistoryList.map { Utils.getDateMonthName(it.workoutDate) }
    }

}
