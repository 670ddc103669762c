package com.cydeto.helix_band.health

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.caltenex.ble.CRPBleClient
import com.caltenex.ble.conn.CRPBleConnection
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.DB_Handler
import org.robolectric.Shadows.shadowOf

/** Places a band in the band stand-in and links the app's BleConnectHelper to it, as a paired band is linked. */
internal fun connectBand(): CRPBleConnection {
    forgetDatabase()
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    val band = CRPBleClient.placeBand("MOY-X", "AA:BB:CC:DD:EE:01")
    BleConnectHelper.getInstance().establishConnection(band.mac)
    idle()
    return band.connection
}

/** Unlinks and removes the band and forgets the database: the helper, the stand-in and DB_Handler keep statics that outlive a test. */
internal fun cleanUp() {
    BleConnectHelper.getInstance().disconnect(false)
    idle()
    CRPBleClient.clearBands()
    forgetDatabase()
}

/** DB_Handler caches its reader statically, while each test has a new database file. */
internal fun forgetDatabase() {
    DB_Handler::class.java.getDeclaredField("db_reader").apply { isAccessible = true }.set(null, null)
}

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()
