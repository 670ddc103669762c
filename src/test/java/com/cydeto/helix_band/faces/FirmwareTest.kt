/*
 * Exercises FirmwareUpgradeActivity with a band from connectBand whose battery and pending
 * firmware the test sets, while HsDfuController records what it is asked to do. The upgrade path
 * runs from the Update now button through a confirm dialog to commands sent to the band. The band
 * then drops its link, and after a delay the DFU controller is started. The test then calls the
 * controller's upgradeListener by hand and reads the status text and progress bar. Delays run on
 * the RxJava computation scheduler, which the tests replace, so tearDown resets RxJavaPlugins and
 * releases the band. A last test checks TargetImageInfoRsp.parse on full, short, empty and null
 * input.
 */
package com.cydeto.helix_band.faces

import com.cydeto.helix_band.*
import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.caltenex.ble.CRPBleClient
import com.caltenex.ble.conn.bean.CRPFirmwareVersionInfo
import com.caltenex.ble.ota.hs.HsDfuController
import com.caltenex.firmware.TargetImageInfoRsp
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.FirmwareUpgradeActivity
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.services.ForegroundService
import com.cydeto.helix_band.utils.PreferencesUtils
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FirmwareTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        releaseBand()
    }

    @Test
    fun upgradeShowsTheBandAndProgressAndResumesAfterTheLinkDrops() {
        val clock = TestScheduler()
        // Every computation-scheduler delay now waits on clock, so the DFU start below happens
        // only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val band = connectBand("MOY-OLU3", "AA:BB:CC:DD:EE:12")
        band.battery = 80
        band.newFirmware = CRPFirmwareVersionInfo("V1.2.0", 8)
        // The watch name shown comes from preferences, not from the band's advertised name.
        PreferencesUtils().putName(app, "HXW06")
        val service = Robolectric.buildService(ForegroundService::class.java).create()
        val controller = Robolectric.buildActivity(FirmwareUpgradeActivity::class.java).setup()
        val screen = controller.get()
        shadowOf(screen.mainLooper).idle()
        assertEquals("HXW06", screen.findViewById<TextView>(R.id.textViewWatchName).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cons_update_available).visibility)
        assertEquals("Version V1.2.0", screen.findViewById<TextView>(R.id.tvVersionAvailable).text.toString())

        screen.findViewById<View>(R.id.btn_update_now).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming sends the DFU commands, and the test polls until the link is gone.
        waitFor("the band to restart into DFU mode", 20) { !BleConnectHelper.getInstance().isConnected }
        assertEquals(listOf("queryHsDfuAddress", "enableHsDfu"), band.connection.sent.takeLast(2))
        // Only after three seconds of scheduler time is the controller told to start, with the
        // band's mac and false.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        assertEquals("start ${band.mac} false", HsDfuController.getInstance().sent.last())

        val upgrade = HsDfuController.getInstance().upgradeListener
        // The listener is called directly. Idling the looper lets the UI update show 45 in both
        // the text and the bar.
        upgrade.onUpgradeProgressChanged(45, 1f)
        shadowOf(screen.mainLooper).idle()
        assertEquals("Uploading 45 %", screen.findViewById<TextView>(R.id.tvUpdateStatus).text.toString())
        assertEquals(45, screen.findViewById<ProgressBar>(R.id.progressBarUpdate).progress)
        upgrade.onUpgradeCompleted()
        shadowOf(screen.mainLooper).idle()
        assertTrue(screen.isFinishing)
        controller.destroy()
        service.destroy()
    }

    @Test
    fun failedHsUpgradeCanBeRetriedOnTheSameScreen() {
        // The handler builds a new TestScheduler on each call and none is ever advanced, so the
        // delayed DFU start never runs in this test.
        RxJavaPlugins.setComputationSchedulerHandler { TestScheduler() }
        val band = connectBand("MOY-OLU3", "AA:BB:CC:DD:EE:14")
        band.battery = 80
        band.newFirmware = CRPFirmwareVersionInfo("V1.2.0", 8)
        val controller = Robolectric.buildActivity(FirmwareUpgradeActivity::class.java).setup()
        idle()
        val upgrade = {
            controller.get().findViewById<View>(R.id.btn_update_now).performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor("the band to restart into DFU mode", 20) { !BleConnectHelper.getInstance().isConnected }
        }
        upgrade()
        HsDfuController.getInstance().upgradeListener.onError(1, "Upgrade failed")
        BleConnectHelper.getInstance().establishConnection(band.mac)
        // After the error the band is reconnected, so the second attempt can again be watched
        // dropping the link.
        waitFor("the band to reconnect") { BleConnectHelper.getInstance().isConnected }
        upgrade()
        // A second enableHsDfu shows the screen accepts a retry after onError.
        assertEquals("enableHsDfu", band.connection.sent.last())
        controller.destroy()
    }

    @Test
    fun withoutALinkedBandTheUpgradeIsRefused() {
        // placeBand, unlike connectBand, gives no linked band. The screen refuses with a battery
        // toast and opens no confirm dialog.
        val band = CRPBleClient.placeBand("MOY-OLU3", "AA:BB:CC:DD:EE:13")
        band.newFirmware = CRPFirmwareVersionInfo("V1.2.0", 8)
        val screen = Robolectric.buildActivity(FirmwareUpgradeActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.btn_update_now).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The battery is too low"))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun targetImageInfoIsReadLittleEndianAndShortAnswersLeaveTheRestZero() {
        // The first byte is read as the status and the following fields as little-endian integers,
        // as the expected values show.
        val full = TargetImageInfoRsp.parse(byteArrayOf(1, 4, 3, 2, 1, 0x10, 0, 0, 0, -1, -1))
        assertEquals(listOf(1, 0x01020304, 16, -1),
            listOf(full.status.toInt(), full.imageVersion, full.updateOffset, full.bufferCheckOffset))
        // A six-byte answer fills status and imageVersion and leaves both offsets zero. Empty or
        // null input yields null.
        val short = TargetImageInfoRsp.parse(byteArrayOf(2, 9, 0, 0, 0, 7))
        assertEquals(listOf(2, 9, 0, 0), listOf(short.status.toInt(), short.imageVersion, short.updateOffset, short.bufferCheckOffset))
        assertNull(TargetImageInfoRsp.parse(ByteArray(0)))
        assertNull(TargetImageInfoRsp.parse(null))
    }
}
