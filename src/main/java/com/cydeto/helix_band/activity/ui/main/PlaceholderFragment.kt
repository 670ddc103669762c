/*
 * Shows a line chart and step, distance and calorie totals for one period: a day, a week, a month
 * or a year, chosen by the section number given to newInstance. onCreate stores that number in
 * position. onViewCreated labels the screen and works out the first date range. The left and right
 * arrows shift countDay, countWeek, countMonth or countYear and work out the range again. Each
 * range goes to getData, which reads rows from TBL_GRAPH, keeps one row per hour, date or month,
 * writes the totals into the text views and passes the kept rows to updateGraphData to draw.
 * hitGetSteps draws the chart from an API response instead, using the x and y lists.
 */
package com.cydeto.helix_band.activity.ui.main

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
import com.cydeto.helix_band.app.HelixApplication
import com.cydeto.helix_band.base.BaseFragment
import com.cydeto.helix_band.databases.TBL_GRAPH
import com.cydeto.helix_band.model.DtTotalUserStepsItem
import com.cydeto.helix_band.model.DtUserStepsItem
import com.cydeto.helix_band.model.LocationUpdate
import com.cydeto.helix_band.model.ResponseGetSteps
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.Utils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.stream.Collectors

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each instance keeps its own period offsets in the count fields, so every section moves through
 * its dates on its own.
 */
class PlaceholderFragment : BaseFragment() {
    private lateinit var mChart: LineChart
    /**
     * Filled only by hitGetSteps, which replaces both lists with the ones in the API response.
     */
    private var listUserSteps: MutableList<DtUserStepsItem> = ArrayList()
    private var listTotUserSteps: MutableList<DtTotalUserStepsItem> = ArrayList()
    private lateinit var pageViewModel: PageViewModel
    /**
     * Section number: 0 day, 1 week, 2 month, 3 year. With any other value only today's data
     * loads, and the arrows do nothing because no branch matches.
     */
    var position: Int = 0
    /**
     * Chart entries and labels used only by hitGetSteps. onViewCreated creates them, and
     * hitGetSteps uses x!!, so it relies on onViewCreated having run.
     */
    var x: ArrayList<Entry>?=null
    var y: ArrayList<String>?=null
    /**
     * Offset in days from today, changed by one per arrow click.
     */
    var countDay = 0
    /**
     * Offset in days from startWeekDate, changed in steps of 7.
     */
    var countWeek = 0
    /**
     * Months added before stepping back one day, so the starting value 1 selects the current
     * month. On the 15th of March: add 1 month gives 15 April, day 1 gives 1 April, minus one day
     * gives 31 March.
     */
    var countMonth = 1
    /**
     * Years added to the current year.
     */
    var countYear = 0
    /**
     * Passed to every getGraph query. onViewCreated sets it to "1" for band "one" and to "2" for
     * anything else.
     */
    var machineId: String = "1"
    /**
     * The yyyy-MM-dd date of the Sunday that starts the current week. It is set only in the
     * position 1 branch, and only the week arrows read it.
     */
    var startWeekDate:String=""
    /**
     * Shared by every call to getFirstMonday(year, month). Each call changes it, so fields it does
     * not set, such as the time of day, carry over from earlier calls.
     */
    private val cacheCalendar = Calendar.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel::class.java).apply {
            // Falls back to index 1 when there are no arguments.
            setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
        }
        // Unlike the line above, this throws if arguments is null, so the fragment has to be built
        // through newInstance. A missing key gives 0, the daily view.
        position = arguments?.getInt(ARG_SECTION_NUMBER)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Band "one" labels this view "Calories Burnt" and band "two" "Total Distance"; any other
        // value keeps the layout text. getData, called below, writes the distance total into this
        // same view.
        if(PreferencesUtils().getHelixBand(requireActivity())=="one"){
            requireView().findViewById<TextView>(R.id.tvDistance).text="Calories Burnt"
        }else if(PreferencesUtils().getHelixBand(requireActivity())=="two"){
            requireView().findViewById<TextView>(R.id.tvDistance).text="Total Distance"
        }
        // Created here, before any chart work, so the non-null uses in hitGetSteps can succeed.
        x = ArrayList()
        y = ArrayList()
        mChart = view.findViewById(R.id.line)
        // Needs mChart assigned just above. It runs before any getData call so the axis setup is
        // in place when data first arrives.
        initializeGraph()
        // An empty stored unit shows "Km"; otherwise the stored text is shown as it is.
        if(PreferencesUtils().getDistanceFormatDisplay(requireContext())==""){
            requireView().findViewById<TextView>(R.id.textView46).text="Km"
        }else{
            requireView().findViewById<TextView>(R.id.textView46).text= PreferencesUtils().getDistanceFormatDisplay(requireContext())
        }
        machineId = if (PreferencesUtils().getHelixBand(requireActivity()) == "one") {
            "1"
        } else {
            "2"
        }
        // Loads today's data at once. For position 0 the branch below loads the same date again,
        // since countDay is still 0. For positions 1 to 3 the branch replaces this with the data
        // for the whole period.
        getData(Utils.getTodayDate("yyyy-MM-dd"), "", "d")
        // Every branch for positions 0 to 3 overwrites this label.
        requireView().findViewById<TextView>(R.id.textViewDate).text = Utils.getTodayDate("dd, MMM yyyy")
        if (position == 0) {
            val calendar = Calendar.getInstance()
            requireView().findViewById<TextView>(R.id.textViewType).text = "Daily Activity"
            // Formatting today's date and parsing it back gives a calendar set to midnight. If the
            // parse fails, the calendar keeps the current time.
            val dateStr = Utils.getTodayDate("yyyy-MM-dd")
            var formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                calendar.time= formatter.parse(dateStr)!!
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // countDay is 0 here, so the first load is today.
            calendar.add(Calendar.DATE, countDay)
            requireView().findViewById<TextView>(R.id.textViewDate).text = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(calendar.time)
            getData(formatter.format(calendar.time),"","d")
        } else if (position == 1) {
            requireView().findViewById<TextView>(R.id.textViewType).text = ""
            val pastMonday: Calendar = Calendar.getInstance()
            // Weeks start on Sunday here, whatever the locale, so setting DAY_OF_WEEK to SUNDAY
            // moves back to the Sunday that starts the current week.
            pastMonday.firstDayOfWeek = Calendar.SUNDAY
            pastMonday.set(Calendar.DAY_OF_WEEK
                , Calendar.SUNDAY)
            // Clears the time of day. Only the date is formatted below, so the leftover
            // milliseconds do not matter.
            pastMonday[Calendar.HOUR_OF_DAY] = 0
            pastMonday[Calendar.MINUTE] = 0
            pastMonday[Calendar.SECOND] = 0
            // No locale is given, so the default locale is used.
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val mondayPast: String = sdf.format(pastMonday.time)
            // The two values moved 7 and 14 days on are only printed. Only the first formatted
            // date is stored.
            pastMonday.add(Calendar.DATE, 7)
            val sundayPast: String = sdf.format(pastMonday.time)
            pastMonday.add(Calendar.DATE, 7)
            val today = "Today: " + sdf.format(pastMonday.time)
            println(today)
            println("Monday of the Week: $mondayPast")
            println("Sunday of the Week: $sundayPast")
            // Fixed for the life of the view. The week arrows add countWeek to this base instead
            // of moving it.
            startWeekDate = mondayPast.toString()
            val calenderStartDate = Calendar.getInstance()
            val calenderEndDate = Calendar.getInstance()
            var formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                calenderStartDate.time= formatter.parse(startWeekDate)!!
                calenderEndDate.time= formatter.parse(startWeekDate)!!
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // With countWeek at 0 the range runs from the Sunday to the Saturday six days later.
            // If the week starts on Sunday the 7th, the query covers the 7th to the 13th.
            calenderStartDate.add(Calendar.DATE, countWeek)
            calenderEndDate.add(Calendar.DATE, countWeek+6)
            val formate = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val formateDayName = SimpleDateFormat("dd", Locale.getDefault())
            // Only the day number of the start is shown, and the month and year come from the end
            // date, as in "07 to 13 Apr 2024".
            requireView().findViewById<TextView>(R.id.textViewDate).text = "${ formateDayName.format(calenderStartDate.time)} to ${formate.format(calenderEndDate.time)}"
            getData(formatter.format(calenderStartDate.time),formatter.format(calenderEndDate.time),"w")

        } else if (position == 2) {
            requireView().findViewById<TextView>(R.id.textViewType).text = ""
            val calendar = Calendar.getInstance()
            // Same last-day-of-month steps as the countMonth example. The label and the query both
            // use that last day for the month and year.
            calendar.add(Calendar.MONTH, countMonth)
            calendar[Calendar.DAY_OF_MONTH] = 1
            calendar.add(Calendar.DATE, -1)
            val lastDayOfMonth: Date = calendar.time
            val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val sdfMonth = SimpleDateFormat("MMM", Locale.getDefault())
            val sdfDate = SimpleDateFormat("yyyy-MM", Locale.getDefault())
            println("Last Day of Month: " + sdf.format(lastDayOfMonth))
            // The label reads "01 <month> to <last day>", so the end day changes with the length
            // of the month.
            requireView().findViewById<TextView>(R.id.textViewDate).text = "01 " + sdfMonth.format(lastDayOfMonth) + " to " + sdf.format(lastDayOfMonth)
            // The query always runs from day 01 to day 31 of the chosen year and month.
            getData(sdfDate.format(lastDayOfMonth) + "-01",sdfDate.format(lastDayOfMonth) + "-31","m")
        } else if (position == 3) {
            val calendar = Calendar.getInstance()
            requireView().findViewById<TextView>(R.id.textViewType).text = ""
            // Moves from the current year by countYear. The query covers January 1 to December 31
            // of that year.
            calendar.add(Calendar.YEAR, countYear)
            val sdf = SimpleDateFormat("yyyy", Locale.getDefault())
            requireView().findViewById<TextView>(R.id.textViewDate).text ="Jan to Dec " + sdf.format(calendar.time)
            getData(sdf.format(calendar.time).toString()+"-01-01",sdf.format(calendar.time).toString()+"-12-31","y")
        }
        // Each click moves the counter for this position forward by one period and works out the
        // range the same way as the first load. getData then runs the table query and updates the
        // views on this thread.
        requireView().findViewById<ImageView>(R.id.img_right).setOnClickListener {
            if (position == 0) {
                // From -2 to -1, for example, the view moves from two days ago to yesterday.
                countDay++
                val dateStr = Utils.getTodayDate("yyyy-MM-dd")
                val calendar = Calendar.getInstance()
                var formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

                try {
                    calendar.time= formatter.parse(dateStr)!!
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                calendar.add(Calendar.DATE, countDay)
                requireView().findViewById<TextView>(R.id.textViewDate).text = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(calendar.time)
                val selectedDate = formatter.format(calendar.time)
                getData(selectedDate,"","d")
            } else if (position == 3) {
                // 0 to 1 shows next year.
                countYear++
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.YEAR, countYear)
                val sdf = SimpleDateFormat("yyyy", Locale.getDefault())
                requireView().findViewById<TextView>(R.id.textViewDate).text ="Jan to Dec " + sdf.format(calendar.time)
                getData(sdf.format(calendar.time).toString()+"-01-01",sdf.format(calendar.time).toString()+"-12-31","y")
            } else if (position == 2) {
                // 1 to 2 shows the month after the current one, by the same last-day steps.
                countMonth++
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.MONTH, countMonth)
                calendar[Calendar.DAY_OF_MONTH] = 1
                calendar.add(Calendar.DATE, -1)
                val lastDayOfMonth: Date = calendar.time
                val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val sdfMonth = SimpleDateFormat("MMM", Locale.getDefault())
                println("Last Day of Month: " + sdf.format(lastDayOfMonth))
                requireView().findViewById<TextView>(R.id.textViewDate).text = "01 " + sdfMonth.format(lastDayOfMonth) + " to " + sdf.format(
                    lastDayOfMonth
                )
                val sdfDate = SimpleDateFormat("yyyy-MM", Locale.getDefault())

                getData(sdfDate.format(lastDayOfMonth) + "-01",sdfDate.format(lastDayOfMonth) + "-31","m")
            } else if (position == 1) {
                // From 0 to 7 the range becomes base+7 to base+13, the following Sunday to
                // Saturday.
                countWeek += 7
                val calenderStartDate = Calendar.getInstance()
                val calenderEndDate = Calendar.getInstance()
                var formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    calenderStartDate.time= formatter.parse(startWeekDate)!!
                    calenderEndDate.time= formatter.parse(startWeekDate)!!
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                calenderStartDate.add(Calendar.DATE, countWeek)
                calenderEndDate.add(Calendar.DATE, countWeek+6)
                val formate = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val formateDayName = SimpleDateFormat("dd", Locale.getDefault())
                requireView().findViewById<TextView>(R.id.textViewDate).text = "${ formateDayName.format(calenderStartDate.time)} to ${formate.format(calenderEndDate.time)}"
                getData(formatter.format(calenderStartDate.time),formatter.format(calenderEndDate.time),"w")
            }
        }
        // Steps back one period for the current position.
        requireView().findViewById<ImageView>(R.id.img_left).setOnClickListener {
            if (position == 0) {
                // 0 to -1 shows yesterday.
                countDay--
                val calendar = Calendar.getInstance()
                val dateStr = Utils.getTodayDate("yyyy-MM-dd")
                var formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    calendar.time= formatter.parse(dateStr)!!
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                calendar.add(Calendar.DATE, countDay)
                requireView().findViewById<TextView>(R.id.textViewDate).text = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(calendar.time)
                val selectedDate = formatter.format(calendar.time)
                getData(selectedDate,"","d")
            } else if (position == 3) {
                // 0 to -1 shows last year.
                countYear--
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.YEAR, countYear)
                val sdf = SimpleDateFormat("yyyy", Locale.getDefault())
                requireView().findViewById<TextView>(R.id.textViewDate).text ="Jan to Dec " + sdf.format(calendar.time)
                getData(sdf.format(calendar.time).toString()+"-01-01",sdf.format(calendar.time).toString()+"-12-31","y")
            } else if (position == 2) {
                // 1 to 0: adding no months, going to day 1 and stepping back one day gives the
                // last day of the previous month.
                countMonth--
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.MONTH, countMonth)
                calendar[Calendar.DAY_OF_MONTH] = 1
                calendar.add(Calendar.DATE, -1)
                val lastDayOfMonth: Date = calendar.time
                val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val sdfMonth = SimpleDateFormat("MMM", Locale.getDefault())
                println("Last Day of Month: " + sdf.format(lastDayOfMonth))
                requireView().findViewById<TextView>(R.id.textViewDate).text = "01 " + sdfMonth.format(lastDayOfMonth) + " to " + sdf.format(
                    lastDayOfMonth
                )
                val sdfDate = SimpleDateFormat("yyyy-MM", Locale.getDefault())

                getData(sdfDate.format(lastDayOfMonth) + "-01",sdfDate.format(lastDayOfMonth) + "-31","m")
            } else if (position == 1) {
                // Here countWeek changes after the range is built. From 0, the start is base-7 and
                // the end is base-1, the previous Sunday to Saturday, and countWeek becomes -7. A
                // right click from -7 adds 7 again and returns to base..base+6.
                val calenderStartDate = Calendar.getInstance()
                val calenderEndDate = Calendar.getInstance()
                var formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    calenderStartDate.time= formatter.parse(startWeekDate)!!
                    calenderEndDate.time= formatter.parse(startWeekDate)!!
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                calenderStartDate.add(Calendar.DATE, countWeek-1)
                calenderEndDate.add(Calendar.DATE, countWeek-7)
                val formate = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val formateDayName = SimpleDateFormat("dd", Locale.getDefault())
                // calenderEndDate holds the earlier date here, so it comes first in both the label
                // and the query.
                requireView().findViewById<TextView>(R.id.textViewDate).text = "${ formateDayName.format(calenderEndDate.time)} to ${formate.format(calenderStartDate.time)}"
                getData(formatter.format(calenderEndDate.time),formatter.format(calenderStartDate.time),"w")
                // Updated only after the query. The next left click from -7 asks for base-14 to
                // base-8.
                countWeek = countWeek-7
            }
        }
    }

    /**
     * Inflates the layout whose views onViewCreated looks up by id.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.steps_graph_fragment, container, false)
    }

    /**
     * newInstance puts the section number into the arguments bundle, where onCreate reads it.
     */
    companion object {
        private const val ARG_SECTION_NUMBER = "section_number"

        @JvmStatic
        fun newInstance(sectionNumber: Int): PlaceholderFragment {
            return PlaceholderFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }
    }
    /**
     * Setting DAY_OF_WEEK to SUNDAY and DAY_OF_WEEK_IN_MONTH to 1 makes the calendar work out the
     * first Sunday of the given month and year. Reading DATE returns its day of the month, 1 to 7.
     */
    fun getFirstMonday(year: Int, month: Int): Int {
        cacheCalendar[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        cacheCalendar[Calendar.DAY_OF_WEEK_IN_MONTH] = 1
        cacheCalendar[Calendar.MONTH] = month
        cacheCalendar[Calendar.YEAR] = year
        return cacheCalendar[Calendar.DATE]
    }
    /**
     * Note the month, year order, the reverse of getFirstMonday. Day 1 of month+1 rolls December
     * into January of the next year. Stepping back one day gives the last day of the month. Then
     * it steps back DAY_OF_WEEK minus SUNDAY days, 0 to 6, so a last day on a Thursday (5) moves
     * back 4 days to the Sunday.
     */
    fun getLastSunday(month: Int, year: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.set(year, month + 1, 1)
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar[Calendar.DAY_OF_WEEK] - Calendar.SUNDAY))
        return calendar.time
    }
    /**
     * The first Sunday of January of that year, as a day of the month.
     */
    fun getFirstMonday(year: Int): Int {
        return getFirstMonday(year, Calendar.JANUARY)
    }
    /**
     * Moves forward one day at a time, at most six steps, so the result is the first Sunday on or
     * after startDate, with its time of day kept.
     */
    fun getFirstMonday(startDate: Date?): Calendar {
        val cal = Calendar.getInstance()
        cal.time = startDate

        var dayOfWeek = cal.get( Calendar.DAY_OF_WEEK)

        while (dayOfWeek != Calendar.SUNDAY) {
            cal.add(Calendar.DAY_OF_MONTH, 1)
            dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
        }

        return cal
    }
    /**
     * Loads the stored steps for the given date range and shows the totals and the graph
     *
     * @Params start date, end date, type ("d", "w", "m" or "y")
     */
    private fun getData(date1: String,date2: String,type:String) {
        val stepTablelist = mutableListOf<LocationUpdate>()
        // The card that opened the screen ("0" steps, "1" sport) and machineId are passed through to
        // the table query. An empty result takes the else branch, which shows zeros.
        val stepsTableList: MutableList<LocationUpdate> = TBL_GRAPH(requireActivity()).getGraph(date1, date2, HelixApplication.sport, machineId)as MutableList<LocationUpdate>
        // Each branch sorts newest first, keeps the first row of each run with the same hour or
        // date, which is that group's newest row, then reverses the kept rows so the chart runs
        // oldest to newest from left to right.
        if (stepsTableList.isNotEmpty()) {
            if (type == "d") {
                val xAxisValues = ArrayList<String>()
                // Sorts by the date and time joined into one string, compared as text with t2
                // before t1, so the newest come first.
                Collections.sort(stepsTableList) { t1: LocationUpdate, t2: LocationUpdate ->
                    "${t2.workoutDate} ${t2.workouttime}".compareTo("${t1.workoutDate} ${t1.workouttime}")

                }
                // Rows 10:50, 10:20 and 09:40 keep 10:50 and 09:40. Index 0 is compared too, but
                // it matches the starting hour, so it is not added twice.
                val set = ArrayList<LocationUpdate>()
                set.add(stepsTableList[0])
                var hour = getHour(stepsTableList[0].workouttime)
                // The day's totals are taken from the newest row alone, set[0], not summed over
                // the kept rows. The !! throws if that row lacks steps, calories or distance.
                var stepsCount = 0
                var totalCalories = 0f
                var totalDistance = 0f
                stepsCount += set[0].steps?.toInt()!!
                totalCalories += set[0].calories?.toFloat()!!
                totalDistance += set[0].travel_distance?.toFloat()!!
                for (i in stepsTableList.indices) {
                    if (getHour(stepsTableList[i].workouttime) != hour) {
                        hour = getHour(stepsTableList[i].workouttime)
                        set.add(stepsTableList[i])
                    }
                }
                // Oldest first, so x index 0 is the earliest hour.
                set.reverse()
                for (i in set.indices) {
                    xAxisValues.add(Utils.getTime(set[i].workouttime))
                }
                requireView().findViewById<TextView>(R.id.tvSteps).text =
                    stepsCount.toString()
                // Metres to km, at most two decimals: 1234.5 becomes "1.23".
                requireView().findViewById<TextView>(R.id.tvDistance).text =
                    roundOffDecimal(((totalDistance) / (1000).toFloat()))
                requireView().findViewById<TextView>(R.id.tvCalories).text =
                    roundOffDecimal(totalCalories)
                updateGraphData(set, xAxisValues)

            } else if (type == "w"){
                val xAxisValues = ArrayList<String>()
                Collections.sort(stepsTableList) { t1: LocationUpdate, t2: LocationUpdate ->
                    "${t2.workoutDate} ${t2.workouttime}".compareTo("${t1.workoutDate} ${t1.workouttime}")

                }
                // One row per date, the newest of that date. A date with rows at 14:00 and 09:00
                // adds only the 14:00 row to the week totals.
                val set = ArrayList<LocationUpdate>()
                var hour = stepsTableList[0].workoutDate
                var stepsCount = 0
                var totalCalories = 0f
                var totalDistance = 0f
                set.add(stepsTableList[0])
                for (i in stepsTableList.indices) {
                    if (stepsTableList[i].workoutDate != hour) {
                        hour = stepsTableList[i].workoutDate
                        set.add(stepsTableList[i])
                    }
                }
                set.reverse()
                for (i in set.indices) {
                    // The x labels are full weekday names, for example "Monday".
                    xAxisValues.add(getDayName(set[i].workoutDate.toString()))
                    stepsCount += set[i].steps!!.toInt()
                    totalCalories += set[i].calories!!.toFloat()
                    totalDistance += set[i].travel_distance!!.toFloat()
                }
                requireView().findViewById<TextView>(R.id.tvSteps).text =
                    stepsCount.toString()
                requireView().findViewById<TextView>(R.id.tvDistance).text =
                    roundOffDecimal(((totalDistance) / (1000).toFloat()))
                requireView().findViewById<TextView>(R.id.tvCalories).text =
                    roundOffDecimal(totalCalories)
                updateGraphData(set, xAxisValues)

            }else if (type == "m"){
                // Same grouping as the week view; the labels use "dd MMM", for example "05 Mar".
                val xAxisValues = ArrayList<String>()
                Collections.sort(stepsTableList) { t1: LocationUpdate, t2: LocationUpdate ->
                    "${t2.workoutDate} ${t2.workouttime}".compareTo("${t1.workoutDate} ${t1.workouttime}")

                }
                val set = ArrayList<LocationUpdate>()
                var hour = stepsTableList[0].workoutDate
                var stepsCount = 0
                var totalCalories = 0f
                var totalDistance = 0f
                set.add(stepsTableList[0])
                for (i in stepsTableList.indices) {
                    if (stepsTableList[i].workoutDate != hour) {
                        hour = stepsTableList[i].workoutDate
                        set.add(stepsTableList[i])
                    }
                }
                set.reverse()
                for (i in set.indices) {
                    xAxisValues.add(getDateMonthName(set[i].workoutDate))
                    stepsCount += set[i].steps!!.toInt()
                    totalCalories += set[i].calories!!.toFloat()
                    totalDistance += set[i].travel_distance!!.toFloat()
                }
                requireView().findViewById<TextView>(R.id.tvSteps).text =
                    stepsCount.toString()
                requireView().findViewById<TextView>(R.id.tvDistance).text =
                    roundOffDecimal(((totalDistance) / (1000).toFloat()))
                requireView().findViewById<TextView>(R.id.tvCalories).text =
                    roundOffDecimal(totalCalories)
                updateGraphData(set, xAxisValues)
            }else if (type == "y"){
                val xAxisValues = ArrayList<String>()
                Collections.sort(stepsTableList) { t1: LocationUpdate, t2: LocationUpdate ->
                    "${t2.workoutDate} ${t2.workouttime}".compareTo("${t1.workoutDate} ${t1.workouttime}")

                }
                // Keeps the newest row of each date. Those rows are then grouped by short month
                // name and summed, one result per month.
                val set = ArrayList<LocationUpdate>()
                val groupList = ArrayList<LocationUpdate>()
                var hour = stepsTableList[0].workoutDate
                set.add(stepsTableList[0])
                for (i in stepsTableList.indices) {
                    if (stepsTableList[i].workoutDate != hour) {
                        hour = stepsTableList[i].workoutDate
                        set.add(stepsTableList[i])
                    }
                }
                // groupingBy returns a map with no month order, which is why finalList is sorted
                // by month below.
                val groupedPageList = set.stream()
                    .collect(Collectors.groupingBy { pl -> getMonthName(pl.workoutDate) })
                println(groupedPageList)
                val finalList = ArrayList<LocationUpdate>()
                // Sums each month's daily rows. On the last row of the month it adds one record
                // with the month name where later code reads workoutDate, and the sums as strings,
                // so 1523.5 becomes "1523.5".
                for (m in groupedPageList.keys){
                    var stepsCount = 0
                    var totalCalories = 0f
                    var totalDistance = 0f
                    for(i in groupedPageList[m]!!.indices){
                        stepsCount += groupedPageList[m]!![i].steps!!.toInt()
                        totalDistance += groupedPageList[m]!![i].travel_distance!!.toFloat()
                        totalCalories += groupedPageList[m]!![i].calories.toFloat()

                        if(i==((groupedPageList[m]?.size!!-1))){
                            finalList.add( LocationUpdate(0,"1",stepsCount.toString(),totalCalories.toString(),getMonthName(groupedPageList[m]!![i].workoutDate),totalDistance.toString(),"","",1))
                        }
                    }
                }
                for (i in finalList.indices){
                    println("${finalList[i].steps} - ${finalList[i].workoutDate}")
                }
                // Parsing uses the default locale, the one getMonthName writes the names in.
                // Parsing "MMM" leaves the year the same for every entry, so the order is by month
                // alone.
                val formatter = SimpleDateFormat("MMM")
                // Sorts January first, so the year chart runs through the months in calendar
                // order.
                Collections.sort(finalList, Comparator { s1, s2 ->
                    val date: Date = formatter.parse(s1.workoutDate)
                    val date2: Date = formatter.parse(s2.workoutDate)
                    date.compareTo(date2)
                })
                groupList.reverse()
                // The year totals sum the monthly records, which already hold the sums of the kept
                // daily rows.
                var stepsCount = 0
                var totalCalories = 0f
                var totalDistance = 0f
                for (i in finalList.indices) {
                    xAxisValues.add(finalList[i].workoutDate)
                    stepsCount += finalList[i].steps!!.toInt()
                    totalCalories += finalList[i].calories!!.toFloat()
                    totalDistance += finalList[i].travel_distance!!.toFloat()
                }
                requireView().findViewById<TextView>(R.id.tvSteps).text =
                    stepsCount.toString()
                requireView().findViewById<TextView>(R.id.tvDistance).text =
                    roundOffDecimal(((totalDistance) / (1000).toFloat()))
                requireView().findViewById<TextView>(R.id.tvCalories).text =
                    roundOffDecimal(totalCalories)
                // One point per month that has data; months without rows get no point.
                updateGraphData(finalList, xAxisValues)
            }
        }else{
            // With null data the chart shows its no-data state when it is invalidated.
            requireView().findViewById<TextView>(R.id.tvSteps).text =
                "0"
            requireView().findViewById<TextView>(R.id.tvCalories).text =
                "0"
            requireView().findViewById<TextView>(R.id.tvDistance).text =
                "0"
            mChart.data =null
            mChart.invalidate()

        }
    }

    /**
     * Updates the graph with the given steps and x-axis labels
     *
     * @Params List, String
     */
    private fun updateGraphData(sixMinutesList: List<LocationUpdate>, xAxisLabelName: List<String>) {
        //update graph Data
        val stepLineDataSet = LineDataSet(getStepsDataSet(sixMinutesList), "Steps")
        // A new data set is built on each call, so the old series is replaced, not added to.
        stepLineDataSet.color = ContextCompat.getColor(requireActivity(), R.color.colorPrimary)
        stepLineDataSet.fillColor = ContextCompat.getColor(requireActivity(), R.color.colorFillGraph)
        stepLineDataSet.setDrawFilled(true)
        stepLineDataSet.lineWidth = 2f
        stepLineDataSet.circleRadius = 4f
        // Creating a data object with the data set
        val stepData = LineData(stepLineDataSet)
        // Set Grid View Line
        mChart.xAxis.setDrawGridLines(false)
        // The right axis is already turned off in initializeGraph. These settings only matter if
        // it is turned back on.
        mChart.getAxisRight().setDrawGridLines(false)
        mChart.getAxisRight().setDrawLabels(false)
        mChart.getAxisLeft().setDrawGridLines(false)
        mChart.getAxisRight().setDrawAxisLine(false)
        // Pads both ends of the x range so the first and last points do not touch the edges.
        mChart.xAxis.setSpaceMax(0.07f)
        mChart.xAxis.setSpaceMin(0.07f)
        // The entries use x = 0..n-1, so the label index is the point index: 2.0 gives
        // xAxisLabelName[2]. Out-of-range values give an empty label. The list captured here is
        // the one from this call.
        mChart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // Runs for every label on every redraw.
                Log.i("TAG", "getAxisLabel Called! value: $value")
                val index = value.toInt()
                if (index >= 0 && index < xAxisLabelName.size) {
                    return xAxisLabelName[index]
                }
                return ""
            }
        }
        // Replaces any earlier data, including the data hitGetSteps set.
        mChart.data = stepData
        // Redraw the chart
        mChart.invalidate()
    }

    /**
     * Builds the chart entries, one per record, with the steps as value
     *
     * @Params List
     * @return ArrayList<Entry>
     *
     */
    private fun getStepsDataSet(sixMinutesList: List<LocationUpdate>): ArrayList<Entry> {
        // Points keep the list order, with x counting from 0 and y the parsed step count. A null
        // steps value throws, and so does text that is not a number.
        val dataList = ArrayList<Entry>()
        var counter = 0
        for (i in sixMinutesList) {
            dataList.add(Entry(counter.toFloat(), i.steps!!.toFloat()))
            counter++
        }
        return dataList
    }

    /**
     * Initialize Graph Views
     */
    private fun initializeGraph() {
        // Setup that stays the same across data changes. updateGraphData changes only the data,
        // the label formatter and a few axis flags.
        mChart.setDrawBorders(false)
        mChart.legend.isEnabled = false
        mChart.description.isEnabled = false
        mChart.setTouchEnabled(true)
        // Enable dragging of the chart
        mChart.setDragEnabled(true)
        val xAxis = mChart.xAxis
        xAxis.setDrawGridLines(false) // line markers in X Axis
        xAxis.setDrawLabels(true) // labels in X Axis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // With granularity 1 the labels fall on whole x values, which match the point indexes the
        // label formatter uses.
        xAxis.granularity = 1f
        // Slants the labels so long names such as weekdays do not overlap.
        xAxis.labelRotationAngle = 315f
        xAxis.setAvoidFirstLastClipping(true)
        val yAxisValueLeft = mChart.axisLeft
        yAxisValueLeft.axisLineWidth = 2f
        yAxisValueLeft.setDrawGridLines(false) // line markers in Y Axis
        yAxisValueLeft.setDrawLabels(true) // labels in Y Axis
        yAxisValueLeft.setDrawTopYLabelEntry(true)
        // The y axis always starts at 0 steps.
        yAxisValueLeft.axisMinimum = 0f
        yAxisValueLeft.setDrawZeroLine(true)
        yAxisValueLeft.zeroLineWidth = 2.0f
        mChart.axisRight.isEnabled = false
    }
    /**
     * Parses a yyyy-MM-dd date and returns the full weekday name in the default locale.
     */
    private fun getDayName(input: String): String {
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(input)
        return SimpleDateFormat("EEEE").format(date)
    }
    /**
     * At most two decimals, with trailing zeros dropped: 3.0 becomes "3", 2.5 stays "2.5", and
     * 0.125 becomes "0.12" under DecimalFormat's default half-even rounding. The separator follows
     * the default locale.
     */
    fun roundOffDecimal(number: Float): String? {
        val formatter = DecimalFormat("#.##")
        return formatter.format(number)
    }
    /**
     * Returns the short month name in the default locale, for example "Jan". The year view uses it
     * as its grouping key and as its x label.
     */
    private fun getMonthName(input: String): String {
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(input)
        return SimpleDateFormat("MMM").format(date)
    }
    /**
     * The grouping key for the daily view is the hour as two digits on the 12-hour clock, so
     * "09:41:00" gives "09".
     */
    private fun getHour(input: String): String {
        val date = SimpleDateFormat("hh:mm:ss").parse(input)
        return SimpleDateFormat("hh").format(date)
    }
    /**
     * Turns yyyy-MM-dd into day and short month, for example "05 Mar", for the month view labels.
     */
    private fun getDateMonthName(input: String): String {
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(input)
        return SimpleDateFormat("dd MMM", Locale.getDefault()).format(date)
    }
    /**
     * Fetches the steps from the API and shows them in the graph
     *
     * @Params type, sport, start date
     */
    private fun hitGetSteps(type: String, sport:String, startDate: String) {
        // The loading indicator is hidden in both callbacks. The call sends the stored user id and
        // a Bearer token built from the stored token.
        showLoading()
        val apiClient = apiServices
        val repos: Call<JsonObject> = apiClient!!.executeGetSteps(type,startDate, PreferencesUtils().getUserId(requireActivity()),sport,
            "Bearer ${PreferencesUtils().getToken(requireActivity())}"
        )
        // Retrofit on Android runs these callbacks on the main thread, so they can update views
        // directly.
        repos.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                hideLoading()
                try {
                    val gson = GsonBuilder().create()
                    if (response.isSuccessful) {
                        val responseData: ResponseGetSteps = gson.fromJson(response.body(), ResponseGetSteps::class.java)
                        // Only status 200 updates the screen. Any other success code hides the
                        // loader and leaves the screen as it was.
                        if (response.code() == 200) {
                            listUserSteps.clear()
                            listTotUserSteps.clear()
                            listUserSteps = responseData.dtUserSteps as MutableList<DtUserStepsItem>
                            listTotUserSteps = responseData.dtTotalUserSteps as MutableList<DtTotalUserStepsItem>
                            x?.clear()
                            y?.clear()
                            for (i in listUserSteps.indices) {
                                x!!.add(Entry(listUserSteps[i].stepsCount!!.toFloat(), i.toFloat()))
                                y!!.add(listUserSteps[i].stepsTime.toString())
                            }
                            // The totals come from the first summary item. An empty list throws
                            // here, and the catch below takes it.
                            requireView().findViewById<TextView>(R.id.tvSteps).text = listTotUserSteps[0].totalSteps.toString()
                            requireView().findViewById<TextView>(R.id.tvDistance).text = listTotUserSteps[0].totalDistance.toString()
                            requireView().findViewById<TextView>(R.id.tvCalories).text = listTotUserSteps[0].totalCalories.toString()
                            val set1: LineDataSet = LineDataSet(x, "Today")
                            set1.color = ContextCompat.getColor(lifecycleActivity!!, R.color.colorPrimary)
                            set1.fillColor = ContextCompat.getColor(lifecycleActivity!!, R.color.colorPrimary)
                            set1.lineWidth = 1.5f
                            set1.circleRadius = 4f


                            val dataSets: ArrayList<ILineDataSet> = ArrayList()
                            dataSets.add(set1)
                            val data: LineData = LineData(*dataSets.toTypedArray())
                            mChart.data = data
                            mChart.invalidate()
                        }
                    } else {
                        // The error body is read as a JSON string and shown as the message. The
                        // screen then shows zeros and a single point at (0, 0).
                        val errorResponse: String =
                            gson.fromJson(response.errorBody()!!.string(), String::class.java)
                        showMessage(errorResponse)
                        requireView().findViewById<TextView>(R.id.tvSteps).text ="0"
                        requireView().findViewById<TextView>(R.id.tvCalories).text ="0"
                        requireView().findViewById<TextView>(R.id.tvDistance).text ="0"
                        x?.clear()
                        y?.clear()

                        x!!.add(Entry(0f, 0f))
                        y!!.add("0")

                        val set1: LineDataSet = LineDataSet(x, "Today")
                        set1.color = ContextCompat.getColor(lifecycleActivity!!, R.color.colorPrimary)
                        set1.fillColor = ContextCompat.getColor(lifecycleActivity!!, R.color.colorPrimary)
                        set1.lineWidth = 1.5f
                        set1.circleRadius = 4f

                        val dataSets: ArrayList<ILineDataSet> = ArrayList()
                        dataSets.add(set1)
                        val data: LineData = LineData(*dataSets.toTypedArray())
                        mChart.data = data
                        mChart.invalidate()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // On a network or conversion failure, only the error message is shown. The totals and
            // the chart stay as they were.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                hideLoading()
                showMessage(t.message!!)
            }
        })
    }
}
