package com.cydeto.helix_band.faces

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltenex.ble.CRPBleClient
import com.cydeto.helix_band.ble.BleConnectHelper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (its clock too) until the condition holds (answers from OkHttp or download threads land there). */
fun waitFor(what: String, condition: () -> Boolean) {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Places a band in the SDK stand-in and links it the way the app's services do, through BleConnectHelper. */
fun connectBand(mac: String = "AA:BB:CC:DD:EE:12"): CRPBleClient.Band {
    val band = CRPBleClient.placeBand("MOY-OLU3", mac)
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    BleConnectHelper.getInstance().establishConnection(mac)
    waitFor("the band to connect") { BleConnectHelper.getInstance().isConnected }
    return band
}

/** Drops the link without a reconnect and removes the bands: the helper and the stand-in outlive a test. */
fun releaseBand() {
    BleConnectHelper.getInstance().disconnect(false)
    waitFor("the band to disconnect") { !BleConnectHelper.getInstance().isConnected }
    shadowOf(Looper.getMainLooper()).idle()
    CRPBleClient.clearBands()
}

/** Lays the list out (nothing draws under Robolectric) and returns the row view at the position. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The first view under this one that shows the text. */
fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}
