/*
 * Stores user, activity, notification, alarm and paired-device settings as typed key/value pairs
 * in two private SharedPreferences files. Most members read and write the file named by PREF_NAME,
 * which is opened once when the object is built. The image-display and continuous-switch methods
 * instead open the file named by FILE_NAME on every call, using a Context the caller passes in.
 * Each setter writes one key and calls apply, so getters see the new value at once while the disk
 * write finishes in the background. Each getter returns a fixed fallback when its key is absent;
 * getDOB's fallback is computed from the clock.
 */
package com.cydeto.helix_band.utils

import android.content.Context
import android.content.SharedPreferences

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PrefManager(context: Context) {
    /**
     * Opened with PRIVATE_MODE, which is 0, the same value as Context.MODE_PRIVATE. Every getter
     * and setter from setFullName through clearPreference goes through this one instance.
     */
    private val mPreference: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
    /**
     * Names a second preferences file, separate from PREF_NAME. Its keys are never seen through
     * mPreference, and clearPreference does not touch them.
     */
    private val FILE_NAME = "bluetooth"
    /**
     * This string is the key written to disk in the FILE_NAME file. Changing it leaves any value
     * saved under the old string unreadable through getImageDisplay.
     */
    private val ImageDisplay = "ImageDisplay"

    /**
     * Holds the constructor's Context. The FILE_NAME methods below do not read it; they take their
     * own Context argument.
     */
    var context: Context

    init {
        this.context = context
    }

    /**
     * Every setter follows the same pattern: a fresh editor, one put, then apply. Calling several
     * setters in a row therefore produces several separate apply batches, not one combined update.
     * A reader running between them can see some values changed and others not.
     */
    fun setFullName(fullName: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_FULL_NAME, fullName)
        editor.apply()
    }

    /**
     * An absent key returns "", so an unset name reads as an empty string. The nullable return
     * type comes straight from SharedPreferences.getString.
     */
    fun getFullName(): String? {
        return mPreference.getString(KEY_FULL_NAME, "")
    }

    fun setToken(token: String) {
        val editor = mPreference.edit()
        editor.putString(TOKEN, token)
        editor.apply()
    }

    /**
     * Like the other String getters with a "" fallback, this returns an empty string rather than
     * null when nothing has been stored.
     */
    fun getToken(): String? {
        return mPreference.getString(TOKEN, "")
    }

    fun setEmail(email: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_EMAIL, email)
        editor.apply()
    }

    fun getEmail(): String? {
        return mPreference.getString(KEY_EMAIL, "")
    }

    fun setDOB(dob: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_DOB, dob)
        editor.apply()
    }

    /**
     * The fallback is formatted on every call from the current clock as two-digit day, abbreviated
     * month and four-digit year. Month names follow the device's default locale. Until setDOB is
     * called, or after clearPreference, the result is whatever today's date is, so it changes from
     * day to day.
     */
    fun getDOB(): String? {
        val defaultDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        val defaultDate = defaultDateFormat.format(Calendar.getInstance().time)
        return mPreference.getString(KEY_DOB, defaultDate)
    }

    fun setProfileImg(img: String) {
        val editor = mPreference.edit()
        editor.putString(PROFILE_IMG, img)
        editor.apply()
    }

    fun getProfileImg(): String? {
        return mPreference.getString(PROFILE_IMG, "")
    }

    /**
     * MALE and FEMALE are two independent booleans. Nothing here clears one when the other is set,
     * so both can read true, or both false, which is also their state before either is stored.
     */
    fun setIsMale(isMale: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(MALE, isMale)
        editor.apply()
    }

    fun getIsMale(): Boolean {
        return mPreference.getBoolean(MALE, false)
    }

    fun setIsFemale(isFemale: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(
            FEMALE, isFemale
        )
        editor.apply()
    }

    fun getIsFemale(): Boolean {
        return mPreference.getBoolean(FEMALE, false)
    }

    /**
     * Stored as a whole number of centimetres; a missing key reads as 0.
     */
    fun setHeightInCm(height: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_HEIGHT_IN_CM, height)
        editor.apply()
    }

    fun getHeightInCm(): Int {
        return mPreference.getInt(KEY_HEIGHT_IN_CM, 0)
    }

    fun setColor(color: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_COLOR, color)
        editor.apply()
    }

    /**
     * Returns 0 when unset. An Int of 0 is also a valid stored value, so 0 alone cannot tell
     * "never set" from "set to 0".
     */
    fun getColor(): Int {
        return mPreference.getInt(KEY_COLOR, 0)
    }

    fun setHeartRate(heartRate: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_HEART, heartRate)
        editor.apply()
    }

    fun getHeartRate(): Int {
        return mPreference.getInt(KEY_HEART, 0)
    }

    fun setBloodOX(bloodOx: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_BO, bloodOx)
        editor.apply()
    }

    fun getBloodOx(): Int {
        return mPreference.getInt(KEY_BO, 0)
    }

    fun setDBP(dbp: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_DBP, dbp)
        editor.apply()
    }

    fun getDBP(): Int {
        return mPreference.getInt(KEY_DBP, 0)
    }

    fun setSBP(sbp: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_SBP, sbp)
        editor.apply()
    }

    fun getSBP(): Int {
        return mPreference.getInt(KEY_SBP, 0)
    }

    fun setTotalSleep(totalSleep: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_TOTAL_SLEEP, totalSleep)
        editor.apply()
    }

    fun getTotalSleep(): Int {
        return mPreference.getInt(KEY_TOTAL_SLEEP, 0)
    }

    /**
     * Sleep is stored twice in different forms: this string under KEY_SLEEP and an Int under
     * KEY_TOTAL_SLEEP. Nothing here keeps the two in step.
     */
    fun setSleep(sleep: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_SLEEP, sleep)
        editor.apply()
    }

    /**
     * toString turns the platform's String? into a non-null String. With the non-null fallback
     * "0h:00m", a missing key yields that literal text.
     */
    fun getSleep(): String {
        return mPreference.getString(KEY_SLEEP, "0h:00m").toString()
    }

    /**
     * Stored as a Float. Reading this key with getInt or getLong, or storing it with another put
     * method, would make the matching get call throw ClassCastException.
     */
    fun setWeightInKg(weight: Float) {
        val editor = mPreference.edit()
        editor.putFloat(KEY_WEIGHT_IN_KG, weight)
        editor.apply()
    }

    fun getWeightInKg(): Float {
        return mPreference.getFloat(KEY_WEIGHT_IN_KG, 0f)
    }

    fun setStepGoal(steps: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_STEP_GOAL, steps)
        editor.apply()
    }

    /**
     * Defaults to 10000 until a goal is stored, and again after clearPreference.
     */
    fun getStepGoal(): Int {
        return mPreference.getInt(KEY_STEP_GOAL, 10000)
    }

    /**
     * Steps, calories, distance and time totals are stored as Long, while the step goal and the
     * last sport calories are Int. Each key must keep the same type in its setter and getter,
     * because SharedPreferences throws ClassCastException on a mismatch.
     */
    fun setTotalSteps(totalSteps: Long) {
        val editor = mPreference.edit()
        editor.putLong(KEY_TOTAL_STEPS, totalSteps)
        editor.apply()
    }

    fun getTotalSteps(): Long {
        return mPreference.getLong(KEY_TOTAL_STEPS, 0L)
    }

    fun setLastSteps(lastSteps: Long) {
        val editor = mPreference.edit()
        editor.putLong(KEY_LAST_STEPS, lastSteps)
        editor.apply()
    }

    fun getLastSteps(): Long {
        return mPreference.getLong(KEY_LAST_STEPS, 0L)
    }

    /**
     * setLastSportsCal and getLastSportCal differ in spelling but share KEY_LAST_SPORT_CAL.
     */
    fun setLastSportsCal(value: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_LAST_SPORT_CAL, value)
        editor.apply()
    }

    fun getLastSportCal(): Int {
        return mPreference.getInt(KEY_LAST_SPORT_CAL, 0)
    }

    fun setLastSportsTime(value: Long) {
        val editor = mPreference.edit()
        editor.putLong(KEY_LAST_SPORT_TIME, value)
        editor.apply()
    }

    fun getLastSportTime(): Long {
        return mPreference.getLong(KEY_LAST_SPORT_TIME, 0L)
    }

    fun setTotalCal(totalCal: Long) {
        val editor = mPreference.edit()
        editor.putLong(KEY_TOTAL_CAL, totalCal)
        editor.apply()
    }

    fun getTotalCal(): Long {
        return mPreference.getLong(KEY_TOTAL_CAL, 0L)
    }

    fun setTotalDistance(totalDistance: Long) {
        val editor = mPreference.edit()
        editor.putLong(KEY_TOTAL_DISTANCE, totalDistance)
        editor.apply()
    }

    fun getTotalDistance(): Long {
        return mPreference.getLong(KEY_TOTAL_DISTANCE, 0L)
    }

    fun setSportsDistance(totalDistance: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_SPORTS_DISTANCE, totalDistance)
        editor.apply()
    }

    /**
     * Distance for sports is kept as text with fallback "0", separate from the Long under
     * KEY_TOTAL_DISTANCE. Callers must parse it themselves.
     */
    fun getSportsDistance(): String {
        return mPreference.getString(KEY_SPORTS_DISTANCE, "0").toString()
    }

    fun setSportsActivity(sportType: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_SPORTS_ACTIVITY, sportType)
        editor.apply()
    }

    /**
     * Returns 0 when no activity has been stored, the same value a stored 0 would give.
     */
    fun getSportsActivity(): Int {
        return mPreference.getInt(KEY_SPORTS_ACTIVITY, 0)
    }

    fun setTotalTime(totalTime: Long) {
        val editor = mPreference.edit()
        editor.putLong(KEY_TOTAL_TIME, totalTime)
        editor.apply()
    }

    fun getTotalTime(): Long {
        return mPreference.getLong(KEY_TOTAL_TIME, 0L)
    }

    /**
     * Each notification toggle from here through setIsKK is an independent boolean under its own
     * key, and each defaults to false. Reading one never changes another.
     */
    fun setIsCall(isCall: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_CALL, isCall)
        editor.apply()
    }

    fun getIsCall(): Boolean {
        return mPreference.getBoolean(KEY_IS_CALL, false)
    }

    fun setIsSms(isSms: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_SMS, isSms)
        editor.apply()
    }

    fun getIsSms(): Boolean {
        return mPreference.getBoolean(KEY_IS_SMS, false)
    }

    fun setIsWhatsApp(isWhatsApp: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_WHATSAPP, isWhatsApp)
        editor.apply()
    }

    fun getIsWhatsApp(): Boolean {
        return mPreference.getBoolean(KEY_IS_WHATSAPP, false)
    }

    fun setIsFacebook(isFacebook: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_FB, isFacebook)
        editor.apply()
    }

    fun getIsFacebook(): Boolean {
        return mPreference.getBoolean(KEY_IS_FB, false)
    }

    fun setIsInstagram(isInstagram: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_INSTAGRAM, isInstagram)
        editor.apply()
    }

    fun getIsInstagram(): Boolean {
        return mPreference.getBoolean(KEY_IS_INSTAGRAM, false)
    }

    fun setIsBattery(isBattery: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_BATTERY, isBattery)
        editor.apply()
    }

    fun getIsBattery(): Boolean {
        return mPreference.getBoolean(KEY_IS_BATTERY, false)
    }

    fun setIsSkype(isSkype: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_SKYPE, isSkype)
        editor.apply()
    }

    fun getIsSkype(): Boolean {
        return mPreference.getBoolean(KEY_IS_SKYPE, false)
    }

    fun setIsTwitter(isTwitter: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_TWITTER, isTwitter)
        editor.apply()
    }

    fun getIsTwitter(): Boolean {
        return mPreference.getBoolean(KEY_IS_TWITTER, false)
    }

    fun setIsOthers(isOther: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_OTHERS, isOther)
        editor.apply()
    }

    fun getIsOthers(): Boolean {
        return mPreference.getBoolean(KEY_IS_OTHERS, false)
    }

    fun setIsWeChat(isWeChat: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_WECHAT, isWeChat)
        editor.apply()
    }

    fun getIsWeChat(): Boolean {
        return mPreference.getBoolean(KEY_IS_WECHAT, false)
    }

    fun setIsQQ(isQQ: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_QQ, isQQ)
        editor.apply()
    }

    fun getIsQQ(): Boolean {
        return mPreference.getBoolean(KEY_IS_QQ, false)
    }

    fun setIsLine(isLine: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_LINE, isLine)
        editor.apply()
    }

    fun getIsLine(): Boolean {
        return mPreference.getBoolean(KEY_IS_LINE, false)
    }

    fun setIsKK(isKK: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_KK, isKK)
        editor.apply()
    }

    fun getIsKK(): Boolean {
        return mPreference.getBoolean(KEY_IS_KK, false)
    }

    fun setIsDndAllDay(isDndAllDay: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_DND_ALL_DAY, isDndAllDay)
        editor.apply()
    }

    fun getIsDndAllDay(): Boolean {
        return mPreference.getBoolean(KEY_IS_DND_ALL_DAY, false)
    }

    /**
     * The getter below is spelled getIsDndScedule but reads the same KEY_IS_DND_SCHEDULE key this
     * setter writes. The all-day and scheduled flags are separate keys, and both can be true at
     * once.
     */
    fun setIsDndSchedule(isDndSchedule: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_DND_SCHEDULE, isDndSchedule)
        editor.apply()
    }

    fun getIsDndScedule(): Boolean {
        return mPreference.getBoolean(KEY_IS_DND_SCHEDULE, false)
    }

    /**
     * Stored verbatim; nothing here checks the format of the string.
     */
    fun setAlarmTime(alarmTime: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_ALRAM_TIME, alarmTime)
        editor.apply()
    }

    /**
     * Falls back to the literal "00:00 AM" when no alarm time has been saved.
     */
    fun getAlarmTime(): String? {
        return mPreference.getString(KEY_ALRAM_TIME, "00:00 AM")
    }

    fun setIsAlarmActive(isAlarmActive: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_ALARM_ALERT, isAlarmActive)
        editor.apply()
    }

    fun getIsAlarmActive(): Boolean {
        return mPreference.getBoolean(KEY_IS_ALARM_ALERT, false)
    }

    fun setIsRepeat(isRepeat: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_REPEAT, isRepeat)
        editor.apply()
    }

    fun getIsRepeat(): Boolean {
        return mPreference.getBoolean(KEY_IS_REPEAT, false)
    }

    fun setIsFirstTime(isFirstTime: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_IS_FIRST_TIME, isFirstTime)
        editor.apply()
    }

    /**
     * Defaults to true, so it reads true until setIsFirstTime(false) has run, and reads true again
     * after clearPreference wipes the key.
     */
    fun getIsFirstTime(): Boolean {
        return mPreference.getBoolean(KEY_IS_FIRST_TIME, true)
    }

    fun setBandType(type: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_BAND_TYPE, type)
        editor.apply()
    }

    /**
     * Returns "" when unset. The public constant BAND_TYPE_CRP is the one value this class exposes
     * for callers to compare against.
     */
    fun getBandType(): String? {
        return mPreference.getString(KEY_BAND_TYPE, "")
    }

    fun setDeviceMac(macAddr: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_DEVICE_MAC, macAddr)
        editor.apply()
    }

    fun getDeviceMac(): String? {
        return mPreference.getString(KEY_DEVICE_MAC, "")
    }

    /**
     * remove rather than an empty put, so getDeviceMac falls back to "". The name keys are left as
     * they are.
     */
    fun clearDeviceMac() {
        val editor = mPreference.edit()
        editor.remove(KEY_DEVICE_MAC)
        editor.apply()
    }

    fun setDeviceName(name: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_DEVICE_NAME, name)
        editor.apply()
    }

    fun getDeviceName(): String? {
        return mPreference.getString(KEY_DEVICE_NAME, "")
    }

    fun setWatchName(name: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_WATCH_NAME, name)
        editor.apply()
    }

    fun getWatchName(): String? {
        return mPreference.getString(KEY_WATCH_NAME, "")
    }

    /**
     * Removes only KEY_DEVICE_NAME; the value under KEY_WATCH_NAME stays until it is overwritten
     * or clearPreference runs.
     */
    fun clearDeviceName() {
        val editor = mPreference.edit()
        editor.remove(KEY_DEVICE_NAME)
        editor.apply()
    }

    fun setTimeFormat(timeFormat: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_TIME_FORMAT, timeFormat)
        editor.apply()
    }

    /**
     * The fallback of -1 lets callers tell "never stored" apart from any stored format value other
     * than -1.
     */
    fun getTimeFormat(): Int {
        return mPreference.getInt(KEY_TIME_FORMAT, -1)
    }

    fun setBandLocation(bandLocation: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_BAND_LOCATION, bandLocation)
        editor.apply()
    }

    fun getBandLocation(): String? {
        return mPreference.getString(KEY_BAND_LOCATION, "")
    }

    fun setSedentaryReminder(reminder: Boolean) {
        val editor = mPreference.edit()
        editor.putBoolean(KEY_SEDENTARY_REMINDER, reminder)
        editor.apply()
    }

    fun getSedentaryReminder(): Boolean {
        return mPreference.getBoolean(KEY_SEDENTARY_REMINDER, false)
    }

    fun setLanguageID(languageID: Int) {
        val editor = mPreference.edit()
        editor.putInt(KEY_LANGUAGE_ID, languageID)
        editor.apply()
    }

    /**
     * Defaults to 1 rather than 0 when no language has been stored.
     */
    fun getLanguageID(): Int {
        return mPreference.getInt(KEY_LANGUAGE_ID, 1)
    }

    /**
     * Latitude and longitude are stored as strings, so no numeric precision is lost or changed
     * here. Parsing is left to the caller.
     */
    fun setLatitude(latitude: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_LATITUDE, latitude)
        editor.apply()
    }

    fun getLatitude(): String? {
        return mPreference.getString(KEY_LATITUDE, "")
    }

    fun setLongitude(longitude: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_LONGITUDE, longitude)
        editor.apply()
    }

    fun getLongitude(): String? {
        return mPreference.getString(KEY_LONGITUDE, "")
    }

    fun setSportsUIState(uiState: String) {
        val editor = mPreference.edit()
        editor.putString(KEY_SPORTS_UI_STATE, uiState)
        editor.apply()
    }

    fun getSportsUIState(): String? {
        return mPreference.getString(KEY_SPORTS_UI_STATE, "")
    }

    /**
     * Wipes every key in the PREF_NAME file, so each getter above returns its fallback afterwards,
     * including getIsFirstTime giving true. The FILE_NAME file is untouched, so the image display
     * value and the three continuous switches survive.
     */
    fun clearPreference() {
        val editor = mPreference.edit()
        editor.clear()
        editor.apply()
    }

    /**
     * Passing null as imageDisplay removes the key, so getImageDisplay then returns "" rather than
     * null.
     */
    fun putImageDisplay(context: Context, imageDisplay: String?) {
        getSharedPreferences(context).edit().putString(ImageDisplay, imageDisplay).apply()
    }

    /**
     * Reads from the FILE_NAME file opened with the given Context, not from mPreference. An absent
     * key returns "".
     */
    fun getImageDisplay(context: Context): String? {
        return getSharedPreferences(context).getString(ImageDisplay, "")
    }

    /**
     * Called on every access instead of being cached in a field. The platform returns the same
     * SharedPreferences instance for the same name within a process, so writes through one call
     * are visible to the next.
     */
    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Each continuous switch defaults to false until its put method stores a value.
     */
    fun getswitchContHeartRatemonitor(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(KEY_IS_switchContHeartRatemonitor, false)
    }

    /**
     * value!! throws NullPointerException for a null argument before anything is written, so a
     * null never reaches the stored preference.
     */
    fun putswitchContHeartRatemonitor(context: Context, value: Boolean?) {
        getSharedPreferences(context).edit().putBoolean(KEY_IS_switchContHeartRatemonitor, value!!).apply()
    }
    fun getswitchContTemperaturemonitor(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(KEY_IS_switchContTemperaturemonitor, false)
    }

    fun putswitchContTemperaturemonitor(context: Context, value: Boolean?) {
        getSharedPreferences(context).edit().putBoolean(KEY_IS_switchContTemperaturemonitor, value!!).apply()
    }

    fun getswitchContStress(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(KEY_IS_switchContStress, false)
    }

    fun putswitchContStress(context: Context, value: Boolean?) {
        getSharedPreferences(context).edit().putBoolean(KEY_IS_switchContStress, value!!).apply()
    }

    /**
     * The string values below are the keys actually written to disk. Renaming a Kotlin constant is
     * harmless, but editing a string leaves data saved under the old text unreachable.
     */
    companion object {
        private const val PREF_NAME = "pebble-pref"
        private const val FEMALE = "FEMALE"
        private const val MALE = "MALE"
        private const val KEY_FULL_NAME = "FULL_NAME"
        private const val KEY_DOB = "DOB"
        private const val PROFILE_IMG = "PROFILE_IMG"
        private const val KEY_EMAIL = "EMAIL"
        private const val KEY_HEIGHT_IN_CM = "HEIGHT_IN_CM"
        private const val KEY_COLOR = "COLOR"
        private const val KEY_HEART = "HEART"
        private const val KEY_BO = "BLOODOX"
        private const val KEY_DBP = "DBP"
        private const val KEY_SBP = "SBP"
        private const val KEY_TOTAL_SLEEP = "TOTAL_SLEEP"
        private const val KEY_SLEEP = "SLEEP"
        private const val KEY_WEIGHT_IN_KG = "WEIGHT_IN_KG"
        private const val KEY_STEP_GOAL = "STEP_GOAL"
        private const val KEY_TOTAL_STEPS = "TOTAL_STEPS"
        private const val KEY_LAST_STEPS = "LAST_STEPS"
        /**
         * The stored key text keeps the KEY_ prefix, unlike most others. Changing it would lose
         * previously saved values.
         */
        private const val KEY_LAST_SPORT_TIME = "KEY_LAST_SPORT_TIME"
        private const val KEY_LAST_SPORT_CAL = "KEY_LAST_SPORT_CAL"
        private const val KEY_TOTAL_CAL = "TOTAL_CAL"
        private const val KEY_TOTAL_DISTANCE = "TOTAL_DISTANCE"
        private const val KEY_SPORTS_DISTANCE = "SPORTS_DISTANCE"
        private const val KEY_SPORTS_ACTIVITY = "KEY_SPORTS_ACTIVITY"
        private const val KEY_TOTAL_TIME = "TOTAL_TIME"
        private const val KEY_IS_CALL = "IS_CALL"
        private const val KEY_IS_SMS = "IS_SMS"
        private const val KEY_IS_WHATSAPP = "IS_WHATSAPP"
        private const val KEY_IS_FB = "IS_FB"
        private const val KEY_IS_INSTAGRAM = "IS_INSTAGRAM"
        private const val KEY_IS_BATTERY = "IS_BATTERY"
        private const val KEY_IS_SKYPE = "IS_SKYPE"
        private const val KEY_IS_TWITTER = "IS_TWITTER"
        private const val KEY_IS_OTHERS = "IS_OTHERS"
        private const val KEY_IS_WECHAT = "IS_WECHAT"
        private const val KEY_IS_QQ = "IS_QQ"
        private const val KEY_IS_LINE = "IS_LINE"
        private const val KEY_IS_KK = "IS_KK"
        private const val KEY_IS_DND_ALL_DAY = "IS_DND_ALL_DAY"
        private const val KEY_IS_DND_SCHEDULE = "IS_DND_SCHEDULE"
        /**
         * The stored key is spelled "ALRAM_TIME". Altering that text would make getAlarmTime
         * return its fallback for existing installs.
         */
        private const val KEY_ALRAM_TIME = "ALRAM_TIME"
        private const val KEY_IS_ALARM_ALERT = "IS_ALARM_ALERT"
        private const val KEY_IS_REPEAT = "IS_REPEAT"
        private const val KEY_IS_FIRST_TIME = "IS_FIRST_TIME"
        private const val KEY_BAND_TYPE = "BAND_TYPE"
        /**
         * Public, unlike the key names, so code outside this class can compare it with
         * getBandType.
         */
        const val BAND_TYPE_CRP = "CRP"
        private const val KEY_DEVICE_MAC = "DEVICE_MAC"
        private const val KEY_DEVICE_NAME = "KEY_DEVICE_NAME"
        private const val KEY_WATCH_NAME = "KEY_WATCH_NAME"
        private const val KEY_TIME_FORMAT = "TIME_FORMAT"
        private const val KEY_BAND_LOCATION = "BAND_LOCATION"
        private const val KEY_SEDENTARY_REMINDER = "SEDENTARY_REMINDER"
        private const val KEY_LANGUAGE_ID = "LANGUAGE_ID"
        private const val KEY_LATITUDE = "LATITUDE"
        private const val KEY_LONGITUDE = "LONGITUDE"
        private const val KEY_SPORTS_UI_STATE = "SPORTS_UI_STATE"
        private const val TOKEN = "Token"
        /**
         * Equals Context.MODE_PRIVATE, which is 0. It is passed in only when mPreference is
         * opened.
         */
        private const val PRIVATE_MODE = 0
        /**
         * These three keys live in the FILE_NAME file, not in the PREF_NAME file. They are read
         * and written only by the getswitch and putswitch methods.
         */
        private const val KEY_IS_switchContTemperaturemonitor = "switchContTemperaturemonitor_ON_OFF"
        private const val KEY_IS_switchContHeartRatemonitor = "switchContHeartRatemonitor_ON_OFF"
        private const val KEY_IS_switchContStress = "switchContStress_ON_OFF"
    }
}
