package com.cydeto.helix_band.kct

import com.cydeto.helix_band.*
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.location.LocationManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendServer
import com.caltenex.ble.CRPBleClient
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.MainActivity
import com.cydeto.helix_band.activity.ScanDeviceActivity
import com.cydeto.helix_band.databases.DB_Handler
import com.cydeto.helix_band.services.KCTBluetoothService
import com.cydeto.helix_band.utils.MessageEvent
import com.cydeto.helix_band.utils.PreferencesUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.kct.bluetooth.KCTBluetoothManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A KCT band placed in the stand-in, Bluetooth on, and the backend the screens call. */
fun placeKctBand(): CRPBleClient.Band {
    resetBandStandIns()
    val band = CRPBleClient.placeBand("Gusto2", "AA:BB:CC:DD:EE:02")
    bluetoothOn()
    // Gives the shadow Bluetooth device the band's name.
    shadowOf(band.device).setName(band.name)
    return band
}

/** The band as pairing leaves it stored (ScanDeviceActivity, then MainActivity.onActivityResult). */
fun storeKctBand(band: CRPBleClient.Band) {
    val app = RuntimeEnvironment.getApplication()
    // Writes the keys that pairing leaves behind, so that launching MainActivity reconnects this
    // band without a scan.
    PreferencesUtils().putHelixBand(app, "one")
    PreferencesUtils().putMacAddr1(app, band.mac)
    PreferencesUtils().putName(app, band.name)
    PreferencesUtils().putDeviceType(app, 1)
    PreferencesUtils().putReconnectable(app, true)
}

/**
 * Feeds the packet's bytes to the KCT manager as if the band had sent them; the tests below use
 * text forms such as "heart: 72".
 */
fun report(packet: String) = KCTBluetoothManager.getInstance().report(packet.toByteArray())

@RunWith(RobolectricTestRunner::class)
class KctBandTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferencesUtils()
    private lateinit var backend: BackendServer
    // Shutdown actions, added as each service or activity starts.
    private val closers = ArrayList<() -> Unit>()
    private lateinit var band: CRPBleClient.Band

    /** Records what the band service posts. */
    class Heard {
        /**
         * One pair per posted MessageEvent, holding its type and its object, in the order they
         * were posted.
         */
        val events = ArrayList<Pair<String?, Any?>>()

        @Subscribe
        fun on(event: MessageEvent) {
            events.add(event.type to event.`object`)
        }
    }

    @Before
    fun setUp() {
        backend = startBackendStandIn()
        band = placeKctBand()
    }

    @After
    fun tearDown() {
        // Reverse order closes the activity before the service it is bound to.
        closers.reversed().forEach { it() }
        stopBackendStandIn(backend)
    }

    /** Android binds the screens to this service; Robolectric is told which binder they get. */
    private fun bandServiceForBinding() {
        // Only create() runs; the binder from onBind(null) is the one Robolectric hands to every
        // bindService call for this component.
        val service = Robolectric.buildService(KCTBluetoothService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, KCTBluetoothService::class.java), service.get().onBind(null))
        closers.add { service.destroy() }
    }

    private fun launchMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        closers.add { main.pause().stop().destroy() }
        idle()
        return main.get()
    }

    // Pops started-for-result intents until one matches by action or by component class name,
    // discarding those before it; the matching intent must already have been started.
    private fun Activity.nextForResult(actionOrClass: String): Intent {
        while (true) {
            val started = shadowOf(this).nextStartedActivityForResult.intent
            if (started.action == actionOrClass || started.component?.className == actionOrClass) return started
        }
    }

    @Test
    fun pairsScannedBandThenHearsItAndCommandsIt() {
        bandServiceForBinding()
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        val main = launchMain()
        main.findViewById<BottomNavigationView>(R.id.bot_nav_view).selectedItemId = R.id.nav_device
        idle()
        main.findViewById<View>(R.id.cons_pair).performClick()
        // OK on the pairing dialog leads to the Bluetooth enable request answered below.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.xButtonOK).performClick()
        idle()
        // Answering the enable request with RESULT_OK lets main go on to start the scan screen for
        // a result.
        shadowOf(main).receiveResult(main.nextForResult(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null)
        val scanIntent = main.nextForResult(ScanDeviceActivity::class.java.name)

        val scan = Robolectric.buildActivity(ScanDeviceActivity::class.java, scanIntent).setup().get()
        shadowOf(scan).receiveResult(scan.nextForResult(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null)
        idle()
        val list = scan.findViewById<RecyclerView>(R.id.scanResults)
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        // Waits until the scan screen finishes after the band is tapped, then passes its result
        // code and intent to main by hand.
        waitFor("the scan screen to close") { scan.isFinishing }
        shadowOf(main).receiveResult(scanIntent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        idle()

        assertEquals(band.mac, prefs.getMACAddr1(app))
        assertEquals("one", prefs.getHelixBand(app))
        assertTrue(KCTBluetoothManager.getInstance().sent.contains("getBatteryStatus"))
        assertEquals("Connected", main.text(R.id.textViewStatus))
        assertEquals("Battery : 100%", main.text(R.id.textViewBattery))
    }

    @Test
    fun startReconnectsStoredBandAndSyncAsksForItsData() {
        storeKctBand(band)
        bandServiceForBinding()
        val main = launchMain()
        val sent = KCTBluetoothManager.getInstance().sent
        assertEquals(3, KCTBluetoothManager.getInstance().connectState)
        assertTrue(sent.contains("synRealData 3"))

        sent.clear()
        main.findViewById<View>(R.id.textViewSync).performClick()
        // The regex removes a trailing date and time argument, so each command is compared only by
        // its name and fixed arguments.
        assertEquals(listOf("settime", "synData 2", "synData 1", "synData 4", "synRealData 3"),
            sent.map { it.replace(Regex(" \\d{4}-[0-9: -]+$"), "") })
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() - 86400000))
        // The third command, synData 1, has to carry yesterday's date.
        assertTrue(sent[2], sent[2].startsWith("synData 1 $yesterday"))
    }

    @Test
    fun bandReadingsReachCardsPreferencesAndGraph() {
        storeKctBand(band)
        bandServiceForBinding()
        val main = launchMain()
        report("run: 1200,50.5,0.84")
        report("heart: 72")
        report("sleep: 7,30")
        report("sport: 300,12.5,0.2")
        report("stress: 40")
        report("bodytemp: 36.55")

        assertEquals("1200", main.text(R.id.textViewSteps))
        assertEquals("72", main.text(R.id.textViewHeart))
        assertEquals("7h:30m", main.text(R.id.textViewSleep))
        // The distance card shows the sport packet's first field, 300.
        assertEquals("300", main.text(R.id.textViewDistance))
        assertEquals("40", main.text(R.id.txtStressValue))
        assertEquals("36.55", main.text(R.id.txtBodyTempValue))
        // The run packet's calories field 50.5 is kept as "50".
        assertEquals("50", prefs.getCalories(app))
        // Read past DB_Handler.fetch: its connection is cached statically and would outlive this test's database.
        app.openOrCreateDatabase(DB_Handler.DB_NAME, 0, null).use { db ->
            db.rawQuery("SELECT machine_id, steps, date_workout, isSport FROM tbl_graph", null).use { c ->
                assertTrue(c.moveToFirst())
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                // Exactly one tbl_graph row for today, holding the run's 1200 steps with isSport
                // 0.
                assertEquals(listOf("1", "1200", today, "0"), (0..3).map { c.getString(it) })
                assertEquals(1, c.count)
            }
        }

        // A sport session of today adds to the day's sport totals, once.
        val session = "sport: 150,6.2,0.1," + SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())
        // Sent twice: the earlier sport total 300 plus this session's 150 gives 450, so the
        // repeated packet adds nothing.
        report(session)
        report(session)
        assertEquals("450", prefs.getSportSteps(app))
        assertEquals("450", main.text(R.id.textViewDistance))
    }

    @Test
    fun runReadingIsStoredUnderACommaDecimalLocale() {
        inGermanLocale {
            storeKctBand(band)
            bandServiceForBinding()
            val main = launchMain()
            report("run: 1200,50.5,0.84")
            assertEquals("1200", main.text(R.id.textViewSteps))
            // The distance is kept as "0.84" with a dot, even under the comma-decimal locale.
            assertEquals("0.84", prefs.getDistance(app))
        }
    }

    @Test
    fun packetFormsPickTheirEventAndMalformedOnesAreDropped() {
        // startCommand runs onStartCommand without any binding, so the service handles the reports
        // on its own.
        val service = Robolectric.buildService(KCTBluetoothService::class.java).create().startCommand(0, 1)
        val heard = Heard()
        EventBus.getDefault().register(heard)
        closers.add { EventBus.getDefault().unregister(heard); service.destroy() }
        // Answers should be posted as RSP_INFO, notices as DEVICE_NOTI_INFO, and malformed packets
        // as neither.
        val answers = listOf("sport: 300,12.5,0.2", "sleep: 7,30")
        val notices = listOf("heart: 72", "sport: 150,6.2,0.1,05/03/2025", "run: 1200,50.5,0.84", "stress: 40",
            "bodytemp: 36.5", "battery: 80", "version: v0.0.9", "SOS Event", "FindPhone", "Prev Event", "Next Event",
            "Pause Event", "Play Event", "HangUp Event", "TakePhoto Event")
        val malformed = listOf("heart: ", "heart: fast", "sport: 1,2", "sport: 1,2,3,2025-03-05", "run: 1200,x,3",
            "sleep: 7", "battery: 80%", "SOS", "")
        (answers + notices + malformed).forEach { report(it) }

        // Events are compared in report order, so the answers have to arrive before the notices.
        assertEquals(answers.map { MessageEvent.RSP_INFO to it } + notices.map { MessageEvent.DEVICE_NOTI_INFO to it },
            heard.events.filter { it.first != MessageEvent.RECEIVE_DATA })
        // Every packet, malformed ones included, also posts exactly one RECEIVE_DATA event.
        assertEquals(answers.size + notices.size + malformed.size,
            heard.events.count { it.first == MessageEvent.RECEIVE_DATA })
    }
}
