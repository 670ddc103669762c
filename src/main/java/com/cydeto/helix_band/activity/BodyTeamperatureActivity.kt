/*
 * Records body temperature readings from a connected BLE band and shows the latest value with a
 * bar chart of recent readings. When the band is connected at creation, initView registers a
 * temperature listener on the shared BleConnectHelper connection; each positive reading is saved
 * to TBL_BODY_TEMP and the last-saved preference, unless it repeats the previous value. Every
 * reading, saved or not, then triggers getData, which reloads the table, sorts it newest first and
 * rebuilds the chart. The Measure button sets newMeasure before asking the band to measure, so the
 * reply is saved even when it matches the last value.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.cydeto.helix_band.R
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.TBL_BODY_TEMP
import com.cydeto.helix_band.model.BodyTempModel
import com.cydeto.helix_band.utils.PrefManager
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.UtilityClass
import com.cydeto.helix_band.utils.Utils
import com.caltenex.ble.conn.CRPBleConnection
import com.caltenex.ble.conn.bean.CRPTempInfo
import com.caltenex.ble.conn.listener.CRPTempChangeListener
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Activity that handles its own clicks for the back arrow, the Measure button and the history
 * link, all routed through onClick.
 */
class BodyTeamperatureActivity : AppCompatActivity(), View.OnClickListener {


    private var prefManager: PrefManager? = null
    /**
     * Machine id passed to getGraphData as a filter; readings saved here are stored with the same
     * literal "2", so they appear in this chart.
     */
    var machineId = "2"
    /** Set by the Measure button, so the reading it brings is stored even when it equals the last one. */
    var newMeasure = false
    /**
     * X-axis labels, one per entry in x at the same index; both lists are fields that getData
     * refills on every call.
     */
    val y = ArrayList<String>()
    /**
     * Bar entries for the chart, at most seven, with x positions 0 to 6.
     */
    val x = ArrayList<BarEntry>()
    lateinit var layoutManager: LinearLayoutManager



    /**
     * The preference manager is created before initView, so it exists before any listener or chart
     * code runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_body_layout)

        this.prefManager = PrefManager(this)

        initView()


    }


    fun initView() {

        this.findViewById<ImageView?>(R.id.ivBackHeart).setOnClickListener(this)

        this.findViewById<Button?>(R.id.buttonHeartMeasure).setOnClickListener(this)
        this.findViewById<TextView?>(R.id.tvHistoryHeart).setOnClickListener(this)

        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        // The listener is registered only if the band is connected when the screen opens;
        // otherwise the screen just shows the stored history.
        if (isConnected()) {
            val crpBleConnection: CRPBleConnection? =
                BleConnectHelper.getInstance().getBleConnection()
            crpBleConnection!!.setTempChangeListener(object : CRPTempChangeListener {
                override fun onContinueState(p0: Boolean) {

                }

                override fun onContinueTemp(p0: CRPTempInfo?) {

                }

                override fun onMeasureState(p0: Boolean) {

                }

                // Only single-measurement results are handled; the continuous and state callbacks
                // are empty.
                override fun onMeasureTemp(bodyTemp: Float) {
                    Log.d("bodyTemp", "bodyTemp : $bodyTemp")
                    val currentDate = UtilityClass.getTodayDate("yyyy-MM-dd")
                    val c = Calendar.getInstance()
                    val time = c.time
                    val currentTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time)

                    // Rounds to at most two decimals, e.g. 36.5f gives "36.5" in any locale; this
                    // text is used for the zero check, the duplicate check and the stored value.
                    val temp = DecimalFormat("##.##", DecimalFormatSymbols(Locale.US)).format(bodyTemp)

                    // Zero or negative readings are ignored entirely: nothing is stored and the
                    // chart is not refreshed.
                    if (temp.toFloat() > 0f) {

                        // Only store a reading that differs from the last saved one
                        val prevBodyTemp =
                            PreferencesUtils().getPreBodyTemp(this@BodyTeamperatureActivity)
                        // Only consecutive duplicates are skipped: the new value is compared to
                        // the last saved string, e.g. "36.5", not to the whole table, and the first
                        // reading after a Measure tap is always saved.
                        if (newMeasure || prevBodyTemp != temp.toFloat().toString()) {
                            // Cleared at once, so later readings from the same measurement are
                            // checked against the saved value again.
                            newMeasure = false

                            // Stored as the Float's string form, e.g. "36.5", which is exactly the
                            // form compared against prevBodyTemp above.
                            PreferencesUtils().putPrefBodyTemp(
                                this@BodyTeamperatureActivity,
                                temp.toFloat().toString()
                            )

                            val tbl_body_temp = TBL_BODY_TEMP(this@BodyTeamperatureActivity)
                            tbl_body_temp.add_record(
                                "2",
                                temp.toFloat(),
                                currentDate,
                                currentTime
                            )

                        }

                        // getData touches views, so it is posted to the UI thread; this refresh
                        // runs whether or not the reading was stored.
                        runOnUiThread {
                            getData(
                                "",
                                "",
                                ""
                            )
                        }


                    }

                }

            })

        }

        // Initial load with empty date strings; which rows that selects is decided by
        // TBL_BODY_TEMP.getGraphData.
        getData(
            "",
            "",
            ""
        )
    }

    fun isConnected(): Boolean {
        return BleConnectHelper.getInstance().isConnected()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBackHeart -> finish()
            // Does nothing when the band is not connected.
            R.id.buttonHeartMeasure -> {
                if (isConnected()) {
                    val crpBleConnection: CRPBleConnection? =
                        BleConnectHelper.getInstance().getBleConnection()
                    // Set before the measurement starts, so it is already true when onMeasureTemp
                    // delivers the result.
                    newMeasure = true
                    crpBleConnection!!.startMeasureTemp()
                }
            }
            R.id.tvHistoryHeart -> {
                val bundleData = Bundle()
                bundleData.putString("from", "bodytemp")
                // Opens the shared history screen with a "from" extra of "bodytemp".
                val intent = Intent(this@BodyTeamperatureActivity, BPSPO2History::class.java)
                intent.putExtras(bundleData)
                startActivity(intent)
            }
        }
    }

    /**
     * Rebuilds the summary text and bar chart from the table. The dates are passed to
     * getGraphData, and selectedType is not read here. With data, the newest record fills the
     * summary and up to seven records become bars; with no data, a single zero bar is shown.
     */
    private fun getData(
        fromDate: String,
        toDate: String,
        selectedType: String,
    ) {

        // Cleared first, so repeated refreshes replace the bars instead of appending to them.
        x.clear()
        y.clear()

        val bodyTempTable = TBL_BODY_TEMP(this)

        // Cast to MutableList so sortWith can sort the returned list in place.
        val bodyTempHistoryList =
            bodyTempTable.getGraphData(fromDate, toDate, machineId) as MutableList<BodyTempModel>

        if (bodyTempHistoryList.size > 0) {
            // Newest reading first
            bodyTempHistoryList.sortWith(Comparator { b1: BodyTempModel?, b2: BodyTempModel? ->
                val date1 =
                    b2?.workoutDate + " " + b2?.workouttime
                val date2 =
                    b1?.workoutDate + " " + b1?.workouttime
                // The arguments are swapped (b2 before b1), so the order is descending. Rows are
                // saved as "yyyy-MM-dd" plus "HH:mm:ss", so text order equals time order, e.g.
                // "2024-01-02 08:00:00" sorts before "2024-01-01 23:00:00".
                date1.compareTo(date2)
            })

            val count = bodyTempHistoryList.size

            for (i in 0 until count) {

                // Only the first seven, the newest ones, become bars. With ten records, bars 0 to
                // 6 hold records 0 to 6, newest at the left.
                if (i < 7) {
                    // Each entry is a two-value stack: the temperature, then a zero segment.
                    x.add(BarEntry(i.toFloat(), floatArrayOf(bodyTempHistoryList[i].bodyTemp.toFloat(), 0f)))
                    y.add(Utils.getDateMonthName(bodyTempHistoryList[i].workoutDate))
                }
            }

            // The newest record (index 0 after sorting) fills the summary, rounded to two
            // decimals. This formatter uses the default locale, so its decimal separator can
            // differ from the stored value's.
            val temp = DecimalFormat("##.##").format(bodyTempHistoryList[0].bodyTemp.toFloat())
            findViewById<TextView?>(R.id.tvLastHeartRate).text = temp.toString()

            findViewById<TextView?>(R.id.tvLastHeartRate).text = temp.toString()
            // The date line joins the newest record's date and time, then passes the string to
            // Utils.changeDateFormat.
            findViewById<TextView?>(R.id.tvDate).text =
                Utils.changeDateFormat(bodyTempHistoryList[0].workoutDate + " " + bodyTempHistoryList[0].workouttime)

            // Create dataset
            val barDataSet = BarDataSet(x, "Last 7 Times Trends")
            val barData = BarData(barDataSet)

            // Set colors and styling
            barDataSet.color = ContextCompat.getColor(this, R.color.colorPrimary)
            barDataSet.valueTextSize = 12f

            // Configure gridlines and axis
            findViewById<BarChart>(R.id.bar_chart_spo).xAxis.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart_spo).axisRight.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart_spo).axisRight.setDrawLabels(false)
            findViewById<BarChart>(R.id.bar_chart_spo).axisLeft.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart_spo).axisRight.setDrawAxisLine(false)
            findViewById<BarChart>(R.id.bar_chart_spo).xAxis.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart_spo).xAxis.position = XAxis.XAxisPosition.BOTTOM
            findViewById<BarChart>(R.id.bar_chart_spo)?.description?.isEnabled = false
            findViewById<BarChart>(R.id.bar_chart_spo)?.setTouchEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo)?.setDragEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo)?.setScaleEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo)?.setPinchZoom(false)


            // One label per record in sorted order, so this list can be longer than the seven
            // bars.
            val dateLabels = getBodyTempList(bodyTempHistoryList)

            val formatter: ValueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase): String {
                    Log.i("TAG", "getAxisLabel Called! value: $value")
                    val index = value.toInt()
                    // An index outside the label list gives an empty label instead of an
                    // exception.
                    return if (index >= 0 && index < dateLabels.size) {
                        dateLabels[index]
                    } else {
                        ""
                    }
                }
            }
            findViewById<BarChart>(R.id.bar_chart_spo).setDrawBorders(false)
            findViewById<BarChart>(R.id.bar_chart_spo).legend.isEnabled = false
            findViewById<BarChart>(R.id.bar_chart_spo).description.isEnabled = false
            findViewById<BarChart>(R.id.bar_chart_spo).setTouchEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo).isFitBars = true
            findViewById<BarChart>(R.id.bar_chart_spo).setDrawValueAboveBar(true)
            findViewById<BarChart>(R.id.bar_chart_spo).axisLeft.setDrawGridLines(false)
            findViewById<BarChart>(R.id.bar_chart_spo).axisRight.setDrawAxisLine(false)
            findViewById<BarChart>(R.id.bar_chart_spo).xAxis.position = XAxis.XAxisPosition.BOTTOM
            findViewById<BarChart>(R.id.bar_chart_spo)?.description?.isEnabled = false
            findViewById<BarChart>(R.id.bar_chart_spo)?.setDragEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo)?.setScaleEnabled(false)
            findViewById<BarChart>(R.id.bar_chart_spo)?.setPinchZoom(false)

            // The data is set before the axes are configured; setData is called again at the end
            // with the same object.
            findViewById<BarChart>(R.id.bar_chart_spo).data = barData

            // Configure the X axis
            val xAxis: XAxis = findViewById<BarChart>(R.id.bar_chart_spo).xAxis
            xAxis.setDrawGridLines(false)
            xAxis.setDrawLabels(true)
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            // A step of 1 keeps x labels on whole indexes, which line up with the bar positions 0,
            // 1, 2.
            xAxis.granularity = 1f


            // Configure the left Y axis
            val yAxis: YAxis = findViewById<BarChart>(R.id.bar_chart_spo).axisLeft
            yAxis.axisLineWidth = 2f
            yAxis.setDrawGridLines(false)
            yAxis.setDrawLabels(true)
            yAxis.setDrawTopYLabelEntry(true)
            // Fixed at zero, so bar heights are measured from 0 and not from the smallest reading.
            yAxis.axisMinimum = 0f
            yAxis.setDrawZeroLine(true)
            yAxis.setZeroLineWidth(2f)

            // Maps x index i to y[i], so each bar is labelled with its record's date from
            // Utils.getDateMonthName.
            val dateLabelsNew = IndexAxisValueFormatter(y)
            findViewById<BarChart>(R.id.bar_chart_spo).xAxis.valueFormatter = dateLabelsNew
            findViewById<BarChart>(R.id.bar_chart_spo).setData(barData)
            // Redraws the chart with the new data.
            findViewById<BarChart>(R.id.bar_chart_spo).invalidate()
        } else {
            // No readings: show a single empty bar
            x.clear()
            y.clear()
            // A placeholder bar at x 0 with height 0, labelled "0" in y, keeps the chart
            // non-empty.
            x.add(BarEntry(0f, 0f))
            y.add("0")
            val barDataSet = BarDataSet(x, "Heart Rate")
            val barData = BarData(barDataSet)
            barDataSet.color = ContextCompat.getColor(this, R.color.colorPrimary)
            findViewById<BarChart>(R.id.bar_chart_spo).data = barData
            findViewById<BarChart>(R.id.bar_chart_spo).invalidate()
        }


    }


    /**
     * Builds one label per record with UtilityClass.getDateMonth, keeping the list order; an empty
     * list gives an empty result.
     */
    private fun getBodyTempList(bodyTempHistoryList: List<BodyTempModel>): List<String> {
        val dateLabels: MutableList<String> = java.util.ArrayList<String>()

        for (record in bodyTempHistoryList) {
            dateLabels.add(UtilityClass.getDateMonth(record.workoutDate))
        }
        return dateLabels
    }

}
