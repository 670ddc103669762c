package com.cydeto.helix_band.settings

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendServer
import com.caltenex.ble.CRPBleClient
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.DB_Handler
import com.cydeto.helix_band.network.ServiceGenerator
import com.cydeto.helix_band.utils.PreferencesUtils
import com.kct.bluetooth.KCTBluetoothManager
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

/** Shared steps of the settings tests: the stored band, the link, waiting, popups and rows. */
object Settings {
    const val MAC = "AA:BB:CC:DD:EE:11"
    val app get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds (network answers arrive on OkHttp's thread). */
    fun waitFor(what: String, done: () -> Boolean) {
        repeat(250) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Drops what a test leaves in the band SDKs, the link helper and the cached database. */
    fun reset() {
        BleConnectHelper.getInstance().disconnect(false)
        idle()
        CRPBleClient.clearBands()
        KCTBluetoothManager.reset()
        DB_Handler::class.java.getDeclaredField("db_reader").apply { isAccessible = true }.set(null, null)
    }

    /** Stores band "two" as the scan screen does and, when [link], connects it through the app's helper. */
    fun bandTwo(link: Boolean = true): CRPBleClient.Band {
        PreferencesUtils().putHelixBand(app, "two")
        PreferencesUtils().putMacAddr1(app, MAC)
        val band = CRPBleClient.placeBand("MOY-X", MAC)
        if (link) link()
        return band
    }

    fun link() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        BleConnectHelper.getInstance().establishConnection(MAC)
        waitFor("link") { BleConnectHelper.getInstance().isConnected }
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

    /** Lays the list out and returns the view of row [pos]. */
    fun row(activity: Activity, list: Int, pos: Int): android.view.View {
        val rv = activity.findViewById<RecyclerView>(list)
        val exactly = android.view.View.MeasureSpec.EXACTLY
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, exactly),
            android.view.View.MeasureSpec.makeMeasureSpec(800, exactly))
        rv.layout(0, 0, 480, 800)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private val builder = ServiceGenerator::class.java.getDeclaredField("builderiid").apply { isAccessible = true }
    private var plain: Retrofit.Builder? = null

    /**
     * On a phone Retrofit answers on the main thread; on the JVM it answers on OkHttp's thread, where the
     * screens' callbacks cannot touch their views. [on] gives the app's Retrofit builder the main looper
     * as callback executor, off puts the plain builder back.
     */
    fun callbacksOnMainThread(on: Boolean) {
        if (on) {
            plain = builder.get(null) as Retrofit.Builder
            val main = Handler(Looper.getMainLooper())
            builder.set(null, plain!!.build().newBuilder().callbackExecutor { main.post(it) })
        } else if (plain != null) {
            builder.set(null, plain)
        }
    }

    /** Signs a user up and logs in on the backend stand-in, storing the token and user id as the login screen does. */
    fun signIn(backend: BackendServer) {
        val http = OkHttpClient()
        fun post(path: String, vararg fields: String): String {
            val form = FormBody.Builder()
            for (i in fields.indices step 2) form.add(fields[i], fields[i + 1])
            http.newCall(Request.Builder().url(backend.baseUrl() + path).post(form.build()).build()).execute()
                .use { return it.body!!.string() }
        }
        post("API/UserMaster/userSignUp", "name", "Asha", "email", "asha@example.com", "password", "secret1",
            "mobileNo", "5550100", "loginBy", "N")
        val login = JSONObject(post("login", "UserName", "asha@example.com", "Password", "secret1",
            "grant_type", "password", "loginBy", "N"))
        PreferencesUtils().putToken(app, login.getString("access_token"))
        PreferencesUtils().putUserID(app, login.getString("userID"))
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
