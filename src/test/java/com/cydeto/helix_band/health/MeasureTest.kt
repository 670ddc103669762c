package com.cydeto.helix_band.health

import com.cydeto.helix_band.*
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.caltenex.ble.conn.bean.CRPHistoryHeartRateInfo
import com.cydeto.helix_band.R
import androidx.recyclerview.widget.RecyclerView
import com.cydeto.helix_band.activity.BOActivity
import com.cydeto.helix_band.activity.BPSPO2History
import com.cydeto.helix_band.activity.BodyTeamperatureActivity
import com.cydeto.helix_band.activity.BpActivity
import com.cydeto.helix_band.activity.HeartActivity
import com.cydeto.helix_band.activity.StressActivity
import com.cydeto.helix_band.databases.TBL_BO
import com.cydeto.helix_band.databases.TBL_BODY_TEMP
import com.cydeto.helix_band.databases.TBL_BP
import com.cydeto.helix_band.databases.TBL_HEART
import com.cydeto.helix_band.databases.TBL_STRESS
import com.cydeto.helix_band.utils.PreferencesUtils
import com.github.mikephil.charting.charts.BarChart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

/**
 * The one-off measure screens: the measure button asks the band, each reading the band reports is
 * shown, kept in the preferences and the screen's table once, and charted; out-of-range readings
 * are dropped.
 */
@RunWith(RobolectricTestRunner::class)
class MeasureTest {
    /**
     * One PreferencesUtils instance is used to read back what the screens stored.
     */
    private val prefs = PreferencesUtils()

    @After
    fun unlink() = releaseBand()

    /**
     * Unlike ContinuousTest's open, no idle() follows setup(), so tests call idle() themselves
     * where posted work has to run before a check.
     */
    private fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    /**
     * Returns the Y values of the chart's first data set in entry order, so the chart must already
     * hold data.
     */
    private fun bars(a: Activity, id: Int) = a.findViewById<BarChart>(id).data.dataSets[0].entries.map { it.y }

    private fun measure(a: Activity, button: Int) = a.findViewById<View>(button).performClick()

    @Test
    fun heartRateIsShownStoredOnceAndCharted() {
        val band = connectBand().connection
        val screen = open(HeartActivity::class.java)
        measure(screen, R.id.buttonHeartMeasure)
        assertEquals("startMeasureOnceHeartRate", band.sent.last())

        // Sends 72 twice, then 255 and 0: the repeat is stored once and both out-of-range values
        // are dropped, which leaves one row and one bar of 72; idle() runs the posted screen
        // updates.
        for (rate in listOf(72, 72, 255, 0)) band.heartRateChangeListener.onOnceMeasureComplete(rate)
        idle()
        assertEquals("72", screen.text(R.id.tvLastHeartRate))
        assertEquals("72", prefs.getHeartRate(screen))
        assertEquals(listOf("72"), TBL_HEART(screen).getGraphData("", "", "2").map { it.heartRate })
        assertEquals(listOf(72f), bars(screen, R.id.bar_chart_spo))
    }

    @Test
    fun pastHeartRateAnswerAfterTheHeartScreenDoesNotThrow() {
        val band = connectBand().connection
        // Takes the heart screen through its whole lifecycle, to destroy, before the band sends
        // its answer.
        Robolectric.buildActivity(HeartActivity::class.java).setup().pause().stop().destroy()
        // The heart screen's listener stays on the link; the band answers the dashboard's query.
        band.heartRateChangeListener.onHistoryHeartRate(listOf(CRPHistoryHeartRateInfo()))
        // The history answer that arrives after destroy must not throw and must write no heart
        // rows.
        assertTrue(TBL_HEART(RuntimeEnvironment.getApplication()).getGraphData("", "", "2").isEmpty())
    }

    @Test
    fun bloodPressureIsStoredOnceAndStackedDiastolicFirst() {
        val band = connectBand().connection
        val screen = open(BpActivity::class.java)
        measure(screen, R.id.buttonMeasure)
        assertEquals("startMeasureBloodPressure", band.sent.last())

        val listener = band.bloodPressureChangeListener
        // The repeated 120/80 is stored once, and 255 systolic and 0 diastolic are both dropped.
        listener.onBloodPressureChange(120, 80)
        listener.onBloodPressureChange(120, 80)
        listener.onBloodPressureChange(255, 80)
        listener.onBloodPressureChange(130, 0)
        assertEquals(120, prefs.getLastSBP(screen))
        assertEquals(listOf("120/80"), TBL_BP(screen).getGraphData("", "", "2").map { "${it.systolic}/${it.diastolic}" })
        val bar = screen.findViewById<BarChart>(R.id.bar_chart).data.dataSets[0].entries.single()
        // The single bar stacks diastolic below systolic, so its yVals are 80 and then 120.
        assertEquals(listOf(80f, 120f), bar.yVals.toList())
    }

    @Test
    fun bloodOxygenIsStoredOnceAndCharted() {
        val band = connectBand().connection
        val screen = open(BOActivity::class.java)
        measure(screen, R.id.buttonSPOMeasure)
        assertEquals("startMeasureBloodOxygen", band.sent.last())

        // No idle() is called, so these checks show that the oxygen reading is stored and charted
        // in the listener call itself.
        for (spo in listOf(97, 97, 255, 0)) band.bloodOxygenChangeListener.onBloodOxygen(spo)
        assertEquals(97, prefs.getLastSBO(screen))
        assertEquals(listOf("97"), TBL_BO(screen).getGraphData("", "", "2").map { it.bo })
        assertEquals(listOf(97f), bars(screen, R.id.bar_chart_spo))
    }

    @Test
    fun bodyTemperatureIsShownStoredOnceAndCharted() {
        val band = connectBand().connection
        val screen = open(BodyTeamperatureActivity::class.java)
        measure(screen, R.id.buttonHeartMeasure)
        assertEquals("startMeasureTemp", band.sent.last())

        // A 0f reading is dropped and the repeated 36.6 is stored once.
        for (t in listOf(36.6f, 36.6f, 0f)) band.tempChangeListener.onMeasureTemp(t)
        assertEquals("36.6", screen.text(R.id.tvLastHeartRate))
        assertEquals("36.6", prefs.getPreBodyTemp(screen))
        assertEquals(listOf(36.6f), TBL_BODY_TEMP(screen).getGraphData("", "", "2").map { it.bodyTemp.toFloat() })
        assertEquals(listOf(36.6f), bars(screen, R.id.bar_chart_spo))
    }

    @Test
    fun stressMeasureStartsOnTheBandAndTheReadingIsStoredOnce() {
        val band = connectBand().connection
        val screen = open(StressActivity::class.java)
        measure(screen, R.id.buttonHeartMeasure)
        assertEquals("startMeasureStress", band.sent.last())

        // A 0 stress reading is dropped and the repeated 40 is stored once.
        for (s in listOf(40, 40, 0)) band.stressListener.onStressChange(s)
        idle()
        assertEquals("40", screen.text(R.id.tvLastHeartRate))
        assertEquals("40", prefs.getPreStress(screen))
        assertEquals(listOf("40"), TBL_STRESS(screen).getGraphData("", "", "2").map { it.stress })
        assertEquals(listOf(40f), bars(screen, R.id.bar_chart_spo))
    }

    @Test
    fun aNewMeasurementIsStoredEvenWhenItEqualsTheLastReading() {
        val band = connectBand().connection
        val heart = open(HeartActivity::class.java)
        val bp = open(BpActivity::class.java)
        val stress = open(StressActivity::class.java)
        val temp = open(BodyTeamperatureActivity::class.java)
        val bo = open(BOActivity::class.java)
        // Two pressure readings arrive before any press, and both are stored because they differ.
        band.bloodPressureChangeListener.onBloodPressureChange(120, 80)
        band.bloodPressureChangeListener.onBloodPressureChange(120, 85)
        // Each pass presses measure before each reading, so a reading equal to the last one is
        // still stored: pressure ends with 120/80 and three 120/85 rows, and the other tables with
        // two rows each.
        for (i in 1..2) {
            measure(heart, R.id.buttonHeartMeasure)
            band.heartRateChangeListener.onOnceMeasureComplete(72)
            measure(bp, R.id.buttonMeasure)
            band.bloodPressureChangeListener.onBloodPressureChange(120, 85)
            measure(stress, R.id.buttonHeartMeasure)
            band.stressListener.onStressChange(40)
            measure(temp, R.id.buttonHeartMeasure)
            band.tempChangeListener.onMeasureTemp(36.6f)
            measure(bo, R.id.buttonSPOMeasure)
            band.bloodOxygenChangeListener.onBloodOxygen(97)
        }
        idle()
        assertEquals(listOf("120/80", "120/85", "120/85", "120/85"),
            TBL_BP(bp).getGraphData("", "", "2").map { "${it.systolic}/${it.diastolic}" }.sorted())
        assertEquals(2, TBL_HEART(heart).getGraphData("", "", "2").size)
        assertEquals(2, TBL_STRESS(stress).getGraphData("", "", "2").size)
        assertEquals(2, TBL_BODY_TEMP(temp).getGraphData("", "", "2").size)
        assertEquals(2, TBL_BO(bo).getGraphData("", "", "2").size)
    }

    @Test
    fun stressReadingFromTheBandsThreadIsChartedOnTheMainThread() {
        val band = connectBand().connection
        val screen = open(StressActivity::class.java)
        val chart = screen.findViewById<BarChart>(R.id.bar_chart_spo)
        val bo = open(BOActivity::class.java)
        val boData = bo.findViewById<BarChart>(R.id.bar_chart_spo).data
        // The readings arrive on another thread, joined before the checks; until idle() runs the
        // main looper, the stress chart still has no data and the oxygen chart keeps its same data
        // object.
        thread { band.stressListener.onStressChange(40); band.bloodOxygenChangeListener.onBloodOxygen(97) }.join()
        assertEquals(null, chart.data)
        assertSame(boData, bo.findViewById<BarChart>(R.id.bar_chart_spo).data)
        idle()
        assertEquals(listOf(40f), bars(screen, R.id.bar_chart_spo))
        assertEquals(97f, bars(bo, R.id.bar_chart_spo).first())
    }

    @Test
    fun bodyTemperatureIsStoredUnderACommaDecimalLocale() {
        val band = connectBand().connection
        val screen = open(BodyTeamperatureActivity::class.java)
        inGermanLocale {
            band.tempChangeListener.onMeasureTemp(36.6f)
        }
        // The stored value has to read back as 36.6 even though the reading arrived while decimals
        // were written with a comma.
        assertEquals(listOf(36.6f), TBL_BODY_TEMP(screen).getGraphData("", "", "2").map { it.bodyTemp.toFloat() })
    }

    @Test
    fun chartsHoldTheSevenNewestReadingsNewestFirst() {
        forgetDatabase()
        val app = RuntimeEnvironment.getApplication()
        // Nine days with one reading each, and values rise with the day (heart 61 to 69), so the
        // newest reading is also the largest.
        for (day in 1..9) {
            val date = "2024-01-0$day"
            TBL_HEART(app).add_record("2", 60 + day, date, "08:00:00")
            TBL_BP(app).add_record("2", 110 + day, 70, date, "08:00:00")
            TBL_BO(app).add_record("2", 90 + day, date, "08:00:00")
            TBL_BODY_TEMP(app).add_record("2", 36f + day / 10f, date, "08:00:00")
            TBL_STRESS(app).add_record("2", 20 + day, date, "08:00:00")
        }
        // Pressure bars are stacked, and the newest pressure entry's y is the stack total:
        // systolic 110+9 plus diastolic 70 gives 189; temperature is 36+9/10 = 36.9.
        val newest = listOf(
            Triple(HeartActivity::class.java, R.id.bar_chart_spo, 69f),
            Triple(BpActivity::class.java, R.id.bar_chart, 189f),
            Triple(BOActivity::class.java, R.id.bar_chart_spo, 99f),
            Triple(BodyTeamperatureActivity::class.java, R.id.bar_chart_spo, 36.9f),
            Triple(StressActivity::class.java, R.id.bar_chart_spo, 29f)
        )
        for ((screenClass, chartId, value) in newest) {
            val chart = open(screenClass).findViewById<BarChart>(chartId)
            val values = chart.data.dataSets[0].entries.map { it.y }
            assertEquals(screenClass.simpleName, 7, values.size)
            assertEquals(screenClass.simpleName, value, values[0], 0.01f)
            // Values fall strictly from left to right, and since they grow with the date, this
            // shows the newest comes first.
            assertTrue(screenClass.simpleName, values.zipWithNext().all { (a, b) -> a > b })
            // The first axis label is the newest date, 2024-01-09, shown as "09 Jan".
            assertEquals(screenClass.simpleName, "09 Jan", chart.xAxis.valueFormatter.getAxisLabel(0f, chart.xAxis))
        }
    }

    @Test
    fun historyListsEveryReadingOfTheChosenMeasureNewestFirst() {
        forgetDatabase()
        val app = RuntimeEnvironment.getApplication()
        // The second row has a later date but an earlier clock time, so it can come first only if
        // ordering goes by date ahead of time.
        for ((date, time, n) in listOf(Triple("2024-01-01", "08:00:00", 0), Triple("2024-01-02", "07:00:00", 5))) {
            TBL_HEART(app).add_record("2", 70 + n, date, time)
            TBL_BP(app).add_record("2", 120 + n, 80 + n, date, time)
            TBL_BO(app).add_record("2", 93 + n, date, time)
            TBL_BODY_TEMP(app).add_record("2", 36.5f + n / 10f, date, time)
            TBL_STRESS(app).add_record("2", 40 + n, date, time)
        }
        // The expected text for each "from" key, with the unit that screen adds to the value.
        val expected = mapOf(
            "heart" to listOf("75 bpm", "70 bpm"), "bp" to listOf("125/85", "120/80"), "bo" to listOf("98 %", "93 %"),
            "bodytemp" to listOf("37 \u2070C", "36.5 \u2070C"), "stress" to listOf("45", "40")
        )
        for ((from, values) in expected) {
            // The "from" extra picks which measure the history screen lists.
            val screen = Robolectric.buildActivity(BPSPO2History::class.java, Intent().putExtra("from", from)).setup().get()
            val list = screen.findViewById<RecyclerView>(R.id.rvHistory)
            // measure and layout give the RecyclerView a size so that it creates child views for
            // its items; the children are then read in order.
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            val shown = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_Value).text.toString() }
            assertEquals(from, values, shown)
        }
    }
}
