/*
 * Shows a line chart and an average of continuous temperature readings for one day, week, month or
 * year, chosen by the section number given to newInstance. onViewCreated sets up the chart, works
 * out the current period's date range and label, and calls getData. The right and left arrows
 * change a per-mode offset field and repeat the same range work. getData loads the readings for
 * the range and reduces them to one point per reading, per date or per month. It writes the mean
 * of those points to the average text and passes them to updateGraphData, which draws them and
 * installs a tap listener over that same list.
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
import com.cydeto.helix_band.databases.TBL_TEMPERATURE
import com.cydeto.helix_band.model.ContinuousTemperatureModel
import com.cydeto.helix_band.utils.Utils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.stream.Collectors

/**
 * The offset fields and startWeekDate live on the fragment instance, so each arrow tap builds its
 * range from the values the earlier taps left behind.
 */
class ContinuousTemperatureFragment : Fragment() {

    /**
     * Receives the section number in onCreate; nothing else in this class reads it.
     */
    private var pageViewModel: PageViewModel? = null

    /**
     * Day offset from today in days: 0 is today and -1 is yesterday. Each day arrow changes it by
     * one before the range is rebuilt.
     */
    var countDay = 0
    /**
     * Offset in days of the shown week from startWeekDate. It is a multiple of 7: 0 is the current
     * week and -7 the week before. The week arrows change it only after loading the new range.
     */
    var countWeek = 0
    /**
     * Month offset given to Calendar.add before stepping back one day. So 1 yields the last day of
     * the current month, and 0 yields the last day of the previous month.
     */
    var countMonth = 1
    /**
     * Year offset from the current year; 0 shows this year.
     */
    var countYear = 0
    /**
     * Period mode read from the section argument: 0 day, 1 week, 2 month, 3 year. Any other value
     * loads nothing, and the arrows do nothing.
     */
    var position: Int = 0
    /**
     * Passed as the last argument of every getGraph query in getData.
     */
    var machineId = "2"
    /**
     * Date of the current week's starting Sunday as yyyy-MM-dd text. Only the week branch of
     * onViewCreated sets it, and the week arrow handlers parse it as their base date.
     */
    var startWeekDate = ""

    /**
     * Assigned in onViewCreated. initializeGraph, getData and updateGraphData use it with !!, so
     * they must run after that assignment.
     */
    private var mChart: LineChart? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Uses the fallback index 1 when no argument is present.
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel::class.java).apply {
            setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
        }

        // Reads the same argument with !!, so a fragment built without arguments throws here;
        // newInstance supplies them.
        position = arguments!!.getInt(ARG_SECTION_NUMBER)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.continuous_temperature_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lookup must come first, because initializeGraph uses mChart straight away.
        mChart = view.findViewById(R.id.line)
        initializeGraph()
        (requireView().findViewById(R.id.textViewDate) as TextView).text = Utils.getTodayDate("dd, MMM yyyy")

        // Each branch computes the range of the current period, replaces the placeholder date
        // label set just above, and loads the data.
        if (position == 0) { // day
            val calendar = Calendar.getInstance()
            val date = Utils.getTodayDate("yyyy-MM-dd")
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                // Parsing today's yyyy-MM-dd text with the same pattern leaves the calendar at
                // midnight. If parsing fails, the calendar keeps the current time and only a stack
                // trace is printed.
                calendar.time = sdf.parse(date) as Date
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            calendar.add(Calendar.DATE, countDay)
            val sdf0 = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val dateToPrint = sdf0.format(calendar.time)
            (requireView().findViewById(R.id.textViewDate) as TextView).text = dateToPrint
            // Day mode sends only a start date; the end argument is empty.
            getData(sdf.format(calendar.time), "", "d")
        } else if (position == 1) {// week
            val cal = Calendar.getInstance()
            // Setting DAY_OF_WEEK moves back to the Sunday that starts the current week, whatever
            // the locale. The value kept in monday, and later in startWeekDate, is that Sunday's
            // date.
            cal.firstDayOfWeek = Calendar.SUNDAY
            cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val monday = sdf.format(cal.time)
            // sunday (seven days on) and this_sunday (fourteen days on) are only printed to
            // standard output.
            cal.add(Calendar.DATE, 7) // number of days to add
            val sunday = sdf.format(cal.time)
            cal.add(Calendar.DATE, +7)
            val this_sunday = sdf.format(cal.time)
            println("Today: $this_sunday")
            println("Monday of the Week: $monday")
            println("Sunday of the Week: $sunday")

            // Example: on Wednesday 13 Mar 2024 this stores 2024-03-10, the Sunday that starts
            // that week.
            startWeekDate = monday.toString()
            val calendar = Calendar.getInstance()
            val calendar1 = Calendar.getInstance()
            var date = this@ContinuousTemperatureFragment.startWeekDate
            val sdf0 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                calendar.time = sdf0.parse(date) as Date
                calendar1.time = sdf0.parse(date) as Date
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // With countWeek 0 the range runs from the stored Sunday to the Saturday six days
            // later. For example, 2024-03-10 gives 10 to 16 Mar, shown as "10 to 16 Mar 2024"
            // because only the end date shows month and year.
            calendar.add(Calendar.DATE, countWeek)
            calendar1.add(Calendar.DATE, 6 + countWeek)
            val sdf2 = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val fromDate = SimpleDateFormat("dd", Locale.getDefault()).format(calendar.time)
            val toDate = sdf2.format(calendar1.time)
            (requireView().findViewById(R.id.textViewDate) as TextView).text = "$fromDate to $toDate"
            getData(sdf0.format(calendar.time), sdf0.format(calendar1.time), "w")
        } else if (position == 2) {// month
            val calendar = Calendar.getInstance()
            // Adding countMonth months, moving to the 1st, then stepping back a day lands on the
            // last day of the month before, whatever its length. Example: on 15 Mar 2024 with
            // countMonth 1 this goes 15 Apr, then 1 Apr, then 31 Mar.
            calendar.add(Calendar.MONTH, countMonth)
            calendar[Calendar.DATE] = 1
            calendar.add(Calendar.DATE, -1)
            val lastDayOfMonth = calendar.time

            var sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            val sdf1 = SimpleDateFormat("MMM", Locale.getDefault())
            val sdf4 = SimpleDateFormat("yyyy-MM", Locale.getDefault())
            println("Last Day of Month: " + sdf.format(lastDayOfMonth))
            (requireView().findViewById(R.id.textViewDate) as TextView).text =
                "01 ${sdf1.format(lastDayOfMonth)}" + " to " + sdf.format(lastDayOfMonth)
            // For March 2024 the label reads "01 Mar to 31 Mar 2024" and the query runs from
            // 2024-03-01 to 2024-03-31. The end text is always the month prefix plus -31.
            getData(
                sdf4.format(lastDayOfMonth) + "-01",
                sdf4.format(lastDayOfMonth) + "-31",
                "m"
            )
        } else if (position == 3) {//year
            val calendar = Calendar.getInstance()
            // In 2024 with countYear 0, the label is "Jan to Dec 2024" and the range is 2024-01-01
            // to 2024-12-31.
            calendar.add(Calendar.YEAR, countYear)
            val sdf = SimpleDateFormat("yyyy", Locale.getDefault())
            val date = sdf.format(calendar.time)
            (requireView().findViewById(R.id.textViewDate) as TextView).text = "Jan to Dec $date"
            getData(
                sdf.format(calendar.time) + "-01-01",
                sdf.format(calendar.time) + "-12-31",
                "y"
            )
        }

// setOnClickListener
        (requireView().findViewById(R.id.img_right) as ImageView).setOnClickListener {
            val date = arrayOf("")
            if (position == 0) {// day
                // The offset grows before it is used, so the first tap from today shows tomorrow.
                // The rest repeats the day branch of onViewCreated.
                countDay += 1
                date[0] = Utils.getTodayDate("yyyy-MM-dd")
                val calendar = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    calendar.time = sdf.parse(date[0]) as Date
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                calendar.add(Calendar.DATE, countDay)
                val sdf0 = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val dateToPrint = sdf0.format(calendar.time)
                (requireView().findViewById(R.id.textViewDate) as TextView).text = dateToPrint

                getData(sdf.format(calendar.time), "", "d")
            } else if (position == 3) {//year
                // Year forward: raise the offset, then rebuild the same Jan to Dec range for the
                // new year.
                countYear += 1
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.YEAR, countYear)
                val sdf = SimpleDateFormat("yyyy", Locale.getDefault())
                val date = sdf.format(calendar.time)
                (requireView().findViewById(R.id.textViewDate) as TextView).text = "Jan to Dec $date"
                getData(
                    sdf.format(calendar.time) + "-01-01",
                    sdf.format(calendar.time) + "-12-31",
                    "y"
                )
            } else if (position == 2) {// month
                // Month forward: in March, countMonth 2 gives 30 Apr as the last day, so April is
                // shown.
                countMonth += 1
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.MONTH, countMonth)
                calendar[Calendar.DATE] = 1
                calendar.add(Calendar.DATE, -1)
                val lastDayOfMonth = calendar.time
                val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val sdf1 = SimpleDateFormat("MMM", Locale.getDefault())
                println("Last Day of Month: " + sdf.format(lastDayOfMonth))
                (requireView().findViewById(R.id.textViewDate) as TextView).text =
                    "01 ${sdf1.format(lastDayOfMonth)}" + " to " + sdf.format(lastDayOfMonth)
                val sdf4 = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                getData(
                    sdf4.format(lastDayOfMonth) + "-01",
                    sdf4.format(lastDayOfMonth) + "-31",
                    "m"
                )
            } else if (position == 1) {// Week
                // Forward week: the new range starts 7 days after the shown week and is built from
                // countWeek before countWeek advances. From 2024-03-10 with countWeek 0 this loads
                // 17 to 23 Mar and then sets countWeek to 7.
                val calendar = Calendar.getInstance()
                val calendar1 = Calendar.getInstance()
                val date = this@ContinuousTemperatureFragment.startWeekDate
                val sdf0 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    calendar.time = sdf0.parse(date) as Date
                    calendar1.time = sdf0.parse(date) as Date
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                calendar.add(Calendar.DATE, 7 + countWeek)
                calendar1.add(Calendar.DATE, 6 + 7 + countWeek)
                val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val fromDate = SimpleDateFormat("dd", Locale.getDefault()).format(calendar.time)
                val toDate = sdf.format(calendar1.time)
                (requireView().findViewById(R.id.textViewDate) as TextView).text = "$fromDate to $toDate"
                getData(sdf0.format(calendar.time), sdf0.format(calendar1.time), "w")
                // The offset advances after the load, so the offsets above count from the week
                // that was on screen.
                countWeek += 7
            }
        }

        (requireView().findViewById(R.id.img_left) as ImageView).setOnClickListener {
            if (position == 0) {// day
                // The offset shrinks before it is used, so the first tap from today shows
                // yesterday.
                countDay -= 1
                val calendar = Calendar.getInstance()
                val date = Utils.getTodayDate("yyyy-MM-dd")
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    calendar.time = sdf.parse(date) as Date
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                calendar.add(Calendar.DATE, countDay)
                val sdf0 = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val dateToPrint = sdf0.format(calendar.time)
                (requireView().findViewById(R.id.textViewDate) as TextView).text = dateToPrint

                getData(sdf.format(calendar.time), "", "d")
            } else if (position == 3) {//year
                // Year back: lower the offset, then rebuild the Jan to Dec range for that year.
                countYear -= 1
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.YEAR, countYear)
                val sdf = SimpleDateFormat("yyyy", Locale.getDefault())
                val date = sdf.format(calendar.time)
                (requireView().findViewById(R.id.textViewDate) as TextView).text = "Jan to Dec $date"
                getData(
                    sdf.format(calendar.time) + "-01-01",
                    sdf.format(calendar.time) + "-12-31",
                    "y"
                )
            } else if (position == 2) {// month
                // Month back: in March, countMonth 0 gives the last day of February, so the
                // previous month is shown.
                countMonth -= 1
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.MONTH, countMonth)
                calendar[Calendar.DATE] = 1
                calendar.add(Calendar.DATE, -1)
                val lastDayOfMonth = calendar.time
                val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val sdf1 = SimpleDateFormat("MMM", Locale.getDefault())
                println("Last Day of Month: " + sdf.format(lastDayOfMonth))
                (requireView().findViewById(R.id.textViewDate) as TextView).text =
                    "01 ${sdf1.format(lastDayOfMonth)}" + " to " + sdf.format(lastDayOfMonth)
                val sdf4 = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                getData(
                    sdf4.format(lastDayOfMonth) + "-01",
                    sdf4.format(lastDayOfMonth) + "-31",
                    "m"
                )
            } else if (position == 1) {// Week
                // Backward week: calendar becomes the day before the shown week's start, and
                // calendar1 the day six days before that. From 2024-03-10 with countWeek 0 this
                // loads 3 to 9 Mar, then countWeek becomes -7.
                val calendar = Calendar.getInstance()
                val calendar1 = Calendar.getInstance()
                val date = this@ContinuousTemperatureFragment.startWeekDate
                val sdf0 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                try {
                    calendar.time = sdf0.parse(date) as Date
                    calendar1.time = sdf0.parse(date) as Date
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                calendar.add(java.util.Calendar.DATE, countWeek - 1)
                calendar1.add(java.util.Calendar.DATE, countWeek - 7)
                val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val toDate = sdf.format(calendar.time)
                val fromDate = SimpleDateFormat("dd", Locale.getDefault()).format(calendar1.time)
                (requireView().findViewById(R.id.textViewDate) as TextView).text =
                    "$fromDate to $toDate"
                // Here calendar1 holds the start and calendar the end, the reverse of the forward
                // handler, so calendar1 is passed first to keep the start date first.
                getData(sdf0.format(calendar1.time), sdf0.format(calendar.time), "w")

                countWeek -= 7
            }
        }
    }

    /**
     * Loads the readings for the range from TBL_TEMPERATURE and reduces them to chart points for
     * the mode in type ("d", "w", "m" or "y"). It shows the mean of those points in
     * tvTemperatureAvg with one decimal in the default locale, then draws them. With no readings
     * it shows 0 and clears the chart.
     */
    private fun getData(date1: String, date2: String, type: String) {
        val readings = ArrayList<ContinuousTemperatureModel>()
        val tblTemperature = TBL_TEMPERATURE(requireActivity())
        // The getGraph result is cast to a mutable list of ContinuousTemperatureModel, so it must
        // be a list of those models.
        readings.addAll(
            tblTemperature.getGraph(date1, date2, "0", machineId) as MutableList<ContinuousTemperatureModel>
        )

        // Every branch below relies on readings being non-empty. readings[0] is read, and each
        // mean divides by a count of at least one.
        if (readings.size > 0) {
            // Day mode plots every reading as its own point and averages the raw readings.
            if (type == "d") {
                // In every mode xAxisList stays empty, so the label formatter in updateGraphData
                // returns an empty string for every x value.
                val xAxisList = ArrayList<String>()
                val temperatureList = ArrayList<ContinuousTemperatureModel>()
                for (i in readings.indices) {
                    temperatureList.add(readings[i])
                }
                var totalTemperature = 0.0
                for (i in temperatureList.indices) {
                    val temperature = temperatureList[i].temperature
                    totalTemperature += temperature.toFloat().toDouble()
                }
                // Example: readings 36.5 and 36.9 give 73.4 / 2 = 36.7, shown as "36.7".
                val number = totalTemperature / temperatureList.size
                val average = String.format("%.1f", number)
                (requireView().findViewById(R.id.tvTemperatureAvg) as TextView).text = average
                updateGraphData(temperatureList, xAxisList, type)
            } else if (type == "w") {
                val xAxisList = ArrayList<String>()
                // Sorting newest first by the date-and-time text keeps each date's readings
                // together and puts the latest date at index 0.
                readings.sortWith(Comparator { o1, o2 -> (o2.workoutDate + " " + o2.workouttime).compareTo(o1.workoutDate + " " + o1.workouttime) })
                val temperatureList = ArrayList<ContinuousTemperatureModel>()
                // The first summary is for the latest date: every reading with the same date as
                // readings[0] is summed and counted.
                var oldDate = readings[0].workoutDate
                var totalTemperature = 0.0
                var count = 0
                for (i in readings.indices) {
                    if (oldDate == readings[i].workoutDate) {
                        totalTemperature += readings[i].temperature.toFloat().toDouble()
                        count++
                    }
                }
                val number = totalTemperature / count
                // Each per-date summary carries the mean and the sum as text, together with the
                // date.
                temperatureList.add(
                    ContinuousTemperatureModel(
                        0,
                        "1",
                        number.toString(),
                        oldDate,
                        totalTemperature.toString()
                    )
                )
                // A new summary starts whenever a reading's date differs from the last summarized
                // date, and the inner loop rescans all readings for that date. Because the sort
                // keeps dates together, each later date is summarized once. Example: sorted dates
                // 12, 12, 11 give summaries for the 12th, then the 11th.
                for (i in readings.indices) {
                    if (readings[i].workoutDate != oldDate) {
                        oldDate = readings[i].workoutDate
                        totalTemperature = 0.0
                        count = 0
                        for (j in readings.indices) {
                            if (oldDate == readings[j].workoutDate) {
                                totalTemperature += readings[j].temperature.toFloat().toDouble()
                                count++
                            }
                        }
                        val number = totalTemperature / count
                        temperatureList.add(
                            ContinuousTemperatureModel(
                                0,
                                "1",
                                number.toString(),
                                oldDate,
                                totalTemperature.toString()
                            )
                        )
                    }
                }
                // Reversing turns newest-first into oldest-first, so x index 0 is the earliest day
                // on the chart.
                temperatureList.reverse()
                totalTemperature = 0.0
                for (i in temperatureList.indices) {
                    val temperature = temperatureList[i].temperature
                    totalTemperature += temperature.toFloat().toDouble()
                }
                // The shown value is the mean of the daily means, so each day counts equally. Days
                // averaging 36.0 and 36.6 give 36.3, whatever their reading counts.
                val meanOfDays = totalTemperature / temperatureList.size
                val average = String.format("%.1f", meanOfDays)
                (requireView().findViewById(R.id.tvTemperatureAvg) as TextView).text = average
                updateGraphData(temperatureList, xAxisList, type)
            } else if (type == "m") {
                val xAxisList = ArrayList<String>()
                readings.sortWith(Comparator { o1, o2 -> (o2.workoutDate + " " + o2.workouttime).compareTo(o1.workoutDate + " " + o1.workouttime) })
                val temperatureList = ArrayList<ContinuousTemperatureModel>()
                var oldDate = readings[0].workoutDate
                var totalTemperature = 0.0
                var count = 0
                for (i in readings.indices) {
                    if (oldDate == readings[i].workoutDate) {
                        totalTemperature += readings[i].temperature.toFloat().toDouble()
                        count++
                    }
                }
                val number = totalTemperature / count
                temperatureList.add(
                    ContinuousTemperatureModel(
                        0,
                        "1",
                        number.toString(),
                        oldDate,
                        totalTemperature.toString()
                    )
                )
                // Same once-per-date summarizing as the week branch.
                for (i in readings.indices) {
                    if (readings[i].workoutDate != oldDate) {
                        oldDate = readings[i].workoutDate
                        totalTemperature = 0.0
                        count = 0
                        for (j in readings.indices) {
                            if (oldDate == readings[j].workoutDate) {
                                totalTemperature += readings[j].temperature.toFloat().toDouble()
                                count++
                            }
                        }
                        val number = totalTemperature / count
                        temperatureList.add(
                            ContinuousTemperatureModel(
                                0,
                                "1",
                                number.toString(),
                                oldDate,
                                totalTemperature.toString()
                            )
                        )
                    }
                }
                temperatureList.reverse()
                totalTemperature = 0.0
                for (i in temperatureList.indices) {
                    val temperature = temperatureList[i].temperature
                    totalTemperature += temperature.toFloat().toDouble()
                }
                // Mean of the daily means across the month, each day weighted equally.
                val meanOfDays = totalTemperature / temperatureList.size
                val average = String.format("%.1f", meanOfDays)
                (requireView().findViewById(R.id.tvTemperatureAvg) as TextView).text = average
                updateGraphData(temperatureList, xAxisList, type)
            } else if (type == "y") {
                val xAxisList = ArrayList<String>()
                readings.sortWith(Comparator { o1, o2 -> (o2.workoutDate + " " + o2.workouttime).compareTo(o1.workoutDate + " " + o1.workouttime) })
                val temperatureList = ArrayList<ContinuousTemperatureModel>()
                val cycleTable = ArrayList<ContinuousTemperatureModel>()
                var oldDate = readings[0].workoutDate
                var totalTemperature = 0.0
                var count = 0
                for (i in readings.indices) {
                    if (oldDate == readings[i].workoutDate) {
                        totalTemperature += readings[i].temperature.toFloat().toDouble()
                        count++
                    }
                }
                val number = totalTemperature / count
                temperatureList.add(
                    ContinuousTemperatureModel(
                        0,
                        "1",
                        number.toString(),
                        oldDate,
                        totalTemperature.toString()
                    )
                )
                for (i in readings.indices) {
                    if (readings[i].workoutDate != oldDate) {
                        oldDate = readings[i].workoutDate
                        totalTemperature = 0.0
                        count = 0
                        for (j in readings.indices) {
                            if (oldDate == readings[j].workoutDate) {
                                totalTemperature += readings[j].temperature.toFloat().toDouble()
                                count++
                            }
                        }
                        val number = totalTemperature / count
                        temperatureList.add(
                            ContinuousTemperatureModel(
                                0,
                                "1",
                                number.toString(),
                                oldDate,
                                totalTemperature.toString()
                            )
                        )
                    }
                }
                // Group the daily averages by month name
                val dailyByMonth = temperatureList.stream().collect(
                    Collectors.groupingBy { p ->
                        Utils.getMonthName(
                            p.workoutDate
                        )
                    }
                )
                // groupingBy collects into a map whose key order is not defined, which is why
                // monthlyList is sorted further down.
                println(dailyByMonth)
                val monthlyList = ArrayList<ContinuousTemperatureModel>()
                // For each month the daily values are summed, then one monthly summary holding
                // their mean is added. Example: January days 36.0 and 36.4 give 36.2.
                for (name in dailyByMonth.keys) {
                    val monthList = dailyByMonth.get(name) as List<ContinuousTemperatureModel>
                    var totalValue = 0.0
                    for (j in monthList.indices) {
                        val model = monthList[j]
                        totalValue += model.temperature.toFloat().toDouble()
                        // Acting only on the last index adds exactly one summary per month, since
                        // each group holds at least one day.
                        if (j == monthList.size - 1) {
                            val monthMean = totalValue / monthList.size
                            monthlyList.add(
                                ContinuousTemperatureModel(
                                    0,
                                    "1",
                                    monthMean.toString(),
                                    Utils.getMonthName(model.workoutDate),
                                    totalValue.toString()
                                )
                            )
                        }
                    }
                }
                for (el in monthlyList.indices) {

                }
                // Each summary's workoutDate is parsed as a US English short month name. Every
                // name parses to the same default year, so comparing the parsed dates puts Jan
                // before Feb and so on.
                var sdf = SimpleDateFormat("MMM", Locale.US)
                Collections.sort(monthlyList) { o1, o2 ->
                    sdf.parse(o1.workoutDate)
                        .compareTo(sdf.parse(o2.workoutDate))
                }
                cycleTable.reverse()
                totalTemperature = 0.0
                for (i in monthlyList.indices) {
                    val temperature = monthlyList[i].temperature
                    totalTemperature += temperature.toFloat().toDouble()
                }
                // Each month counts equally: monthly means 36.2 and 37.0 give 36.6.
                val meanOfMonths = totalTemperature / monthlyList.size
                val average = String.format("%.1f", meanOfMonths)
                (requireView().findViewById(R.id.tvTemperatureAvg) as TextView).text = average
                // monthlyList, now in calendar order, becomes the chart points, one per month.
                updateGraphData(monthlyList, xAxisList, type)
            }
        } else {
            (requireView().findViewById(R.id.tvTemperatureAvg) as TextView).text = "0"
            // With no readings, setting null data empties the chart before the redraw.
            mChart!!.setData(null)
            mChart!!.invalidate()
        }
    }

    /**
     * Sets how the chart looks, once per view: no border, legend or description, and x labels at
     * the bottom. The left y axis starts at zero with a thicker zero line, and the right axis is
     * hidden.
     */
    private fun initializeGraph() {
        mChart!!.setDrawBorders(false)
        mChart!!.getLegend().setEnabled(false)
        mChart!!.getDescription().setEnabled(false)

        val xAxis: XAxis = mChart!!.getXAxis()
        xAxis.setDrawGridLines(false)
        xAxis.setDrawLabels(true)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        // Granularity 1 keeps axis steps on whole numbers, matching the integer x values from
        // getTemperatureDataSet.
        xAxis.setGranularity(1f)

        val yAxis: YAxis = mChart!!.getAxisLeft()
        yAxis.setAxisLineWidth(2f)
        yAxis.setDrawGridLines(false)
        yAxis.setDrawLabels(true)
        yAxis.setDrawTopYLabelEntry(true)
        // The y axis always starts at 0, so the scale runs from zero up to the plotted
        // temperatures.
        yAxis.setAxisMinimum(0f)
        yAxis.setDrawZeroLine(true)
        yAxis.setZeroLineWidth(2f)
        mChart!!.getAxisRight().setEnabled(false)
    }

    /**
     * Turns the points into one filled line, sets the axis label formatter, swaps in the new data
     * and redraws. It also replaces the tap listener with one bound to this call's list and type,
     * so a tap always looks up the list that is drawn now.
     */
    private fun updateGraphData(
        temperatureList: MutableList<ContinuousTemperatureModel>,
        xAxisList: List<String>,
        type: String
    ) {
        // The legend is disabled in initializeGraph, so this data set label never appears.
        val lineDataSet = LineDataSet(getTemperatureDataSet(temperatureList), "Steps")
        lineDataSet.color = ContextCompat.getColor(requireActivity(), R.color.colorPrimary)
        lineDataSet.fillColor = ContextCompat.getColor(requireActivity(), R.color.colorFillGraph)
        lineDataSet.setDrawValues(false)
        lineDataSet.setDrawFilled(true)
        lineDataSet.lineWidth = 1f
        lineDataSet.circleRadius = 4f

        val lineData = LineData(lineDataSet)

        mChart?.xAxis?.apply {
            setDrawGridLines(false)
        }
        mChart!!.getAxisRight().setDrawGridLines(false)
        mChart!!.getAxisRight().setDrawLabels(false)
        mChart!!.getAxisLeft().setDrawGridLines(false)
        mChart!!.getAxisRight().setDrawAxisLine(false)

        // Uses the integer part of x as an index into xAxisList, and returns an empty label for
        // any index outside that list.
        val xAxisLabelFormatter: ValueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                Log.i("TAG", "getAxisLabel Called! value: $value")
                val index = value.toInt()
                return if (index >= 0 && index < xAxisList.size) {
                    xAxisList[index]
                } else ""
            }
        }
        mChart!!.getXAxis().setValueFormatter(xAxisLabelFormatter)

        mChart!!.setData(lineData)
        mChart!!.invalidate()
        mChart!!.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // x comes from getTemperatureDataSet, so it is a whole number stored as a float.
                val x = e?.x
                val entryIndex = x.toString().substringBefore(".")
                Log.e(
                    "selected value",
                    mChart!!.getXAxis().valueFormatter.getFormattedValue(e!!.x)
                )
                // An entry's x is its index in temperatureList, because getTemperatureDataSet numbers the
                // points 0, 1, 2 in list order. Taking the text before the dot turns 3.0 into "3".
                val temperature = temperatureList[entryIndex.toInt()].temperature
                // %.4s keeps at most the first four characters of the value's text, so 36.63333
                // shows as 36.6.
                val average = String.format("%.4s", temperature)
                (requireView().findViewById(R.id.tvTemperatureAvg) as TextView).text = average
                // Day points are single readings, so their time is shown. Week, month and year
                // points show their workoutDate instead.
                if (type == "d")
                    (requireView().findViewById(R.id.tvAvgTemperatureTitle) as TextView).text =
                        temperatureList[entryIndex.toInt()].workouttime
                else
                    (requireView().findViewById(R.id.tvAvgTemperatureTitle) as TextView).text =
                        temperatureList[entryIndex.toInt()].workoutDate
            }

            // Clearing the selection leaves the last tapped value and title on screen.
            override fun onNothingSelected() {

            }
        })
    }

    /**
     * Numbers the points 0, 1, 2 in list order and takes each y value from the temperature
     * converted to a float. The tap listener relies on this numbering to index back into the same
     * list.
     */
    private fun getTemperatureDataSet(temperatureList: List<ContinuousTemperatureModel>): ArrayList<Entry> {
        val lineEntries = ArrayList<Entry>()
        var count = 0;
        for (reading in temperatureList) {
            lineEntries.add(Entry(count.toFloat(), reading.temperature.toFloat()))
            count++
        }
        return lineEntries
    }

    companion object {
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Builds a fragment with the period mode stored under ARG_SECTION_NUMBER, which onCreate
         * reads into position.
         */
        @JvmStatic
        fun newInstance(sectionNumber: Int): ContinuousTemperatureFragment {
            return ContinuousTemperatureFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }
    }
}
