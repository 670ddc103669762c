/*
 * Shows sleep totals and a stacked bar chart for one of three pages, chosen by the section number:
 * 0 is a single day, 1 is a week and 2 is a month. onViewCreated turns the page's offset counter
 * (countDay, countWeek or countMonth) into a date range, writes the range into textViewDate and
 * calls getData. The left and right arrows then move the counter and repeat those steps. getData
 * reads TBL_SLEEP only when sleepList is empty, so callers clear sleepList first when they want
 * the range reloaded. The day page also draws per-segment bars from the shared
 * DashboardFragment.SleepDet.sleepDetails, which onRecieveYesterdayData fills from a band
 * CRPSleepInfo event.
 */
package com.cydeto.helix_band.activity.ui.sleep

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseFragment
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.TBL_SLEEP
import com.cydeto.helix_band.fragment.DashboardFragment
import com.cydeto.helix_band.model.SleepModel
import com.cydeto.helix_band.utils.Logger
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.Utils
import com.caltenex.ble.conn.bean.CRPSleepInfo
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * One instance backs each page. Which page it is comes from the section number in its arguments,
 * stored in position. All state below is per instance, except DashboardFragment.SleepDet, which
 * every page reads.
 */
class SleepPlaceholderFragment : BaseFragment() {

    /**
     * Built in onCreate and given the section number, defaulting to 1 when the argument is absent.
     */
    private var pageViewModel: SleepPageViewModel? = null
    /**
     * Bound to R.id.chart1 in onViewCreated. The bars are drawn on R.id.bar_chart, which getData
     * looks up each time.
     */
    private var mChart: BarChart? = null
    /**
     * Entries of the single data set. getData clears them first, so each call draws only its own
     * range.
     */
    var barEntries: ArrayList<BarEntry>? = null
    /**
     * Cleared together with barEntries, and given one zero entry when a range has no data.
     */
    var x1: ArrayList<BarEntry>? = null
    /**
     * Filled only by the month branch of getData, one workoutDate per bar. The axis labels come
     * from getSleepList instead.
     */
    var barLabels: ArrayList<String>? = null
    /**
     * Holds at most the one set built by getData, and is cleared at the start of each call.
     */
    val barDataSets: MutableList<IBarDataSet> = mutableListOf()
    /**
     * Offset in days from today for page 0. 0 is today and -1 is yesterday. The arrows change it
     * by one with no bound in either direction.
     */
    var countDay = 0
    /**
     * Starts at 1 because the month math adds countMonth months to now, sets the day to 1 and
     * steps back one day, which lands on the last day of the month before. Example: on the 15th of
     * a month with countMonth 1, the date moves to the 15th of the next month, then to its 1st,
     * then back one day to the last day of the current month. The current month is therefore
     * shown.
     */
    var countMonth = 1
    /**
     * Days added to startWeekDate to reach the shown week's first day, changed in steps of 7.
     */
    var countWeek = 0
    /**
     * Section number. 0, 1 and 2 select the day, week and month code paths; any other value skips
     * all of them.
     */
    var position = 0
    /**
     * Passed to TBL_SLEEP.getGraphData. It is "1" when the stored band preference equals "one" and
     * "2" in every other case.
     */
    var machineId = "2"
    /**
     * The yyyy-MM-dd first day of the current week, set once in onViewCreated on page 1. Every
     * week range is computed from it plus countWeek.
     */
    var startWeekDate = ""
    /**
     * Rows for the shown range. getData queries the database only when this list is empty, so each
     * caller's clear() is what forces a reload.
     */
    var sleepList: MutableList<SleepModel> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ?: 1 default applies to the view model only.
        pageViewModel = ViewModelProviders.of(this).get(SleepPageViewModel::class.java).apply {
            setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
        }

        // A missing key reads as 0, the day page. If arguments itself is null, the !! throws.
        position = arguments?.getInt(ARG_SECTION_NUMBER)!!
    }

    override fun onResume() {
        super.onResume()
        Logger.e("SleepFragment onResume" + position)
        // Only the day page subscribes, so band sleep events reach just that page.
        if (position == 0) {
            // Registration happens in onResume and unregistration in onPause. A paused page gets
            // no events, and a resumed page never registers twice.
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.e("SleepFragment onPause" + position)
        // Mirrors the condition in onResume, so unregister is only called for an instance that
        // registered.
        if (position == 0) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * MAIN delivery runs the handler on the UI thread, which getData needs because it touches
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecieveYesterdayData(crpSleepInfo: CRPSleepInfo) {
        // A band report with segments replaces sleepList with one row built from it. The third
        // argument is lightTime + soberTime and the fourth is restfulTime + remTime, both as
        // strings. Example: 200, 10, 90 and 30 give "210" and "120".
        if (crpSleepInfo.details != null && crpSleepInfo.details.size > 0) {
            sleepList.clear()
            // Zeroes the totals before getData writes new ones.
            resetUi()
            // Because sleepList is non-empty after this add, the getData call below draws this row
            // instead of querying the database.
            sleepList.add(
                SleepModel(
                    1,
                    "2",
                    (crpSleepInfo.lightTime + crpSleepInfo.soberTime).toString(),
                    (crpSleepInfo.restfulTime + crpSleepInfo.remTime).toString(),
                    "",
                    ""
                )
            )

            // Shared with other code through DashboardFragment. The day branch of getData draws
            // one bar per entry, and getSleepDetailsList builds its axis labels from it.
            DashboardFragment.SleepDet.sleepDetails =
                crpSleepInfo.details

            // The date is only used when sleepList is empty. Here the list was just filled, so
            // the database is not queried.
            getData(Utils.getTodayDate("yyyy-MM-dd"), "", "d")
        } else {
            // A report without segments clears both lists. getData then reads the database for the
            // currently shown day, countDay days from today, and draws no old segments.
            sleepList.clear()
            DashboardFragment.SleepDet.sleepDetails.clear()
            getData(Utils.getTodayDate("yyyy-MM-dd", countDay), "", "d")

        }
    }

    /**
     * Sets up the chart lists and machineId, loads the first range for this page and installs the
     * arrow handlers. It must run before any getData call, because getData adds to lists created
     * here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before the first getData below, whose ?. calls would otherwise add nothing.
        barEntries = ArrayList()
        barLabels = ArrayList()
        x1 = ArrayList()
        mChart = view.findViewById(R.id.chart1)
        mChart!!.description.isEnabled = false
        mChart!!.setTouchEnabled(true)
        // The preference is read once per view, so a change takes effect when the view is created
        // again.
        if (PreferencesUtils().getHelixBand(requireActivity())
                .equals("one")
        ) {
            machineId = "1"
        } else {
            machineId = "2"
        }
        // This loads the shown day's data (today's on the week and month pages) for every page
        // first. The week and month branches clear the list and reload with their own range.
        getData(Utils.getTodayDate("yyyy-MM-dd", countDay), "", "d")
        // Shows today's date first. The page branches below overwrite it with their own range
        // text.
        requireView().findViewById<TextView>(R.id.textViewDate)
            .setText(Utils.getTodayDate("dd, MMM yyyy"))

        // Day page: the label is today plus countDay days, shown as "dd MMM yyyy".
        if (position == 0) {
            val todayDate = Utils.getTodayDate("yyyy-MM-dd")
            val c = Calendar.getInstance()

            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                // If parsing fails, c keeps the current time and the day offset is still applied
                // to it.
                c.time = sdf.parse(todayDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // countDay can be negative. Calendar.add rolls across month and year boundaries.
            c.add(
                Calendar.DATE,
                countDay
            ) // number of days to add

            val format =
                SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val formatDate = format.format(c.time)


            requireView().findViewById<TextView>(R.id.textViewDate).setText(formatDate)

            // sleepList was already filled by the first load when rows exist, so this call redraws
            // without querying again.
            getData(Utils.getTodayDate("yyyy-MM-dd", countDay), "", "d")

        } else if (position == 1) {
            // Setting DAY_OF_WEEK to 1 (Calendar.SUNDAY) moves the date back to the Sunday that
            // starts the current week, whatever the locale. The time is zeroed so the whole day
            // counts.
            val calendar = Calendar.getInstance()
            calendar.firstDayOfWeek = Calendar.SUNDAY

// Using calendar.DAY_OF_WEEK we go to the beginning of the week
            calendar.set(Calendar.DAY_OF_WEEK, 1)
            // Setting the time to 0 so we have the full week in this calendar object
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0

// Create the SimpleDateFormat object
            val sdf = SimpleDateFormat("yyyy-MM-dd")


            // Holds the week's first day, yyyy-MM-dd, after DAY_OF_WEEK was set to 1.
            val monDay = sdf.format(calendar.time)
            // Seven days after the first day is the first day of the following week.
            calendar.add(Calendar.DATE, 7)
            val sunDay = sdf.format(calendar.time)

            // This further shift only affects the printed line below.
            calendar.add(Calendar.DATE, 7)
            System.out.println("Today: " + sdf.format(calendar.time))
            System.out.println("Monday of the Week: $monDay")
            System.out.println("Sunday of the Week: $sunDay")

            // Stored so the arrow handlers can compute later weeks from the same base.
            startWeekDate = monDay

            val c = Calendar.getInstance()

            val cc = Calendar.getInstance()

            val sdf_ = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                // Both calendars start at the week's first day. One becomes the range start and
                // the other the range end.
                c.time = sdf_.parse(startWeekDate)
                cc.time = sdf_.parse(startWeekDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // c is the start: base + countWeek. Example: with countWeek 0 and a base on day 5, c
            // is day 5.
            c.add(
                Calendar.DATE,
                countWeek
            ) // number of days to add
            // cc is the end: base + countWeek + 6. In the same example, cc is day 11, so the range
            // covers seven days inclusive.
            cc.add(
                Calendar.DATE,
                countWeek + 6
            ) // number of days to add


            val format_1 =
                SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            // Despite its name, this holds the full end date as "dd MMM yyyy".
            val year = format_1.format(cc.time)

            // Despite its name, this is the day of month of the range start. The label reads start
            // day, "to", then the full end date.
            val endWeekDay =
                SimpleDateFormat("dd", Locale.getDefault()).format(c.time)
            requireView().findViewById<TextView>(R.id.textViewDate)
                .setText("$endWeekDay to $year")


            // Clearing here makes getData query the week range instead of reusing the day rows
            // loaded above.
            sleepList.clear()
            // The start and end are passed as yyyy-MM-dd. The "w" type makes getData draw one bar
            // per date.
            getData(sdf_.format(c.time), sdf_.format(cc.time), "w")
        } else if (position == 2) {
            // Month page: the last day of the target month is computed first. The label and the
            // query range are both derived from it.
            val calendar = Calendar.getInstance()
            calendar.add(
                Calendar.MONTH,
                countMonth
            )
            // Day 1 of the shifted month minus one day is the last day of the month before it.
            // With countMonth 1 that is the current month.
            calendar[Calendar.DATE] = 1
            calendar.add(Calendar.DATE, -1)
            val lastDayOfMonth = calendar.time
// Create the SimpleDateFormat object
            val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val format_month =
                SimpleDateFormat("MMM", Locale.getDefault())

            println("Last Day of Month: " + sdf.format(lastDayOfMonth))

            // Reads "01 <month> to <last day> <month> <year>". The last day comes from the
            // calendar, so short months show 28, 29 or 30.
            requireView().findViewById<TextView>(R.id.textViewDate)
                .setText("01 " + format_month.format(lastDayOfMonth) + " to " + sdf.format(lastDayOfMonth))


            val sdf_month =
                SimpleDateFormat("yyyy-MM", Locale.getDefault())

            sleepList.clear()
            // The query bounds are built as text. The upper bound is always "-31", whatever the
            // month's length.
            getData(sdf_month.format(lastDayOfMonth) + "-01", sdf_month.format(lastDayOfMonth) + "-31", "m")
        }

        // Forward arrow. Each page advances its own counter and then reloads its range.
        requireView().findViewById<ImageView>(R.id.img_right).setOnClickListener {
            if (position == 0) {
                // There is no upper limit, so days after today can be selected.
                countDay++
                val todayDate = Utils.getTodayDate("yyyy-MM-dd")
                val c = Calendar.getInstance()

                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    c.time = sdf.parse(todayDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                c.add(
                    Calendar.DATE,
                    countDay
                ) // number of days to add

                val format =
                    SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val formatDate = format.format(c.time)

                requireView().findViewById<TextView>(R.id.textViewDate)
                    .setText(formatDate)

                // While the band is connected it is asked for the recent days. Otherwise the day is
                // read from the database, without the band's segments of another day.
                if (isConnected()) {
                    // isStored is set to true only on the countDay 0 branch below.
                    DashboardFragment.SleepDet.isStored = false
                    sleepList.clear()
                    // For -1 and -2 the band is asked instead of the database, and no getData call
                    // is made here. The chart is redrawn only when a CRPSleepInfo event reaches
                    // onRecieveYesterdayData.
                    if (countDay == -1) {
                        DashboardFragment.SleepDet.sleepDetails.clear()
                        BleConnectHelper.getInstance().bleConnection.syncPastSleep(
                            3.toByte()
                        )
                    } else if (countDay == -2) {
                        DashboardFragment.SleepDet.sleepDetails.clear()
                        BleConnectHelper.getInstance().bleConnection.syncPastSleep(
                            4.toByte()
                        )
                    } else if (countDay == 0) {
                        // Today keeps the existing segments and asks the band with syncSleep. As
                        // with the other band branches, redrawing waits for the event.
                        DashboardFragment.SleepDet.isStored = true
                        BleConnectHelper.getInstance().bleConnection.syncSleep()
                    } else {
                        // Any other day reads the database without segments. sleepList was cleared
                        // above, so the query runs.
                        DashboardFragment.SleepDet.sleepDetails.clear()
                        getData(sdf.format(c.time), "", "d")
                    }


                } else {
                    // Without a connection, every day, today included, comes from the database.
                    sleepList.clear()
                    DashboardFragment.SleepDet.sleepDetails.clear()
                    getData(sdf.format(c.time), "", "d")
                }
            } else if (position == 2) {
                // Moves to the next month. The math that follows matches onViewCreated with the
                // new offset.
                countMonth++
                val calendar = Calendar.getInstance()
                calendar.add(
                    Calendar.MONTH,
                    countMonth
                )
                calendar[Calendar.DATE] = 1
                calendar.add(Calendar.DATE, -1)
                val lastDayOfMonth = calendar.time
// Create the SimpleDateFormat object
                val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val format_month =
                    SimpleDateFormat("MMM", Locale.getDefault())

                println("Last Day of Month: " + sdf.format(lastDayOfMonth))
                requireView().findViewById<TextView>(R.id.textViewDate)
                    .setText("01 " + format_month.format(lastDayOfMonth) + " to " + sdf.format(lastDayOfMonth))


                val sdf_month =
                    SimpleDateFormat("yyyy-MM", Locale.getDefault())

                sleepList.clear()
                // Clearing the segments keeps bars of a single day from being left in shared state
                // while a month is shown.
                DashboardFragment.SleepDet.sleepDetails.clear()
                // The same "-01" to "-31" text bounds as the initial month load.
                getData(sdf_month.format(lastDayOfMonth) + "-01", sdf_month.format(lastDayOfMonth) + "-31", "m")

            } else if (position == 1) {
                // The next week: countWeek is advanced before its range is drawn.
                countWeek += 7
                // Same start and end formulas as the initial week load, using the already advanced
                // countWeek.
                val c = Calendar.getInstance()

                val cc = Calendar.getInstance()

                val sdf_ = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    c.time = sdf_.parse(startWeekDate)
                    cc.time = sdf_.parse(startWeekDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                // Start = base + countWeek. Example: countWeek 7 gives base + 7.
                c.add(
                    Calendar.DATE,
                    countWeek
                ) // number of days to add
                // End = base + countWeek + 6. Example: countWeek 7 gives base + 13.
                cc.add(
                    Calendar.DATE,
                    countWeek + 6
                ) // number of days to add

                val format_1 =
                    SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val year = format_1.format(cc.time)

                val endWeekDay =
                    SimpleDateFormat("dd", Locale.getDefault()).format(c.time)
                requireView().findViewById<TextView>(R.id.textViewDate)
                    .setText("$endWeekDay to $year")

                // Both lists are cleared, so the week is read fresh from the database with no
                // segments left over.
                sleepList.clear()
                DashboardFragment.SleepDet.sleepDetails.clear()
                getData(sdf_.format(c.time), sdf_.format(cc.time), "w")
            }
        }

        // Backward arrow. It mirrors the forward arrow, except that the week counter is moved
        // after the range is computed.
        requireView().findViewById<ImageView>(R.id.img_left).setOnClickListener {
            if (position == 0) {
                // No lower limit. Each step goes one day further back.
                countDay--
                val c = Calendar.getInstance()
                val todayDate = Utils.getTodayDate("yyyy-MM-dd")


                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    c.time = sdf.parse(todayDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                c.add(
                    Calendar.DATE,
                    countDay
                ) // number of days to add

                val format =
                    SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val formatDate = format.format(c.time)

                requireView().findViewById<TextView>(R.id.textViewDate)
                    .setText(formatDate)


                // Uses the same band-or-database choice as the forward arrow, on the decremented
                // countDay.
                if (isConnected()) {
                    DashboardFragment.SleepDet.isStored = false
                    sleepList.clear()
                    if (countDay == -1) {
                        DashboardFragment.SleepDet.sleepDetails.clear()
                        BleConnectHelper.getInstance().bleConnection.syncPastSleep(
                            3.toByte()
                        )
                    } else if (countDay == -2) {
                        DashboardFragment.SleepDet.sleepDetails.clear()
                        BleConnectHelper.getInstance().bleConnection.syncPastSleep(
                            4.toByte()
                        )
                    } else if (countDay == 0) {
                        DashboardFragment.SleepDet.isStored = true
                        BleConnectHelper.getInstance().bleConnection.syncSleep()
                    } else {
                        DashboardFragment.SleepDet.sleepDetails.clear()
                        getData(sdf.format(c.time), "", "d")
                    }


                } else {
                    sleepList.clear()
                    DashboardFragment.SleepDet.sleepDetails.clear()
                    getData(sdf.format(c.time), "", "d")
                }
            } else if (position == 2) {
                // Moves to the previous month. With countMonth 0, the computed last day belongs to
                // the month before the current one.
                countMonth--
                val calendar = Calendar.getInstance()
                calendar.add(
                    Calendar.MONTH,
                    countMonth
                )
                calendar[Calendar.DATE] = 1
                calendar.add(Calendar.DATE, -1)
                val lastDayOfMonth = calendar.time
// Create the SimpleDateFormat object
                val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val format_month =
                    SimpleDateFormat("MMM", Locale.getDefault())

                println("Last Day of Month: " + sdf.format(lastDayOfMonth))

                requireView().findViewById<TextView>(R.id.textViewDate)
                    .setText("01 " + format_month.format(lastDayOfMonth) + " to " + sdf.format(lastDayOfMonth))


                val sdf_month =
                    SimpleDateFormat("yyyy-MM", Locale.getDefault())

                sleepList.clear()
                // sleepList is cleared, so getData queries the new month. The shared segment list
                // is left as it was.
                getData(sdf_month.format(lastDayOfMonth) + "-01", sdf_month.format(lastDayOfMonth) + "-31", "m")

            } else if (position == 1) {
                // Computes the previous week from the current countWeek: the start is base +
                // countWeek - 7 and the end is base + countWeek - 1. Example: with countWeek 0
                // that gives base - 7 to base - 1. After the decrement below, countWeek is -7, and
                // the forward formulas then give the same range.
                val c = Calendar.getInstance()

                val cc = Calendar.getInstance()

                val sdf_ = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    c.time = sdf_.parse(startWeekDate)
                    cc.time = sdf_.parse(startWeekDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                // Here c is the end of the range (base + countWeek - 1). The roles of c and cc are
                // swapped compared with the forward arrow.
                c.add(
                    Calendar.DATE,
                    countWeek - 1
                ) // number of days to add
                // Here cc is the start of the range (base + countWeek - 7).
                cc.add(
                    Calendar.DATE,
                    countWeek - 7
                ) // number of days to add


                val format_1 =
                    SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                // The end date is taken from c, matching the swapped roles.
                val year = format_1.format(c.time)

                val endWeekDay =
                    SimpleDateFormat("dd", Locale.getDefault()).format(cc.time)
                // Produces the same label form as the other week paths: start day, "to", then the
                // full end date.
                requireView().findViewById<TextView>(R.id.textViewDate)
                    .setText("$endWeekDay to $year")

                sleepList.clear()
                // Start and end are passed in the same order as the other week calls, so getData
                // gets its range earliest date first.
                getData(sdf_.format(cc.time), sdf_.format(c.time), "w")
                // The range drawn above is already the previous week; countWeek follows it.
                countWeek -= 7

            }
        }

    }

    /**
     * Only inflates the layout. All view lookups happen later, through requireView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.sleep_chart_fragment, container, false)
        return root
    }

    /**
     * Rebuilds the bars and the six total fields for one range. date2 is "" for a single day. type
     * "d", "w" or "m" selects the branch. Data comes from sleepList, which is loaded only when
     * empty. Day bars come from the shared segment list, while week and month bars have one
     * stacked [deep, light] bar per date. It needs the view to exist, because it uses requireView
     * throughout.
     */
    private fun getData(date1: String, date2: String, type: String) {
        // Clearing first means repeated calls never stack entries from earlier ranges.
        barEntries?.clear()
        x1?.clear()
        barLabels?.clear()
        barDataSets.clear()
        // An empty list triggers the database read. A list filled by a caller, such as a band
        // event, is drawn as it is.
        if (sleepList.size == 0) {
            sleepList = TBL_SLEEP(requireActivity()).getGraphData(date1, date2, machineId) as MutableList<SleepModel>
        }
        if(sleepList.size > 0) {
            // Day view: only the newest row gives the totals. The bars come from the band's
            // segments, not from the rows.
            if (type == "d") {
                // Sorting compares "date time" strings, newest first. This matches time order only
                // while both fields are zero-padded in fixed formats.
                Collections.sort(
                    sleepList,
                    Comparator<SleepModel> { o1, o2 -> (o2.workoutDate + " " + o2.workouttime).compareTo(o1.workoutDate + " " + o1.workouttime) })
                var mntotalLight = 0F
                var mntotalDeep = 0F

                val reverse_data: MutableList<SleepModel> = mutableListOf()
                // Only the newest row is kept. Reversing a one-element list leaves it unchanged.
                reverse_data.add(sleepList[0])
                reverse_data.reverse()

                // light and deep are minute counts stored as text. Text that is not numeric throws
                // here.
                val lightMinutes = reverse_data[0].light.toFloat()
                val deepMinutes = reverse_data[0].deep.toFloat()
                mntotalLight += lightMinutes
                mntotalDeep += deepMinutes
                val hrLight = (lightMinutes.toInt() / 60)
                val mnLight = String.format("%02d", lightMinutes.toInt().rem(60))
                val lightSleep = hrLight.toString() + "." + mnLight
                lightSleep.toFloat()
                val hrDeep = (deepMinutes.toInt() / 60)
                val mnDeep = String.format("%02d", deepMinutes.toInt().rem(60))
                val deepSleep = hrDeep.toString() + "." + mnDeep
                deepSleep.toFloat()

                // One bar per segment at x = index. Types 1 and 3 fill the first stack slot, type
                // 2 fills the second, and any other type gives an empty bar. Example: types [1, 2,
                // 0] give [1, 0], [0, 1] and [0, 0].
                if (DashboardFragment.SleepDet.sleepDetails.size > 0) {
                    for ((index, b) in DashboardFragment.SleepDet.sleepDetails.withIndex()) {
                        if (b.type == 1 || b.type == 2 || b.type == 3) {
                            if (b.type == 1 || b.type == 3)
                                barEntries?.add(BarEntry(index.toFloat(), floatArrayOf(1.0f, 0.0f)))
                            else
                                barEntries?.add(BarEntry(index.toFloat(), floatArrayOf(0.0f, 1.0f)))
                        } else
                            barEntries?.add(BarEntry(index.toFloat(), floatArrayOf(0.0f, 0.0f)))


                    }
                }


                // Minutes are split into hours and two-digit minutes. Example: deep 125 shows "2"
                // and "05".
                requireView().findViewById<TextView>(R.id.tvHrDeep)
                    .setText((mntotalDeep.toInt()/ 60).toString())
                requireView().findViewById<TextView>(R.id.tvHrLight)
                    .setText((mntotalLight.toInt() / 60).toString())
                requireView().findViewById<TextView>(R.id.tvMinDeep)
                    .setText((String.format("%02d", mntotalDeep.toInt().rem(60))).toString())
                requireView().findViewById<TextView>(R.id.tvMinLight)
                    .setText((String.format("%02d", mntotalLight.toInt().rem(60))).toString())


                // The total is light + deep in minutes. Example: 210 + 125 = 335, which shows "5"
                // hours.
                requireView().findViewById<TextView>(R.id.tvHrTotal)
                    .setText(((mntotalLight.toInt() + mntotalDeep.toInt()) / 60).toString())
                // The total's minutes use plain % without zero padding. 335 shows "35", while 301
                // would show "1".
                requireView().findViewById<TextView>(R.id.tvMinTotal)
                    .setText(((mntotalLight.toInt() + mntotalDeep.toInt()) % 60).toString())
            } else if (type == "w") {
                // Week view: the rows are sorted newest first, then only the first row of each
                // date is kept, so the newest reading per day wins.
                Collections.sort(
                    sleepList,
                    Comparator<SleepModel> { o1, o2 -> (o2.workoutDate + " " + o2.workouttime).compareTo(o1.workoutDate + " " + o1.workouttime) })
                val reverse_data: MutableList<SleepModel> = mutableListOf()
                // Example: dates D3, D3, D2, D2 in sorted order keep the first D3 and the first
                // D2.
                var key = sleepList[0].workoutDate
                reverse_data.add(sleepList[0])
                // Index 0 has the key's date, so the row added above is not added again.
                for (i in 0 until sleepList.size) {
                    if (sleepList[i].workoutDate != key) {
                        key = sleepList[i].workoutDate
                        reverse_data.add(sleepList[i])
                    }
                }
                // Reversed to oldest first, so bar x = 0 is the earliest kept day.
                reverse_data.reverse()
                var mntotalLight = 0F
                var mntotalDeep = 0F
                for (i in 0 until reverse_data.size) {
                    val lightMinutes = reverse_data[i].light.toFloat()
                    val deepMinutes = reverse_data[i].deep.toFloat()
                    val hrLight = (lightMinutes.toInt() / 60)
                    val mnLight = String.format("%02d", lightMinutes.toInt().rem(60))
                    // Bar heights are "hours.minutes" parsed as a float. Example: 135 minutes
                    // becomes "2.15", giving 2.15f. So 2 h 50 min (2.50) draws the same as 2.5 h.
                    val lightSleep = (hrLight.toString() + "." + mnLight).toFloat()
                    val hrDeep = (deepMinutes.toInt() / 60)
                    val mnDeep = String.format("%02d", deepMinutes.toInt().rem(60))
                    val deepSleep = (hrDeep.toString() + "." + mnDeep).toFloat()
                    // Stack order is [deep, light]. The colours set later make deep orange and
                    // light yellow.
                    barEntries!!.add(BarEntry(i.toFloat(), floatArrayOf(deepSleep, lightSleep)))
                    // Totals add up whole minutes of every kept day, not the h.mm bar values.
                    mntotalDeep += deepMinutes.toInt()
                    mntotalLight += lightMinutes.toInt()
                }

                requireView().findViewById<TextView>(R.id.tvHrDeep)
                    .setText((mntotalDeep.toInt() / 60).toString())
                requireView().findViewById<TextView>(R.id.tvHrLight)
                    .setText((mntotalLight.toInt() / 60).toString())
                requireView().findViewById<TextView>(R.id.tvMinDeep)
                    .setText((String.format("%02d", mntotalDeep.toInt().rem(60))).toString())
                requireView().findViewById<TextView>(R.id.tvMinLight)
                    .setText((String.format("%02d", mntotalLight.toInt().rem(60))).toString())


                requireView().findViewById<TextView>(R.id.tvHrTotal)
                    .setText(((mntotalLight.toInt() + mntotalDeep.toInt()) / 60).toString())
                requireView().findViewById<TextView>(R.id.tvMinTotal)
                    .setText(((mntotalLight.toInt() + mntotalDeep.toInt()) % 60).toString())
            } else if (type == "m") {
                // Month view: the same sort, per-date selection and bar building as the week view,
                // and it also fills barLabels.
                Collections.sort(
                    sleepList,
                    Comparator<SleepModel> { o1, o2 -> (o2.workoutDate + " " + o2.workouttime).compareTo(o1.workoutDate + " " + o1.workouttime) })
                val reverse_data: MutableList<SleepModel> = mutableListOf()
                var key = sleepList[0].workoutDate
                reverse_data.add(sleepList[0])
                for (i in 0 until sleepList.size) {
                    if (sleepList[i].workoutDate != key) {
                        key = sleepList[i].workoutDate
                        reverse_data.add(sleepList[i])
                    }
                }
                reverse_data.reverse()
                var mntotalLight = 0F
                var mntotalDeep = 0F

                for (i in 0 until reverse_data.size) {
                    val lightMinutes = reverse_data[i].light.toFloat()
                    val deepMinutes = reverse_data[i].deep.toFloat()
                    val hrLight = (lightMinutes.toInt() / 60)
                    val mnLight = String.format("%02d", lightMinutes.toInt().rem(60))
                    val lightSleep = (hrLight.toString() + "." + mnLight).toFloat()
                    val hrDeep = (deepMinutes.toInt() / 60)
                    val mnDeep = String.format("%02d", deepMinutes.toInt().rem(60))
                    val deepSleep = (hrDeep.toString() + "." + mnDeep).toFloat()
                    barEntries?.add(BarEntry(i.toFloat(), floatArrayOf(deepSleep, lightSleep)))

                    // Stores the raw workoutDate per bar, oldest first, matching the bar indices.
                    barLabels!!.add(reverse_data[i].workoutDate.toString())
                    mntotalDeep += deepMinutes.toInt()
                    mntotalLight += lightMinutes.toInt()

                }

                requireView().findViewById<TextView>(R.id.tvHrDeep)
                    .setText((mntotalDeep.toInt() / 60).toString())
                requireView().findViewById<TextView>(R.id.tvHrLight)
                    .setText((mntotalLight.toInt() / 60).toString())
                requireView().findViewById<TextView>(R.id.tvMinDeep)
                    .setText((String.format("%02d", mntotalDeep.toInt().rem(60))).toString())
                requireView().findViewById<TextView>(R.id.tvMinLight)
                    .setText((String.format("%02d", mntotalLight.toInt().rem(60))).toString())


                requireView().findViewById<TextView>(R.id.tvHrTotal)
                    .setText(((mntotalLight.toInt() + mntotalDeep.toInt()) / 60).toString())
                requireView().findViewById<TextView>(R.id.tvMinTotal)
                    .setText(((mntotalLight.toInt() + mntotalDeep.toInt()) % 60).toString())
            }


            // One data set holds every bar. Its empty label does not show because the legend is
            // disabled below.
            val set1 = BarDataSet(barEntries, "")
            set1.valueTextSize = 12F
           barDataSets.add(set1)

            val data = BarData(barDataSets)

            // Numbers above the bars are shown for week and month. The day's segment bars are all
            // height 1, so no values are shown for them.
            if (type == "w") {
                data.setDrawValues(true)

            } else if (type == "m") {
                data.setDrawValues(true)
            } else {
                data.setDrawValues(false)
            }
            // The chart is restyled on every call. Later settings in this block override earlier
            // ones for the same property.
            requireView().findViewById<BarChart>(R.id.bar_chart).xAxis.setDrawGridLines(false)
            requireView().findViewById<BarChart>(R.id.bar_chart).axisRight.setDrawGridLines(false)
            requireView().findViewById<BarChart>(R.id.bar_chart).axisRight.setDrawLabels(false)
            requireView().findViewById<BarChart>(R.id.bar_chart).axisLeft.setDrawGridLines(false)
            requireView().findViewById<BarChart>(R.id.bar_chart).axisRight.setDrawAxisLine(false)

            requireView().findViewById<BarChart>(R.id.bar_chart).xAxis.position =
                XAxis.XAxisPosition.BOTTOM
            requireView().findViewById<BarChart>(R.id.bar_chart).description.isEnabled = false
            // setTouchEnabled(false) comes after this, so touch input stays off, and that covers
            // dragging.
            requireView().findViewById<BarChart>(R.id.bar_chart).setDragEnabled(true)
            requireView().findViewById<BarChart>(R.id.bar_chart).setScaleEnabled(false)
            requireView().findViewById<BarChart>(R.id.bar_chart).setPinchZoom(true)
            requireView().findViewById<BarChart>(R.id.bar_chart).setDrawBorders(false)
            requireView().findViewById<BarChart>(R.id.bar_chart).legend.isEnabled = false
            requireView().findViewById<BarChart>(R.id.bar_chart).description.isEnabled = false
            requireView().findViewById<BarChart>(R.id.bar_chart).setTouchEnabled(false)
            requireView().findViewById<BarChart>(R.id.bar_chart).setFitBars(false)
            requireView().findViewById<BarChart>(R.id.bar_chart).setDrawValueAboveBar(true)
            requireView().findViewById<BarChart>(R.id.bar_chart).axisLeft.setDrawGridLines(false)
            requireView().findViewById<BarChart>(R.id.bar_chart).axisRight.setDrawAxisLine(false)


          // Granularity 1 keeps one axis label per integer x, matching the bar indices used above.
          val xAxis = requireView().findViewById<BarChart>(R.id.bar_chart).xAxis
            // vertical grid lines
            xAxis.setDrawGridLines(false)
            xAxis.setDrawLabels(true)
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.granularity = 1f

            // y-axis
            val leftAxis: YAxis =  requireView().findViewById<BarChart>(R.id.bar_chart).axisLeft
            // The left axis starts at 0, so every bar grows up from the baseline.
            leftAxis.axisLineWidth = 1f
            // horizontal grid lines
            leftAxis.setDrawGridLines(false)
            leftAxis.setDrawLabels(true)
            leftAxis.setDrawTopYLabelEntry(true)
            leftAxis.axisMinimum = 0f
            leftAxis.setDrawZeroLine(true)
            leftAxis.zeroLineWidth = 1f
            requireView().findViewById<BarChart>(R.id.bar_chart).xAxis.position = XAxis.XAxisPosition.BOTTOM

            requireView().findViewById<BarChart>(R.id.bar_chart).description.isEnabled = false

            // Colours apply per stack slot: first, then second. The day view puts types 1/3 in
            // yellow and type 2 in orange.
            if(type == "d") {


                set1.setColors(
                    listOf(
                        resources.getColor(R.color.yellow),
                        resources.getColor(R.color.orange)
                    )
                )

                // Width 1 makes neighbouring segment bars touch, forming a continuous strip across
                // the night.
                data.barWidth = 1f;
                leftAxis.setDrawLabels(false)
                requireView().findViewById<BarChart>(R.id.bar_chart).xAxis.setAvoidFirstLastClipping(
                    false
                )
                // Labels come one per segment. Only the first and last are non-empty, showing the
                // start and end times.
                val values = getSleepDetailsList()
                requireView().findViewById<BarChart>(R.id.bar_chart).xAxis.labelCount = values.size

                requireView().findViewById<BarChart>(R.id.bar_chart).xAxis.valueFormatter =
                    object : ValueFormatter() {
                        override fun getAxisLabel(value: Float, axis: AxisBase?): String? {
                            Log.i("TAG", "getAxisLabel Called! value: $value")
                            val index = value.toInt()

                            // Any x without a matching label, including one past the list, shows
                            // an empty string.
                            return if (index >= 0 && index < values.size) values[index] else ""
                        }
                    }
            } else {
                // For week and month, the first slot (deep) is orange and the second (light) is
                // yellow.
                set1.setColors(
                    listOf(
                        resources.getColor(R.color.orange),
                        resources.getColor(R.color.yellow)
                    )
                )
                // Label i is shown under bar x = i. The labels are built from sleepList,
                // reversed to oldest first.
                val values = getSleepList(sleepList)
                // The label count matches sleepList, which can hold several rows per date, while
                // the bars have one per date.
                requireView().findViewById<BarChart>(R.id.bar_chart).xAxis.labelCount = values.size
                requireView().findViewById<BarChart>(R.id.bar_chart).xAxis.valueFormatter =
                    object : ValueFormatter() {
                        override fun getAxisLabel(value: Float, axis: AxisBase?): String? {
                            val index = value.toInt()

                            return if (index >= 0 && index < values.size) values[index] else ""
                        }
                    }
            }


            // setData followed by invalidate makes the chart redraw with the new set.
            requireView().findViewById<BarChart>(R.id.bar_chart).setData(data)
            requireView().findViewById<BarChart>(R.id.bar_chart).invalidate()
        } else {
            // This point is reached only when no rows exist for the range. Only the day view draws
            // the band's segments; a week or month is reset below.
            if(type == "d" && DashboardFragment.SleepDet.sleepDetails.size > 0) {
                if(type == "d") {
                    // This branch runs only when sleepList is empty, so the sort and the guarded
                    // block below do nothing. All six totals are written as zero values.
                    Collections.sort(sleepList,
                        Comparator { o1: SleepModel, o2: SleepModel ->
                            (o2.workoutDate + " " + o2.workouttime).compareTo(o1.workoutDate + " " + o1.workouttime)
                        })
                    var mntotalLight = 0f
                    var mntotalDeep = 0f
                    val reverse_data: MutableList<SleepModel> = mutableListOf()
                    if (sleepList.size > 0) {
                        reverse_data.add(sleepList[0])
                        reverse_data.reverse()
                        mntotalLight += reverse_data[0].light.toFloat()
                        mntotalDeep += reverse_data[0].deep.toFloat()
                    }

                    // Builds the same segment bars as the day branch above, from the shared list
                    // alone.
                    if (DashboardFragment.SleepDet.sleepDetails.size > 0) {
                        for ((index, b) in DashboardFragment.SleepDet.sleepDetails.withIndex()) {
                            if (b.type == 1 || b.type == 2 || b.type == 3) {
                                if (b.type == 1 || b.type == 3)
                                    barEntries?.add(BarEntry(index.toFloat(), floatArrayOf(1.0f, 0.0f)))
                                else
                                    barEntries?.add(BarEntry(index.toFloat(), floatArrayOf(0.0f, 1.0f)))
                            } else
                                barEntries?.add(BarEntry(index.toFloat(), floatArrayOf(0.0f, 0.0f)))
                        }
                    }
                    // The segments are drawn as the day view draws them above.
                    val set1 = BarDataSet(barEntries, "")
                    set1.setColors(
                        listOf(
                            resources.getColor(R.color.yellow),
                            resources.getColor(R.color.orange)
                        )
                    )
                    // The axis formatter is not replaced here. The chart keeps whichever formatter
                    // an earlier call installed.
                    val data = BarData(set1)
                    data.setDrawValues(false)
                    data.barWidth = 1f
                    requireView().findViewById<BarChart>(R.id.bar_chart).setData(data)
                    requireView().findViewById<BarChart>(R.id.bar_chart).invalidate()

                    // With both totals 0, these fields show "0", "0", "00", "00", "0" and "0".
                    requireView().findViewById<TextView>(R.id.tvHrDeep)
                        .setText((mntotalDeep.toInt() / 60).toString())
                    requireView().findViewById<TextView>(R.id.tvHrLight)
                        .setText((mntotalLight.toInt() / 60).toString())
                    requireView().findViewById<TextView>(R.id.tvMinDeep)
                        .setText((String.format("%02d", mntotalDeep.toInt().rem(60))).toString())
                    requireView().findViewById<TextView>(R.id.tvMinLight)
                        .setText((String.format("%02d", mntotalLight.toInt().rem(60))).toString())


                    requireView().findViewById<TextView>(R.id.tvHrTotal)
                        .setText(((mntotalLight.toInt() + mntotalDeep.toInt()) / 60).toString())
                    requireView().findViewById<TextView>(R.id.tvMinTotal)
                        .setText(((mntotalLight.toInt() + mntotalDeep.toInt()) % 60).toString())

                }
            } else {
                // No rows and no segments: the chart is replaced by a single zero-height bar at x
                // = 0, so bars from an earlier range disappear.
                barEntries?.clear()
                x1?.clear()
                barLabels?.clear()
                barEntries?.add(BarEntry(0F, 0F))
                x1?.add(BarEntry(0F, 0F))
                barLabels?.add("0")
                // The set label is not displayed, because the legend is turned off below.
                val set1 = BarDataSet(barEntries, "Blood Pressure")
                val data = BarData(set1)
                data.barWidth = 1F
                set1.setColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                requireView().findViewById<BarChart>(R.id.bar_chart).setData(data)
                requireView().findViewById<BarChart>(R.id.bar_chart).legend.isEnabled = false
                requireView().findViewById<BarChart>(R.id.bar_chart).invalidate()

                // The total fields are zeroed to match the empty chart.
                resetUi()
            }
        }
    }


    /**
     * Holds the argument key and the factory that writes it.
     */
    companion object {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        @JvmStatic
        fun newInstance(sectionNumber: Int): SleepPlaceholderFragment {
            // The section number stored here is what onCreate reads back into position.
            return SleepPlaceholderFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }
    }

    /**
     * Writes the empty state of the six total fields: hours "0" and minutes "00". Needs the view
     * to exist.
     */
    fun resetUi(){
        requireView().findViewById<TextView>(R.id.tvHrDeep)
            .setText("0")
        requireView().findViewById<TextView>(R.id.tvHrLight)
            .setText("0")
        requireView().findViewById<TextView>(R.id.tvMinDeep)
            .setText("00")
        requireView().findViewById<TextView>(R.id.tvMinLight)
            .setText("00")
        requireView().findViewById<TextView>(R.id.tvHrTotal)
            .setText("0")
        requireView().findViewById<TextView>(R.id.tvMinTotal)
            .setText("00")

    }

    /**
     * Returns the full weekday name of a yyyy-MM-dd date. A ParseException reaches the caller.
     */
    @Throws(ParseException::class)
    private fun getDayName(input: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date: Date = inputFormat.parse(input)
        // Without a locale argument, the default locale decides the weekday's language.
        val outputFormat = SimpleDateFormat("EEEE")
        return outputFormat.format(date)
    }

    /**
     * Keeps at most one decimal. Example: 2.46f gives "2.5" and 3.0f gives "3".
     */
    fun roundOffDecimal(number: Float): String? {
        val df = DecimalFormat("#.#")
        return df.format(number)
    }

    /**
     * Returns the abbreviated month name of a yyyy-MM-dd date, for example "Mar".
     */
    @Throws(ParseException::class)
    private fun getMonthName(input: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date: Date = inputFormat.parse(input)
        val outputFormat = SimpleDateFormat("MMM")
        return outputFormat.format(date)
    }

    /**
     * Reads a 12-hour "hh:mm:ss" time and returns only its two-digit hour. Example: "07:30:00"
     * gives "07".
     */
    @Throws(ParseException::class)
    private fun getHour(input: String?): String {
        val inputFormat = SimpleDateFormat("hh:mm:ss")
        val date: Date = inputFormat.parse(input)
        val outputFormat = SimpleDateFormat("hh")
        return outputFormat.format(date)
    }

    /**
     * Formats a yyyy-MM-dd date as day and abbreviated month, for example "05 Mar".
     */
    @Throws(ParseException::class)
    private fun getDateMonthName(input: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date: Date = inputFormat.parse(input)
        val outputFormat = SimpleDateFormat("dd MMM", Locale.getDefault())
        return outputFormat.format(date)
    }

    /**
     * Makes one label per row through Utils.getDateMonthName.
     */
    private fun getSleepList(
        sleepHistoryList: List<SleepModel>
    ):  List<String> {
        val stringList: MutableList<String> = ArrayList()
        for (item in sleepHistoryList) {
            stringList.add(
                Utils.getDateMonthName(item.workoutDate)
            )
        }
        // The rows arrive newest first, so reversing puts the oldest label at index 0, matching
        // the week and month bars.
        stringList.reverse()
        return stringList
    }

    /**
     * Builds one label per segment, so index i lines up with bar i.
     */
    private fun getSleepDetailsList(): List<String>{
        val stringList: MutableList<String> = ArrayList()
        for ((i, item) in DashboardFragment.SleepDet.sleepDetails.withIndex()) {
            // The last index is checked before the first. A single segment therefore gets its end
            // time, not its start time.
            if (DashboardFragment.SleepDet.sleepDetails
                    .size - 1 == i
            ) { //LAST_INDEX
                // The result must parse as "H:mm" for a label to be added.
                val timeZoneString: String =
                    Utils.formatHoursAndMinutes(item.endTime)
                try {
                    // Converts 24-hour to 12-hour with AM/PM. Example: "13:05" gives "1:05 PM". K
                    // counts 0 to 11, so "0:30" gives "0:30 AM".
                    val sdf = SimpleDateFormat("H:mm")
                    val dt: Date = sdf.parse(timeZoneString)
                    val sdfs =
                        SimpleDateFormat("K:mm a") // the format of your date
                    // If parsing fails, nothing is added, and every later label moves one index
                    // earlier.
                    stringList.add(
                        sdfs.format(dt)
                    )
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            } else if (i == 0) { //FIRST INDEX
                // The first segment is labelled with its start time, through the same conversion
                // as above.
                val timeZoneString: String =
                    Utils.formatHoursAndMinutes(item.startTime)
                try {
                    val sdf = SimpleDateFormat("H:mm")
                    val dt: Date = sdf.parse(timeZoneString)
                    val sdfs =
                        SimpleDateFormat("K:mm a") // the format of your date
                    stringList.add(
                        sdfs.format(dt)
                    )
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            } else {
                // Middle segments get empty labels, so only the ends of the strip are marked.
                stringList.add("")
            }
        }
        // The size equals the segment count, unless a time failed to parse.
        return stringList
    }
}
