/*
 * Drives the registration screen from start to finish under Robolectric, built once per test from
 * a bundle like the one sign-in hands over. Each picker is reached by clicking its row on the form
 * and finishing the child screen through answer. The test then reads the label the form shows,
 * following each value from the child screen to the form, then to the account the backend stores
 * and the saved preferences. The date helper and the photo flow read Robolectric's latest dialog
 * and its queue of started activities, so each step must idle before the next one reads.
 */
package com.cydeto.helix_band.account

import com.cydeto.helix_band.*
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ActivityRegistration
import com.cydeto.helix_band.activity.GenderActivity
import com.cydeto.helix_band.activity.HeightWeightActivity
import com.cydeto.helix_band.activity.MainActivity
import com.cydeto.helix_band.activity.WeightHeightActivity
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.vansuita.pickimage.dialog.PickImageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

/** The registration form with its gender, height, weight, date and photo pickers. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest : AccountTestBase() {
    /**
     * Built lazily on first use, so each test gets a fresh, fully set-up screen. The bundle holds
     * an e-mail sign-up with login type "N" and an empty social ID and name.
     */
    private val reg by lazy {
        val bundle = Bundle().apply {
            putString("email", "asha@example.com"); putString("password", "secret1")
            putString("socialID", ""); putString("name", ""); putString("loginBy", "N")
        }
        Robolectric.buildActivity(ActivityRegistration::class.java,
            Intent(app, ActivityRegistration::class.java).putExtra("bundle", bundle)).setup().get()
    }

    /**
     * Asserts the click was handled, so a view without a click listener fails the test here
     * instead of silently doing nothing.
     */
    private fun click(a: Activity, id: Int) = assertTrue(a.findViewById<View>(id).performClick())

    private fun text(id: Int) = reg.findViewById<TextView>(id).text.toString()

    /**
     * Opens the row's date dialog, sets the date and confirms it. The month is zero-based, as
     * DatePickerDialog.updateDate expects, so month 2 is March.
     */
    private fun pickDate(row: Int, year: Int, month: Int, day: Int) {
        click(reg, row)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the confirm handler's work run before the caller reads the label.
        idle()
    }

    @Test
    fun registrationSendsEveryPickedValueAndSignsIn() {
        reg.findViewById<EditText>(R.id.edName).setText("Asha")
        reg.findViewById<EditText>(R.id.edMob).setText("5550100001")
        click(reg, R.id.cons_gender)
        // The lambda gets the child screen that was started. Picking the female icon and pressing
        // next sends "Female" back to the form.
        answer(reg, GenderActivity::class.java) { click(it, R.id.imageViewFemale); click(it, R.id.cons_next) }
        assertEquals("Female", text(R.id.textViewGender))
        click(reg, R.id.cons_height)
        answer(reg, HeightWeightActivity::class.java) {
            // The seek bar value is the height in centimetres; the stored height is checked later
            // as 1.72 metres.
            it.findViewById<SeekBar>(R.id.seekBar).progress = 172
            click(it, R.id.cons_next)
        }
        assertEquals("5.65 Foot", text(R.id.textViewHeight))
        click(reg, R.id.cons_weight)
        answer(reg, WeightHeightActivity::class.java) {
            it.findViewById<EditText>(R.id.textViewKgs).setText("68.3")
            // BMI is worked out on the weight screen from the height picked earlier: 68.3 / (1.72
            // × 1.72) = 68.3 / 2.9584 ≈ 23.087, shown as 23.09.
            assertEquals("23.09", it.findViewById<TextView>(R.id.textViewBmi).text.toString())
            click(it, R.id.cons_next)
        }
        assertEquals("68.3 Kg", text(R.id.textViewWeight))
        // Month 2 is March, so the form shows "07 Mar 1990" and the account stores 1990-03-07.
        pickDate(R.id.cons_dob, 1990, 2, 7)
        assertEquals("07 Mar 1990", text(R.id.textViewDob))
        // Month 5 is June, so the stored anniversary is 2015-06-20.
        pickDate(R.id.cons_anniversary, 2015, 5, 20)

        click(reg, R.id.imageViewCamera)
        idle()
        val pick = reg.supportFragmentManager.findFragmentByTag(PickImageDialog.TAG) as DialogFragment
        // Clicks the view in the dialog's window whose text is "Gallery".
        assertTrue(pick.requireDialog().window!!.decorView.withText("Gallery")!!.performClick())
        val gallery = shadowOf(reg).nextStartedActivityForResult
        // The gallery request is both the next activity started for a result and the next started
        // activity. filterEquals compares action, data, type, component and categories but not
        // extras.
        assertTrue(gallery.intent.filterEquals(shadowOf(reg).nextStartedActivity))
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        val photo = File(app.cacheDir, "gallery.png").apply { writeBytes(png()) }
        // Hands the screen a real PNG file as if it had been chosen in the gallery. The crop
        // screen answered next follows from this.
        shadowOf(reg).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The crop screen comes from the image-cropper library, so answer is called with appScreen
        // = false, as for the other library screens in these tests.
        answer(reg, CropImageActivity::class.java, appScreen = false)

        click(reg, R.id.imageViewDone)
        // Done registers and then signs the new user in; the form finishes only when that round
        // trip ends.
        waitFor("sign-in after registration") { reg.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(reg).nextStartedActivity.component!!.className)
        val user = backend.users()[0]
        assertEquals("asha@example.com", user.email)
        // The form's "Female" is stored as the code "F".
        assertEquals("F", user.gender)
        assertEquals(1.72, user.height, 1e-6)
        assertEquals(68.3, user.weight, 1e-6)
        assertEquals("23.09", user.bmi)
        assertEquals(LocalDate.of(1990, 3, 7), user.dob)
        assertEquals(LocalDate.of(2015, 6, 20), user.anniversaryDate)
        assertNotNull(user.imagePath)
        assertEquals(user.id, prefs.getUserId(app))
        assertEquals(23.09f, prefs.getBmi(app))
    }

    @Test
    fun heightAndWeightPickersWorkInACommaLocaleAndRefuseALonePoint() {
        // The picked values must still parse, and the BMI must still work out, in a locale that
        // writes decimals with a comma.
        inGermanLocale {
            val height = { cm: Int ->
                click(reg, R.id.cons_height)
                answer(reg, HeightWeightActivity::class.java) {
                    it.findViewById<SeekBar>(R.id.seekBar).progress = cm
                    click(it, R.id.cons_next)
                }
            }
            height(160)
            click(reg, R.id.cons_weight)
            answer(reg, WeightHeightActivity::class.java) {
                // A lone point is not a number, so next is refused with a toast and the screen
                // stays open for a second try.
                it.findViewById<EditText>(R.id.textViewKgs).setText(".")
                click(it, R.id.cons_next)
                assertEquals("Please select weight", ShadowToast.getTextOfLatestToast())
                it.findViewById<EditText>(R.id.textViewKgs).setText("68.3")
                click(it, R.id.cons_next)
            }
            // 68.3 / (1.60 × 1.60) = 68.3 / 2.56 ≈ 26.68.
            assertEquals(26.68f, prefs.getBmi(app))
            // Picking the height again recomputes the stored BMI from the weight already held:
            // 68.3 / 2.9584 ≈ 23.09.
            height(172)
            assertEquals(23.09f, prefs.getBmi(app))
        }
    }

    @Test
    fun shortMobileNumberOrMissingPicksAreRefused() {
        reg.findViewById<EditText>(R.id.edName).setText("Asha")
        // Five digits fail the mobile-number check, which runs before any picker is checked.
        reg.findViewById<EditText>(R.id.edMob).setText("55501")
        click(reg, R.id.imageViewDone)
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast())
        reg.findViewById<EditText>(R.id.edMob).setText("5550100001")
        // A ten-digit number passes, so the next check is the gender, which was never picked.
        click(reg, R.id.imageViewDone)
        assertEquals("Please select gender", ShadowToast.getTextOfLatestToast())
        // Neither refusal creates an account on the backend.
        assertTrue(backend.users().isEmpty())
    }
}
