/*
 * Robolectric tests of AlarmActivity for both band kinds. Band "one" keeps its alarms as a Gson
 * list under the "alarms" preference and sends the whole list to the KCT manager as one
 * setAlarmClock record. Band "two" shows three slots read from band.alarms; a slot is edited in
 * AddAlarmActivity, which is started for a result and fed back by hand. setUp shifts the JVM's
 * default time zone so the phone's local hour is 10, and tearDown restores it; releaseBand() runs
 * on both sides of each test. The helpers open the screen, add an alarm through its time picker,
 * and seed or read the stored list.
 */
package com.cydeto.helix_band.settings

import com.cydeto.helix_band.*
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.caltenex.ble.conn.bean.CRPAlarmInfo
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.AddAlarmActivity
import com.cydeto.helix_band.activity.AlarmActivity
import com.cydeto.helix_band.model.AlarmListModel
import com.cydeto.helix_band.settings.Settings.app
import com.cydeto.helix_band.settings.Settings.bandOne
import com.cydeto.helix_band.settings.Settings.bandTwo
import com.cydeto.helix_band.settings.Settings.sent
import com.cydeto.helix_band.utils.PreferencesUtils
import com.google.gson.Gson
import com.kct.bluetooth.KCTBluetoothManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.TimeZone

/** Alarms: band "one" keeps a list, band "two" three slots edited in AddAlarmActivity. */
@RunWith(RobolectricTestRunner::class)
class AlarmsTest {
    /**
     * Saved before setUp replaces the process-wide default zone, so that tearDown can put it back
     * and later tests in the same JVM do not run in the shifted zone.
     */
    private val zone = TimeZone.getDefault()
    /**
     * A getter rather than a stored value, so each read gives the KCT manager's list of sent
     * records as it is at that moment.
     */
    private val kct get() = KCTBluetoothManager.getInstance().sent

    @Before
    fun setUp() {
        releaseBand()
        // The add path compares the pick with the phone's clock: the local hour is made 10.
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // The offset is 10 minus the current UTC hour, and %+d always writes a sign. At 03 UTC
        // this gives "GMT+7" and at 15 UTC "GMT-5", so the local hour is 10 in both cases; only
        // the hour is shifted, not the minute.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 10 - utcHour)))
    }

    @After
    fun tearDown() {
        releaseBand()
        TimeZone.setDefault(zone)
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible; the
     * activity is returned only after idle().
     */
    private fun open(): AlarmActivity =
        Robolectric.buildActivity(AlarmActivity::class.java, Intent(app, AlarmActivity::class.java)).setup().get()
            .also { idle() }

    /**
     * The add tap must leave a TimePickerDialog as the latest dialog, or the cast throws
     * ClassCastException; pressing the positive button is what hands the picked time to the
     * screen.
     */
    private fun addAlarm(screen: AlarmActivity, hour: Int, minute: Int) {
        screen.findViewById<View>(R.id.textViewAddNew).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * commit() writes at once, so an activity opened right after this call already reads the
     * seeded list.
     */
    private fun storeAlarms(vararg alarms: AlarmListModel) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alarms", Gson().toJson(alarms)).commit()

    private fun stored() = PreferenceManager.getDefaultSharedPreferences(app).getString("alarms", "")!!

    @Test
    fun bandOneAlarmIsAddedSentAndSwitchedOff() {
        bandOne()
        val screen = open()
        addAlarm(screen, 11, 30)
        assertEquals(listOf("setAlarmClock [{enable=true, hour=11, minute=30, repeat=1111111, type=1}]"), kct)
        val row = screen.row(R.id.rv_alarms, 0)
        assertEquals("11:30 AM", row.findViewById<TextView>(R.id.textViewTime).text.toString())
        row.findViewById<CompoundButton>(R.id.switch_schedule).performClick()
        // Switching off does not resend the alarm's time: hour and minute go out as 0 and the
        // repeat string is all zeros, while the stored JSON records the alarm as disabled.
        assertEquals("setAlarmClock [{enable=false, hour=0, minute=0, repeat=0000000, type=1}]", kct.last())
        assertTrue(stored().contains("\"enable\":false"))
    }

    @Test
    fun bandOneIsSentEachAlarmsOwnStateOnAddAndSwipe() {
        bandOne()
        storeAlarms(AlarmListModel(6, 0, "06:00 AM", true), AlarmListModel(9, 45, "09:45 AM", false))
        val screen = open()
        addAlarm(screen, 11, 30)
        val off = "{enable=false, hour=9, minute=45, repeat=1111111, type=1}"
        assertEquals("setAlarmClock [{enable=true, hour=6, minute=0, repeat=1111111, type=1}, $off, " +
            "{enable=true, hour=11, minute=30, repeat=1111111, type=1}]", kct.last())
        // The rows' swipe handler, as the list's ItemTouchHelper calls it when a row is swiped away.
        val list = screen.findViewById<RecyclerView>(R.id.rv_alarms)
        // ItemTouchHelper attaches itself to the list as an item decoration. The test takes
        // decoration 0 and reads its private mCallback field, so it relies on that being the first
        // decoration and on the androidx field name.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(list.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        // Rows are swiped from the highest position down. Removing row 2 first leaves row 0 where
        // it was; removing row 0 first would move the 11:30 alarm to position 1. After both
        // swipes, only the disabled 09:45 alarm remains in the last packet.
        for (row in listOf(2, 0)) swipe.onSwiped(list.laidOut().findViewHolderForAdapterPosition(row)!!, ItemTouchHelper.LEFT)
        assertEquals("setAlarmClock [$off]", kct.last())
    }

    @Test
    fun bandOneRefusesTooSoonAndKeepsAlarmWithoutLink() {
        PreferencesUtils().putHelixBand(app, "one")
        val screen = open()
        // Calendar.getInstance() uses the shifted zone, so hour 10 with the current minute is the
        // phone's own clock, which is zero minutes ahead and is refused.
        addAlarm(screen, 10, Calendar.getInstance().get(Calendar.MINUTE))
        assertEquals("Set your alarm more than 3 minutes", ShadowToast.getTextOfLatestToast())
        addAlarm(screen, 7, 0) // earlier in the day: tomorrow's alarm
        assertEquals("Device not connected", ShadowToast.getTextOfLatestToast())
        assertTrue(stored().contains("\"time\":\"07:00 AM\""))
        assertTrue(kct.isEmpty())
    }

    @Test
    fun recycledRowsSendNothingToTheBand() {
        bandOne()
        // Alarm i is set to 07:i, and alarms 0 to 19 are on while 20 to 39 are off. A recycled row
        // holder therefore flips its switch from on to off when it is bound again.
        storeAlarms(*Array(40) { AlarmListModel(7, it, String.format("07:%02d AM", it), it < 20) })
        val screen = open()
        screen.row(R.id.rv_alarms, 0)
        val list = screen.findViewById<RecyclerView>(R.id.rv_alarms)
        // The non-null holder for position 39 proves the scroll reached the end and rows were
        // rebound. The empty list then shows that rebinding switches sends nothing.
        list.scrollBy(0, 2400)
        idle()
        assertNotNull(list.findViewHolderForAdapterPosition(39))
        assertEquals(emptyList<String>(), kct)
    }

    private fun alarm(id: Int, hour: Int, minute: Int, repeat: Int, on: Boolean) = CRPAlarmInfo().apply {
        this.id = id; this.hour = hour; this.minute = minute; repeatMode = repeat; isEnable = on
    }

    @Test
    fun bandTwoSlotsAreReadEditedAndSwitched() {
        val band = bandTwo()
        band.alarms = listOf(alarm(0, 6, 0, 0, false), alarm(1, 7, 30, 34, true), alarm(2, 21, 5, 127, false))
        val screen = open()
        assertEquals("07:30", screen.text(R.id.xTvAlarmTwo))
        assertEquals("Mon,Fri", screen.text(R.id.xTvRepeatTwo))
        assertEquals("EveryDay", screen.text(R.id.xTvRepeatThree))
        assertTrue(screen.findViewById<CompoundButton>(R.id.swOnOffAlarmTwo).isChecked)
        screen.findViewById<CompoundButton>(R.id.swOnOffAlarmOne).performClick()
        // Turning slot one on sends the slot's own stored time, 06:00, and repeat mode 0, now with
        // enable true.
        assertEquals("sendAlarm id=0 06:00 repeatMode=0 enable=true", sent(band).last())

        screen.findViewById<View>(R.id.xCvAlarmTwo).performClick()
        // Robolectric only records the start, so the test builds AddAlarmActivity itself from the
        // recorded intent; 321 is the request code the screen uses for a slot edit.
        val edit = shadowOf(screen).nextStartedActivityForResult
        assertEquals(321, edit.requestCode)
        val editor = Robolectric.buildActivity(AddAlarmActivity::class.java, edit.intent).setup().get()
        editor.findViewById<TimePicker>(R.id.xTpAlarm).apply { hour = 8; minute = 15 }
        editor.findViewById<View>(R.id.xTvSat).performClick()
        editor.findViewById<View>(R.id.button_add_alarm).performClick()
        // The editor sends to the band itself before it returns a result. It keeps slot id 1 and
        // adds the Saturday bit to the repeat mode.
        assertEquals("sendAlarm id=1 08:15 repeatMode=98 enable=true", sent(band).last())
        val result = shadowOf(editor)
        // receiveResult delivers the editor's result code and intent to the alarm screen's
        // onActivityResult, which is what refreshes the slot's time and days.
        shadowOf(screen).receiveResult(edit.intent, result.resultCode, result.resultIntent)
        assertEquals("08:15", screen.text(R.id.xTvAlarmTwo))
        assertEquals("Mon,Fri,Sat", screen.text(R.id.xTvRepeatTwo))
    }

    @Test
    fun bandTwoListAlarmIsSwitchedUnderItsOwnId() {
        val band = bandTwo()
        storeAlarms(AlarmListModel(6, 0, "06:00 AM", true), AlarmListModel(9, 45, "09:45 AM", false))
        val screen = open()
        screen.getClickPosition(1, "true") // what the second row's switch reports
        assertEquals("sendAlarm id=1 09:45 repeatMode=0 enable=true", sent(band).last())
        screen.getClickPosition(1, "false")
        assertEquals("sendAlarm id=1 00:00 repeatMode=0 enable=false", sent(band).last())
    }
}
