package com.cydeto.helix_band

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendServer
import com.caltenex.ble.CRPBleClient
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.DB_Handler
import com.cydeto.helix_band.network.ServiceGenerator
import com.cydeto.helix_band.utils.PreferencesUtils
import com.kct.bluetooth.KCTBluetoothManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.time.Duration
import java.util.Locale

/* Helpers shared by the tests: the backend stand-in, signing in, the statics that outlive a test, waiting, bands, views. */

private var baseUrlBefore: String? = null

/** Starts the backend stand-in and points the app at it (System property helix.baseUrl). */
fun startBackendStandIn(): BackendServer {
    baseUrlBefore = System.getProperty("helix.baseUrl")
    return BackendServer.start().also { System.setProperty("helix.baseUrl", it.baseUrl()) }
}

/** Stops it and points the app back where it pointed before (the pom's closed local port in tests). */
fun stopBackendStandIn(backend: BackendServer) {
    backend.stop()
    if (baseUrlBefore == null) System.clearProperty("helix.baseUrl") else System.setProperty("helix.baseUrl", baseUrlBefore!!)
}

/** Signs a user up on the backend as the registration screen does (multipart); returns its id. */
fun signUp(backend: BackendServer, vararg fields: String, image: ByteArray? = null): String {
    val form = MultipartBody.Builder().setType(MultipartBody.FORM)
    for (i in fields.indices step 2) form.addFormDataPart(fields[i], fields[i + 1])
    if (image != null) form.addFormDataPart("imageFile", "me.png", image.toRequestBody("image/*".toMediaType()))
    return JSONObject(post(backend, "API/UserMaster/userSignUp", form.build())).getString("userID")
}

/** Logs in over HTTP and stores what the sign-in screen stores on success; returns the server's answer. */
fun logIn(backend: BackendServer, userName: String, password: String): JSONObject {
    val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("UserName", userName)
        .addFormDataPart("Password", password).addFormDataPart("grant_type", "password").addFormDataPart("loginBy", "N")
    val reply = JSONObject(post(backend, "login", form.build()))
    val app = RuntimeEnvironment.getApplication()
    val prefs = PreferencesUtils()
    prefs.putToken(app, reply.getString("access_token"))
    prefs.putUserID(app, reply.getString("userID"))
    prefs.putUSERName(app, reply.getString("name"))
    if (reply.getString("weight").isNotEmpty()) {
        prefs.putWeight(app, reply.getString("weight").toFloat())
        prefs.putHeight(app, reply.getString("height").toFloat())
        prefs.putBmi(app, reply.getString("bmi").toFloat())
    }
    return reply
}

/** Signs the user Asha up and logs her in, storing the session as the sign-in screen does. */
fun signIn(backend: BackendServer): JSONObject {
    signUp(backend, "name", "Asha", "email", "asha@example.com", "password", "secret1", "mobileNo", "5550100", "loginBy", "N")
    return logIn(backend, "asha@example.com", "secret1")
}

private fun post(backend: BackendServer, path: String, body: RequestBody): String =
    OkHttpClient().newCall(Request.Builder().url(backend.baseUrl() + path).post(body).build()).execute()
        .use { it.body!!.string() }

private val retrofitBuilder = ServiceGenerator::class.java.getDeclaredField("builderiid").apply { isAccessible = true }
private var plainRetrofitBuilder: Retrofit.Builder? = null

/**
 * On a phone Retrofit answers on the main thread; on the JVM it answers on OkHttp's thread, where the screens'
 * callbacks cannot touch their views. [on] gives the app's Retrofit builder the main looper as callback executor,
 * off puts the plain builder back.
 */
fun callbacksOnMainThread(on: Boolean) {
    if (on) {
        plainRetrofitBuilder = retrofitBuilder.get(null) as Retrofit.Builder
        val main = Handler(Looper.getMainLooper())
        retrofitBuilder.set(null, plainRetrofitBuilder!!.build().newBuilder().callbackExecutor { main.post(it) })
    } else if (plainRetrofitBuilder != null) {
        retrofitBuilder.set(null, plainRetrofitBuilder)
    }
}

/** DB_Handler caches its connections in statics, while each test has a new database file. */
fun forgetDatabase() {
    for (name in listOf("db_writer", "db_reader"))
        DB_Handler::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
}

/** Removes the bands from the band stand-ins, whose statics outlive a test. */
fun resetBandStandIns() {
    CRPBleClient.clearBands()
    KCTBluetoothManager.reset()
}

/** Runs the main looper, its clock moved on by [ms]. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Runs the main looper (its clock moved by [clockStepMs] each time) until [done] holds, or fails after 5 s. */
fun waitFor(what: String, clockStepMs: Long = 0, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        idle(clockStepMs)
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Bluetooth on, with the permissions to scan and connect. */
fun bluetoothOn() {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
}

/** Places a band in the band stand-in and links the app's BleConnectHelper to it, as a paired band is linked. */
fun connectBand(name: String = "MOY-X", mac: String = "AA:BB:CC:DD:EE:01"): CRPBleClient.Band {
    forgetDatabase()
    bluetoothOn()
    val band = CRPBleClient.placeBand(name, mac)
    BleConnectHelper.getInstance().establishConnection(mac)
    waitFor("the band to connect") { BleConnectHelper.getInstance().isConnected }
    return band
}

/** Drops the link without a reconnect, removes the bands and forgets the database. */
fun releaseBand() {
    BleConnectHelper.getInstance().disconnect(false)
    waitFor("the band to disconnect") { !BleConnectHelper.getInstance().isConnected }
    resetBandStandIns()
    forgetDatabase()
}

/** Lays the list out (nothing draws under Robolectric). */
fun RecyclerView.laidOut(): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return this
}

/** The row view at [position] of the laid-out list. */
fun RecyclerView.row(position: Int): View = laidOut().findViewHolderForAdapterPosition(position)!!.itemView

fun Activity.row(list: Int, position: Int): View = findViewById<RecyclerView>(list).row(position)

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The first view under this one that shows the text. */
fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** Runs block with Germany's locale (comma decimals, weeks from Monday) as the default, then puts the default back. */
fun <T> inGermanLocale(block: () -> T): T {
    val locale = Locale.getDefault()
    Locale.setDefault(Locale.GERMANY)
    try {
        return block()
    } finally {
        Locale.setDefault(locale)
    }
}
