/*
 * Keeps the app's user profile, band readings, notification toggles, Bluetooth connection details
 * and firmware-update state as key-value pairs in one private SharedPreferences file named
 * "bluetooth". Almost every public method is a single put or get that goes through
 * getSharedPreferences, so all calls share that one store and the object itself holds no state;
 * any instance sees what another wrote. Puts use apply(), which updates the in-memory map at once
 * and writes to disk in the background, so a get right after a put already sees the new value. A
 * few getters turn stored strings into a BluetoothDevice, a Uri or an Int, and fall back to null
 * or -1.
 */
package com.cydeto.helix_band.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils

class PreferencesUtils {

    // Preference file name and keys
    private val FILE_NAME = "bluetooth"
    /**
     * Each string value below is the name of an entry on disk: changing a value orphans whatever
     * was saved under the old name. Each key is written and read with one type in this class, and
     * it must stay that way, because reading an entry with a different typed getter than it was
     * stored with makes SharedPreferences throw ClassCastException.
     */
    private val ADDRESS = "address"
    private val USERNAME = "USERNAME"
    private val TOKEN = "TOKEN"
    private val USERID = "USERID"
    /**
     * Stored under "addressName" even though the constant is called NAME, so look for that string
     * when inspecting a saved file; putName and getName use it.
     */
    private val NAME = "addressName"
    /**
     * WhatsApp through MSG hold Booleans, and each getter returns false when the toggle was never
     * written.
     */
    private val WhatsApp = "WhatsApp"
    private val Call = "Call"
    private val Instagram = "Instagram"
    private val Skype = "Skype"
    private val Fb = "Fb"
    private val MSG = "MSG"
    private val DEVICE_TYPE = "deviceType"
    private val last_date = "last_date"

    /**
     * Readings from heart_rate down to distance are kept as strings, and most getters return "0"
     * when unset; battery returns "" instead, so an unset battery can be told apart from a stored
     * zero.
     */
    private val heart_rate = "heart_rate"
    private val stress = "stress"
    private val bodytemp = "bodytemp"
    private val sport_steps = "sport_steps"
    private val sport_cal = "sport_cal"
    private val sport_distance = "sport_distance"
    private val battery = "battery"
    private val steps = "steps"
    private val bp = "bp"
    private val bo = "bo"
    private val sleep = "sleep"
    /**
     * goal is a String entry with default "-", while goalSteps is a separate Int entry with
     * default 0, so writing one never changes the other.
     */
    private val goal = "goal"
    private val goalSteps = "goalSteps"
    private val lastSteps = "lastSteps"
    private val lastSBP = "lastSBP"
    private val lastDBP = "lastDBP"
    private val lastLightSleep = "lastLightSleep"
    private val lastSBO = "lastSBO"
    private val lastSportSteps = "lastSportSteps"
    private val lastSportSyncSteps = "lastSportSyncSteps"
    /**
     * height is a separate entry from HIGHT further down: putHeight and putUSERHight write
     * different keys, and each getter sees only its own setter's value.
     */
    private val height = "height"
    private val bmi = "bmi"
    private val weight = "weight"
    private val calories = "calories"
    private val distance = "distance"
    /**
     * These four connection flags are Booleans defaulting to false, so on a fresh install, or
     * after clearPrefs, every one of them reads as off.
     */
    private val shouldPairBeforeConnectGatt = "shouldPairBeforeConnectGatt"
    private val encryptIfSupported = "encryptIfSupported"
    private val boundAuthIfSupported = "boundAuthIfSupported"
    private val reconnect = "reconnect"
    /**
     * The value for deviceVersion is the bare string "version"; braceletType and platformCode are
     * stored as text and parsed by getBraceletTypeInt and getPlatformCodeInt.
     */
    private val deviceVersion = "version"
    private val deviceBraceletType = "braceletType"
    private val devicePlatformCode = "platformCode"
    private val DFU_ING = "DFU_ING"
    private val LIT_UPON = "LIT_UPON"
    /**
     * The DFU address, server version, OTA file and SHA1 getters default to null rather than "",
     * so a caller can tell an entry that was never set from one that holds text.
     */
    private val DFU_NORMAL_MODE_ADDRESS = "DFU_NORMAL_MODE_ADDRESS"
    /**
     * MACADDRESS1 is the address getDevice resolves into a BluetoothDevice; MACADDRESS2 is only
     * stored and returned as a string.
     */
    private val MACADDRESS1 = "MACADDRESS1"
    private val MACADDRESS2 = "MACADDRESS2"
    private val HelixBand = "HelixBand"
    private val Machine_type = "machine"
    private val TimeFormatDisplay = "TimeFormatDisplay"
    private val DistanceFormatDisplay = "DistanceFormatDisplay"
    private val DFU_DFU_MODE_ADDRESS = "DFU_DFU_MODE_ADDRESS"
    private val DFU_serverVersion = "DFU_serverVersion"
    private val DFU_OTA_FILE_URI = "DFU_OTA_FILE_URI"
    private val DFU_OTA_FILE_SHA1 = "DFU_OTA_FILE_SHA1"
    private val imagePath = "imagePath"
    private val imageUrl = "imageUrl"
    private val gender = "gender"
    /**
     * HIGHT is a Float entry written by putUSERHight and read by getUSERHight.
     */
    private val HIGHT = "HIGHT"
    /**
     * The constant name says minute, but the stored key is "MINUTE_ON_OFF" and it holds a String
     * that getMinute reads with default "60".
     */
    private val KEY_IS_MINUTE = "MINUTE_ON_OFF"
    private val isDNDEnabled = "isDNDEnabled"
    private val bandVersion = "bandVersion"
    /**
     * "SPORTS_DISTANCE" is distinct from "sport_distance": setSportsDistance and putSportDistance
     * fill two different entries.
     */
    private val KEY_SPORTS_DISTANCE = "SPORTS_DISTANCE"
    private val KEY_SPORTS_ACTIVITY = "KEY_SPORTS_ACTIVITY"
    /**
     * Held as a Long, and getLastSportTime returns 0 when unset.
     */
    private val KEY_LAST_SPORT_TIME = "KEY_LAST_SPORT_TIME"
    /**
     * Every accessor goes through here, so all entries live in the one "bluetooth" file.
     * Context.getSharedPreferences returns the same cached instance for a given name within a
     * process, so calling it on each access does not reload the file; MODE_PRIVATE limits the file
     * to this app.
     */
    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    fun putUSERProfileImage(context: Context, path: String) {
        getSharedPreferences(context).edit().putString(imagePath, path).apply()
    }

    /**
     * With "" as the default, an absent key returns "" rather than null, and the !! gives callers
     * a non-null String.
     */
    fun getUSERProfileImage(context: Context): String {
        return getSharedPreferences(context).getString(imagePath, "")!!
    }

    fun putUSERHight(context: Context, userHeight: Float) {
        getSharedPreferences(context).edit().putFloat(HIGHT, userHeight).apply()
    }

    /**
     * Returns 0.0f until putUSERHight has stored a value.
     */
    fun getUSERHight(context: Context): Float {
        return getSharedPreferences(context).getFloat(HIGHT, 0.0f)
    }

    fun putUSERGender(context: Context, userGender: String) {
        getSharedPreferences(context).edit().putString(gender, userGender).apply()
    }

    fun getUSERGender(context: Context): String {
        return getSharedPreferences(context).getString(gender, "")!!
    }

    /**
     * Editor.putString treats a null value as removing the key, so passing null here makes
     * getUSERName return its "" default afterwards. Every String put in this class that passes a
     * nullable value straight through behaves the same way.
     */
    fun putUSERName(context: Context, userName: String?) {
        getSharedPreferences(context).edit().putString(USERNAME, userName).apply()
    }

    /**
     * The return type is nullable, but with a "" default this returns "" whenever the key is
     * absent.
     */
    fun getUSERName(context: Context): String? {
        return getSharedPreferences(context).getString(USERNAME, "");
    }

    fun putBandVersion(context: Context, version: String?) {
        getSharedPreferences(context).edit().putString(bandVersion, version).apply()
    }

    fun getBandVersion(context: Context): String? {
        return getSharedPreferences(context).getString(bandVersion, "");
    }

    /**
     * The date string is stored exactly as given; no format is checked here, so readers of
     * getLastDate must agree on the format.
     */
    fun putLastDate(context: Context, date: String?) {
        getSharedPreferences(context).edit().putString(last_date, date).apply()
    }

    fun getLastDate(context: Context): String? {
        return getSharedPreferences(context).getString(last_date, "");
    }

    fun putTimeFormatDisplay(context: Context, format: String?) {
        getSharedPreferences(context).edit().putString(TimeFormatDisplay, format).apply()
    }

    fun putDistanceFormatDisplay(context: Context, format: String?) {
        getSharedPreferences(context).edit().putString(DistanceFormatDisplay, format).apply()
    }

    /**
     * Removes every entry in the "bluetooth" file in one edit: token, user id, MAC addresses, DFU
     * state and all readings. Afterwards each getter returns its default; for example getMinute
     * gives "60", getGoal "-", getNormalModeAddress null. also{} returns the same editor, so
     * apply() commits the clear.
     */
    fun clearPrefs(context: Context) {
        getSharedPreferences(context).edit().also {
            it.clear()
        }.apply()
    }

    /**
     * Defaults to "60" rather than "" or "0", so a caller converting the result to a number gets
     * 60 on a fresh install.
     */
    fun getMinute(context: Context): String? {
        return getSharedPreferences(context).getString(KEY_IS_MINUTE, "60");
    }

    fun putMinute(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(KEY_IS_MINUTE, value).apply()
    }

    /**
     * Reads the value written by putTimeFormatDisplay, or "" when it was never set.
     */
    fun getTimFormatDisplay(context: Context): String? {
        return getSharedPreferences(context).getString(TimeFormatDisplay, "");
    }

    fun getDistanceFormatDisplay(context: Context): String? {
        return getSharedPreferences(context).getString(DistanceFormatDisplay, "");
    }

    fun putgoalSteps(context: Context, value: Int?) {
        // value!! throws NullPointerException before the editor writes anything, so a null goal
        // leaves the previous value in place. Every put below that takes a nullable number or
        // Boolean and unwraps it behaves the same way.
        getSharedPreferences(context).edit().putInt(goalSteps, value!!).apply()
    }

    /**
     * getInt returns a primitive, so although the return type is nullable the result is never
     * null; it is 0 when no goal was stored.
     */
    fun getgoalSteps(context: Context): Int? {
        return getSharedPreferences(context).getInt(goalSteps, 0);
    }

    fun putLastSteps(context: Context, value: Int?) {
        getSharedPreferences(context).edit().putInt(lastSteps, value!!).apply()
    }

    fun getLastSteps(context: Context): Int? {
        return getSharedPreferences(context).getInt(lastSteps, 0);
    }

    fun putLastSBP(context: Context, value: Int?) {
        getSharedPreferences(context).edit().putInt(lastSBP, value!!).apply()
    }

    fun getLastSBP(context: Context): Int? {
        return getSharedPreferences(context).getInt(lastSBP, 0);
    }

    fun putLastDBP(context: Context, value: Int?) {
        getSharedPreferences(context).edit().putInt(lastDBP, value!!).apply()
    }

    fun getLastDBP(context: Context): Int? {
        return getSharedPreferences(context).getInt(lastDBP, 0);
    }

    fun putLastSBO(context: Context, value: Int?) {
        getSharedPreferences(context).edit().putInt(lastSBO, value!!).apply()
    }

    fun getLastSBO(context: Context): Int? {
        return getSharedPreferences(context).getInt(lastSBO, 0);
    }

    fun putLastLightSleep(context: Context, value: Int?) {
        getSharedPreferences(context).edit().putInt(lastLightSleep, value!!).apply()
    }

    fun getLastLightSleep(context: Context): Int? {
        return getSharedPreferences(context).getInt(lastLightSleep, 0);
    }

    fun putLastSportSteps(context: Context, value: Int?) {
        getSharedPreferences(context).edit().putInt(lastSportSteps, value!!).apply()
    }

    fun getLastSportSteps(context: Context): Int? {
        return getSharedPreferences(context).getInt(lastSportSteps, 0);
    }

    fun putLastSportSyncSteps(context: Context, value: Int?) {
        getSharedPreferences(context).edit().putInt(lastSportSyncSteps, value!!).apply()
    }

    /**
     * Like the other last-value getters, this returns 0 both when nothing is stored and when 0 was
     * stored, so the two cases cannot be told apart.
     */
    fun getLastSportSyncSteps(context: Context): Int? {
        return getSharedPreferences(context).getInt(lastSportSyncSteps, 0);
    }

    /**
     * Writes the "height" entry, not HIGHT; getUSERHight will not see this value.
     */
    fun putHeight(context: Context, value: Float?) {
        getSharedPreferences(context).edit().putFloat(height, value!!).apply()
    }

    fun getHeight(context: Context): Float? {
        return getSharedPreferences(context).getFloat(height, 0f);
    }

    fun putBmi(context: Context, value: Float?) {
        getSharedPreferences(context).edit().putFloat(bmi, value!!).apply()
    }

    fun getBmi(context: Context): Float? {
        return getSharedPreferences(context).getFloat(bmi, 0f);
    }

    fun putWeight(context: Context, value: Float?) {
        getSharedPreferences(context).edit().putFloat(weight, value!!).apply()
    }

    fun getWeight(context: Context): Float? {
        return getSharedPreferences(context).getFloat(weight, 0f);
    }

    /**
     * Unlike the other String puts, this unwraps with !!, so a null goal throws
     * NullPointerException instead of removing the entry.
     */
    fun putGoal(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(goal, value!!).apply()
    }

    /**
     * Returns "-" when no goal has been saved.
     */
    fun getGoal(context: Context): String? {
        return getSharedPreferences(context).getString(goal, "-");
    }

    fun putToken(context: Context, token: String?) {
        getSharedPreferences(context).edit().putString(TOKEN, token).apply()
    }

    /**
     * Returns "" when no token is stored, including after clearPrefs or a putToken(null).
     */
    fun getToken(context: Context): String? {
        return getSharedPreferences(context).getString(TOKEN, "");
    }

    fun putUserID(context: Context, userId: String?) {
        getSharedPreferences(context).edit().putString(USERID, userId).apply()
    }

    fun getUserId(context: Context): String? {
        return getSharedPreferences(context).getString(USERID, "");
    }

    fun putHeartRate(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(heart_rate, value).apply()
    }

    fun getHeartRate(context: Context): String? {
        // Readings are returned as the stored text, so a caller needing a number must parse it;
        // "0" comes back when unset.
        return getSharedPreferences(context).getString(heart_rate, "0");
    }

    fun putPrefStress(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(stress, value).apply()
    }

    fun getPreStress(context: Context): String? {
        return getSharedPreferences(context).getString(stress, "0");
    }

    fun putPrefBodyTemp(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(bodytemp, value).apply()
    }

    fun getPreBodyTemp(context: Context): String? {
        return getSharedPreferences(context).getString(bodytemp, "0");
    }

    fun putSportSteps(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(sport_steps, value).apply()
    }

    fun getSportSteps(context: Context): String? {
        return getSharedPreferences(context).getString(sport_steps, "0");
    }

    fun putSportCal(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(sport_cal, value).apply()
    }

    fun getSportCal(context: Context): String? {
        return getSharedPreferences(context).getString(sport_cal, "0");
    }

    fun putSportDistance(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(sport_distance, value).apply()
    }

    fun getSportDistance(context: Context): String? {
        return getSharedPreferences(context).getString(sport_distance, "0");
    }

    /**
     * Fills "SPORTS_DISTANCE", which getSportDistance does not read; only getSportsDistance
     * returns it.
     */
    fun setSportsDistance(context: Context, totalDistance: String) {
        getSharedPreferences(context).edit().putString(KEY_SPORTS_DISTANCE, totalDistance).apply()
    }

    /**
     * toString() turns the nullable result into a non-null String; with the "0" default, an absent
     * entry yields "0".
     */
    fun getSportsDistance(context: Context): String {
        return getSharedPreferences(context).getString(KEY_SPORTS_DISTANCE, "0").toString()
    }

    /**
     * Stores the sport type as an Int under KEY_SPORTS_ACTIVITY.
     */
    fun setSportsActivity(context: Context, sportType: Int) {
        getSharedPreferences(context).edit().putInt(KEY_SPORTS_ACTIVITY, sportType).apply()
    }

    fun putBattery(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(battery, value).apply()
    }

    fun getBattery(context: Context): String? {
        // Defaults to "" rather than "0", unlike the other readings.
        return getSharedPreferences(context).getString(battery, "");
    }

    fun putSteps(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(steps, value).apply()
    }

    fun getSteps(context: Context): String? {
        return getSharedPreferences(context).getString(steps, "0");
    }

    fun putBP(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(bp, value).apply()
    }

    fun getBP(context: Context): String? {
        return getSharedPreferences(context).getString(bp, "0");
    }

    fun putBO(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(bo, value).apply()
    }

    fun getBO(context: Context): String? {
        return getSharedPreferences(context).getString(bo, "0");
    }

    fun putSleep(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(sleep, value).apply()
    }

    fun getSleep(context: Context): String? {
        return getSharedPreferences(context).getString(sleep, "0");
    }

    fun putCalories(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(calories, value).apply()
    }

    fun getCalories(context: Context): String? {
        return getSharedPreferences(context).getString(calories, "0");
    }

    fun putDistance(context: Context, value: String?) {
        getSharedPreferences(context).edit().putString(distance, value).apply()
    }

    fun getDistance(context: Context): String? {
        return getSharedPreferences(context).getString(distance, "0");
    }

    /**
     * Reads MACADDRESS1 and, when it is non-empty, asks the default adapter for the matching
     * BluetoothDevice; the return inside also{} ends the method with that device. When the address
     * is empty, or the lookup throws, control reaches the trailing let, which yields null.
     * Example: "" gives null at once; a well-formed stored address gives its device.
     */
    fun getDevice(context: Context): BluetoothDevice? {
        return getMACAddr1(context).also {
            if (!TextUtils.isEmpty(it)) {
                try {
                    // getRemoteDevice throws IllegalArgumentException for a malformed address, and
                    // getDefaultAdapter returns null on hardware without Bluetooth; the Throwable
                    // catch covers both, so each such case ends as null.
                    return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(it)
                } catch (e: Throwable) {
                }
            }
        }.let { null }
    }

    fun putName(context: Context, name: String?) {
        getSharedPreferences(context).edit().putString(NAME, name).apply()
    }

    /**
     * Reads the "addressName" entry; "" when unset.
     */
    fun getName(context: Context): String? {
        return getSharedPreferences(context).getString(NAME, "");
    }

    fun putWhatsApp(context: Context, enabled: Boolean?) {
        // Stores whether this notification toggle is on; getWhatsApp returns false until it is
        // written.
        getSharedPreferences(context).edit().putBoolean(WhatsApp, enabled!!).apply()
    }

    fun getWhatsApp(context: Context): Boolean? {
        return getSharedPreferences(context).getBoolean(WhatsApp, false);
    }

    fun putisDNDEnabled(context: Context, enabled: Boolean?) {
        getSharedPreferences(context).edit().putBoolean(isDNDEnabled, enabled!!).apply()
    }

    fun getisDNDEnabled(context: Context): Boolean? {
        // Returns false until putisDNDEnabled has stored true.
        return getSharedPreferences(context).getBoolean(isDNDEnabled, false);
    }

    fun putCall(context: Context, enabled: Boolean?) {
        getSharedPreferences(context).edit().putBoolean(Call, enabled!!).apply()
    }

    fun getCall(context: Context): Boolean? {
        return getSharedPreferences(context).getBoolean(Call, false);
    }

    fun putInsta(context: Context, enabled: Boolean?) {
        getSharedPreferences(context).edit().putBoolean(Instagram, enabled!!).apply()
    }

    fun getInsta(context: Context): Boolean? {
        return getSharedPreferences(context).getBoolean(Instagram, false);
    }

    fun putSkype(context: Context, enabled: Boolean?) {
        getSharedPreferences(context).edit().putBoolean(Skype, enabled!!).apply()
    }

    fun getSkype(context: Context): Boolean? {
        return getSharedPreferences(context).getBoolean(Skype, false);
    }

    fun putFb(context: Context, enabled: Boolean?) {
        getSharedPreferences(context).edit().putBoolean(Fb, enabled!!).apply()
    }

    fun getFb(context: Context): Boolean? {
        return getSharedPreferences(context).getBoolean(Fb, false);
    }

    fun putMsg(context: Context, enabled: Boolean?) {
        getSharedPreferences(context).edit().putBoolean(MSG, enabled!!).apply()
    }

    fun getMSG(context: Context): Boolean? {
        return getSharedPreferences(context).getBoolean(MSG, false);
    }

    /**
     * Writing null here removes the address, so getMACAddr1 then returns "" and getDevice returns
     * null.
     */
    fun putMacAddr1(context: Context, address: String?) {
        getSharedPreferences(context).edit().putString(MACADDRESS1, address).apply()
    }

    fun putMacAddr2(context: Context, address: String?) {
        getSharedPreferences(context).edit().putString(MACADDRESS2, address).apply()
    }

    /**
     * Returns "" when no address is stored, which getDevice treats as having no device.
     */
    fun getMACAddr1(context: Context): String? {
        return getSharedPreferences(context).getString(MACADDRESS1, "");
    }

    fun getMACAddr2(context: Context): String? {
        return getSharedPreferences(context).getString(MACADDRESS2, "");
    }

    fun putHelixBand(context: Context, band: String?) {
        getSharedPreferences(context).edit().putString(HelixBand, band).apply()
    }

    fun getHelixBand(context: Context): String? {
        return getSharedPreferences(context).getString(HelixBand, "");
    }

    fun putDeviceType(context: Context, deviceType: Int) {
        getSharedPreferences(context).edit().putInt(DEVICE_TYPE, deviceType).apply()
    }

    fun getDeviceType(context: Context): Int {
        // Returns 0 when no device type has been saved.
        return getSharedPreferences(context).getInt(DEVICE_TYPE, 0);
    }

    fun putShouldPairBeforeConnectGatt(context: Context, should: Boolean) {
        getSharedPreferences(context).edit().putBoolean(shouldPairBeforeConnectGatt, should).apply()
    }

    /**
     * Defaults to false, so connection code reads "do not pair first" unless
     * putShouldPairBeforeConnectGatt stored true.
     */
    fun shouldPairBeforeConnectGatt(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(shouldPairBeforeConnectGatt, false);
    }

    fun putEncryptIfSupported(context: Context, encrypt: Boolean) {
        getSharedPreferences(context).edit().putBoolean(encryptIfSupported, encrypt).apply()
    }

    fun encryptIfSupported(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(encryptIfSupported, false);
    }

    fun putBoundAuthIfSupported(context: Context, boundAuth: Boolean) {
        getSharedPreferences(context).edit().putBoolean(boundAuthIfSupported, boundAuth).apply()
    }

    fun boundAuthIfSupported(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(boundAuthIfSupported, false);
    }

    fun putReconnectable(context: Context, reconnectable: Boolean) {
        getSharedPreferences(context).edit().putBoolean(reconnect, reconnectable).apply()
    }

    /**
     * Defaults to false; the flag survives restarts until changed or cleared.
     */
    fun reconnectable(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(reconnect, false);
    }

    fun putDeviceVersion(context: Context, version: String?) {
        getSharedPreferences(context).edit().putString(deviceVersion, version).apply()
    }

    fun getDeviceVersion(context: Context): String? {
        return getSharedPreferences(context).getString(deviceVersion, "");
    }

    fun putBraceletType(context: Context, braceletType: String?) {
        getSharedPreferences(context).edit().putString(deviceBraceletType, braceletType).apply()
    }

    fun getBraceletType(context: Context): String? {
        return getSharedPreferences(context).getString(deviceBraceletType, "");
    }

    /**
     * Parses the stored bracelet type as a base-10 Int. The !! does not throw, because the
     * getter's default is "", but "" or any non-numeric text makes toInt throw
     * NumberFormatException, which is caught and leads to -1. Example: "7" gives 7; "" gives -1;
     * "7a" gives -1.
     */
    fun getBraceletTypeInt(context: Context): Int {
        try {
            return getBraceletType(context)!!.toInt()
        } catch (e: Throwable) {
        }
        return -1
    }

    fun putPlatformCode(context: Context, platformCode: String?) {
        getSharedPreferences(context).edit().putString(devicePlatformCode, platformCode).apply()
    }

    fun getPlatformCode(context: Context): String? {
        return getSharedPreferences(context).getString(devicePlatformCode, "");
    }

    /**
     * Same parse as getBraceletTypeInt: "3" gives 3, while "" or "x" give -1. A stored "-1" also
     * gives -1, so it reads the same as an unset or unparsable code.
     */
    fun getPlatformCodeInt(context: Context): Int {
        try {
            return getPlatformCode(context)!!.toInt()
        } catch (e: Throwable) {
        }
        return -1
    }

    fun putLitUpon(context: Context, litUpon: Boolean) {
        getSharedPreferences(context).edit().putBoolean(LIT_UPON, litUpon).apply()
    }

    fun isLitUpon(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(LIT_UPON, false);
    }

    fun putDfuing(context: Context, dfuing: Boolean) {
        getSharedPreferences(context).edit().putBoolean(DFU_ING, dfuing).apply()
    }

    /**
     * The flag is persisted, so a true value stays set across app restarts until putDfuing(false)
     * or clearPrefs runs.
     */
    fun isDfuing(context: Context): Boolean {
        return getSharedPreferences(context).getBoolean(DFU_ING, false);
    }

    fun putNormalModeAddress(context: Context, address: String?) {
        getSharedPreferences(context).edit().putString(DFU_NORMAL_MODE_ADDRESS, address).apply()
    }

    fun getNormalModeAddress(context: Context): String? {
        // Returns null, not "", when no normal-mode address is stored.
        return getSharedPreferences(context).getString(DFU_NORMAL_MODE_ADDRESS, null);
    }

    fun putDfuModeAddress(context: Context, address: String?) {
        getSharedPreferences(context).edit().putString(DFU_DFU_MODE_ADDRESS, address).apply()
    }

    fun getDfuModeAddress(context: Context): String? {
        // Returns null when no DFU-mode address is stored.
        return getSharedPreferences(context).getString(DFU_DFU_MODE_ADDRESS, null);
    }

    fun putDfuVersionOnServer(context: Context, version: String?) {
        getSharedPreferences(context).edit().putString(DFU_serverVersion, version).apply()
    }

    fun getDfuVersionOnServer(context: Context): String? {
        // Returns null when no server version is stored.
        return getSharedPreferences(context).getString(DFU_serverVersion, null);
    }

    /**
     * Stores the Uri's string form; getDfuOtaFileUri turns it back into a Uri with Uri.parse.
     */
    fun putDfuOtaFileUri(context: Context, uri: Uri) {
        getSharedPreferences(context).edit().putString(DFU_OTA_FILE_URI, uri.toString()).apply()
    }

    /**
     * Returns null when nothing is stored or the stored string is empty. Otherwise it returns
     * Uri.parse of the string from inside also{}, and the trailing let{return null} runs only when
     * that early return did not happen. A Uri saved with putDfuOtaFileUri comes back parsed from
     * its string form.
     */
    fun getDfuOtaFileUri(context: Context): Uri? {
        getSharedPreferences(context).getString(DFU_OTA_FILE_URI, null).also {
            if (!TextUtils.isEmpty(it)) {
                try {
                    return Uri.parse(it)
                } catch (e: Throwable) {
                }
            }
        }.let { return null }
    }

    /**
     * The checksum text is stored as given; nothing here checks it against the file.
     */
    fun putDfuOtaFileSha1(context: Context, sha1: String?) {
        getSharedPreferences(context).edit().putString(DFU_OTA_FILE_SHA1, sha1).apply()
    }

    fun getDfuOtaFileSha1(context: Context): String? {
        return getSharedPreferences(context).getString(DFU_OTA_FILE_SHA1, null);
    }

    fun setLastSportsTime(context: Context, time: Long) {
        getSharedPreferences(context).edit().putLong(KEY_LAST_SPORT_TIME, time).apply()
    }

    fun getLastSportTime(context: Context): Long {
        // Returns 0 when no time has been stored.
        return getSharedPreferences(context).getLong(KEY_LAST_SPORT_TIME, 0)
    }

    fun putUSERProfileImageUrl(context: Context, path: String) {
        getSharedPreferences(context).edit().putString(imageUrl, path).apply()
    }

    /**
     * Returns "" when no profile image URL is stored; the !! then gives a non-null String.
     */
    fun getUSERProfileImageUrl(context: Context): String {
        return getSharedPreferences(context).getString(imageUrl, "")!!
    }
}
