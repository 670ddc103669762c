/*
 * Gives the account tests a shared setup. Before each test a backend server starts, the app's base
 * URL points at it, and Retrofit callbacks are moved to the main looper. After each test these
 * steps are undone in reverse order, and the Google, Facebook, band and database state held in
 * statics is cleared so the next test starts empty. Subclasses use backend, app and prefs
 * directly, png() for upload bodies, and answer() to play a screen started for a result and hand
 * its outcome back to the parent.
 */
package com.cydeto.helix_band.account

import android.app.Activity
import android.app.Application
import backendstub.BackendServer
import com.cydeto.helix_band.*
import com.cydeto.helix_band.utils.PreferencesUtils
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        backend = startBackendStandIn()
        callbacksOnMainThread(true)
    }

    @After
    fun stopBackend() {
        // Undone in the reverse of the setup order, while the backend still runs.
        callbacksOnMainThread(false)
        stopBackendStandIn(backend)
        GoogleSignIn.placeAccount(null)
        LoginManager.placeAccount(null, null, null, null)
        AccessToken.setCurrentAccessToken(null)
        resetBandStandIns()
        forgetDatabase()
    }

    /** A small real PNG. */
    fun png(): ByteArray {
        val out = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", out)
        return out.toByteArray()
    }

    /** Runs the screen [parent] started for a result, lets [use] work it, and hands its answer back. */
    fun <T : Activity> answer(parent: Activity, screen: Class<T>, appScreen: Boolean = true, use: (T) -> Unit = {}) {
        // Both the for-result record and the plain started-activity record are taken, and they
        // must hold the same intent, so the parent's queues are left empty for the next call.
        val started = shadowOf(parent).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        assertTrue(started.intent.filterEquals(shadowOf(parent).nextStartedActivity))
        val controller = Robolectric.buildActivity(screen, started.intent)
        // With appScreen false only onCreate runs; otherwise setup also takes the screen through
        // start and resume.
        val child = (if (appScreen) controller.setup() else controller.create()).get()
        use(child)
        idle()
        // idle() first lets the child's posted work finish; then its result code and intent are
        // delivered to the parent as a device would deliver them.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }
}
