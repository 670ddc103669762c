/*
 * Checks the screens around the main shell. The splash routes by whether a token is stored. The
 * main screen starts the foreground service, asks for permissions through a consent dialog, swaps
 * fragments by bottom-navigation item and needs two back presses to exit. The Device tab opens the
 * about-us screen and shares the day's log file. Each test builds activities with Robolectric and
 * reads what they started from their shadows; main() and deviceTab() give a set-up main screen and
 * the Device fragment's view.
 */
package com.cydeto.helix_band.account

import com.cydeto.helix_band.*
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.AboutUsActivity
import com.cydeto.helix_band.activity.LoginSignUpActvity
import com.cydeto.helix_band.activity.MainActivity
import com.cydeto.helix_band.activity.SplashActivity
import com.cydeto.helix_band.services.ForegroundService
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** Splash routing, the main shell with its bottom navigation, and the Device tab's about-us and log rows. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest : AccountTestBase() {
    /**
     * idle() lets the work posted during setup, such as fragment transactions, run before the test
     * reads the screen.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun deviceTab(main: MainActivity): View {
        main.findViewById<BottomNavigationView>(R.id.bot_nav_view).selectedItemId = R.id.nav_device
        idle()
        // The fragment is found by its tag, so requireView throws if the tab switch did not attach
        // it.
        return main.supportFragmentManager.findFragmentByTag("DeviceFragment")!!.requireView()
    }

    @Test
    fun splashOpensSignInWithoutATokenAndMainWithOne() {
        fun afterSplash(): String {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Moving the looper clock 3 s must cover the splash's delay, or no next activity is
            // recorded and the finishing check fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertTrue(splash.isFinishing)
            return shadowOf(splash).nextStartedActivity.component!!.className
        }
        // The first run has no token and goes to sign-in; storing "t-1" alone switches the same
        // splash to MainActivity.
        assertEquals(LoginSignUpActvity::class.java.name, afterSplash())
        prefs.putToken(app, "t-1")
        assertEquals(MainActivity::class.java.name, afterSplash())
    }

    @Test
    fun mainAsksPermissionsSwitchesTabsAndExitsOnSecondBack() {
        // These band preferences are stored before main() so they are in place when the main
        // screen is created.
        prefs.putHelixBand(app, "two")
        prefs.putMacAddr2(app, "AA:BB:CC:DD:EE:02")
        val main = main()
        assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The consent dialog is picked out of all shown dialogs by holding R.id.textViewUpdateMsg;
        // clicking that view leads to the permission request.
        val consent = ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.textViewUpdateMsg) != null }
        consent.findViewById<View>(R.id.textViewUpdateMsg).performClick()
        assertEquals(MainActivity.PERMISSION_REQUEST_CODE, shadowOf(main).lastRequestedPermission.requestCode)

        val fragments = main.supportFragmentManager
        assertTrue(fragments.findFragmentByTag("DashboardFragment")!!.isVisible)
        val nav = main.findViewById<BottomNavigationView>(R.id.bot_nav_view)
        // Each item is paired with the tag its fragment is added under; ending on nav_home checks
        // that the dashboard comes back after the other tabs.
        for ((item, tag) in listOf(R.id.nav_reminder to "ActivityFragment", R.id.nav_profile to "ProfileFragment",
                R.id.nav_device to "DeviceFragment", R.id.nav_home to "DashboardFragment")) {
            nav.selectedItemId = item
            idle()
            assertTrue(tag, fragments.findFragmentByTag(tag)!!.isVisible)
        }
        // The first back press only shows the toast; the activity finishes on the second.
        main.onBackPressed()
        assertEquals("Please click back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aboutUsOpensTheLinksAndTheTextDialogs() {
        val main = main()
        assertTrue(deviceTab(main).findViewById<View>(R.id.cons_about_us).performClick())
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        fun click(id: Int) = assertTrue(about.findViewById<View>(id).performClick())

        click(R.id.con_website)
        val site = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        // A view intent with the site URL, to be handled by whichever app opens links.
        assertEquals("https://www.bandmaker.example", site.dataString)
        click(R.id.con_warranty)
        assertTrue(shadowOf(about).nextStartedActivity.dataString!!.endsWith(".pdf"))
        for ((row, title) in listOf(R.id.con_disclaimer to "Disclaimer", R.id.con_contactUs to "Contact Us")) {
            click(row)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(title, dialog.findViewById<TextView>(R.id.xTvTittle).text.toString())
            dialog.findViewById<View>(R.id.xButtonOK).performClick()
            assertFalse(dialog.isShowing)
        }
        click(R.id.iVBack)
        assertTrue(about.isFinishing)
    }

    @Test
    fun saveLogSharesTheDaysLogFile() {
        // On a phone the public Documents folder lies in external storage; the host keeps the two apart.
        val documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).apply { mkdirs() }
        // With externalStorage/Documents linked to the public Documents folder, a path built
        // either way reaches the same directory.
        Files.createSymbolicLink(File(Environment.getExternalStorageDirectory(), "Documents").toPath(), documents.toPath())
        val main = main()
        assertTrue(deviceTab(main).findViewById<View>(R.id.buttonSave).performClick())
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The receiving app can read the shared content URI only with this flag set.
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val log = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file is shared through this content-provider authority rather than as a file path.
        assertEquals("com.cydeto.helix_band.com.vansuita.pickimage.provider", log.authority)
        assertTrue(log.toString(), log.path!!.endsWith("appLog.log"))
    }
}
