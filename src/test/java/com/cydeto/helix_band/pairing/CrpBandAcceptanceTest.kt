/*
 * Runs one CRP band through the whole pairing flow on top of PairingRig. It presses pair on the
 * Device tab, confirms the dialog and answers the Bluetooth request, then picks the only row on
 * the scan screen and hands the scan result back to MainActivity. Each activity result is fed in
 * by hand with receiveResult, so the steps must keep this order. The service that MainActivity
 * asked for is then built for real. The test ends by checking the tab's status and battery text
 * and that syncTime reached the band.
 */
package com.cydeto.helix_band.pairing

import com.cydeto.helix_band.*
import android.app.Activity
import android.widget.TextView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ScanDeviceActivity
import com.cydeto.helix_band.pairing.PairingRig.app
import com.cydeto.helix_band.pairing.PairingRig.deviceTab
import com.cydeto.helix_band.pairing.PairingRig.place
import com.cydeto.helix_band.pairing.PairingRig.prefs
import com.cydeto.helix_band.pairing.PairingRig.rows
import com.cydeto.helix_band.pairing.PairingRig.scanScreen
import com.cydeto.helix_band.services.ForegroundService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Acceptance of the CRP band: the app scans, connects, hears a report from the band and sends it a command. */
@RunWith(RobolectricTestRunner::class)
class CrpBandAcceptanceTest {
    @Before
    fun setUp() = PairingRig.setUp()

    @After
    fun tearDown() = PairingRig.tearDown()

    @Test
    fun oneCrpBandIsScannedConnectedReportsAndTakesACommand() {
        val band = place("MOY-TEST", "AA:BB:CC:DD:EE:01")
        val (main, tab) = deviceTab()
        tab.findViewById<android.view.View>(R.id.cons_pair).performClick()
        // The OK button in the pair dialog leads to the Bluetooth request that is answered below.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.xButtonOK).performClick()
        idle()
        // The first activity started for a result is the Bluetooth request; answering RESULT_OK
        // lets the flow go on to the scan screen.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idle()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(ScanDeviceActivity::class.java.name, pick.intent.component!!.className)
        val scan = scanScreen(pick.intent).get()
        // single() fails unless exactly one row is listed; the row text joins name and MAC.
        val row = rows(scan).single()
        assertEquals("MOY-TEST (AA:BB:CC:DD:EE:01)", row.findViewById<TextView>(R.id.textViewDevice).text.toString())
        row.performClick()
        // The scan screen's own result code and intent are handed to MainActivity, which stores
        // the choice.
        shadowOf(main).receiveResult(pick.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        // "two" is the band type that PairingRig.store also writes for a CRP band.
        assertEquals("two", prefs.getHelixBand(app))
        assertEquals(band.mac, prefs.getMACAddr2(app))

        // MainActivity only asks for the service; building it here with that same intent is what
        // starts the connection.
        val start = shadowOf(app).nextStartedService
        assertEquals(ForegroundService::class.java.name, start.component!!.className)
        Robolectric.buildService(ForegroundService::class.java, start).create().startCommand(0, 1)
        // The extra clock time lets delayed connect work finish before the status is read.
        idle(3000)
        assertEquals("Connected", tab.text(R.id.textViewStatus))
        // The battery report is delivered straight to the listener the app registered on the
        // band's connection.
        band.connection.deviceBatteryListener.onDeviceBattery(64)
        assertEquals("Battery : 64%", tab.text(R.id.textViewBattery))
        assertTrue(band.connection.sent.contains("syncTime"))
    }
}
