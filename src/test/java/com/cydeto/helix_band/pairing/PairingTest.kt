/*
 * Tests the Device tab and the screens around it, on top of PairingRig. Most tests start with
 * linkedBand, which places, stores and connects a CRP band through ForegroundService. They then
 * press views in MainActivity's Device tab and check the tab text, prefs, started or stopped
 * services and the commands in the band's sent list. Activity results are fed in by hand with
 * receiveResult, and reconnects are forced with afterReconnectDelay. One test uses the KCT path
 * instead: it binds KCTBluetoothService and checks KCTBluetoothManager's sent commands and
 * listeners.
 */
package com.cydeto.helix_band.pairing

import com.cydeto.helix_band.*
import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import com.caltenex.ble.CRPBleClient
import com.cydeto.helix_band.Factory.KCTBleConnection
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.DisplaySettingActivity
import com.cydeto.helix_band.activity.MainActivity
import com.cydeto.helix_band.activity.ScanDeviceActivity
import com.cydeto.helix_band.activity.ui.ActivityCamera
import com.cydeto.helix_band.fragment.DashboardFragment
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.pairing.PairingRig.app
import com.cydeto.helix_band.pairing.PairingRig.deviceTab
import com.cydeto.helix_band.pairing.PairingRig.place
import com.cydeto.helix_band.pairing.PairingRig.prefs
import com.cydeto.helix_band.pairing.PairingRig.rows
import com.cydeto.helix_band.pairing.PairingRig.scanScreen
import com.cydeto.helix_band.pairing.PairingRig.startService
import com.cydeto.helix_band.pairing.PairingRig.store
import com.cydeto.helix_band.services.ForegroundService
import com.cydeto.helix_band.services.KCTBluetoothService
import com.kct.bluetooth.KCTBluetoothManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** The Device tab and the pairing screens: status, pair, scan, unpair, battery, watch model, camera, find band. */
@RunWith(RobolectricTestRunner::class)
class PairingTest {
    @Before
    fun setUp() = PairingRig.setUp()

    @After
    fun tearDown() = PairingRig.tearDown()

    /**
     * Places, stores and starts the service in that order, so the band is connected before the tab
     * opens.
     */
    private fun linkedBand() = place("HXW06", "AA:BB:CC:DD:EE:06").also { store(it); startService() }

    @Test
    fun deviceTabShowsTheLinkedBandAndFollowsItsLink() {
        val band = linkedBand()
        val (_, tab) = deviceTab()
        assertEquals("Connected", tab.text(R.id.textViewStatus))
        assertEquals("Unpair", tab.text(R.id.textViewPairUnpair))
        assertEquals("HXW06", tab.text(R.id.textViewDeviceName))
        // The HXW06 name is expected to pick the square watch picture.
        assertEquals(R.drawable.img_square_watch1,
            shadowOf(tab.findViewById<ImageView>(R.id.imageView19).drawable).createdFromResId)
        band.connection.loseLink()
        idle()
        assertEquals("Disconnected", tab.text(R.id.textViewStatus))
        assertEquals("Pair", tab.text(R.id.textViewPairUnpair))
    }

    @Test
    fun batteryIsAskedWhenTheTabOpensAndFollowsTheBand() {
        // The battery is set before the tab opens, so the 80% shown must come from the query the
        // tab sends when it opens.
        val band = place("HXW06", "AA:BB:CC:DD:EE:06").apply { battery = 80 }
        store(band)
        startService()
        val (_, tab) = deviceTab()
        assertEquals("Battery : 80%", tab.text(R.id.textViewBattery))
        band.connection.deviceBatteryListener.onDeviceBattery(55)
        assertEquals("Battery : 55%", tab.text(R.id.textViewBattery))
        // The same battery text is also kept in prefs.
        assertEquals("Battery : 55%", prefs.getBattery(app))
    }

    @Test
    fun pairWithBluetoothRefusedOpensNoScan() {
        val (main, tab) = deviceTab()
        tab.findViewById<View>(R.id.cons_pair).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.xButtonOK).performClick()
        idle()
        // Refusing Bluetooth must show a toast and must not start the scan screen.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("Please enable Bluetooth", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun scanListsOnlyBandsAndEndsEmptyWhenNoneIsNear() {
        // Only a non-band device is near, so the list must stay empty.
        place("Phone-X", "AA:BB:CC:DD:EE:02")
        val scan = scanScreen(Intent(app, ScanDeviceActivity::class.java)).get()
        val progress = scan.findViewById<View>(R.id.progressBar)
        assertEquals(View.VISIBLE, progress.visibility)
        // Ten seconds on the clock ends the scan and hides the progress bar.
        idle(10_000)
        assertEquals(View.GONE, progress.visibility)
        assertEquals(0, rows(scan).size)
    }

    @Test
    fun scanScreenWithBluetoothOffAsksOnceToEnableItAndForLocation() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val scan = shadowOf(Robolectric.buildActivity(ScanDeviceActivity::class.java).setup().get())
        // Two activity requests are expected, in order: first enabling Bluetooth, then the
        // permissions request. A third read must give null.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, scan.nextStartedActivityForResult.intent.action)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", scan.nextStartedActivityForResult.intent.action)
        assertEquals(null, scan.nextStartedActivityForResult)
        assertTrue(scan.lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
    }

    @Test
    fun kctBandPairsThroughTheScanScreenSetsItsTimeAndLeavesNoListenerBehind() {
        place("Gusto2", "AA:BB:CC:DD:EE:03")
        val kct = Robolectric.buildService(KCTBluetoothService::class.java).create().get()
        // Binding KCTBluetoothService returns the binder of the service built here, so
        // MainActivity talks to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, KCTBluetoothService::class.java), kct.onBind(Intent()))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pick = Intent(main, ScanDeviceActivity::class.java)
        // MainActivity starts the scan with request code 2; the result is fed back under the same
        // intent.
        main.startActivityForResult(pick, 2)
        val scan = scanScreen(pick)
        rows(scan.get()).single().performClick()
        idle()
        assertTrue(scan.get().isFinishing)
        // The KCT MAC is saved by the scan screen itself, before its result reaches MainActivity.
        assertEquals("AA:BB:CC:DD:EE:03", prefs.getMACAddr1(app))
        shadowOf(main).receiveResult(pick, shadowOf(scan.get()).resultCode, shadowOf(scan.get()).resultIntent)
        assertEquals("one", prefs.getHelixBand(app))
        val sent = KCTBluetoothManager.getInstance().sent
        // Only the command names before the first space are compared, so the arguments don't
        // matter.
        assertTrue(sent.map { it.substringBefore(' ') }
            .containsAll(listOf("getBatteryStatus", "settime", "setSystemData", "getFirmwareData")))
        // Reads started services until none are left, so the check does not depend on the position
        // of ForegroundService.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(started.contains(ForegroundService::class.java.name))
        scan.pause().stop().destroy()
        val left = KCTBluetoothManager.getInstance().listeners
        // After the scan screen is destroyed, no listener declared inside KCTBleConnection may
        // remain on the manager.
        assertTrue(left.none { it.javaClass.enclosingClass == KCTBleConnection::class.java })
    }

    @Test
    fun unpairForgetsTheBandAndStopsTheService() {
        linkedBand()
        // The service is reported as running so that unpairing finds it and stops it.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, ForegroundService::class.java) }))
        val (_, tab) = deviceTab()
        tab.findViewById<View>(R.id.cons_pair).performClick()
        // The positive button of the confirm dialog carries out the unpair.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Pair", tab.text(R.id.textViewPairUnpair))
        assertEquals("Disconnected", tab.text(R.id.textViewStatus))
        assertEquals("", prefs.getMACAddr2(app))
        assertFalse(prefs.reconnectable(app))
        assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Once the band is forgotten, passing the reconnect delay must not connect again.
        PairingRig.afterReconnectDelay()
        assertFalse(BleConnectHelper.getInstance().isConnected)
    }

    @Test
    fun forgettingABandThatIsAwayStopsTheRetries() {
        val band = linkedBand()
        val (_, tab) = deviceTab()
        // The bands are cleared before the drop, so the retry that follows fails.
        CRPBleClient.clearBands()
        band.connection.loseLink()
        idle()
        PairingRig.afterReconnectDelay()
        tab.findViewById<View>(R.id.cons_pair).performClick()
        // Forgetting the band during retries must end them: even with the band placed again, the
        // next delay must not connect.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.xButtonOK).performClick()
        assertFalse(prefs.reconnectable(app))
        place(band.name, band.mac)
        PairingRig.afterReconnectDelay()
        assertFalse(BleConnectHelper.getInstance().isConnected)
    }

    @Test
    fun connectedBandReportsItsModelToTheBackend() {
        signIn(PairingRig.backend)
        val band = place("MOY-YDB2", "AA:BB:CC:DD:EE:04").apply { firmwareVersion = "MOY-YDB2-1.9.1" }
        store(band)
        deviceTab()
        startService()
        idle(3000)
        val user = PairingRig.backend.users().single()
        // The model reaches the backend later, so the test polls for it before comparing.
        waitFor("the band's model") { user.watchName != null }
        assertEquals("Square Watch", user.watchName)
    }

    @Test
    fun cameraRowOpensTheShutterScreenWhereTheBandTakesAPhoto() {
        // Android 10 and later never grant the storage permissions; the photo goes through MediaStore.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val band = linkedBand()
        val (main, tab) = deviceTab()
        tab.findViewById<View>(R.id.cons_camera).performClick()
        // Opening the camera row sends enterCameraView to the band before the shutter screen
        // starts.
        assertTrue(band.connection.sent.contains("enterCameraView"))
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ActivityCamera::class.java.name, opened.component!!.className)
        val camera = Robolectric.buildActivity(ActivityCamera::class.java, opened).setup()
        val photos = shadowOf(app.contentResolver)
        // The next insert id is pinned, so the new gallery row is expected at the uri registered
        // below.
        photos.setNextDatabaseIdForInserts(0)
        // No media provider runs here: the first new gallery row gets a plain stream for the photo.
        val first = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")
        photos.registerOutputStream(first, ByteArrayOutputStream())
        // The band's shutter press comes through the camera listener; the photo must be written
        // and a toast shown.
        band.connection.cameraOperationListener.onTakePhoto()
        idle()
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast())
        val saved = photos.insertStatements.last().contentValues
        assertEquals("image/jpeg", saved.getAsString(MediaStore.Images.Media.MIME_TYPE))
        camera.get().finish()
        camera.pause().stop().destroy()
        // Closing the shutter screen sends exitCameraView to the band.
        assertTrue(band.connection.sent.contains("exitCameraView"))
    }

    @Test
    fun deviceTabLeftSoonAfterOpeningLeavesNoListenerOnTheBand() {
        val conn = linkedBand().connection
        val (main, _) = deviceTab()
        main.findViewById<View>(R.id.nav_home).performClick()
        // The tab is left right after opening, and three seconds of clock let any delayed tab work
        // run.
        idle(3000)
        assertNull(conn.deviceBatteryListener)
        val home = main.supportFragmentManager.findFragmentByTag("DashboardFragment") as DashboardFragment
        // The camera listener left on the band must be the Dashboard's, not the Device tab's.
        assertSame(home.cameralistener, conn.cameraOperationListener)
    }

    @Test
    fun findBandSwitchMakesTheBandRing() {
        val band = linkedBand()
        val settings = Robolectric.buildActivity(DisplaySettingActivity::class.java).setup().get()
        val switch = settings.findViewById<CompoundButton>(R.id.switch_band)
        switch.performClick()
        // One click turns the switch on and sends findDevice to the linked band.
        assertTrue(switch.isChecked)
        assertTrue(band.connection.sent.contains("findDevice"))
    }
}
