package com.cydeto.helix_band.pairing

import com.cydeto.helix_band.*
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendServer
import com.caltenex.ble.CRPBleClient
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.MainActivity
import com.cydeto.helix_band.activity.ScanDeviceActivity
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.services.ForegroundService
import com.cydeto.helix_band.utils.PreferencesUtils
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.util.concurrent.TimeUnit

/**
 * Set-up shared by the pairing tests: Bluetooth on with its permissions, bands placed in the band stand-in, a fresh
 * connection helper, event bus and database reader (all outlive a test), the helper's 3 s reconnect timer on a test
 * clock, and the backend stand-in.
 */
object PairingRig {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs = PreferencesUtils()
    private var clock = TestScheduler()
    lateinit var backend: BackendServer

    fun setUp() {
        resetBandStandIns()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        val helper = BleConnectHelper::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        Class.forName(BleConnectHelper::class.java.name + "\$BleConnectHelperHolder").getDeclaredField("INSTANCE")
            .apply { isAccessible = true }.set(null, helper)
        forgetDatabase()
        clock = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        bluetoothOn()
        backend = startBackendStandIn()
    }

    fun tearDown() {
        RxJavaPlugins.reset()
        stopBackendStandIn(backend)
    }

    fun place(name: String, mac: String): CRPBleClient.Band {
        val band = CRPBleClient.placeBand(name, mac)
        shadowOf(band.device).setName(name)
        return band
    }

    /** The band as the scan screen and MainActivity store a chosen CRP band. */
    fun store(band: CRPBleClient.Band) {
        prefs.putHelixBand(app, "two")
        prefs.putMacAddr2(app, band.mac)
        prefs.putName(app, band.name)
        prefs.putReconnectable(app, true)
    }

    /** Starts the service as MainActivity does and lets the stored band connect. */
    fun startService(intent: Intent = Intent(app, ForegroundService::class.java).putExtra("inputExtra", "Connected")):
            ServiceController<ForegroundService> {
        val service = Robolectric.buildService(ForegroundService::class.java, intent).create().startCommand(0, 1)
        idle()
        return service
    }

    /** Lets the connection helper's reconnect delay pass. */
    fun afterReconnectDelay() {
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        idle()
    }

    fun sent() = CRPBleClient.findBand(prefs.getMACAddr2(app))!!.connection.sent

    /** MainActivity as launched for a signed-in user, switched to its Device tab; returns the tab's view. */
    fun deviceTab(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_device).performClick()
        idle()
        return main to main.supportFragmentManager.findFragmentByTag("DeviceFragment")!!.requireView()
    }

    /** The scan screen once the user has allowed Bluetooth; the placed bands are reported on the main looper. */
    fun scanScreen(intent: Intent): ActivityController<ScanDeviceActivity> {
        val scan = Robolectric.buildActivity(ScanDeviceActivity::class.java, intent).setup()
        idle()
        val screen = shadowOf(scan.get())
        screen.receiveResult(screen.nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idle()
        return scan
    }

    fun rows(scan: Activity): List<View> =
        scan.findViewById<RecyclerView>(R.id.scanResults).laidOut().let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
}
