/*
 * Covers the Profile tab of a signed-in user. Before each test a user is signed up with full body
 * data, logged in, renamed on the server, and the main screen is opened on the Profile tab. The
 * tests drive the header, the edit-profile screen with its weight, height, gender and photo
 * sub-screens, the loading dialog, logout, and the step-goal screen. After Done they read the user
 * back from the server to check what was sent. open() clicks a row, checks which activity was
 * started and sets it up from that intent.
 */
package com.cydeto.helix_band.account

import com.cydeto.helix_band.*
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.caltenex.ble.CRPBleClient
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ActivitySetGoal
import com.cydeto.helix_band.activity.GenderActivity
import com.cydeto.helix_band.activity.HeightWeightActivity
import com.cydeto.helix_band.activity.LoginSignUpActvity
import com.cydeto.helix_band.activity.MainActivity
import com.cydeto.helix_band.activity.ProfileActivity
import com.cydeto.helix_band.activity.WeightHeightActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.kct.bluetooth.KCTBluetoothManager
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.vansuita.pickimage.dialog.PickImageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** The Profile tab of a signed-in user: its header, edit profile, logout and the step goal. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : AccountTestBase() {
    private lateinit var userId: String
    private lateinit var main: MainActivity
    private lateinit var tab: View

    @Before
    fun signedInOnTheProfileTab() {
        // Fields go in name/value pairs; the dob "1990-3-7" is later checked as LocalDate
        // 1990-03-07.
        userId = signUp(backend, "name", "Asha", "email", "asha@example.com", "password", "secret1", "mobileNo", "5550100001",
            "loginBy", "N", "gender", "F", "height", "1.65", "weight", "62.5", "bmi", "22.96", "dob", "1990-3-7")
        logIn(backend, "asha@example.com", "secret1")
        // logIn has already stored "Asha", so seeing "Asha K" proves the screen fetched the
        // profile from the server.
        backend.user(userId).name = "Asha K"
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bot_nav_view).selectedItemId = R.id.nav_profile
        idle()
        tab = main.supportFragmentManager.findFragmentByTag("ProfileFragment")!!.requireView()
    }

    private fun click(root: View, id: Int) = assertTrue(root.findViewById<View>(id).performClick())

    /**
     * Returns a fully set-up activity built from the very intent the tab started.
     */
    private fun open(row: Int, screen: Class<out Activity>): Activity {
        click(tab, row)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(screen.name, next.component!!.className)
        return Robolectric.buildActivity(screen, next).setup().get()
    }

    @Test
    fun headerShowsTheServersNameAndGenderAvatar() {
        val name = tab.findViewById<TextView>(R.id.textViewDeviceName)
        // The name arrives by a network callback posted to the main looper, so the test waits for
        // it.
        waitFor("the server's name") { name.text.toString() == "Asha K" }
        val avatar = tab.findViewById<ImageView>(R.id.db4_profile_img)
        // A female gender with no photo shows the female drawable.
        assertEquals(R.drawable.female, shadowOf(avatar.drawable).createdFromResId)
    }

    @Test
    fun editProfileSavesNameAndWeightWithItsBmi() {
        // Set before the edit screen opens, so its load carries the image path.
        backend.user(userId).imagePath = "/uploads/asha.png"
        val profile = open(R.id.imageViewEditProfile, ProfileActivity::class.java)
        val name = profile.findViewById<EditText>(R.id.edNameProfile)
        waitFor("the profile") { name.text.toString() == "Asha K" }
        // 1.65 m × 3.28084 ≈ 5.41, shown in feet.
        assertEquals("5.41 foot", profile.findViewById<TextView>(R.id.textViewHeightProf).text.toString())
        assertEquals("Female", profile.findViewById<TextView>(R.id.textViewGenderProf).text.toString())
        // No local image is stored; only the server URL, which ends with the path given above.
        assertEquals("", prefs.getUSERProfileImage(app))
        assertTrue(prefs.getUSERProfileImageUrl(app).endsWith("/uploads/asha.png"))

        name.setText("Asha Kumar")
        click(profile.window.decorView, R.id.cons_weight)
        answer(profile, WeightHeightActivity::class.java) {
            it.findViewById<EditText>(R.id.textViewKgs).setText("70")
            // Typing a weight must not ask for a height, because the height was filled from the
            // profile.
            assertNotEquals("Please select height first", ShadowToast.getTextOfLatestToast())
            assertEquals("25.72", it.findViewById<TextView>(R.id.textViewBmi).text.toString())
            click(it.window.decorView, R.id.cons_next)
        }
        // The weight screen's result is shown on the profile with one decimal.
        assertEquals("70.0 Kg", profile.findViewById<TextView>(R.id.textViewWeightProf).text.toString())
        click(profile.window.decorView, R.id.imageViewDone)
        waitFor("the update") { profile.isFinishing }
        assertEquals("Profile Updated Successfully", ShadowToast.getTextOfLatestToast())
        val user = backend.user(userId)
        assertEquals("Asha Kumar", user.name)
        assertEquals(70.0, user.weight, 1e-6)
        assertEquals(1.65, user.height, 1e-6)
        // The BMI goes to the server as a string; the dob, untouched by the edit, must come back
        // unchanged.
        assertEquals("25.72", user.bmi)
        assertEquals(LocalDate.of(1990, 3, 7), user.dob)
        assertEquals("Asha Kumar", prefs.getUSERName(app))
    }

    @Test
    fun heightOnlyEditAfterACancelledPhotoKeepsTheShownGenderAndSendsItsBmi() {
        val profile = open(R.id.imageViewEditProfile, ProfileActivity::class.java) as ProfileActivity
        val root = profile.window.decorView
        // Both the name and the stored gender must be loaded before the gender row is used.
        waitFor("the profile and the stored gender") {
            profile.findViewById<EditText>(R.id.edNameProfile).text.toString() == "Asha K" && prefs.getUSERGender(app) == "F"
        }
        click(root, R.id.cons_gender)
        // Next is pressed without choosing a gender, and the shown Female must stay.
        answer(profile, GenderActivity::class.java) { click(it.window.decorView, R.id.cons_next) }
        assertEquals("Female", profile.findViewById<TextView>(R.id.textViewGenderProf).text.toString())

        // Opens the photo picker, clicks its Gallery entry and returns the intent the gallery pick
        // was started with.
        val gallery = {
            click(root, R.id.imageViewCam)
            idle()
            val pick = profile.supportFragmentManager.findFragmentByTag(PickImageDialog.TAG) as DialogFragment
            assertTrue(pick.requireDialog().window!!.decorView.withText("Gallery")!!.performClick())
            shadowOf(profile).nextStartedActivityForResult.intent
        }
        // A cancelled pick must start no crop screen; the sequence drains every queued for-result
        // start until none is left.
        shadowOf(profile).receiveResult(gallery(), Activity.RESULT_CANCELED, null)
        val started = generateSequence { shadowOf(profile).nextStartedActivityForResult }.map { it.intent.component?.className }
        assertFalse(started.toList().contains(CropImageActivity::class.java.name))
        // This time a picked image is returned, and the screen started next is cancelled, so no
        // photo is set before the height edit.
        shadowOf(profile).receiveResult(gallery(), Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)

        click(root, R.id.cons_height)
        answer(profile, HeightWeightActivity::class.java) {
            // Progress 172 is sent as 1.72 m; 62.5 / 1.72² ≈ 21.13 is the BMI the server must get.
            it.findViewById<SeekBar>(R.id.seekBar).progress = 172
            click(it.window.decorView, R.id.cons_next)
        }
        click(root, R.id.imageViewDone)
        waitFor("the update") { profile.isFinishing }
        val user = backend.user(userId)
        // The gender kept through the cancelled photo is still sent.
        assertEquals("F", user.gender)
        assertEquals(1.72, user.height, 1e-6)
        assertEquals("21.13", user.bmi)
    }

    @Test
    fun twoOverlappingLoadsLeaveNoSpinnerAfterTheHide() {
        val profile = open(R.id.imageViewEditProfile, ProfileActivity::class.java) as ProfileActivity
        waitFor("the profile") { profile.findViewById<EditText>(R.id.edNameProfile).text.toString() == "Asha K" }
        // A second showLoading while the first dialog shows; hideLoading must still close the
        // first.
        profile.showLoading()
        val first = profile.loadingDialog!!
        profile.showLoading()
        profile.hideLoading()
        assertFalse(first.isShowing)
    }

    @Test
    fun commaLocaleFillsTheProfileAndSendsTheBmiOfAPickedWeight() {
        // The height text must still read "5.41 foot" with a dot in the German default locale.
        inGermanLocale {
            val profile = open(R.id.imageViewEditProfile, ProfileActivity::class.java)
            val height = profile.findViewById<TextView>(R.id.textViewHeightProf)
            waitFor("the height") { height.text.toString() == "5.41 foot" }
            click(profile.window.decorView, R.id.cons_weight)
            answer(profile, WeightHeightActivity::class.java) {
                it.findViewById<EditText>(R.id.textViewKgs).setText("70.5")
                click(it.window.decorView, R.id.cons_next)
            }
            click(profile.window.decorView, R.id.imageViewDone)
            waitFor("the update") { profile.isFinishing }
            // 70.5 / 1.65² ≈ 25.895, sent as "25.9".
            assertEquals("25.9", backend.user(userId).bmi)
        }
    }

    @Test
    fun logoutClearsTheAccountAndOpensSignIn() {
        // Logout asks for confirmation; the positive button performs it.
        click(tab, R.id.cons_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("", prefs.getToken(app))
        assertEquals("", prefs.getUserId(app))
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginSignUpActvity::class.java.name, next.component!!.className)
        // Masking with both flags checks each is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK,
            next.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        assertTrue(main.isFinishing)
    }

    @Test
    fun stepGoalIsStoredAndSentToTheBand() {
        // A band is placed and connected through KCTBluetoothManager before the goal screen opens.
        val band = CRPBleClient.placeBand("KCT-1", "AA:BB:CC:DD:EE:07")
        KCTBluetoothManager.getInstance().connect(band.device, 1, false, false, false)
        prefs.putHelixBand(app, "one")
        val goal = open(R.id.cons_display, ActivitySetGoal::class.java)
        idle()
        // The third goal row stands for 6000 steps and the goal "Get stronger"; one command
        // reaches the band.
        goal.findViewById<RecyclerView>(R.id.rv_goals).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("Goal set for 6000 Steps", ShadowToast.getTextOfLatestToast())
        assertEquals(6000, prefs.getgoalSteps(app))
        assertEquals("Get stronger", prefs.getGoal(app))
        assertEquals(listOf("setGoal 6000"), KCTBluetoothManager.getInstance().sent)
        // After reconnecting with deviceType 2, picking a goal only shows the not-supported toast
        // and sends nothing more.
        band.deviceType = 2
        KCTBluetoothManager.getInstance().connect(band.device, 1, false, false, false)
        idle()
        goal.findViewById<RecyclerView>(R.id.rv_goals).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(app.getString(R.string.device_not_support), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("setGoal 6000"), KCTBluetoothManager.getInstance().sent)
        // Next closes the goal screen.
        click(goal.window.decorView, R.id.cons_next)
        assertTrue(goal.isFinishing)
    }
}
