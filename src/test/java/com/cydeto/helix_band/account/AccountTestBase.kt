package com.cydeto.helix_band.account

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backendstub.BackendServer
import com.caltenex.ble.CRPBleClient
import com.cydeto.helix_band.databases.DB_Handler
import com.cydeto.helix_band.network.ServiceGenerator
import com.cydeto.helix_band.utils.PreferencesUtils
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.kct.bluetooth.KCTBluetoothManager
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Each test gets its own backend stand-in with the app pointed at it; sign-in stand-ins and bands start empty. */
abstract class AccountTestBase {
    lateinit var backend: BackendServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs = PreferencesUtils()

    @Before
    fun startBackend() {
        backend = BackendServer.start()
        System.setProperty("helix.baseUrl", backend.baseUrl())
        // On a phone Retrofit answers on the main thread; on this JVM host it would answer on OkHttp's thread.
        val builder = ServiceGenerator::class.java.getDeclaredField("builderiid").apply { isAccessible = true }
        (builder.get(null) as Retrofit.Builder).callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
    }

    @After
    fun stopBackend() {
        backend.stop()
        System.clearProperty("helix.baseUrl")
        GoogleSignIn.placeAccount(null)
        LoginManager.placeAccount(null, null, null, null)
        AccessToken.setCurrentAccessToken(null)
        KCTBluetoothManager.reset()
        CRPBleClient.clearBands()
        // The database connection is cached in a static, which outlives this test's database.
        for (name in listOf("db_writer", "db_reader"))
            DB_Handler::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until [done] holds; the app's calls answer on other threads. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Signs a user up on the backend as the registration screen does (multipart); returns its id. */
    fun signUp(vararg fields: String, image: ByteArray? = null): String {
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        for (i in fields.indices step 2) form.addFormDataPart(fields[i], fields[i + 1])
        if (image != null) form.addFormDataPart("imageFile", "me.png", image.toRequestBody("image/*".toMediaType()))
        return JSONObject(post("API/UserMaster/userSignUp", form.build())).getString("userID")
    }

    /** Logs in over HTTP and stores what the sign-in screen stores on success. */
    fun logIn(userName: String, password: String) {
        val form = FormBody.Builder().add("UserName", userName).add("Password", password)
            .add("grant_type", "password").add("loginBy", "N").build()
        val r = JSONObject(post("login", form))
        prefs.putToken(app, r.getString("access_token"))
        prefs.putUserID(app, r.getString("userID"))
        prefs.putUSERName(app, r.getString("name"))
        prefs.putWeight(app, r.getString("weight").toFloat())
        prefs.putHeight(app, r.getString("height").toFloat())
        prefs.putBmi(app, r.getString("bmi").toFloat())
    }

    private fun post(path: String, body: RequestBody): String =
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl() + path).post(body).build()).execute()
            .use { it.body!!.string() }

    /** A small real PNG. */
    fun png(): ByteArray {
        val out = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", out)
        return out.toByteArray()
    }

    /** Runs the screen [parent] started for a result, lets [use] work it, and hands its answer back. */
    fun <T : Activity> answer(parent: Activity, screen: Class<T>, appScreen: Boolean = true, use: (T) -> Unit = {}) {
        val started = shadowOf(parent).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        assertTrue(started.intent.filterEquals(shadowOf(parent).nextStartedActivity))
        val controller = Robolectric.buildActivity(screen, started.intent)
        val child = (if (appScreen) controller.setup() else controller.create()).get()
        use(child)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Clicks the visible view under [root] that shows [text]. */
    fun clickText(root: View, text: String) {
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        assertTrue(find(root)!!.performClick())
    }
}
