package com.cydeto.helix_band

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backendstub.BackendServer
import com.cydeto.helix_band.activity.LoginSignUpActvity
import com.cydeto.helix_band.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: opens the app as a user does (the launcher intent), lets the splash pass and prints the screen then
 * in front with its visible texts. Run alone it is the README's start command; `-Dstart.signedIn=true` first
 * signs a user up on the backend stand-in and stores its token, as a sign-in would.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = startBackendStandIn()
    }

    @After
    fun stopBackend() {
        stopBackendStandIn(backend)
    }

    @Test
    fun start() {
        val signedIn = System.getProperty("start.signedIn").toBoolean()
        if (signedIn) signIn(backend)
        val screen = launch()
        println(describe(screen))
        assertEquals(if (signedIn) MainActivity::class.java else LoginSignUpActvity::class.java, screen.javaClass)
    }

    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next: Intent = shadowOf(splash).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun describe(activity: Activity): String {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && (v.text.isNotBlank() || v.hint?.isNotBlank() == true))
                texts.add(if (v.text.isNotBlank()) v.text.toString() else "[${v.hint}]")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return "Screen: ${activity.javaClass.simpleName}\n" + texts.joinToString("\n") { "  $it" }
    }
}
