/*
 * Tests the steps, sleep and activity history screens against rows written straight into the
 * graph, sleep and sports tables. Steps pages sum the latest count of each day in the week, month
 * or year, and the day page charts the latest count of each hour. Sleep pages add up light and
 * deep minutes, and with a band linked they ask it for past nights. Tabs are reached through the
 * view pager and read through page, and the arrows move each page by one period. Tests therefore
 * select a tab and idle before reading its view.
 */
package com.cydeto.helix_band.dashboard

import com.cydeto.helix_band.*
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.caltenex.ble.conn.bean.CRPSleepInfo
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ActivityDetails
import com.cydeto.helix_band.activity.Activity_Steps
import com.cydeto.helix_band.activity.MainActivity
import com.cydeto.helix_band.activity.SleepActivity
import com.cydeto.helix_band.databases.TBL_GRAPH
import com.cydeto.helix_band.databases.TBL_SLEEP
import com.cydeto.helix_band.databases.TBL_SPORTS
import com.cydeto.helix_band.fragment.DashboardFragment
import com.cydeto.helix_band.utils.ClickEvent
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HistoryTest : BandScreens() {

    /**
     * Adds a type "0" step row whose calories are one twentieth of the steps, for example 1000
     * steps gives 50.
     */
    private fun steps(date: String, time: String, steps: Int, distance: Float = 0f) =
        TBL_GRAPH(app).add_record("2", steps, steps / 20f, distance, date, "0", time)

    /** The Sunday starting this week, moved by [days]. */
    private fun weekDay(days: Int): String = SimpleDateFormat("yyyy-MM-dd").format(
        Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); add(Calendar.DATE, days) }.time)

    /**
     * Reaches the steps screen as a user would, from the steps card on the dashboard.
     */
    private fun openSteps(): Activity_Steps {
        val main = open(MainActivity::class.java).get()
        main.findViewById<View>(R.id.constraintLayoutConsSteps).performClick()
        return follow(main, Activity_Steps::class.java)
    }

    /**
     * Hours and minutes of light, deep and total sleep, in that order.
     */
    private val sleepTotals = listOf(R.id.tvHrLight, R.id.tvMinLight, R.id.tvHrDeep, R.id.tvMinDeep, R.id.tvHrTotal, R.id.tvMinTotal)

    /**
     * The Y values of the line chart's first data set, as whole steps.
     */
    private fun chartSteps(page: View) = page.findViewById<LineChart>(R.id.line).data.dataSets[0].entries.map { it.y.toInt() }

    @Test
    fun stepsScreenShowsTheDayByHourAndArrowsMoveTheDay() {
        steps(day(0), "08:10:00.000", 1000)
        steps(day(0), "08:50:00.000", 1800)
        steps(day(0), "13:05:00.000", 4200, 3150f)
        steps(day(-1), "20:00:00.000", 7000)
        // A sport row (type "1") at 14:00 counts neither in the day total nor in the chart.
        TBL_GRAPH(app).add_record("2", 300, 1f, 1f, day(0), "1", "14:00:00")
        val screen = openSteps()
        val page = page(screen, 0)

        // The day shows its latest count, 4200, and the distance 3150 divided by 1000, shown as
        // 3.15.
        assertEquals(listOf("4200", "3.15"), listOf(page.text(R.id.tvSteps), page.text(R.id.tvDistance)))
        // One point per hour that has rows: the 08 hour keeps its later count, 1800, then the 13
        // hour gives 4200.
        assertEquals(listOf(1800, 4200), chartSteps(page))
        page.findViewById<View>(R.id.img_left).performClick()
        // The left arrow moves to yesterday, whose only row is 7000.
        assertEquals(listOf(day(-1, "dd MMM yyyy"), "7000"), listOf(page.text(R.id.textViewDate), page.text(R.id.tvSteps)))
        page.findViewById<View>(R.id.img_right).performClick()
        page.findViewById<View>(R.id.img_right).performClick()
        // Two right presses from yesterday land on tomorrow, which has no rows.
        assertEquals(listOf(day(1, "dd MMM yyyy"), "0"), listOf(page.text(R.id.textViewDate), page.text(R.id.tvSteps)))
        // Two tabs away the page's view is dropped; made anew, it shows the day it left.
        screen.findViewById<ViewPager>(R.id.view_pager).apply { setCurrentItem(2, false); idle(); setCurrentItem(0, false); idle() }
        // The page is looked up again because its view was made anew.
        assertEquals(listOf(day(1, "dd MMM yyyy"), "0"), page(screen, 0).let { listOf(it.text(R.id.textViewDate), it.text(R.id.tvSteps)) })
    }

    @Test
    fun weekMonthAndYearAddUpEachDaysLatestCount() {
        val screen = openSteps()
        val pager = screen.findViewById<ViewPager>(R.id.view_pager)
        // Selects the tab, idles so its view exists, then moves it one period back.
        fun previous(tab: Int): View {
            pager.currentItem = tab
            idle()
            return page(screen, tab).apply { findViewById<View>(R.id.img_left).performClick() }
        }
        steps(weekDay(-7), "09:00:00.000", 500)
        steps(weekDay(-7), "18:00:00.000", 900)
        steps(weekDay(-5), "10:00:00.000", 1100)
        // Last Sunday keeps its later count, 900, and last Tuesday has 1100, for 900 + 1100 =
        // 2000. The chart has one point per day with rows.
        val week = previous(1)
        assertEquals("2000", week.text(R.id.tvSteps))
        assertEquals(listOf(900, 1100), chartSteps(week))

        TBL_GRAPH(app).delete(0)
        val month = Calendar.getInstance().apply { set(Calendar.DATE, 1); add(Calendar.MONTH, -1) }
        // The year and month of the month before this one.
        val ym = SimpleDateFormat("yyyy-MM").format(month.time)
        steps("$ym-03", "08:00:00.000", 100)
        steps("$ym-03", "21:00:00.000", 600)
        steps("$ym-17", "12:00:00.000", 400)
        val monthPage = previous(2)
        // Day 3 keeps its later count, 600, and day 17 has 400: 1000.
        assertEquals("1000", monthPage.text(R.id.tvSteps))
        assertEquals(listOf(600, 400), chartSteps(monthPage))

        TBL_GRAPH(app).delete(0)
        val y = Calendar.getInstance().get(Calendar.YEAR) - 1
        steps("$y-03-10", "08:00:00.000", 100)
        steps("$y-03-10", "09:00:00.000", 300)
        steps("$y-03-12", "10:00:00.000", 500)
        steps("$y-05-01", "10:00:00.000", 700)
        val year = previous(3)
        // March keeps 300 on the 10th and 500 on the 12th, for 800; May has 700. The year total is
        // 1500, under the label "Jan to Dec" plus the year.
        assertEquals(listOf("Jan to Dec $y", "1500"), listOf(year.text(R.id.textViewDate), year.text(R.id.tvSteps)))
        assertEquals(listOf(800, 700), chartSteps(year))
        val axis = year.findViewById<LineChart>(R.id.line).xAxis
        // The axis labels name only the months that have data, in order.
        assertEquals(listOf("Mar", "May"), listOf(0f, 1f).map { axis.valueFormatter.getAxisLabel(it, axis) })
    }

    @Test
    fun sleepScreenShowsStoredNightsAndTheBandsPastNight() {
        val band = connectBand()
        // A past night of three segments, 300 minutes in all.
        band.pastSleep = CRPSleepInfo(arrayListOf(CRPSleepInfo.DetailBean(1, 0, 60), CRPSleepInfo.DetailBean(2, 60, 200),
            CRPSleepInfo.DetailBean(3, 200, 300)), 300, 180, 90, 0, 30)
        // Set before the dashboard opens, so the sleep card opens the sleep screen.
        band.firmwareVersion = "MOY-OII3-2.0.1"
        prefs.putSleep(app, "7h:05m")
        // Today's row: 200 light and 100 deep give 3h20, 1h40 and 5h0 in total.
        TBL_SLEEP(app).add_record("2", 200, 100, day(0), "12:00:00")
        // Last week's rows: two on Sunday and one on Tuesday.
        TBL_SLEEP(app).add_record("2", 100, 50, weekDay(-7), "12:00:00")
        TBL_SLEEP(app).add_record("2", 60, 30, weekDay(-7), "13:00:00")
        TBL_SLEEP(app).add_record("2", 120, 40, weekDay(-5), "12:00:00")
        val main = open(MainActivity::class.java).get()
        main.findViewById<View>(R.id.consLayoutSleep).performClick()
        val screen = follow(main, SleepActivity::class.java)

        val today = page(screen, 0)
        assertEquals(listOf("3", "20", "1", "40", "5", "0"), sleepTotals.map { today.text(it) })
        today.findViewById<View>(R.id.img_left).performClick()
        // With a band linked, the left arrow asks the band for a past night; the connection
        // records the command.
        assertTrue(band.connection.sent.contains("syncPastSleep 3"))
        // The page then shows the band's night, whose total of 300 minutes is 5h0.
        assertEquals(listOf("3", "00", "2", "00", "5", "0"), sleepTotals.map { today.text(it) })
        // Viewing a past night leaves today's stored sleep and the dashboard card at 7h:05m.
        assertEquals(listOf("7h:05m", "7h:05m"), listOf(prefs.getSleep(app), main.text(R.id.textViewSleep)))
        // One bar for each segment of the band's night.
        assertEquals(3, today.findViewById<BarChart>(R.id.bar_chart).data.dataSets[0].entries.size)

        val week = page(screen, 1)
        week.findViewById<View>(R.id.img_left).performClick()
        // Last week's rows summed: light 100 + 60 + 120 = 280 gives 4h40, deep 50 + 30 + 40 = 120
        // gives 2h00, and the total of 400 gives 6h40. Two days have rows, hence two bars.
        assertEquals(listOf("4", "40", "2", "00", "6", "40"), sleepTotals.map { week.text(it) })
        assertEquals(2, week.findViewById<BarChart>(R.id.bar_chart).data.dataSets[0].entries.size)
        week.findViewById<View>(R.id.img_right).performClick()
        assertEquals(listOf("3", "20", "1", "40", "5", "0"), sleepTotals.map { week.text(it) })
    }

    @Test
    fun sleepWithoutTheBandDrawsTheSharedNightAndReadsOtherDaysFromTheTable() {
        // No band is linked, so the sleep screen draws the night held in this static list, which
        // must be set before the screen opens.
        DashboardFragment.SleepDet.sleepDetails = arrayListOf(CRPSleepInfo.DetailBean(1, 0, 60), CRPSleepInfo.DetailBean(2, 60, 200))
        val screen = open(SleepActivity::class.java).get()
        // No rows: the day shows the band's two segments, the week one empty bar.
        assertEquals(listOf(2, 1), (0..1).map { page(screen, it).findViewById<BarChart>(R.id.bar_chart).data.dataSets[0].entries.size })
        // Added after the screen is open; the left arrow then reads it from the table.
        TBL_SLEEP(app).add_record("2", 100, 50, day(-1), "12:00:00")
        val today = page(screen, 0)
        today.findViewById<View>(R.id.img_left).performClick()
        // Light 100 gives 1h40, deep 50 gives 0h50, and the total of 150 gives 2h30.
        assertEquals(listOf("1", "40", "0", "50", "2", "30"), sleepTotals.map { today.text(it) })
    }

    @Test
    fun aMondayFirstLocaleKeepsTheSundayWeekAndSortsTheYearsMonths() {
        inGermanLocale {
            steps(day(0), "09:00:00.000", 1200)
            val y = Calendar.getInstance().get(Calendar.YEAR) - 1
            steps("$y-03-10", "08:00:00.000", 100)
            steps("$y-05-01", "10:00:00.000", 700)
            TBL_SLEEP(app).add_record("2", 200, 100, day(0), "12:00:00")
            val screen = open(Activity_Steps::class.java).get()
            // Today falls inside the week page's range, however the locale numbers its weekdays.
            assertEquals("1200", page(screen, 1).text(R.id.tvSteps))
            screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 3
            idle()
            val year = page(screen, 3).apply { findViewById<View>(R.id.img_left).performClick() }
            // 100 in March plus 700 in May.
            assertEquals("800", year.text(R.id.tvSteps))
            val week = page(open(SleepActivity::class.java).get(), 1)
            // The sleep week shows today's row: 200 and 100 give 3h20, 1h40 and 5h0.
            assertEquals(listOf("3", "20", "1", "40", "5", "0"), sleepTotals.map { week.text(it) })
        }
    }

    @Test
    fun activityTabListsWorkoutsRefreshesOnANewOneAndOpensItsDetails() {
        // Two type "2" workouts today, which the list shows under the outdoor cycling name.
        TBL_SPORTS(app).add_record("2", 1200, 80f, 950f, day(0), "2", "07:30:00.000", 1800L)
        TBL_SPORTS(app).add_record("2", 800, 50f, 650f, day(0), "2", "12:00:00.000", 1200L)
        val main = open(MainActivity::class.java).get()
        main.findViewById<BottomNavigationView>(R.id.bot_nav_view).selectedItemId = R.id.nav_reminder
        idle()
        val list = main.findViewById<RecyclerView>(R.id.rvActivity)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        // One row per workout type: steps 1200 + 800 = 2000, distance 950 + 650 = 1600 shown as
        // 1.6, time 1800 + 1200 = 3000 s shown as 00h:50m:00s.
        assertEquals(listOf(main.getString(R.string.Outdoor_Cycling), "2000", "1.6", "00h:50m:00s"),
            listOf(R.id.textView43, R.id.textView48, R.id.textView45, R.id.textView50).map { row(0).text(it) })

        // A type "0" workout added after the tab is shown.
        TBL_SPORTS(app).add_record("2", 3000, 120f, 2100f, day(0), "0", "18:00:00.000", 2400L)
        // The Sport click event reloads the list and shows the loading view meanwhile.
        EventBus.getDefault().post(ClickEvent("Sport"))
        assertEquals(View.VISIBLE, main.shown(R.id.syncActivityLoading))
        // Lets the reload's delay pass in real time; waitFor then polls until the loading view
        // goes.
        Thread.sleep(3000)
        waitFor("the sync to end", 100) { main.shown(R.id.syncActivityLoading) != View.VISIBLE }
        assertEquals(View.GONE, main.shown(R.id.syncActivityLoading))
        // Walking, the latest workout, is listed first.
        assertEquals(listOf(main.getString(R.string.Walking), main.getString(R.string.Outdoor_Cycling)),
            (0..1).map { row(it).text(R.id.textView43) })

        row(1).performClick()
        val details = follow(main, ActivityDetails::class.java)
        val rows = details.findViewById<RecyclerView>(R.id.rvActivityDetails)
        assertEquals("2000", details.text(R.id.textView20_))
        // The details list the two workouts latest first: 800 at 12:00, then 1200 at 07:30, for a
        // total of 2000.
        assertEquals(listOf("800", "1200"), (0..1).map { rows.findViewHolderForAdapterPosition(it)!!.itemView.text(R.id.textView48) })

        // A reload that comes once the tab's view is gone leaves the screen alone.
        EventBus.getDefault().post(ClickEvent("Sport"))
        Thread.sleep(3500)
        // No check follows: the test passes if detaching the tab and idling raise no error.
        main.supportFragmentManager.run { beginTransaction().detach(findFragmentByTag("ActivityFragment")!!).commitNow() }
        idle()
    }

    @Test
    fun activityRowsShowUnderACommaDecimalLocale() {
        inGermanLocale {
            TBL_SPORTS(app).add_record("2", 1200, 80f, 950f, day(0), "2", "07:30:00.000", 1800L)
            val main = open(MainActivity::class.java).get()
            main.findViewById<BottomNavigationView>(R.id.bot_nav_view).selectedItemId = R.id.nav_reminder
            idle()
            // A distance of 950 is shown as 0.95 with a point, even in a comma locale.
            assertEquals("0.95", main.row(R.id.rvActivity, 0).text(R.id.textView45))
        }
    }
}
