/*
 * Checks how ForegroundService behaves with a CRP band that PairingRig places and stores before
 * each test. Heard is registered on the fresh default EventBus and records each StatusEvent
 * message and each ClickEvent. Tests assert on that record, on BleConnectHelper's connected flag
 * and on the commands in the band's sent list. Reconnects wait on the rig's test clock, so they
 * happen only when afterReconnectDelay advances it. Timed reports are fed straight into the
 * listeners the service registered, and the test then reads the stored rows from the database
 * tables and prefs.
 */
package com.cydeto.helix_band.pairing

import com.cydeto.helix_band.*
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.caltenex.ble.conn.bean.CRPHeartRateInfo
import com.caltenex.ble.conn.bean.CRPMovementHeartRateInfo
import com.caltenex.ble.conn.bean.CRPTempInfo
import com.caltenex.ble.conn.bean.CRPTimingStressInfo
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.TBL_CONTINUOUS_HEART
import com.cydeto.helix_band.databases.TBL_CONTINUOUS_STRESS
import com.cydeto.helix_band.databases.TBL_SPORTS
import com.cydeto.helix_band.databases.TBL_TEMPERATURE
import com.cydeto.helix_band.pairing.PairingRig.app
import com.cydeto.helix_band.pairing.PairingRig.place
import com.cydeto.helix_band.pairing.PairingRig.prefs
import com.cydeto.helix_band.pairing.PairingRig.sent
import com.cydeto.helix_band.pairing.PairingRig.startService
import com.cydeto.helix_band.pairing.PairingRig.store
import com.cydeto.helix_band.services.ForegroundService
import com.cydeto.helix_band.utils.ClickEvent
import com.cydeto.helix_band.utils.StatusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

/** ForegroundService: foreground start, the CRP link it keeps, the on-connect setup and the band's timed reports. */
@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {
    /** What the Dashboard and Device tab hear from the service. */
    class Heard {
        /**
         * Status messages are kept in order, so the tests can check the exact sequence of connect,
         * drop and reconnect.
         */
        val status = ArrayList<String?>()
        val clicks = ArrayList<String>()
        @Subscribe fun on(event: StatusEvent) { status.add(event.message) }
        @Subscribe fun onClick(event: ClickEvent) { clicks.add(event.message) }
    }

    private val heard = Heard()
    private val band by lazy { place("HXW07", "AA:BB:CC:DD:EE:07") }

    @Before
    fun setUp() {
        PairingRig.setUp()
        // store is the first use of band, so the placement happens here, after the reset.
        store(band)
        // Heard is registered after the rig has replaced the default EventBus, so it listens on
        // the bus the service will use.
        EventBus.getDefault().register(heard)
    }

    @After
    fun tearDown() = PairingRig.tearDown()

    @Test
    fun startsInForegroundWithItsNotificationAndConnectsTheStoredBand() {
        val service = startService().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Helix Smart Watch", shadowOf(notification).contentTitle)
        assertEquals("Connected", shadowOf(notification).contentText)
        assertTrue(BleConnectHelper.getInstance().isConnected)
        // Exactly two messages are expected: the connect attempt and then its success.
        assertEquals(listOf("Connecting...", "Connected"), heard.status)
    }

    @Test
    fun stickyRestartWithoutAnIntentReconnectsTheBand() {
        val service = Robolectric.buildService(ForegroundService::class.java).create().get()
        // A sticky restart passes a null intent; the service must still return START_STICKY and
        // reconnect the stored band.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
        idle()
        assertTrue(BleConnectHelper.getInstance().isConnected)
    }

    @Test
    fun dropReportsDisconnectedThenReconnectsAfterTheDelay() {
        startService()
        band.connection.loseLink()
        idle()
        assertEquals("Disconnected", heard.status.last())
        assertFalse(BleConnectHelper.getInstance().isConnected)
        // Advancing the clock by 3 s runs the reconnect, which produces a second Connecting... and
        // Connected.
        PairingRig.afterReconnectDelay()
        assertEquals(listOf("Connecting...", "Connected", "Disconnected", "Connecting...", "Connected"), heard.status)
        assertTrue(BleConnectHelper.getInstance().isConnected)
    }

    @Test
    fun bandOutOfReachFailsAndIsRetriedUntilItAnswers() {
        // No band is placed at this MAC, so the first attempt fails and reports Disconnected.
        prefs.putMacAddr2(app, "AA:BB:CC:DD:EE:99")
        startService()
        assertEquals(listOf("Connecting...", "Disconnected"), heard.status)
        // A retry with no band present still fails; after the band is placed at that MAC, the next
        // retry connects.
        PairingRig.afterReconnectDelay()
        assertEquals("Disconnected", heard.status.last())
        place("HXW08", "AA:BB:CC:DD:EE:99")
        PairingRig.afterReconnectDelay()
        assertEquals("Connected", heard.status.last())
    }

    @Test
    fun onConnectSetupSyncsTimeQueriesTodayAndListens() {
        band.firmwareVersion = "MOY-OII3-1.0.0"
        startService()
        // One second on the clock lets the on-connect setup send its queries.
        idle(1000)
        assertTrue(sent().containsAll(listOf("syncTime", "queryBtAddress", "queryTodayHeartRate 1",
            "queryTimingMeasureTemp TODAY", "queryTimingStress TODAY", "checkFirmwareVersion MOY-OII3-1.0.0 0")))
        assertEquals("MOY-OII3-1.0.0", prefs.getBandVersion(app))
        assertNotNull(band.connection.heartRateChangeListener)
        assertNotNull(band.connection.tempChangeListener)
        assertNotNull(band.connection.stressListener)
        assertNotNull(band.connection.phoneOperationListener)
        assertNotNull(band.connection.findPhoneListener)
    }

    @Test
    fun timedReportsAreRecordedInTheirTables() {
        startService()
        idle(1000)
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val today = day.format(System.currentTimeMillis())
        // midnight is the start of today in the default time zone, parsed back from the formatted
        // date; every report below is placed relative to it.
        val midnight = day.parse(today)!!.time
        val hour = 3_600_000L
        val link = band.connection
        // Zero readings are dropped. The readings at positions 1 and 3 are expected at 12:05 and
        // 12:15, five minutes apart from midnight.
        link.heartRateChangeListener.on24HourMeasureResult(CRPHeartRateInfo(listOf(0, 70, 0, 75), midnight, 1))
        // The series starts at 08:00 with a 30 setting. The zero at position 1 is dropped and
        // position 2 is expected at 09:00.
        link.tempChangeListener.onContinueTemp(CRPTempInfo(listOf(36.5f, 0f, 36.75f), midnight + 8 * hour, 30, 1))
        // The stress series starts at midnight. The zero is dropped and position 2 is expected at
        // 01:00.
        link.stressListener.onTimingStressChange(CRPTimingStressInfo(listOf(20, 0, 35), midnight))
        // The workout runs from 09:00 to 10:00: 3600 s, 1200 steps and 900 as distance, which is
        // stored as "0.9".
        val workout = CRPMovementHeartRateInfo(midnight + 9 * hour, midnight + 10 * hour, 3600, 1200, 50f, 900f, 3)
        link.heartRateChangeListener.onMovementMeasureResult(listOf(workout))

        // Local helper that maps each stored row to one comparable string.
        fun <T> rows(list: List<T>, pick: (T) -> String) = list.map(pick)
        assertEquals(listOf("70 12:05 AM", "75 12:15 AM"),
            rows(TBL_CONTINUOUS_HEART(app).getGraph(today, "", "", "2")) { "${it.heartRate} ${it.workouttime}" })
        assertEquals(listOf("36.5 08:00 AM", "36.75 09:00 AM"),
            rows(TBL_TEMPERATURE(app).getGraph(today, "", "", "2")) { "${it.temperature} ${it.workouttime}" })
        assertEquals(listOf("20.0 12:00 AM", "35.0 01:00 AM"),
            rows(TBL_CONTINUOUS_STRESS(app).getGraph(today, "", "", "2")) { "${it.heartRate} ${it.workouttime}" })
        assertEquals(listOf("1200 09:00:00.000 3600"),
            rows(TBL_SPORTS(app).getGraph(today, "", "3", "2")) { "${it.steps} ${it.workouttime} ${it.totaltime}" })
        assertEquals("1200", prefs.getSportSteps(app))
        assertEquals("0.9", prefs.getSportsDistance(app))
        // A recorded workout also posts exactly one "Sport" click event.
        assertEquals(listOf("Sport"), heard.clicks)
    }

    @Test
    fun sportTotalsAreStoredUnderACommaDecimalLocale() {
        // Under a locale that writes decimals with a comma, the stored totals must still use a
        // dot: 50.5f becomes "50.5", not "50,5".
        inGermanLocale {
            startService()
            idle(1000)
            band.connection.heartRateChangeListener.onMovementMeasureResult(
                listOf(CRPMovementHeartRateInfo(1000, 2000, 1, 1200, 50.5f, 900f, 3)))
            assertEquals("50.5", prefs.getSportCal(app))
            assertEquals("0.9", prefs.getSportsDistance(app))
        }
    }

    @Test
    fun bluetoothTurningOffDropsTheLinkAndTurningOnReconnects() {
        startService()
        // Sends the system broadcast for a Bluetooth adapter state change with the given state.
        fun adapter(state: Int) = app.sendBroadcast(
            Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
        adapter(BluetoothAdapter.STATE_TURNING_OFF)
        idle()
        // The clock is advanced after turning off to show that no reconnect happens while
        // Bluetooth is off.
        PairingRig.afterReconnectDelay()
        assertFalse(BleConnectHelper.getInstance().isConnected)
        assertEquals("Disconnected", heard.status.last())
        adapter(BluetoothAdapter.STATE_ON)
        idle()
        // After Bluetooth is back on, one reconnect delay is enough to reconnect.
        PairingRig.afterReconnectDelay()
        assertTrue(BleConnectHelper.getInstance().isConnected)
        assertEquals("Connected", heard.status.last())
    }
}
