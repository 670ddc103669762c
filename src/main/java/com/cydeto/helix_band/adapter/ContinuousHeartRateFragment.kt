/*
 * Shows stored heart-rate readings in a line chart for one day, week, month or year, picked by the
 * section number passed to newInstance (0 day, 1 week, 2 month, 3 year). onViewCreated turns the
 * offset counters into a date range, writes it to the date label and calls getData. The left and
 * right arrows shift the matching counter and repeat that path. getData reads rows through
 * TBL_CONTINUOUS_HEART and averages them per day (week and month) or per month (year). It then
 * shows the overall average and hands the points to updateGraphData, whose chart uses list indexes
 * as x values so a tapped point maps back to its row.
 */
package com.cydeto.helix_band.adapter

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ui.main.PageViewModel
import com.cydeto.helix_band.databases.TBL_CONTINUOUS_HEART
import com.cydeto.helix_band.model.ContinuousHeartRateModel
import com.cydeto.helix_band.utils.Utils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.stream.Collectors

/**
 * Keeps the period choice and offsets in fields, so every arrow press recomputes the range from
 * them rather than from the label text.
 */
class ContinuousHeartRateFragment : Fragment() {

    /**
     * Scoped to this fragment by ViewModelProviders.of(this); onCreate sets its index.
     */
    private var pageViewModel: PageViewModel? = null
    private var mChart: LineChart? = null
    /**
     * Which period this page shows: 0 day, 1 week, 2 month, 3 year. Any other value leaves the
     * label at today's date and loads no data.
     */
    var position = 0
    /**
     * Offset in days from today for the day view, changed by one per arrow press: 0 shows today,
     * -1 yesterday.
     */
    var countDay = 0
    /**
     * Offset in days from startWeekDate for the week view, moved in steps of 7, so 0 is the
     * current week and -7 the one before.
     */
    var countWeek = 0
    /**
     * Month offset added to the current date before stepping back to the day before the 1st, so 1
     * selects the current month. From the 15th of a month, adding one month, setting day 1 and
     * subtracting a day lands on the last day of the current month; 0 would select the month
     * before.
     */
    var countMonth = 1
    /**
     * Offset in years from the current year for the year view; 0 is this year.
     */
    var countYear = 0
    /**
     * Passed as the last argument of every getGraph query, together with the fixed "0".
     */
    var machineId: String = "2"
    /**
     * Sunday that starts the current week, as yyyy-MM-dd. It is set only by the week branch of
     * onViewCreated, and both week arrow handlers parse it as their base date.
     */
    var startWeekDate = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel index falls back to 1 when the fragment has no arguments.
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel::class.java).apply {
            setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
        }
        // Unlike the line above, this needs arguments to be set, as newInstance does; with none,
        // !! throws. A missing key reads as 0 from the Bundle, which selects the day view.
        position = arguments?.getInt(ARG_SECTION_NUMBER)!!
    }
    /**
     * Draws the starting range for the page's period, then wires the arrow buttons. The handlers
     * reuse the counters and startWeekDate left by this first pass.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mChart must be assigned before initializeGraph and getData, which both dereference it
        // with !!.
        mChart = view.findViewById<View>(R.id.line) as LineChart
        initializeGraph()
        // Placeholder text; each period branch below replaces it with its own range.
        requireView().findViewById<TextView>(R.id.textViewDate).text = Utils.getTodayDate("dd, MMM yyyy")


        // Day view: formatting today as yyyy-MM-dd and parsing it back gives a Calendar at the
        // start of that day (when getTodayDate returns text in the pattern given), then countDay
        // shifts it. If parsing fails, c keeps the current time and only the stack trace is
        // printed.
        if(position==0){
            val c = Calendar.getInstance() // Current Date
            val toDate = Utils.getTodayDate("yyyy-MM-dd")
            val format1 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                val date: Date = format1.parse(toDate)
                c.time = date
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            c.add(Calendar.DATE, countDay)
            val m = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val fDate: String = m.format(c.time)
            requireView().findViewById<TextView>(R.id.textViewDate).text = fDate
            // The day query passes an empty end date, and type "d" makes getData chart one point
            // per reading.
            getData(format1.format(c.time), "", "d")
        }else if(position==1){
            //Get first and last date of week
            val cal = Calendar.getInstance()
            // Moves back to the Sunday that starts the current week, whatever the locale.
            cal.firstDayOfWeek = Calendar.SUNDAY
            cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            val format = SimpleDateFormat("yyyy-MM-dd")
            val sunday = format.format(cal.time)
            // Despite their names, monday holds the Sunday a week later and today the Sunday two
            // weeks later. Both only reach the println calls.
            cal.add(Calendar.DATE, 7)
            val monday = format.format(cal.time)
            cal.add(Calendar.DATE, 7)
            val today = format.format(cal.time)
            println("Today: $today")
            println("Monday of the Week: $sunday")
            println("Sunday of the Week: $monday")

            // Saved so the arrow handlers can rebuild any week as an offset from this Sunday.
            startWeekDate = sunday.toString();
            val c = Calendar.getInstance() // Current Date
            val c2 = Calendar.getInstance() // Current Date
            val toDate = startWeekDate
            val format1 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                val date: Date = format1.parse(toDate)
                c.time = date
                c2.time = date
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // c becomes the week's Sunday and c2 the Saturday six days later. With a Sunday on the
            // 7th and countWeek 0, the label reads "07 to 13" plus month and year, and the query
            // covers the 7th to the 13th.
            c.add(Calendar.DATE, countWeek)
            c2.add(Calendar.DATE, countWeek +6)
            val m = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val m1 = SimpleDateFormat("dd", Locale.getDefault())
            val fDate: String = m1.format(c.time)
            val tDate: String = m.format(c2.time)
            requireView().findViewById<TextView>(R.id.textViewDate).text =  fDate + " to " + tDate

            getData(format1.format(c.time), format1.format(c2.time), "w")
        }else if(position==2){
            // Month view, stepped as described at countMonth. With the starting value of 1 this
            // lands on the last day of the current month, and c stays on that day.
            val c: Calendar = Calendar.getInstance()
            c.add(Calendar.MONTH, countMonth)
            c.set(Calendar.DAY_OF_MONTH, 1)
            c.add(Calendar.DATE, -1)
            val lastDayOfMonth: Date = c.getTime()
            val m = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val m1 = SimpleDateFormat("MMM", Locale.getDefault())
            val format1 = SimpleDateFormat("yyyy-MM", Locale.getDefault())
            println("Last Day of Month: " + m.format(lastDayOfMonth))
            // The start label is always day 01, with the month name taken from the last day.
            requireView().findViewById<TextView>(R.id.textViewDate).text = "01 " + m1.format(lastDayOfMonth) + " to " +m.format(lastDayOfMonth)
            // The query end is always day 31 whatever the month's length, so a 30-day month or
            // February still asks for ...-31.
            getData(format1.format(c.time)+"-01", format1.format(c.time)+"-31", "m")
        }else if(position==3){
            // Year view: only the year of now plus countYear is kept, and the range covers 01-01
            // to 12-31.
            val c = Calendar.getInstance() // Current Date
            c.add(Calendar.YEAR, countYear)

            val m = SimpleDateFormat("yyyy", Locale.getDefault())
            val fDate: String = m.format(c.time)
            requireView().findViewById<TextView>(R.id.textViewDate).text = "Jan to Dec $fDate"
            getData(fDate+"-01-01", fDate+"-12-31", "y")
        }

        // Right arrow: each branch first advances its counter, then rebuilds the range the same
        // way onViewCreated did, so label and query follow the counter.
        requireView().findViewById<ImageView>(R.id.img_right).setOnClickListener {
            if(position==0){

                // Incremented before computing, so the first press moves from today to tomorrow.
                countDay++

                val toDate = Utils.getTodayDate("yyyy-MM-dd")
                val c = Calendar.getInstance()
                val format1 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    val date: Date = format1.parse(toDate)
                    c.time = date
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                c.add(Calendar.DATE, countDay)
                val m = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

                val fDate: String = m.format(c.time)
                requireView().findViewById<TextView>(R.id.textViewDate).text = fDate

                val datetime = SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault()).format(c.time)
                getData(datetime, "", "d")
            }else if(position==3){
                countYear++
                val c = Calendar.getInstance() // Current Date
                c.add(Calendar.YEAR, countYear)
                val m = SimpleDateFormat("yyyy", Locale.getDefault())
                val fDate: String = m.format(c.time)
                requireView().findViewById<TextView>(R.id.textViewDate).text = "Jan to Dec $fDate"
                getData(fDate+"-01-01", fDate+"-12-31", "y")
            }else if(position==2){
                // Each press moves the last-day calculation one month on; countMonth 2 gives next
                // month.
                countMonth++
                val c: Calendar = Calendar.getInstance()
                c.add(Calendar.MONTH, countMonth)
                c.set(Calendar.DAY_OF_MONTH, 1)
                c.add(Calendar.DATE, -1)
                val lastDayOfMonth: Date = c.getTime()
                val m = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val m1 = SimpleDateFormat("MMM", Locale.getDefault())
                println("Last Day of Month: " + m.format(lastDayOfMonth))
                requireView().findViewById<TextView>(R.id.textViewDate).text = "01 " + m1.format(lastDayOfMonth) + " to " +m.format(lastDayOfMonth)
                val m2 = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                getData(m2.format(c.time)+"-01", m2.format(c.time)+"-31", "m")
            }else if(position==1){
                // The next week: countWeek is advanced before its range is drawn.
                countWeek = countWeek +7
                //Get first and last date of week
                val c = Calendar.getInstance() // Current Date
                val c2 = Calendar.getInstance() // Current Date
                val toDate = startWeekDate
                val format1 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    val date: Date = format1.parse(toDate)
                    c.time = date
                    c2.time = date
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                // With countWeek now 7, c is the next Sunday and c2 the Saturday after it.
                c.add(Calendar.DATE, countWeek)
                c2.add(Calendar.DATE, countWeek + 6)
                val m = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val m1 = SimpleDateFormat("dd", Locale.getDefault())
                val fDate: String = m1.format(c.time)
                val tDate: String = m.format(c2.time)
                requireView().findViewById<TextView>(R.id.textViewDate).text =  fDate + " to " + tDate

                getData(format1.format(c.time), format1.format(c2.time), "w")
            }
        }

        // Left arrow mirrors the right one. Every branch except the week one decrements its
        // counter before computing.
        requireView().findViewById<ImageView>(R.id.img_left).setOnClickListener {
            if(position==0){
                // From 0 the first press shows yesterday.
                countDay--

                val c = Calendar.getInstance() // Current Date
                val toDate = Utils.getTodayDate("yyyy-MM-dd")
                val format1 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    val date: Date = format1.parse(toDate)
                    c.time = date
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                c.add(Calendar.DATE, countDay)
                val m = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

                val fDate: String = m.format(c.time)
                requireView().findViewById<TextView>(R.id.textViewDate).text = fDate

                val datetime = SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault()).format(c.time)
                getData(datetime, "", "d")

            }else if(position==3){
                // Negative offsets walk back through earlier years.
                countYear--
                val c = Calendar.getInstance() // Current Date
                c.add(Calendar.YEAR, countYear)
                val m = SimpleDateFormat("yyyy", Locale.getDefault())
                val fDate: String = m.format(c.time)
                requireView().findViewById<TextView>(R.id.textViewDate).text = "Jan to Dec $fDate"
                getData(fDate+"-01-01", fDate+"-12-31", "y")
            }else if(position==2){
                // Dropping to 0 selects the previous month, since the calculation then ends on the
                // last day of the month before the current one.
                countMonth--
                val c: Calendar = Calendar.getInstance()
                c.add(Calendar.MONTH, countMonth)
                c.set(Calendar.DAY_OF_MONTH, 1)
                c.add(Calendar.DATE, -1)
                val lastDayOfMonth: Date = c.getTime()
                val m = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val m1 = SimpleDateFormat("MMM", Locale.getDefault())
                println("Last Day of Month: " + m.format(lastDayOfMonth))
                requireView().findViewById<TextView>(R.id.textViewDate).text = "01 " + m1.format(lastDayOfMonth) + " to " +m.format(lastDayOfMonth)
                val m2 = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                getData(m2.format(c.time)+"-01", m2.format(c.time)+"-31", "m")
            }else if(position==1){
                //Get first and last date of week
                val c = Calendar.getInstance() // Current Date
                val c2 = Calendar.getInstance() // Current Date
                val toDate = startWeekDate
                val format1 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    val date: Date = format1.parse(toDate)
                    c.time = date
                    c2.time = date
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                // Computed before the counter changes: c is the Saturday just before the shown
                // week and c2 the Sunday six days before that, so c2 to c is the previous week.
                // With countWeek 0 and the base Sunday on the 14th, the range is the 7th to the
                // 13th.
                c.add(Calendar.DATE, countWeek - 1)
                c2.add(Calendar.DATE, countWeek - 7)
                val m = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val m1 = SimpleDateFormat("dd", Locale.getDefault())
                val fDate: String = m.format(c.time)
                val tDate: String = m1.format(c2.time)
                // tDate holds the earlier day, so it comes first and the label keeps the "dd to dd
                // MMM yyyy" shape of the other week labels.
                requireView().findViewById<TextView>(R.id.textViewDate).text =  tDate + " to " + fDate

                // Start and end go in date order, c2 before c.
                getData(format1.format(c2.time), format1.format(c.time), "w")

                // The range drawn above is already the previous week; countWeek follows it.
                countWeek = countWeek-7
            }
        }
    }

    /**
     * Inflates the layout holding the chart, date label, arrows and average texts that the other
     * methods look up by id.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.continuous_heart_rate_fragment, container, false)
    }

    /**
     * Loads readings for fDate..tDate through getGraph and prepares chart points, with the type
     * letter choosing the grouping. Each branch writes a truncated integer average to
     * tvHeartRateAvg before charting.
     */
    private fun getData(fDate: String, tDate: String, type: String){
        val strings: MutableList<String> = ArrayList()
        // This list is sorted in place below for types w, m and y.
        val list = TBL_CONTINUOUS_HEART(requireActivity()).getGraph(fDate, tDate, "0", machineId) as MutableList<ContinuousHeartRateModel>
        // Nothing found: the average shows "0" and the chart data is cleared, so an empty period
        // doesn't keep the previous period's line.
        if (list.size > 0) {
            if(type == "d"){

                // Left empty in every branch, so the axis formatter in updateGraphData returns ""
                // for each index and the x axis shows no text.
                val xAxisValues: MutableList<String> = java.util.ArrayList()

                // Copy of the rows in the order getGraph returned them; the day view doesn't sort.
                val heartRateList: MutableList<ContinuousHeartRateModel> = java.util.ArrayList()

                for (i in list.indices) {
                    heartRateList.add(list[i])
                }

                var totalHeartRate = 0;
                for (i in heartRateList.indices) {
                    // heartRate is text; toInt throws NumberFormatException on a value that isn't
                    // a whole number.
                    totalHeartRate += heartRateList[i].heartRate.toInt()
                }


                // Integer division truncates: readings 70, 71 and 73 sum to 214 and show 71.
                requireView().findViewById<TextView>(R.id.tvHeartRateAvg).text = (totalHeartRate/heartRateList.size).toString()

                updateGraphData(heartRateList, xAxisValues, type)

            }else if(type == "w"){

                val xAxisValues = ArrayList<String>()

                // Orders rows newest first by comparing date and time as one string, which matches
                // time order when both are fixed-width, zero-padded texts. Rows sharing a date
                // stay adjacent because the date leads the key.
                class NewestFirstComparator : Comparator<ContinuousHeartRateModel> {
                    override fun compare(
                        obj1: ContinuousHeartRateModel,
                        obj2: ContinuousHeartRateModel
                    ): Int {
                        return (obj2.workoutDate+" "+obj2.workouttime).compareTo(obj1.workoutDate+" "+obj1.workouttime)
                    }
                }

                Collections.sort(list, NewestFirstComparator())

                val heartRateList = ArrayList<ContinuousHeartRateModel>()

                var totalHeartRate = 0;
                var readingCount = 0;
                // Starts the first group with the newest day and sums all its readings.
                var date = list.get(0).workoutDate
                for (i in list.indices) {
                    if(date.equals(list.get(i).workoutDate)){
                        totalHeartRate = totalHeartRate + list.get(i).heartRate.toInt()
                        readingCount += 1;
                    }
                }

                // One summary row per day, built from that day's average as the third argument and
                // the day as the fourth; the sum goes in last.
                heartRateList.add(ContinuousHeartRateModel(0, "1", (totalHeartRate/readingCount).toString(), date, totalHeartRate.toString()))

                // A row whose date differs from the current group starts the next day, and its
                // readings are summed over a full rescan of the list. Because the sort keeps each
                // date together, every date yields exactly one summary row.
                for (i in list.indices) {
                    if(!list.get(i).workoutDate.equals(date)){
                        totalHeartRate = 0
                        readingCount = 0;
                        date = list.get(i).workoutDate
                        for (j in list.indices) {
                            if(date.equals(list.get(j).workoutDate)){
                                totalHeartRate = totalHeartRate + list.get(j).heartRate.toInt()
                                readingCount += 1;
                            }
                        }
                        heartRateList.add(
                            ContinuousHeartRateModel(
                                0,
                                "1",
                                (totalHeartRate / readingCount).toString(),
                                date,
                                totalHeartRate.toString()
                            ))
                    }
                }
                // Reversing puts the days oldest first, so x index 0 is the earliest day.
                heartRateList.reverse()
                totalHeartRate = 0;
                for (i in heartRateList.indices) {
                    totalHeartRate += heartRateList[i].heartRate.toInt()
                }
                // Mean of the daily averages, not of all readings. One day with 70 and another
                // with 80 and 90 give daily 70 and 85, then (70 + 85) / 2 = 77.
                requireView().findViewById<TextView>(R.id.tvHeartRateAvg).text = (totalHeartRate/heartRateList.size).toString()
                updateGraphData(heartRateList, xAxisValues, type)

            }else if(type == "m"){

                // Same per-day grouping as the week branch over the month's range. The chart gets
                // one point per day that has readings, so days without data are skipped rather
                // than drawn as zero.
                val xAxisValues = ArrayList<String>()

                class NewestFirstComparatorMonth : Comparator<ContinuousHeartRateModel> {
                    override fun compare(
                        obj1: ContinuousHeartRateModel,
                        obj2: ContinuousHeartRateModel
                    ): Int {
                        return (obj2.workoutDate+" "+obj2.workouttime).compareTo(obj1.workoutDate+" "+obj1.workouttime)
                    }
                }

                Collections.sort(list, NewestFirstComparatorMonth())

                val heartRateList = ArrayList<ContinuousHeartRateModel>()

                var totalHeartRate = 0;
                var readingCount = 0;
                var date = list.get(0).workoutDate
                for (i in list.indices) {
                    if(date.equals(list.get(i).workoutDate)){
                        totalHeartRate = totalHeartRate + list.get(i).heartRate.toInt()
                        readingCount += 1;
                    }
                }

                heartRateList.add(ContinuousHeartRateModel(0, "1", (totalHeartRate/readingCount).toString(), date, totalHeartRate.toString()))

                for (i in list.indices) {
                    if(!list.get(i).workoutDate.equals(date)){
                        totalHeartRate = 0
                        readingCount = 0;
                        date = list.get(i).workoutDate
                        for (j in list.indices) {
                            if(date.equals(list.get(j).workoutDate)){
                                totalHeartRate = totalHeartRate + list.get(j).heartRate.toInt()
                                readingCount += 1;
                            }
                        }
                        heartRateList.add(
                            ContinuousHeartRateModel(
                                0,
                                "1",
                                (totalHeartRate / readingCount).toString(),
                                date,
                                totalHeartRate.toString()
                            ))
                    }
                }
                heartRateList.reverse()
                totalHeartRate = 0;
                for (i in heartRateList.indices) {
                    totalHeartRate += heartRateList[i].heartRate.toInt()
                }
                // Mean of the daily averages, truncated as in the week view.
                requireView().findViewById<TextView>(R.id.tvHeartRateAvg).text = (totalHeartRate/heartRateList.size).toString()
                updateGraphData(heartRateList, xAxisValues, type)

            }else if(type == "y"){

                val tList = ArrayList<ContinuousHeartRateModel>()

                val xAxisValues = ArrayList<String>()

                class NewestFirstComparatorYear : Comparator<ContinuousHeartRateModel> {
                    override fun compare(
                        obj1: ContinuousHeartRateModel,
                        obj2: ContinuousHeartRateModel
                    ): Int {
                        return (obj2.workoutDate+" "+obj2.workouttime).compareTo(obj1.workoutDate+" "+obj1.workouttime)
                    }
                }

                // The year view first reduces readings to daily averages exactly as the week
                // branch does, then folds those into months below.
                Collections.sort(list, NewestFirstComparatorYear())

                val heartRateList = ArrayList<ContinuousHeartRateModel>()

                var totalHeartRate = 0;
                var readingCount = 0;
                var date = list.get(0).workoutDate
                for (i in list.indices) {
                    if(date.equals(list.get(i).workoutDate)){
                        totalHeartRate = totalHeartRate + list.get(i).heartRate.toInt()
                        readingCount += 1;
                    }
                }

                heartRateList.add(ContinuousHeartRateModel(0, "1", (totalHeartRate/readingCount).toString(), date, totalHeartRate.toString()))

                for (i in list.indices) {
                    if(!list.get(i).workoutDate.equals(date)){
                        totalHeartRate = 0
                        readingCount = 0;
                        date = list.get(i).workoutDate
                        for (j in list.indices) {
                            if(date.equals(list.get(j).workoutDate)){
                                totalHeartRate = totalHeartRate + list.get(j).heartRate.toInt()
                                readingCount += 1;
                            }
                        }
                        heartRateList.add(
                            ContinuousHeartRateModel(
                                0,
                                "1",
                                (totalHeartRate / readingCount).toString(),
                                date,
                                totalHeartRate.toString()
                            ))
                    }
                }

                // daily averages grouped by month name
                val map: Map<String, List<ContinuousHeartRateModel>> = heartRateList.stream().collect(
                    Collectors.groupingBy{ x ->  Utils.getMonthName(x.workoutDate)}
                )

                println(map)

                // groupingBy promises no key order, so the month rows collected here are sorted by
                // DateComparator afterwards.
                val group = ArrayList<ContinuousHeartRateModel>()

                for (i in map.keys) {

                    var totalHeartRate = 0;
                    // This local list shadows the query result for the rest of the loop body.
                    var list: List<ContinuousHeartRateModel> = map.get(i!!)!!
                    for (j in list.indices) {
                        totalHeartRate += list.get(j).heartRate.toInt()
                        // Only a month's last entry adds a row, once its total is complete. The
                        // row's value is the total divided by the number of days with readings in
                        // that month: daily averages 70 and 80 give 75.
                        if(j ==  list.size-1){
                            // workoutDate for this row is the month name, which DateComparator
                            // parses and onValueSelected shows as the title.
                            group.add(ContinuousHeartRateModel(0, "1", (totalHeartRate/(map.get(i)?.size ?: 1)).toString(), Utils.getMonthName(list.get(j).workoutDate), totalHeartRate.toString()))
                        }

                    }

                }
                for (i in group.indices) {
                    println(group.get(i).heartRate + " - " + group.get(i).workoutDate)
                }

                // Parses month names with US English rules. Only the month differs between parsed
                // values, so comparing them orders January to December. A name this can't read
                // makes parse throw ParseException, which nothing here catches.
                val formatter = SimpleDateFormat("MMM", Locale.US)

                class DateComparator : Comparator<ContinuousHeartRateModel> {
                    override fun compare(
                        obj1: ContinuousHeartRateModel,
                        obj2: ContinuousHeartRateModel
                    ): Int {
                        return formatter.parse(obj1.workoutDate).compareTo( formatter.parse(obj2.workoutDate))
                    }
                }

                // After sorting, x index 0 is the earliest month with data. Months without data
                // are left out, so data for only February and May gives index 0 February and index
                // 1 May.
                Collections.sort(group, DateComparator())

                tList.reverse()
                // Mean of the monthly averages, truncated.
                var totalOfMonths = 0;
                for (i in group.indices) {
                    totalOfMonths += group.get(i).heartRate.toInt()
                }
                requireView().findViewById<TextView>(R.id.tvHeartRateAvg).text = (totalOfMonths/group.size).toString()

                updateGraphData(group, xAxisValues, type)

            }


        } else {
            requireView().findViewById<TextView>(R.id.tvHeartRateAvg).text = "0"
            // Passing null clears the chart's data before the redraw.
            mChart!!.setData(null)
            mChart!!.invalidate()
        }
    }

    /**
     * Chart styling applied once from onViewCreated; updateGraphData later swaps only data,
     * formatter and listener.
     */
    private fun initializeGraph() {
        mChart!!.setDrawBorders(false)
        //remove legend
        mChart!!.legend.setEnabled(false)
        //remove description label
        mChart!!.getDescription().setEnabled(false)
        //X-axis
        val xAxis = mChart!!.getXAxis()

        xAxis.setDrawGridLines(false) //remove grid lines
        xAxis.setDrawLabels(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Granularity 1 keeps x labels on whole numbers, matching the integer x values from
        // getHeartRateDataSet.
        xAxis.granularity = 1f

        //y-axis
        var yAxis = mChart!!.getAxisLeft()
        yAxis.setAxisLineWidth(2f)
        yAxis.setDrawGridLines(false)
        yAxis.setDrawLabels(true)
        yAxis.setDrawTopYLabelEntry(true)
        // The y axis starts at zero rather than scaling to the lowest reading.
        yAxis.setAxisMinimum(0f)
        yAxis.setDrawZeroLine(true)
        yAxis.setZeroLineWidth(2f)

        //right axis
        var rightAxis = mChart!!.getAxisRight()
        // Only the left axis is drawn.
        rightAxis.setEnabled(false)
    }

    /**
     * Replaces the chart's data with one line built from heartRateList and re-registers the
     * selection listener for this list and type. Called on every getData that finds rows.
     */
    private fun updateGraphData(
        heartRateList: List<ContinuousHeartRateModel>,
        xAxisList: List<String>,
        type: String
    ) {

        // The "Steps" label isn't shown, because initializeGraph disables the legend.
        val heartRateDataSet = LineDataSet(
            getHeartRateDataSet(heartRateList),
            "Steps"
        )
        heartRateDataSet.setColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.colorPrimary
            )
        )
        heartRateDataSet.setFillColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.colorFillGraph
            )
        )
        heartRateDataSet.setDrawValues(false)
        // The area under the line is filled with colorFillGraph, and point values are not drawn as
        // text.
        heartRateDataSet.setDrawFilled(true)
        heartRateDataSet.lineWidth = 1f
        heartRateDataSet.circleRadius = 4f

        val data = LineData(heartRateDataSet)

        if (mChart != null) {
            val xAxis = mChart!!.getXAxis()
            if (xAxis != null) {
                xAxis.setDrawGridLines(false)
            }
        }

        mChart!!.getAxisRight().setDrawGridLines(false)
        mChart!!.getAxisRight().setDrawLabels(false)
        mChart!!.getAxisLeft().setDrawGridLines(false)

        mChart!!.getAxisRight().setDrawAxisLine(false)
        // Maps an x value to xAxisList by truncating it to an index. Any index outside the list
        // becomes an empty label, which is every index when the list is empty as getData passes
        // it.
        val xAxisLabelFormatter: ValueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                Log.i("TAG", "getAxisLabel Called! value: $value")
                val index = value.toInt()
                return if (index >= 0 && index < xAxisList.size) {
                    xAxisList[index]
                } else {
                    ""
                }
            }
        }
        mChart!!.xAxis.valueFormatter = xAxisLabelFormatter
        mChart!!.setData(data)
        mChart!!.invalidate()

        // Set again on each update so the callback captures the current heartRateList and type;
        // the chart keeps one such listener, so the older one is replaced.
        mChart!!.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // For a point at x 3 this yields the text "3.0".
                val value: String = e?.x.toString()

                // entry index of the selected point
                var entryIndex = value.substringBefore(".")

                val xAxis: AxisBase = mChart!!.getXAxis()
                val xValueFormatter: ValueFormatter = xAxis.getValueFormatter()
                // e!! throws here if the chart reports a null entry.
                Log.e("selected value", xValueFormatter.getFormattedValue(e!!.x))
                // Entry x values are list indexes (see getHeartRateDataSet), so the text before "."
                // maps back to the row: 3.0 gives "3". This replaces the period average until the
                // next getData call.
                requireView().findViewById<TextView>(R.id.tvHeartRateAvg).text = heartRateList.get(entryIndex.toInt()).heartRate
                // The day view shows the reading's time as the title. The other views show
                // workoutDate, which is the day for week and month and the month name for year.
                if(type == "d"){
                    requireView().findViewById<TextView>(R.id.tvAvgHeartRateTitle).text = heartRateList.get(entryIndex.toInt()).workouttime
                }else{
                    requireView().findViewById<TextView>(R.id.tvAvgHeartRateTitle).text = heartRateList.get(entryIndex.toInt()).workoutDate
                }

            }

            override fun onNothingSelected() {

            }
        })
    }

    /**
     * Builds one entry per row, with x as the position in the list (0, 1, 2, ...) and y as
     * heartRate parsed to a float; onValueSelected relies on x being that index.
     */
    private fun getHeartRateDataSet(heartRateList: List<ContinuousHeartRateModel>): ArrayList<Entry> {
        val dataVals = ArrayList<Entry>()
        var x = 0
        for (item in heartRateList) {
            // toFloat throws NumberFormatException on text that isn't a number.
            dataVals.add(Entry(x.toFloat(), item.heartRate.toFloat()))
            x++
        }
        return dataVals

    }

    companion object {
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Stores the section number in the arguments, and onCreate reads it back as position. A
         * fragment created another way needs the same argument set or onCreate fails.
         */
        @JvmStatic
        fun newInstance(sectionNumber: Int): ContinuousHeartRateFragment {
            return ContinuousHeartRateFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }
    }
}
