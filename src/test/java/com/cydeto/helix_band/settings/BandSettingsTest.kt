/*
 * Robolectric tests of the display, do-not-disturb and notification settings. Each test checks
 * both the record sent to the band and the value kept by PreferencesUtils. Records to band "two"
 * are read from its connection through sent(band); records to band "one" are read from the KCT
 * manager's list. Popup choices go through Settings.pickPopup and time choices through pickTime.
 * Notifications are fed straight into NotificationService, and releaseBand() runs before and after
 * each test.
 */
package com.cydeto.helix_band.settings

import com.cydeto.helix_band.*
import android.app.Notification
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
import android.provider.Settings.Secure
import android.view.View
import android.widget.CompoundButton
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.DNDActivity
import com.cydeto.helix_band.activity.DisplaySettingActivity
import com.cydeto.helix_band.activity.FavoriteContactsActivity
import com.cydeto.helix_band.activity.NotificationAlert
import com.cydeto.helix_band.activity.WatchFaceActvity
import com.cydeto.helix_band.services.NotificationService
import com.cydeto.helix_band.settings.Settings.app
import com.cydeto.helix_band.settings.Settings.bandOne
import com.cydeto.helix_band.settings.Settings.bandTwo
import com.cydeto.helix_band.settings.Settings.pickPopup
import com.cydeto.helix_band.settings.Settings.sent
import com.cydeto.helix_band.utils.PreferencesUtils
import com.kct.bluetooth.KCTBluetoothManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Display, do-not-disturb and notification settings sent to the band. */
@RunWith(RobolectricTestRunner::class)
class BandSettingsTest {
    @Before
    fun setUp() = releaseBand()

    @After
    fun tearDown() = releaseBand()

    /**
     * Builds the activity from an explicit intent and takes it through setup(), then calls idle()
     * before a test touches it.
     */
    private fun <T : android.app.Activity> open(cls: Class<T>): T =
        Robolectric.buildActivity(cls, Intent(app, cls)).setup().get().also { idle() }

    /**
     * The latest dialog must be a TimePickerDialog, or the cast throws; the time reaches the
     * screen only through the positive button.
     */
    private fun pickTime(hour: Int, minute: Int) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun timeFormatOnBandTwo() {
        val band = bandTwo()
        val screen = open(DisplaySettingActivity::class.java)
        screen.findViewById<View>(R.id.cons_format).performClick()
        pickPopup("12 Hr")
        assertTrue(sent(band).contains("sendTimeSystem 0"))
        assertEquals("12 Hr", screen.text(R.id.textViewTimeFormat))
        assertEquals("12 Hr", PreferencesUtils().getTimFormatDisplay(app))
    }

    @Test
    fun bandOneUsesKctPacketsAndHasNoDistanceOrFaceRows() {
        bandOne()
        val screen = open(DisplaySettingActivity::class.java)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cons_distance_format).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cons_watch_face).visibility)
        screen.findViewById<View>(R.id.cons_format).performClick()
        pickPopup("24 Hr")
        assertEquals(listOf("settime false"), KCTBluetoothManager.getInstance().sent)
        assertEquals("24 Hr", PreferencesUtils().getTimFormatDisplay(app))
    }

    @Test
    fun distanceUnitIsReadFromAndSentToBand() {
        val band = bandTwo().apply { metricSystem = 1 }
        val screen = open(DisplaySettingActivity::class.java)
        assertEquals("Mile", screen.text(R.id.textViewDistanceFormat))
        screen.findViewById<View>(R.id.cons_distance_format).performClick()
        pickPopup("Km")
        assertTrue(sent(band).contains("sendMetricSystem 0"))
        assertEquals("Km", PreferencesUtils().getDistanceFormatDisplay(app))
    }

    @Test
    fun raiseToWakeIsSentAndRestored() {
        val band = bandTwo()
        open(DisplaySettingActivity::class.java).findViewById<CompoundButton>(R.id.switch_button).performClick()
        assertTrue(sent(band).contains("sendQuickView true"))
        assertTrue(open(DisplaySettingActivity::class.java).findViewById<CompoundButton>(R.id.switch_button).isChecked)
    }

    @Test
    fun heartRateIntervalIsSentAsFiveMinuteSteps() {
        val band = bandTwo()
        val screen = open(DisplaySettingActivity::class.java)
        screen.findViewById<View>(R.id.cons_Custome_hearrate).performClick()
        pickPopup("30 Min")
        assertTrue(sent(band).contains("enableTimingMeasureHeartRate 6"))
        assertEquals("30 Min", screen.text(R.id.tvCustome_hearrate))
        assertEquals("30", PreferencesUtils().getMinute(app))
    }

    @Test
    fun watchFaceAndContactsEntriesOpenTheirScreens() {
        bandTwo()
        val screen = open(DisplaySettingActivity::class.java)
        screen.findViewById<View>(R.id.cons_watch_face).performClick()
        assertEquals(WatchFaceActvity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        screen.findViewById<View>(R.id.consSyncContacts).performClick()
        assertEquals(FavoriteContactsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        PreferencesUtils().putBandVersion(app, "MOY-CCL3-2.3.4")
        assertEquals(View.GONE, open(DisplaySettingActivity::class.java).findViewById<View>(R.id.consSyncContacts).visibility)
    }

    @Test
    fun withoutLinkSettingsStayOnThePhone() {
        val band = bandTwo(link = false)
        val screen = open(DisplaySettingActivity::class.java)
        screen.findViewById<View>(R.id.cons_format).performClick()
        pickPopup("24 Hr")
        screen.findViewById<CompoundButton>(R.id.switch_button).performClick()
        assertEquals("24 Hr", PreferencesUtils().getTimFormatDisplay(app))
        assertFalse(PreferencesUtils().isLitUpon(app))
        open(DNDActivity::class.java).findViewById<CompoundButton>(R.id.switch_all_day).performClick()
        assertEquals("Device not connected", ShadowToast.getTextOfLatestToast())
        assertFalse(PreferencesUtils().getisDNDEnabled(app)!!)
        assertNull(band.connection)
    }

    @Test
    fun allDayDoNotDisturbOnBandTwo() {
        val band = bandTwo()
        val all = open(DNDActivity::class.java).findViewById<CompoundButton>(R.id.switch_all_day)
        all.performClick()
        assertEquals(listOf("sendDoNotDistrubTime 00:00-23:59", "sendQuickView false"), sent(band).takeLast(2))
        assertTrue(PreferencesUtils().getisDNDEnabled(app)!!)
        all.performClick()
        assertEquals("sendDoNotDistrubTime 00:00-00:00", sent(band).last())
        assertFalse(PreferencesUtils().getisDNDEnabled(app)!!)
        PreferencesUtils().putisDNDEnabled(app, true)
        assertTrue(open(DNDActivity::class.java).findViewById<CompoundButton>(R.id.switch_all_day).isChecked)
    }

    @Test
    fun scheduleOnBandTwoIsSentOnEndPickAndClearedWhenOff() {
        val band = bandTwo()
        val screen = open(DNDActivity::class.java)
        val schedule = screen.findViewById<CompoundButton>(R.id.switch_schedule)
        schedule.performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.conEndtime).visibility)
        screen.findViewById<View>(R.id.textViewStartTime).performClick()
        pickTime(22, 0)
        screen.findViewById<View>(R.id.textViewEndTime).performClick()
        pickTime(7, 0)
        assertEquals("10:00 PM", screen.text(R.id.textViewStartTime))
        assertEquals("sendDoNotDistrubTime 22:00-07:00", sent(band).last())
        schedule.performClick()
        assertEquals("sendDoNotDistrubTime 00:00-00:00", sent(band).last())
    }

    @Test
    fun doNotDisturbOnBandOneUsesKctPackets() {
        bandOne()
        val screen = open(DNDActivity::class.java)
        screen.findViewById<CompoundButton>(R.id.switch_all_day).performClick()
        screen.findViewById<CompoundButton>(R.id.switch_schedule).performClick()
        screen.findViewById<View>(R.id.textViewEndTime).performClick()
        pickTime(6, 30)
        assertEquals(listOf(
            "setDisturb {enable=true, endHour=23, endMin=59, startHour=0, startMin=0}",
            "setDisturb {enable=true, endHour=6, endMin=30, startHour=0, startMin=0}"),
            KCTBluetoothManager.getInstance().sent)
        assertTrue(PreferencesUtils().getisDNDEnabled(app)!!)
    }

    @Test
    fun notificationSwitchesAndAccessPrompt() {
        val screen = open(NotificationAlert::class.java)
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.notification_listener_service), shadowOf(prompt).title.toString())
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(screen).nextStartedActivity.action)
        screen.findViewById<CompoundButton>(R.id.switch_Whatsapp).performClick()
        screen.findViewById<CompoundButton>(R.id.switch_sms).performClick()
        assertTrue(PreferencesUtils().getWhatsApp(app)!!)
        assertTrue(PreferencesUtils().getMSG(app)!!)
        assertFalse(PreferencesUtils().getInsta(app)!!)
    }

    @Test
    fun grantedAccessAsksOnlyForBatteryExemption() {
        Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/${NotificationService::class.java.name}")
        val before = ShadowAlertDialog.getLatestAlertDialog()
        val controller = Robolectric.buildActivity(NotificationAlert::class.java).setup()
        val screen = controller.get()
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(screen).nextStartedActivity.action)
        controller.pause().resume()
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    /**
     * Builds a notification titled "Ravi" with text "On my way" and registers it for the given
     * package. The service's onNotificationPosted is then called directly with it.
     */
    private fun post(service: NotificationService, pkg: String) {
        val notification = Notification.Builder(app, "c").setContentTitle("Ravi").setContentText("On my way").build()
        shadowOf(service).addActiveNotification(pkg, 1, notification)
        service.onNotificationPosted(service.activeNotifications.last())
    }

    @Test
    fun listenerForwardsSwitchedOnAppsToBandTwo() {
        val band = bandTwo()
        PreferencesUtils().putWhatsApp(app, true)
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        post(service, "com.instagram.android")
        post(service, "com.whatsapp")
        assertEquals(listOf("sendMessage type=1 message=Ravi:On my way versionCode=177 hs=false smallScreen=false"),
            sent(band).filter { it.startsWith("sendMessage") })
    }

    @Test
    fun listenerUsesKctPacketOnBandOneAndNothingWithoutLink() {
        bandOne()
        PreferencesUtils().putSkype(app, true)
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        post(service, "com.skype.raider")
        assertEquals(listOf("sendNotificationData 1 Ravi:On my way"), KCTBluetoothManager.getInstance().sent)
        KCTBluetoothManager.getInstance().close()
        post(service, "com.skype.raider")
        assertEquals(1, KCTBluetoothManager.getInstance().sent.size)
    }
}
