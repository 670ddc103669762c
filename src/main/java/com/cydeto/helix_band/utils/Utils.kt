package com.cydeto.helix_band.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date and keyboard helpers shared by the screens. Dates are stored as "yyyy-MM-dd" and times as
 * "HH:mm:ss" (or "hh:mm AM" for the continuous readings); these turn them into what is shown.
 * Text that does not parse is returned as it came.
 */
object Utils {

    private const val DISPLAY_DATE = "dd MMM yyyy"

    /**
     * Today, moved by dayOffset days (-1 is yesterday), in the given pattern.
     */
    fun getTodayDate(pattern: String, dayOffset: Int = 0): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, dayOffset)
        return SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)
    }

    /**
     * A date read with inPattern, as shown to the user, e.g. "2024-03-07" gives "07 Mar 2024".
     */
    fun changeFormatToDate(date: String?, inPattern: String): String? =
        reformat(date, inPattern, DISPLAY_DATE)

    /**
     * A date read with inPattern, in the "yyyy-MM-dd" form the API takes.
     */
    fun changeFormatDateHyphen(date: String?, inPattern: String): String? =
        reformat(date, inPattern, "yyyy-MM-dd")

    /**
     * An event time as the server returns it ("09:00 AM" or "09:00:00") in the API's "HH:mm:ss".
     */
    fun changeTimeFormat(time: String): String {
        val date = parse(time, "hh:mm a") ?: parse(time, "HH:mm") ?: return time
        return SimpleDateFormat("HH:mm:ss", Locale.US).format(date)
    }

    /**
     * The current time in the API's "HH:mm:ss".
     */
    fun getCurrentTime(): String = SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().time)

    /**
     * Chart label of a "yyyy-MM-dd" date, e.g. "07 Mar".
     */
    fun getDateMonthName(date: String): String = reformat(date, "yyyy-MM-dd", "dd MMM") ?: date

    /**
     * English short month of a "yyyy-MM-dd" date, e.g. "Mar"; callers parse it back with
     * SimpleDateFormat("MMM", Locale.US).
     */
    fun getMonthName(date: String): String {
        val parsed = parse(date, "yyyy-MM-dd") ?: return date
        return SimpleDateFormat("MMM", Locale.US).format(parsed)
    }

    /**
     * A stored time ("HH:mm:ss", "HH:mm:ss.SSS" or "hh:mm AM") as shown, e.g. "02:05 PM".
     */
    fun getTime(time: String): String {
        val date = parse(time, "HH:mm:ss") ?: parse(time, "hh:mm a") ?: return time
        return SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date)
    }

    /**
     * A stored "yyyy-MM-dd HH:mm:ss" as shown, e.g. "07 Mar 2024, 02:05 PM".
     */
    fun changeDateFormat(dateTime: String): String =
        reformat(dateTime, "yyyy-MM-dd HH:mm:ss", "$DISPLAY_DATE, hh:mm a") ?: dateTime

    /**
     * Minutes of the day as "H:mm", e.g. 1385 gives "23:05".
     */
    fun formatHoursAndMinutes(minutes: Int): String =
        String.format(Locale.US, "%d:%02d", minutes / 60 % 24, minutes % 60)

    fun hideSoftKeyboard(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun parse(text: String, pattern: String) = try {
        SimpleDateFormat(pattern, Locale.US).parse(text)
    } catch (e: ParseException) {
        null
    }

    private fun reformat(date: String?, inPattern: String, outPattern: String): String? {
        if (date == null) return null
        val parsed = parse(date, inPattern) ?: return date
        return SimpleDateFormat(outPattern, Locale.getDefault()).format(parsed)
    }
}
