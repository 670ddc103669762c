package com.cydeto.helix_band.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast

/**
 * Older name of the helpers in [Utils]; the date and keyboard helpers hand on to it.
 */
object UtilityClass {

    fun getTodayDate(pattern: String): String = Utils.getTodayDate(pattern)

    fun getDateMonth(date: String): String = Utils.getDateMonthName(date)

    fun changeDateFormat(dateTime: String): String = Utils.changeDateFormat(dateTime)

    fun hideSoftKeyboard(activity: Activity?) = Utils.hideSoftKeyboard(activity)

    fun showMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
