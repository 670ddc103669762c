package com.cydeto.helix_band.health

import com.cydeto.helix_band.*
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.ViewPager
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ContinuousHeartRateActivity
import com.cydeto.helix_band.activity.ContinuousStressActivity
import com.cydeto.helix_band.activity.ContinuousTemperaturemonitorActivity
import com.cydeto.helix_band.databases.TBL_CONTINUOUS_HEART
import com.cydeto.helix_band.databases.TBL_CONTINUOUS_STRESS
import com.cydeto.helix_band.databases.TBL_TEMPERATURE
import com.cydeto.helix_band.utils.PrefManager
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.Utils
import com.github.mikephil.charting.charts.LineChart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The continuous monitors: the switch (and for heart rate the interval) is sent to the band and
 * kept, and the day, week, month and year tabs chart the band's timed readings.
 */
@RunWith(RobolectricTestRunner::class)
class ContinuousTest {
    /**
     * The Robolectric application is the context for the preference and table writes, which the
     * opened screens then read.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test, failing ones included, so the band link from connectBand does not
     * carry into the next test.
     */
    @After
    fun unlink() = releaseBand()

    /**
     * setup() takes the activity through create, start and resume; idle() follows so that work
     * posted in those callbacks has run before the test reads views or the band's sent list.
     */
    private fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get().also { idle() }

    private fun answerYes() {
        // Presses the positive button of whichever alert dialog was shown last, so a call must
        // directly follow the click that raised the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun timedHeartRateIntervalIsSentAndKept() {
        // connection records each command as a string in sent, and the last entry is the newest
        // one.
        val band = connectBand().connection
        // Stores 15 minutes before the screen opens; with the switch off, the screen only queries
        // the band on open.
        PreferencesUtils().putMinute(app, "15")
        val screen = open(ContinuousHeartRateActivity::class.java)
        assertTrue("queryTimingMeasureHeartRate" in band.sent)
        val switch = screen.findViewById<SwitchCompat>(R.id.switchContHeartReate)
        assertFalse(switch.isChecked)

        switch.performClick()
        answerYes()
        // The argument is the stored interval divided by five here: 15 minutes sends 3, and the 30
        // Min choice below sends 6.
        assertEquals("enableTimingMeasureHeartRate 3", band.sent.last())

        screen.findViewById<View>(R.id.cons_Custome_hearrate).performClick()
        // The interval picker opens as a popup window, and find searches its content view
        // depth-first for the ListView that holds the menu items.
        val menu = find(shadowOf(app).latestPopupWindow.contentView, ListView::class.java)!!
        // Finds the position by title rather than by a fixed index; first() throws if no item
        // reads "30 Min".
        val item = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItemImpl).title == "30 Min" }
        menu.performItemClick(null, item, menu.adapter.getItemId(item))
        assertEquals("30", PreferencesUtils().getMinute(app))
        assertEquals("enableTimingMeasureHeartRate 6", band.sent.last())

        // A new screen reads back the kept state: the switch is on, and the label reads "30Min"
        // with no space, unlike the menu title.
        val again = open(ContinuousHeartRateActivity::class.java)
        val againSwitch = again.findViewById<SwitchCompat>(R.id.switchContHeartReate)
        assertTrue(againSwitch.isChecked)
        assertEquals("30Min", again.findViewById<TextView>(R.id.tvCustome_hearrate).text.toString())
        // Turning the switch off sends disable with no dialog; turning it on again must raise the
        // confirmation before enable is sent.
        againSwitch.performClick()
        assertEquals("disableTimingMeasureHeartRate", band.sent.last())
        againSwitch.performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        answerYes()
        assertEquals("enableTimingMeasureHeartRate 6", band.sent.last())

        // The watch measures every 30 minutes, the phone has 15 stored: opening leaves the watch as it is.
        PreferencesUtils().putMinute(app, "15")
        assertFalse(open(ContinuousHeartRateActivity::class.java).findViewById<SwitchCompat>(R.id.switchContHeartReate).isChecked)
        assertEquals("queryTimingMeasureHeartRate", band.sent.last())
    }

    /**
     * Temperature and stress share one flow and differ only in the screen, the two command names
     * and the PrefManager getter that reads the kept switch.
     */
    @Test
    fun timedTemperatureSwitchIsSentAndKept() = switchIsSentAndKept(
        ContinuousTemperaturemonitorActivity::class.java, "enableTimingMeasureTemp", "disableTimingMeasureTemp"
    ) { PrefManager(it).getswitchContTemperaturemonitor(it) }

    @Test
    fun timedStressSwitchIsSentAndKept() = switchIsSentAndKept(
        ContinuousStressActivity::class.java, "enableTimingStress", "disableTimingStress"
    ) { PrefManager(it).getswitchContStress(it) }

    /**
     * Both screens' switches have the id switchContTemp; kept reads the persisted switch state
     * from a context.
     */
    private fun switchIsSentAndKept(screen: Class<out Activity>, enable: String, disable: String, kept: (Context) -> Boolean) {
        val band = connectBand().connection
        val first = open(screen)
        // Opening with the switch never turned on already sends the disable command, so the band
        // is told the off state when the screen opens.
        assertEquals("a switch kept off is sent off", disable, band.sent.last())

        first.findViewById<SwitchCompat>(R.id.switchContTemp).performClick()
        answerYes()
        assertTrue(kept(app))
        assertEquals(enable, band.sent.last())

        // The reopened screen sends enable again on open, matching its kept on state, before any
        // click.
        val again = open(screen).findViewById<SwitchCompat>(R.id.switchContTemp)
        assertTrue(again.isChecked)
        assertEquals(enable, band.sent.last())
        // Turning off needs no confirmation here, so no answerYes follows.
        again.performClick()
        assertFalse(kept(app))
        assertEquals(disable, band.sent.last())
    }

    @Test
    fun chartTabsCoverTheDayWeekMonthAndYearOfTheReadings() {
        // Called before the seeding so that the charts hold only the three rows written below.
        forgetDatabase()
        val today = Utils.getTodayDate("yyyy-MM-dd")
        // The same calendar date one year back, in the yyyy-MM-dd layout used for today.
        val lastYear = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.time)
        // n scales each value, and rows n=0 and n=1 fall today while n=3 falls last year: heart
        // 60+20n gives 60, 80 and 120.
        for ((date, time, n) in listOf(Triple(today, "08:00 AM", 0), Triple(today, "08:05 AM", 1), Triple(lastYear, "08:00 AM", 3))) {
            TBL_CONTINUOUS_HEART(app).add_record("2", 60 + 20 * n, date, time)
            TBL_TEMPERATURE(app).add_record("2", 36f + n, date, time)
            TBL_CONTINUOUS_STRESS(app).add_record("2", 20f + 20 * n, date, time)
        }
        // Each screen: its average text, the two readings of today, their mean, last year's reading.
        val screens = listOf(
            Triple(ContinuousHeartRateActivity::class.java, R.id.tvHeartRateAvg, listOf(60f, 80f, 70f, 120f)),
            Triple(ContinuousTemperaturemonitorActivity::class.java, R.id.tvTemperatureAvg, listOf(36f, 37f, 36.5f, 39f)),
            Triple(ContinuousStressActivity::class.java, R.id.tvTemperatureAvg, listOf(20f, 40f, 30f, 80f))
        )
        // v is today's two readings, their mean and last year's reading: for heart that is 60, 80,
        // 70 and 120.
        for ((screenClass, avgId, v) in screens) {
            val name = screenClass.simpleName
            val screen = open(screenClass)
            val pager = screen.findViewById<ViewPager>(R.id.view_pager)
            // Tabs 0 to 3 are day, week, month and year.
            for (tab in 0..3) {
                pager.currentItem = tab
                idle()
                // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
                // the tab index finds the page; the idle() above lets the pager attach it first.
                val page = screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$tab")!!.requireView()
                val points = page.findViewById<LineChart>(R.id.line).data.dataSets[0].entries.map { it.y }
                // The day tab plots each of today's readings, while week, month and year each plot
                // one point at their mean: (60+80)/2 = 70 for heart.
                assertEquals("$name tab $tab", if (tab == 0) v.subList(0, 2) else listOf(v[2]), points)
                // The average text on every tab shows today's mean; the comparison allows 0.01
                // because the value is parsed back from text.
                assertEquals("$name tab $tab", v[2], page.findViewById<TextView>(avgId).text.toString().toFloat(), 0.01f)
                if (tab == 3) {
                    // img_left moves the year tab back one year, where only last year's reading is
                    // left.
                    page.findViewById<View>(R.id.img_left).performClick()
                    assertEquals(name, listOf(v[3]), page.findViewById<LineChart>(R.id.line).data.dataSets[0].entries.map { it.y })
                }
            }
        }
    }

    @Test
    fun redrawnDayTabKeepsItsDayAndWeeksRunFromSundayInAMondayFirstLocale() {
        forgetDatabase()
        val today = Utils.getTodayDate("yyyy-MM-dd")
        val yesterday = Utils.getTodayDate("yyyy-MM-dd", -1)
        TBL_CONTINUOUS_HEART(app).add_record("2", 90, today, "08:00 AM")
        TBL_CONTINUOUS_HEART(app).add_record("2", 70, yesterday, "08:00 AM")
        TBL_TEMPERATURE(app).add_record("2", 37f, today, "08:00 AM")
        TBL_TEMPERATURE(app).add_record("2", 36f, yesterday, "08:00 AM")
        TBL_CONTINUOUS_STRESS(app).add_record("2", 60f, today, "08:00 AM")
        TBL_CONTINUOUS_STRESS(app).add_record("2", 30f, yesterday, "08:00 AM")
        // The week and day checks below run inside inGermanLocale.
        inGermanLocale {
            for ((screenClass, now, before) in listOf(Triple(ContinuousHeartRateActivity::class.java, 90f, 70f),
                    Triple(ContinuousTemperaturemonitorActivity::class.java, 37f, 36f), Triple(ContinuousStressActivity::class.java, 60f, 30f))) {
                val screen = open(screenClass)
                // Each call looks the page up again by its pager tag, because the pager can drop a
                // page's view and build it again.
                fun page(tab: Int) = screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$tab")!!.requireView()
                fun points(tab: Int) = page(tab).findViewById<LineChart>(R.id.line).data.dataSets[0].entries.map { it.y }
                // The week tab (1) has to include today's reading.
                assertTrue(screenClass.simpleName, now in points(1))
                // A week back and a week on shows this week again.
                page(1).apply { findViewById<View>(R.id.img_left).performClick(); findViewById<View>(R.id.img_right).performClick() }
                assertTrue(screenClass.simpleName, now in points(1))
                // Moves the day tab back one day, so it should then show only the earlier reading.
                page(0).findViewById<View>(R.id.img_left).performClick()
                // Two tabs away the day page's view is dropped; made anew, it shows the day it left.
                screen.findViewById<ViewPager>(R.id.view_pager).apply { setCurrentItem(2, false); idle(); setCurrentItem(0, false); idle() }
                assertEquals(screenClass.simpleName, listOf(before), points(0))
            }
        }
    }

    /**
     * Depth-first search that returns the first view of the type, with the root itself checked
     * first, or null when none matches.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }
}
