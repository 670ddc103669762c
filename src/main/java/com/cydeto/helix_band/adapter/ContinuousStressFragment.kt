/*
 * Shows a line chart and an average of stress readings for one machine over a day, week, month or
 * year, picked by the section number given to newInstance. onCreate reads that number into
 * position. onViewCreated sets up the chart, works out the first period's bounds and label, and
 * wires the left and right arrows. Each arrow shifts one of four offset counters and rebuilds the
 * same bounds from it. Every period change ends in getData, which loads rows from
 * TBL_CONTINUOUS_STRESS, reduces them to per-reading, per-day or per-month points, writes their
 * average into tvTemperatureAvg and passes the points to updateGraphData. updateGraphData replaces
 * the chart's data and its tap listener; mChart is only set in onViewCreated, so every chart call
 * depends on the view existing.
 */
package com.cydeto.helix_band.adapter

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ui.main.PageViewModel
import com.cydeto.helix_band.databases.TBL_CONTINUOUS_STRESS
import com.cydeto.helix_band.model.ContinuousTemperatureModel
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

import kotlinx.android.synthetic.main.continuous_stress_fragment.*
import kotlinx.android.synthetic.main.continuous_stress_fragment.view.*

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.stream.Collectors

/**
 * Each instance serves one period type for its whole life; the counters below record how far the
 * user has moved from the current period, and both onViewCreated and the arrow handlers rebuild
 * the shown range from them alone.
 */
class ContinuousStressFragment : Fragment() {

    private lateinit var pageViewModel: PageViewModel
    /**
     * Period type from the section argument: 0 day, 1 week, 2 month, 3 year; any other value
     * leaves the date label at today and loads nothing.
     */
    var position = 0
    /**
     * Offset in days from today; the day branches add it to today's date, so -1 shows yesterday.
     */
    var countDay = 0
    /**
     * Offset in days, in steps of 7, from startWeekDate; the shown week runs from countWeek to
     * countWeek + 6 days after that Sunday.
     */
    var countWeek = 0
    /**
     * Starts at 1 because the month branches add countMonth months, set the day to the 1st and
     * step back one day; with 1, the 15th of this month becomes the 1st of next month and then the
     * last day of this month, so the current month is shown.
     */
    var countMonth = 1
    /**
     * Offset in years from the current year; 0 shows this year, -1 last year.
     */
    var countYear = 0
    /**
     * Sent as the last argument of every getGraph query in getData.
     */
    var machineId = "2"
    /**
     * Sunday of the current week as yyyy-MM-dd; it is set only in the position 1 branch of
     * onViewCreated, and the week arrow handlers parse it and add countWeek to it.
     */
    var startWeekDate = ""
    /**
     * Assigned in onViewCreated; the !! uses elsewhere throw if the chart is touched before the
     * view exists.
     */
    private var mChart: LineChart? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel::class.java).apply {
            setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
        }
        // The !! throws when the fragment has no arguments, so it must be built through
        // newInstance; a missing key gives 0, which selects the day view.
        position = arguments?.getInt(ARG_SECTION_NUMBER)!!

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.continuous_stress_fragment, container, false)
        return root
    }

    /**
     * This reads the counters instead of resetting them, so a view rebuilt while the fragment
     * instance lives reopens on the period last shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mChart = view.findViewById<View>(R.id.line) as LineChart
        this.initializeGraph()
        // Placeholder text; each position branch below overwrites it, so it remains only for a
        // position outside 0..3.
        requireView().textViewDate.text = Utils.getTodayDate("dd, MMM yyyy")

        if (position == 0) {
            val c = java.util.Calendar.getInstance()
            val todayDate = Utils.getTodayDate("yyyy-MM-dd")
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())
            // Parsing today's date text gives midnight; if parsing fails the exception is only
            // printed and c keeps the current time, which still names the same day.
            try {
                c.time = sdf.parse(todayDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            c.add(java.util.Calendar.DATE, countDay)
            val sdf1: DateFormat = SimpleDateFormat("dd MMM yyyy",Locale.getDefault())
            val fromDate = sdf1.format(c.time)
            requireView().textViewDate.text = fromDate
            // Day mode sends an empty second bound; getData treats whatever rows come back as
            // single readings to plot one by one.
            getData(sdf.format(c.time), "", "d")

        } else if (position == 1) {
            val locale = java.util.Calendar.getInstance()
            // With the week starting on Sunday, whatever the locale, Calendar resolves SUNDAY to
            // the Sunday that starts the current week.
            locale.firstDayOfWeek = java.util.Calendar.SUNDAY
            locale.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.SUNDAY)
            locale.set(java.util.Calendar.HOUR_OF_DAY, 0)
            locale.set(java.util.Calendar.MINUTE, 0)
            locale.set(java.util.Calendar.SECOND, 0)

            val dateFormat = SimpleDateFormat("yyyy-MM-dd")

            val SundayOfTheWeek = dateFormat.format(locale.getTime())

            // The two further 7-day steps feed only the printed log lines; SundayOfTheWeek is the
            // only value kept.
            locale.add(java.util.Calendar.DATE, 7)

            val saturdayOfTheWeek = dateFormat.format(locale.getTime())

            locale.add(java.util.Calendar.DATE, 7)

            val currentDate = "Today: " + dateFormat.format(locale.getTime())

            println(currentDate)
            println("Monday of the Week: $SundayOfTheWeek")
            println("Sunday of the Week: $saturdayOfTheWeek")
            startWeekDate = SundayOfTheWeek.toString()

            // c is the week's first day and c1 its last, both offset by countWeek from the stored
            // Sunday; with countWeek 0, c is that Sunday and c1 the Saturday six days later.
            val c = java.util.Calendar.getInstance()
            val c1 = java.util.Calendar.getInstance()
            val fromDateString = startWeekDate
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())
            try {
                c.time = sdf.parse(fromDateString)
                c1.time = sdf.parse(fromDateString)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            c.add(java.util.Calendar.DATE, countWeek)
            c1.add(java.util.Calendar.DATE, countWeek + 6)
            val sdf1: DateFormat = SimpleDateFormat("dd MMM yyyy",Locale.getDefault())
            val fromDate = SimpleDateFormat("dd",Locale.getDefault()).format(c.time)
            val fromDate1 = sdf1.format(c1.time)
            // Only the first day's number is shown, followed by the full last day, e.g. "05 to 11"
            // plus the last day's month and year.
            requireView().textViewDate.text = "$fromDate to $fromDate1"
            getData(sdf.format(c.time), sdf.format(c1.time), "w")

        } else if (position == 2) {
            val calendar = java.util.Calendar.getInstance()
            // Adding countMonth months and then backing up from the 1st finds the last day of the
            // chosen month; with countMonth 0 it lands on the last day of the previous month.
            calendar.add(java.util.Calendar.MONTH, countMonth)
            calendar[java.util.Calendar.DATE] = 1
            calendar.add(java.util.Calendar.DATE, -1)
            val lastDayOfMonth = calendar.time
            val sdfMonth = SimpleDateFormat("dd MMM yyyy",Locale.getDefault())
            val month = SimpleDateFormat("MMM",Locale.getDefault())
            val month1 = SimpleDateFormat("yyyy-MM",Locale.getDefault())
            println("Last Day of Month: " + sdfMonth.format(lastDayOfMonth))
            requireView().textViewDate.text = "01 ${month.format(lastDayOfMonth)} to ${sdfMonth.format(lastDayOfMonth)}"
            // The end bound is built as day 31 for every month, whatever its length; it is sent as
            // text and never parsed here.
            getData("${month1.format(lastDayOfMonth)}-01", "${month1.format(lastDayOfMonth)}-31", "m")
        } else if (position == 3) {
            val calendar = java.util.Calendar.getInstance()
            // Only the year text of the moved calendar is used, so the query covers January 1 to
            // December 31 of the year countYear years from now.
            calendar.add(java.util.Calendar.YEAR, countYear)
            val year = SimpleDateFormat("yyyy",Locale.getDefault()).format(calendar.time)
            requireView().textViewDate.text = "Jan to Dec $year"
            getData("$year-01-01", "$year-12-31", "y")
        }

        // Each branch raises its own counter first, then rebuilds bounds from today or
        // startWeekDate exactly as onViewCreated does, so the counter alone decides the period
        // shown.
        img_right.setOnClickListener(View.OnClickListener {

            if (position == 0) {
                countDay += 1
                val todayDate = Utils.getTodayDate("yyyy-MM-dd")
                val c = java.util.Calendar.getInstance()
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())
                try {
                    c.time = sdf.parse(todayDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                c.add(java.util.Calendar.DATE, countDay)
                val sdf1: DateFormat = SimpleDateFormat("dd MMM yyyy",Locale.getDefault())
                val fromDate = sdf1.format(c.time)
                requireView().textViewDate.text = fromDate


                val fromDate1 = sdf.format(c.time)
                getData(fromDate1, "", "d")

            } else if (position == 3) {
                countYear += 1
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.YEAR, countYear)
                val year = SimpleDateFormat("yyyy",Locale.getDefault()).format(calendar.time)
                requireView().textViewDate.text = "Jan to Dec $year"
                getData("$year-01-01", "$year-12-31", "y")

            } else if (position == 2) {
                countMonth += 1
                val calendar = Calendar.getInstance()
                calendar.add(java.util.Calendar.MONTH, countMonth)
                calendar[java.util.Calendar.DATE] = 1
                calendar.add(java.util.Calendar.DATE, -1)
                val lastDayOfMonth = calendar.time
                val sdfMonth = SimpleDateFormat("dd MMM yyyy",Locale.getDefault())
                val month = SimpleDateFormat("MMM",Locale.getDefault())
                println("Last Day of Month: " + sdfMonth.format(lastDayOfMonth))

                requireView().textViewDate.text =
                    "01 ${month.format(lastDayOfMonth)} to ${sdfMonth.format(lastDayOfMonth)}"
                val month1 = SimpleDateFormat("yyyy-MM",Locale.getDefault())
                getData(
                    "${month1.format(lastDayOfMonth)}-01",
                    "${month1.format(lastDayOfMonth)}-31",
                    "m"
                )
            } else if (position == 1) {
                // advance first so the shown week is always countWeek .. countWeek + 6
                countWeek += 7
                val c = Calendar.getInstance()
                val c1 = Calendar.getInstance()
                val fromDateString = startWeekDate
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())
                try {
                    c.time = sdf.parse(fromDateString)
                    c1.time = sdf.parse(fromDateString)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                c.add(java.util.Calendar.DATE, countWeek)
                c1.add(java.util.Calendar.DATE, countWeek + 6)
                val sdf1: DateFormat = SimpleDateFormat("dd MMM yyyy",Locale.getDefault())
                val fromDate = SimpleDateFormat("dd",Locale.getDefault()).format(c.time)
                val fromDate1 = sdf1.format(c1.time)
                requireView().textViewDate.text = "$fromDate to $fromDate1"
                getData(sdf.format(c.time), sdf.format(c1.time), "w")

            }


        })
        // Mirrors the right arrow with counters stepping down; only the week branch changes the
        // order of its steps.
        img_left.setOnClickListener(View.OnClickListener {

            if (position == 0) {
                countDay -= 1
                val c = Calendar.getInstance()
                val todayDate = Utils.getTodayDate("yyyy-MM-dd")
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())
                try {
                    c.time = sdf.parse(todayDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                c.add(java.util.Calendar.DATE, countDay)


                val sdf1: DateFormat = SimpleDateFormat("dd MMM yyyy",Locale.getDefault())
                val fromDate = sdf1.format(c.time)
                requireView().textViewDate.text = fromDate


                val fromDate1 = sdf.format(c.time)
                getData(fromDate1, "", "d")

            } else if (position == 3) {
                countYear -= 1
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.YEAR, countYear)
                val year = SimpleDateFormat("yyyy",Locale.getDefault()).format(calendar.time)
                requireView().textViewDate.text = "Jan to Dec $year"
                getData("$year-01-01", "$year-12-31", "y")

            } else if (position == 2) {
                countMonth -= 1
                val calendar = Calendar.getInstance()
                calendar.add(java.util.Calendar.MONTH, countMonth)
                calendar[java.util.Calendar.DATE] = 1
                calendar.add(java.util.Calendar.DATE, -1)
                val lastDayOfMonth = calendar.time
                val sdfMonth = SimpleDateFormat("dd MMM yyyy",Locale.getDefault())
                val month = SimpleDateFormat("MMM",Locale.getDefault())
                println("Last Day of Month: " + sdfMonth.format(lastDayOfMonth))
                requireView().textViewDate.text =
                    "01 ${month.format(lastDayOfMonth)} to ${sdfMonth.format(lastDayOfMonth)}"
                val month1 = SimpleDateFormat("yyyy-MM",Locale.getDefault())
                getData(
                    "${month1.format(lastDayOfMonth)}-01",
                    "${month1.format(lastDayOfMonth)}-31",
                    "m"
                )
            } else if (position == 1) {
                // Here countWeek drops only after the query, so the bounds use the old value: with
                // countWeek 0, c1 is 7 days before the stored Sunday (the previous Sunday) and c
                // the day before it (the previous Saturday); after countWeek -= 7 the range again
                // equals countWeek to countWeek + 6, matching the right arrow.
                val c = Calendar.getInstance()
                val c1 = Calendar.getInstance()
                val fromDateString = startWeekDate
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())
                try {
                    c.time = sdf.parse(fromDateString)
                    c1.time = sdf.parse(fromDateString)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                c.add(java.util.Calendar.DATE, countWeek - 1)
                c1.add(java.util.Calendar.DATE, countWeek - 7)
                val sdf1: DateFormat = SimpleDateFormat("dd MMM yyyy",Locale.getDefault())
                // The roles swap in this branch: c1 holds the first day and c the last, so the
                // label and getData take c1 first.
                val fromDate = SimpleDateFormat("dd",Locale.getDefault()).format(c1.time)
                val fromDate1 = sdf1.format(c.time)
                requireView().textViewDate.text = "$fromDate to $fromDate1"
                getData(sdf.format(c1.time), sdf.format(c.time), "w")
                countWeek -= 7


            }

        })
    }


    /**
     * listData is never filled here, so every x-axis label that updateGraphData's formatter
     * returns is empty text.
     */
    private fun getData(date1: String, date2: String, type: String) {
        // Sum of the values averaged for the header; each branch divides it by its own point
        // count.
        var totalStress = 0.0
        val listData = ArrayList<String>()
        // The table returns heart-rate models; they are copied into the model this chart uses,
        // as a mutable list because the week, month and year branches sort it in place.
        var stressList = TBL_CONTINUOUS_STRESS(requireActivity()).getGraph(date1, date2, "0", machineId)
            .map { ContinuousTemperatureModel(it.id, it.machine_id, it.heartRate, it.workoutDate, it.workouttime) }.toMutableList()

        // The branches below read stressList[0], so they rely on this check; with no rows the else
        // branch shows 0 and clears the chart.
        if (stressList.size > 0) {

        if (type == "d") {
            // Every reading becomes its own point in the order the query returned; values are
            // text, and toFloat throws NumberFormatException on text that is not a number.
            val dailyList = ArrayList<ContinuousTemperatureModel>()
            for (x in stressList.indices) {
                dailyList.add(stressList[x])
            }
            for (x in dailyList.indices) {
                totalStress += dailyList[x].temperature.toFloat().toDouble()
            }
            val avgStress = totalStress / dailyList.size
            // %.1f uses the default locale, so the decimal separator follows the device; 72.345
            // shows as 72.3.
            val format = String.format("%.1f", avgStress)

            requireView().tvTemperatureAvg.text = "" + format
            updateGraphData(dailyList, listData, type)

        } else if (type == "w") {
            // Sorts newest first by the date text joined to the time text; rows with equal date
            // text share a prefix, so they end up next to each other.
            Collections.sort(stressList) { lhs, rhs ->
                "${rhs.workoutDate} ${rhs.workouttime}".compareTo("${lhs.workoutDate} ${lhs.workouttime}")
            }
            val dailyList = ArrayList<ContinuousTemperatureModel>()
            // Starts from the newest date: sums and counts every row with that date across the
            // whole list.
            var currentDate = stressList[0].workoutDate
            var total = 0.0
            var count = 0
            for (x in stressList.indices) {
                if (currentDate == stressList[x].workoutDate) {
                    total += stressList[x].temperature.toFloat().toDouble()
                    count += 1
                }
            }
            // Each day becomes one model whose temperature slot holds the day's mean and whose
            // time slot holds the day's sum; id 0 and "1" are fixed values.
            dailyList.add(ContinuousTemperatureModel(0, "1", "" + (total / count), currentDate, "" + total))
            // A new day entry is made only when a row's date differs from the previous one; since
            // the sort grouped equal dates, each date gets exactly one entry, and each new date
            // rescans the whole list for its sum and count. Dates B, B, A give entries for B then
            // A.
            for (x in stressList.indices) {
                if (stressList[x].workoutDate != currentDate) {

                    currentDate = stressList[x].workoutDate
                    total = 0.0
                    count = 0
                    for (i in stressList.indices) {
                        if (currentDate == stressList[i].workoutDate) {
                            total += stressList[i].temperature.toFloat().toDouble()
                            count += 1
                        }
                    }
                    dailyList.add(
                        ContinuousTemperatureModel(
                            0,
                            "1",
                            "" + (total / count),
                            currentDate,
                            "" + total
                        )
                    )

                }
            }
            // The groups were built newest first; reversing puts the chart in date order with the
            // oldest day at x = 0.
            dailyList.reverse()
            for (x in dailyList.indices) {
                totalStress += dailyList[x].temperature.toFloat().toDouble()
            }
            // The header shows a mean of daily means, not of raw readings: days with readings 10,
            // 20 and 40 give means 15 and 40, so 27.5 rather than 23.3.
            val avgStress = totalStress / dailyList.size
            val format = String.format("%.1f", avgStress)

            requireView().tvTemperatureAvg.text = "" + format
            updateGraphData(dailyList, listData, type)


        } else if (type == "m") {
            // Same per-day reduction as the week branch, applied to the month's rows.
            Collections.sort(stressList) { lhs, rhs ->
                "${rhs.workoutDate} ${rhs.workouttime}".compareTo("${lhs.workoutDate} ${lhs.workouttime}")
            }
            val dailyList = ArrayList<ContinuousTemperatureModel>()
            var currentDate = stressList[0].workoutDate
            var total = 0.0
            var count = 0
            for (x in stressList.indices) {

                if (currentDate == stressList[x].workoutDate) {
                    total += stressList[x].temperature.toFloat().toDouble()
                    count += 1
                }
            }
            dailyList.add(ContinuousTemperatureModel(0, "1", "" + (total / count), currentDate, "" + total))
            for (x in stressList.indices) {
                if (stressList[x].workoutDate != currentDate) {

                    currentDate = stressList[x].workoutDate
                    total = 0.0
                    count = 0
                    for (i in stressList.indices) {
                        if (currentDate == stressList[i].workoutDate) {
                            total += stressList[i].temperature.toFloat().toDouble()
                            count += 1
                        }
                    }
                    dailyList.add(
                        ContinuousTemperatureModel(
                            0,
                            "1",
                            "" + (total / count),
                            currentDate,
                            "" + total
                        )
                    )

                }
            }
            dailyList.reverse()
            for (x in dailyList.indices) {
                totalStress += dailyList[x].temperature.toFloat().toDouble()
            }
            val avgStress = totalStress / dailyList.size
            val format = String.format("%.1f", avgStress)

            requireView().tvTemperatureAvg.text = "" + format
            updateGraphData(dailyList, listData, type)


        } else if (type == "y") {
            // Same per-day reduction without the final reverse; months are ordered later, so the
            // day order does not matter here.
            Collections.sort(stressList) { lhs, rhs ->
                "${rhs.workoutDate} ${rhs.workouttime}".compareTo("${lhs.workoutDate} ${lhs.workouttime}")
            }
            val dailyList = ArrayList<ContinuousTemperatureModel>()
            val stepsTableList4 = ArrayList<ContinuousTemperatureModel>()
            var currentDate = stressList[0].workoutDate
            var total = 0.0
            var count = 0
            for (x in stressList.indices) {
                if (currentDate == stressList[x].workoutDate) {
                    total += stressList[x].temperature.toFloat().toDouble()
                    count += 1
                }
            }
            dailyList.add(ContinuousTemperatureModel(0, "1", "" + (total / count), currentDate, "" + total))
            for (x in stressList.indices) {
                if (stressList[x].workoutDate != currentDate) {
                    currentDate = stressList[x].workoutDate
                    total = 0.0
                    count = 0
                    for (i in stressList.indices) {
                        if (currentDate == stressList[i].workoutDate) {
                            total += stressList[i].temperature.toFloat().toDouble()
                            count += 1
                        }
                    }
                    dailyList.add(
                        ContinuousTemperatureModel(
                            0,
                            "1",
                            "" + (total / count),
                            currentDate,
                            "" + total
                        )
                    )
                }
            }

            // group the daily averages by month name
            val dailyByMonth: Map<String, List<ContinuousTemperatureModel>> = dailyList.stream().collect(Collectors.groupingBy { it -> Utils.getMonthName(it.workoutDate) })
            println(dailyByMonth)


            // groupingBy gives a map whose key order is not defined, so monthlyList is sorted
            // after it is built.
            val monthlyList = ArrayList<ContinuousTemperatureModel>()
            for (item in dailyByMonth.keys) {
                // A month's value is the mean of its daily means: days with means 20 and 30 give
                // 25, however many readings each day had.
                var monthTotal = 0.0

                for (i in dailyByMonth[item]!!.indices) {
                    monthTotal += dailyByMonth[item]!![i].temperature.toFloat().toDouble()
                    // Each month's entry is added once, at that month's last element, after monthTotal
                    // holds the whole month's sum.
                    if (i == dailyByMonth[item]!!.size - 1) {

                        monthlyList.add(
                            ContinuousTemperatureModel(
                                0,
                                "1",
                                "" + (monthTotal / (dailyByMonth[item]?.size ?: 1)),
                                Utils.getMonthName(dailyByMonth[item]!![i].workoutDate),
                                "" + monthTotal
                            )
                        )

                    }
                }
            }
            for (x in monthlyList.indices) {
            }
            // Parsing a month name with pattern MMM in US locale gives dates in the same base
            // year, so comparing them orders January to December; Utils.getMonthName must return
            // text this pattern parses, or parse throws ParseException.
            val monthFormat = SimpleDateFormat("MMM",Locale.US)
            monthlyList.sortWith { obj1, obj2 -> monthFormat.parse(obj1.workoutDate)!!.compareTo(monthFormat.parse(obj2.workoutDate)!!) }
            stepsTableList4.reverse()

            for (x in monthlyList.indices) {
                totalStress += monthlyList[x].temperature.toFloat().toDouble()
            }
            // The header average here is the mean of the monthly values.
            val avgStress = totalStress / monthlyList.size
            val format = String.format("%.1f", avgStress)

            requireView().tvTemperatureAvg.text = "" + format
            updateGraphData(monthlyList, listData, type)


        }
        }else{
            // Clears both the average text and the chart so no earlier period's figures stay
            // visible.
            requireView().tvTemperatureAvg.text = "" + 0

            mChart!!.data = null
            mChart!!.invalidate()
        }
    }

    // to initialize the graph
    private fun initializeGraph() {

        // Axis and style setup only; it runs once from onViewCreated, and updateGraphData later
        // swaps just the data and the listener.
        mChart!!.setDrawBorders(false)
        mChart!!.legend.setEnabled(false)
        mChart!!.getDescription().setEnabled(false)

        val x = mChart!!.xAxis
        x.setDrawGridLines(false)
        x.setDrawLabels(true)
        x.setPosition(XAxis.XAxisPosition.BOTTOM)
        // Granularity 1 keeps x labels on whole numbers, which match the list indices
        // getStressDataSet uses as x values.
        x.granularity = 1f

        val y = mChart!!.axisLeft
        y.axisLineWidth = 2f

        y.setDrawGridLines(false)
        y.setDrawLabels(true)
        y.setDrawTopYLabelEntry(true)
        // A fixed minimum of 0 keeps the baseline at zero even when every value is high.
        y.axisMinimum = 0f
        y.setDrawZeroLine(true)
        y.zeroLineWidth = 2f
        val yAxis = mChart!!.axisRight
        // Only the left axis shows values; updateGraphData also hides the right axis labels and
        // line.
        yAxis.setEnabled(false)
    }


    /**
     * Each call replaces the chart data and its tap listener; the listener captures this call's
     * stressList and type, so taps always refer to the list currently drawn.
     */
    private fun updateGraphData(stressList: List<ContinuousTemperatureModel>, listData: List<String>, type: String) {


        // The label "Steps" never appears on screen because initializeGraph turns the legend off.
        val set1 = LineDataSet(getStressDataSet(stressList), "Steps")
        set1.setColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
        set1.setFillColor(ContextCompat.getColor(requireActivity(), R.color.colorFillGraph))
        set1.setDrawValues(false)
        set1.setDrawFilled(true)
        set1.setLineWidth(1f)
        set1.setCircleRadius(4f)

        val data = LineData(set1)
        mChart?.getXAxis()?.setDrawGridLines(false)
        mChart!!.getAxisRight().setDrawGridLines(false)
        mChart!!.getAxisRight().setDrawLabels(false)
        mChart!!.getAxisLeft().setDrawGridLines(false)
        mChart!!.getAxisRight().setDrawAxisLine(false)
        // Maps an x value to listData by its whole-number index; out-of-range values give empty
        // text.
        val xAxisLabelFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                Log.i("TAG", "getAxisLabel Called! value: " + value)
                val index = value.toInt()

                if (index >= 0 && index < listData.size) {
                    return listData[index]
                } else {
                    return ""
                }
            }
        }
        mChart!!.getXAxis().setValueFormatter(xAxisLabelFormatter)
        mChart!!.setData(data)
        mChart!!.invalidate()

        mChart!!.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Entry x values are the list indices as floats, so "3.0" cut at the dot gives
                // index 3 into stressList.
                var entryIndex = e?.x.toString()
                var value = e?.y
                entryIndex = entryIndex.substringBefore(".")
                Log.e("selected value", mChart!!.getXAxis().getValueFormatter().getFormattedValue(e!!.x));

                // %.4s keeps the first four characters of the value text: "27.333333" shows as
                // "27.3", "100.25" as "100.".
                val temp = String.format("%.4s", stressList[entryIndex.toInt()].temperature)
                requireView().tvTemperatureAvg.text = "" + temp

                // Day points are single readings, so their time is shown; week and month points
                // carry a date in workoutDate, and year points a month name.
                if (type == "d")
                    requireView().tvAvgTemperatureTitle.text = stressList[entryIndex.toInt()].workouttime
                else
                    requireView().tvAvgTemperatureTitle.text = stressList[entryIndex.toInt()].workoutDate

            }

            override fun onNothingSelected() {}
        })
    }

    /**
     * x runs 0, 1, 2 in list order, so each entry's x is its index in the list; y parses the
     * temperature text and throws on text that is not a number.
     */
    private fun getStressDataSet(list: List<ContinuousTemperatureModel>): ArrayList<Entry> {
        val entries = arrayListOf<Entry>()
        var i = 0f
        list.forEach {
            entries.add(Entry(i++, it.temperature.toFloat()))
        }
        return entries

    }

    companion object {
        /**
         * The fragment argument representing the section number for the
         * fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        @JvmStatic
        fun newInstance(sectionNumber: Int): ContinuousStressFragment {
            // The section number goes into the arguments so onCreate can read it back, including
            // after the system recreates the fragment.
            return ContinuousStressFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }
    }
}
