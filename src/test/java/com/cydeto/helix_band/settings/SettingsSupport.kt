package com.cydeto.helix_band.settings

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.view.MenuItem
import android.widget.ListView
import com.cydeto.helix_band.*
import com.caltenex.ble.CRPBleClient
import com.kct.bluetooth.KCTBluetoothManager
import com.cydeto.helix_band.utils.PreferencesUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the settings tests: the stored band and popups. */
object Settings {
    const val MAC = "AA:BB:CC:DD:EE:11"
    val app get() = RuntimeEnvironment.getApplication()

    /** Stores band "two" as the scan screen does and, when [link], connects it through the app's helper. */
    fun bandTwo(link: Boolean = true): CRPBleClient.Band {
        PreferencesUtils().putHelixBand(app, "two")
        PreferencesUtils().putMacAddr1(app, MAC)
        return if (link) connectBand("MOY-X", MAC) else CRPBleClient.placeBand("MOY-X", MAC)
    }

    /** Stores band "one" and connects the KCT manager to it. */
    fun bandOne(): CRPBleClient.Band {
        PreferencesUtils().putHelixBand(app, "one")
        val band = CRPBleClient.placeBand("KCT-X", MAC)
        KCTBluetoothManager.getInstance().connect(band.device, 1, false, false, false)
        idle()
        return band
    }

    fun sent(band: CRPBleClient.Band): List<String> = band.connection?.sent ?: emptyList()

    /** Taps the item titled [title] in the popup menu shown last. */
    fun pickPopup(title: String) {
        idle()
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        list.performItemClick(null, pos, 0)
        idle()
    }
}

/** The phone's contacts: rows of id, name and number, answered for the contact and phone URIs. */
class PhoneContacts : ContentProvider() {
    companion object {
        val rows = mutableListOf<Array<String>>()
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(arrayOf("_id", "contact_id", "display_name", "has_phone_number", "data1"))
        val id = args?.firstOrNull() ?: uri.lastPathSegment?.takeIf { s -> s.all { it.isDigit() } }
        rows.filter { id == null || it[0] == id }.forEach { cursor.addRow(arrayOf(it[0], it[0], it[1], "1", it[2])) }
        return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
