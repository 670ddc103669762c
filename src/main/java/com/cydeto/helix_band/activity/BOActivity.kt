/*
 * Shows blood-oxygen readings from the connected band as a bar chart of the seven newest stored
 * readings, and lets the user start a measurement or open the full history. When the band is
 * connected at creation, a listener is registered on its connection, and each qualifying reading
 * may be saved through PreferencesUtils and TBL_BO before getData rebuilds the chart from the
 * table. The Measure button sets newMeasure before asking the band to measure, so the next reading
 * is always stored. The history link opens BPSPO2History with "from" set to "bo".
 */
package com.cydeto.helix_band.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.TBL_BO
import com.cydeto.helix_band.model.BOModel
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.Utils
import com.caltenex.ble.conn.bean.CRPBloodOxygenInfo
import com.caltenex.ble.conn.bean.CRPHistoryBloodOxygenInfo
import com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import kotlinx.android.synthetic.main.activity_bo_layout.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale

class BOActivity : BaseActivity(), View.OnClickListener {

    /**
     * Bar entries for the chart, emptied and refilled by every getData call; the x value of each
     * entry is its position in the newest-first order.
     */
    val x = ArrayList<BarEntry>()
    /**
     * Date labels kept in step with x, one per bar, filled in the same loop.
     */
    val y = ArrayList<String>()
    /**
     * Filter passed to TBL_BO.getGraphData; it matches the literal "2" that the listener writes
     * with every record, so newly stored readings appear in this chart.
     */
    var machineId = "2"
    /** Set by the Measure button, so the reading it brings is stored even when it equals the last one. */
    var newMeasure = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bo_layout)
        initView()
    }

    fun initView() {
        iVBack.setOnClickListener(this)
        buttonSPOMeasure.setOnClickListener(this)
        tv_history_bo.setOnClickListener(this)
        // The listener is registered only here, during onCreate, so readings reach this screen
        // only if the band was connected when it opened.
        if (isConnected()) {
            // ble connection is set up
            val bleConnection = BleConnectHelper.getInstance().getBleConnection()
            bleConnection!!.setBloodOxygenChangeListener(object : CRPBloodOxygenChangeListener {
                override fun onBloodOxygen(spo2: Int) {
                    Log.d("BLoodOX","sbp: " + spo2)
                    // Readings of 255, and below in this block readings of zero or less, are
                    // dropped entirely: nothing is stored and the chart is not redrawn.
                    if (spo2 != 255) {
                        // Date and time are zero-padded, fixed-width strings stored in separate
                        // columns, so joining them with a space and comparing them as text, as
                        // getData does, orders records in time.
                        var workoutDate = Utils.getTodayDate("yyyy-MM-dd")
                        val currentTime = Calendar.getInstance().time
                        val currentFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                        val workoutTime: String = currentFormat.format(currentTime).toString()
                        if (spo2>0) {
                            val lastSbo = PreferencesUtils().getLastSBO(this@BOActivity)
                            // Repeated readings are collapsed: a value equal to the last stored
                            // one adds no record, unless it is the first after a Measure tap. The
                            // chart still redraws below for every positive reading.
                            if (newMeasure || lastSbo == null || lastSbo != spo2) {
                                // Cleared at once, so only the first reading after a tap bypasses
                                // the duplicate check.
                                newMeasure = false
                                // Add Records
                                PreferencesUtils().putLastSBO(this@BOActivity, spo2)
                                TBL_BO(this@BOActivity).add_record(
                                    "2",
                                    spo2,
                                    workoutDate,
                                    workoutTime
                                )
                            }
                            // On the UI thread, as the band may call back off it.
                            runOnUiThread { getData("","","") }
                            }
                        }
                    }

                override fun onContinueBloodOxygen(spInfo: CRPBloodOxygenInfo?) {}
                override fun onContinueState(isOpen: Boolean) {}
                override fun onHistoryBloodOxygen(spList: MutableList<CRPHistoryBloodOxygenInfo>?) {}
                override fun onTimingMeasure(status: Int) {}
            })
        }
        // Draws the stored history straight away, whether or not a band is connected.
        getData("","","")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonSPOMeasure -> {
                if (isConnected()) {
                    // Set before the measurement starts, so a reading that matches the stored last
                    // value is still saved. If not connected, the tap does nothing.
                    newMeasure = true
                    BleConnectHelper.getInstance().getBleConnection()
                        ?.startMeasureBloodOxygen()
                }
            }
            R.id.tv_history_bo -> {
                val b = Bundle()
                // BPSPO2History picks its table from this key, and "bo" selects the blood-oxygen
                // records.
                b.putString("from","bo")
                startActivity(
                    Intent(this@BOActivity, BPSPO2History::class.java).putExtras(
                        b
                    )
                )
            }
            R.id.iVBack -> this.finish()

        }
    }

    /**
     * Rebuilds the chart from the records of machineId returned by TBL_BO. Every caller here
     * passes empty strings for date1 and date2, which are forwarded to getGraphData as given.
     */
    private fun getData(date1: String, date2: String, type: String) {
        x.clear()
        y.clear()
        val boHistoryList: MutableList<BOModel> = TBL_BO(this).getGraphData(
            date1, date2,
            machineId
        ) as MutableList<BOModel>
        // With no records, the else branch draws a single placeholder bar instead.
        if (boHistoryList.size > 0) {
            // newest first
            Collections.sort(boHistoryList) { o1, o2 ->
                ("${o2?.workoutDate} ${o2?.workouttime}".compareTo("${o1?.workoutDate} ${o1?.workouttime}"))
            }

            for(i in 0..boHistoryList.size-1){
                // Only the first seven records become bars. For example, with 10 records, indices
                // 0 to 6 are plotted and the leftmost bar is the newest.
                if(i<7){
                    x.add(BarEntry(i.toFloat(), boHistoryList[i].bo.toFloat()))
                    y.add(Utils.getDateMonthName(boHistoryList[i].workoutDate))
                }
            }

            val barDataSet = BarDataSet(x,"Last 7 Times Trends") //<-- Instance of BarDataSet
            val data = BarData(barDataSet) // Controller that allows methods to create, configure, and manage an Entry array and the DataSet
            barDataSet.color = ContextCompat.getColor(this, R.color.colorPrimary)
            barDataSet.valueTextSize = 12f
            // Bar value labels are shown with zero decimal places.
            barDataSet.valueFormatter = DefaultValueFormatter(0)
            bar_chart_spo!!.getXAxis().setDrawGridLines(false)
            bar_chart_spo!!.getAxisRight().setDrawGridLines(false)
            bar_chart_spo!!.getAxisRight().setDrawLabels(false)
            bar_chart_spo!!.getAxisLeft().setDrawGridLines(false)
            bar_chart_spo!!.getAxisRight().setDrawAxisLine(false)
            bar_chart_spo!!.xAxis.position = XAxis.XAxisPosition.BOTTOM

            bar_chart_spo?.description?.setEnabled(false);
            bar_chart_spo?.setTouchEnabled(false);
            bar_chart_spo?.setDragEnabled(false);
            bar_chart_spo?.setScaleEnabled(false);
            bar_chart_spo?.setPinchZoom(false);

            bar_chart_spo.setData(data)
            val xAxis = bar_chart_spo.xAxis
            xAxis.setDrawGridLines(false)
            xAxis.setDrawLabels(true)
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            // A step of 1 keeps axis labels on whole numbers, which are the bar indices the label
            // formatter looks up.
            xAxis.granularity = 1F
            val yAxis = bar_chart_spo.getAxisLeft()
            yAxis.axisLineWidth = 2F
            yAxis.setDrawGridLines(false)
            yAxis.setDrawLabels(true)
            yAxis.setDrawTopYLabelEntry(true)
            // The left axis starts at zero, so bar heights are measured from zero rather than from
            // the lowest reading.
            yAxis.axisMinimum = 0F
            yAxis.setDrawZeroLine(true)
            yAxis.zeroLineWidth = 2F



            // Set a custom value formatter for the x-axis to display labels from the list
            val bloodOxygenList = getBloodOxygenList(boHistoryList)
            // Label i is the date of bar i, because both lists follow the same sorted order.
            // Indices outside the label list, such as values the axis asks for beyond the bars,
            // get an empty label.
            val xAxisLabelFormatter = object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                    Log.i("TAG", "getAxisLabel Called! value: $value")
                    val index = value.toInt()
                    return if (index >= 0 && index < bloodOxygenList.size) {
                        bloodOxygenList[index]
                    } else {
                        ""
                    }
                }
            }

            bar_chart_spo.xAxis.valueFormatter = xAxisLabelFormatter


            bar_chart_spo.invalidate()
        } else {
            x.clear()
            y.clear()
            // Draws one zero-height bar at x = 0 with the label "0", so the chart is not left
            // empty.
            x.add(BarEntry(0.toFloat(), 0.toFloat()))
            y.add("0")
            val barDataSet = BarDataSet(x,"SpO2") //<-- Instance of BarDataSet
            val data = BarData(barDataSet) // Controller that allows methods to create, configure, and manage an Entry array and the DataSet
            barDataSet.color = ContextCompat.getColor(this, R.color.colorPrimary)
            bar_chart_spo.setData(data)
            bar_chart_spo.invalidate()
        }

    }

    /**
     * Maps each record, in the given order, to its day-and-month label through
     * Utils.getDateMonthName. The result has one label per input record, including records beyond
     * the seven that are charted.
     */
    private fun getBloodOxygenList(boHistoryList: List<BOModel>): List<String> {
        val bloodOxygenList = mutableListOf<String>()

        for (boHistory in boHistoryList) {
            val dateLabel = Utils.getDateMonthName(boHistory.workoutDate)
            bloodOxygenList.add(dateLabel)
        }

        return bloodOxygenList
    }
}
