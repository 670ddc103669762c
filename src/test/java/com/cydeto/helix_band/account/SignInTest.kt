/*
 * Exercises the combined sign-in and sign-up screen. It covers e-mail sign-in against accounts
 * created with signUp, the input checks that answer with toasts, the mode toggle, and the Google
 * and Facebook paths. Each test builds the screen lazily and drives it by typing and clicking. It
 * then reads the latest toast, the next started activity with its "bundle" extra, or the
 * preferences written on success. Social accounts whose id is known are signed in; unknown ones
 * are sent to registration with whatever the provider gave.
 */
package com.cydeto.helix_band.account

import com.cydeto.helix_band.*
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ActivityRegistration
import com.cydeto.helix_band.activity.LoginSignUpActvity
import com.cydeto.helix_band.activity.MainActivity
import com.facebook.AccessToken
import com.facebook.login.LoginActivity
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** The sign-in / sign-up screen: e-mail sign-in, the mode toggle, sign-up, Google and Facebook. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : AccountTestBase() {
    /**
     * Built on first use in each test, after the test has set up the backend accounts and provider
     * accounts it needs.
     */
    private val login by lazy { Robolectric.buildActivity(LoginSignUpActvity::class.java).setup().get() }

    private fun type(id: Int, text: String) = login.findViewById<EditText>(id).setText(text)

    private fun click(id: Int) = assertTrue(login.findViewById<View>(id).performClick())

    /**
     * Presses next, lets the handler run, and returns the latest toast, or null if none has been
     * shown.
     */
    private fun toastAfterNext(): String? {
        click(R.id.rlNext)
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    /** The screen has finished and opened [screen]; returns the bundle it was handed. */
    private fun opened(screen: Class<*>): Bundle? {
        // Sign-in may finish on another thread, so this polls until any activity has started.
        // nextStartedActivity then removes that intent from the queue.
        waitFor("the next screen") { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(screen.name, next.component!!.className)
        return next.getBundleExtra("bundle")
    }

    @Test
    fun emailSignInStoresTheAccountAndOpensMain() {
        // Arguments alternate field name and value. The stored height, weight and BMI are what
        // sign-in must copy into the preferences below.
        val id = signUp(backend, "name", "Asha", "email", "asha@example.com", "password", "secret1", "mobileNo", "5550100001",
            "loginBy", "N", "height", "1.65", "weight", "62.5", "bmi", "22.96")
        val httpLog = ArrayList<String>()
        // Collects every message logged under OkHttp's client logger name, so the check below can
        // see the request lines the app logs.
        val okHttpLogger = Logger.getLogger("okhttp3.OkHttpClient").apply { addHandler(object : Handler() {
            override fun publish(record: LogRecord) { httpLog.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }) }
        type(R.id.ed_email, "asha@example.com")
        type(R.id.ed_password, "secret1")
        click(R.id.rlNext)
        waitFor("sign-in") { login.isFinishing }
        // Some logged line names the /login path, and no logged line carries the password.
        assertTrue(httpLog.any { "/login" in it } && httpLog.none { "secret1" in it })
        opened(MainActivity::class.java)
        // The success toast is read only after the main screen is confirmed as opened.
        assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(id, prefs.getUserId(app))
        assertEquals("Asha", prefs.getUSERName(app))
        assertEquals(1.65f, prefs.getHeight(app))
        assertEquals(62.5f, prefs.getWeight(app))
        assertEquals(22.96f, prefs.getBmi(app))
        // Only the presence of a stored token is checked, not its value.
        assertTrue(prefs.getToken(app)!!.isNotEmpty())
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        signUp(backend, "name", "Asha", "email", "asha@example.com", "password", "secret1", "mobileNo", "5550100001", "loginBy", "N")
        type(R.id.ed_email, "asha@example.com")
        type(R.id.ed_password, "wrong")
        click(R.id.rlNext)
        // The toast carries the server's own error text.
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "The user name or password is incorrect." }
        // Treats a missing token and an empty one alike, since either means nothing was stored.
        assertEquals("", prefs.getToken(app) ?: "")
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun emptyOrBadEmailOrEmptyPasswordIsRefused() {
        assertEquals("Please enter email", toastAfterNext())
        // With no dot after the @, this address fails the format check.
        type(R.id.ed_email, "asha@example")
        assertEquals("Please enter valid email", toastAfterNext())
        type(R.id.ed_email, "asha@example.com")
        // Checks run in the order e-mail present, e-mail format, password, so each fix exposes the
        // next message.
        assertEquals("Please enter password", toastAfterNext())
        // None of the refusals opens another screen.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun toggleShowsAndHidesTheConfirmation() {
        val confirm = login.findViewById<View>(R.id.txtInput_ConfPass)
        val mode = login.findViewById<TextView>(R.id.textViewSignIN_UP)
        // The same control switches both ways: it shows the confirmation field with the label
        // SIGNUP, then hides it with SIGNIN.
        click(R.id.textViewSignUp)
        assertEquals(View.VISIBLE, confirm.visibility)
        assertEquals("SIGNUP", mode.text.toString())
        click(R.id.textViewSignUp)
        assertEquals(View.GONE, confirm.visibility)
        assertEquals("SIGNIN", mode.text.toString())
    }

    @Test
    fun signUpHandsTheCredentialsToRegistration() {
        click(R.id.textViewSignUp)
        type(R.id.ed_email, "ravi@example.com")
        type(R.id.ed_password, "Secret9")
        type(R.id.ed_conf_password, "secret9")
        click(R.id.rlNext)
        // In sign-up mode, next passes the typed credentials on to registration in the bundle.
        val bundle = opened(ActivityRegistration::class.java)!!
        assertEquals("ravi@example.com", bundle.getString("email"))
        // The bundle carries the text of the password field, not of the confirmation field.
        assertEquals("Secret9", bundle.getString("password"))
        // An e-mail sign-up has an empty social ID and login type "N".
        assertEquals("", bundle.getString("socialID"))
        assertEquals("N", bundle.getString("loginBy"))
    }

    @Test
    fun missingOrMismatchedConfirmationIsRefused() {
        click(R.id.textViewSignUp)
        type(R.id.ed_email, "ravi@example.com")
        type(R.id.ed_password, "secret9")
        // With the confirmation empty, the missing-field message comes first. A different value
        // then gets the mismatch message.
        assertEquals("Please enter confirm password", toastAfterNext())
        type(R.id.ed_conf_password, "secret8")
        assertEquals("Password and confirm password does not match.", toastAfterNext())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun knownGoogleUserIsSignedIn() {
        // The account is tied to Google by login type "G" and social id "g-17", the id of the
        // account placed next.
        signUp(backend, "name", "Asha", "email", "asha@gmail.com", "loginBy", "G", "socialMediaLoginId", "g-17", "mobileNo", "5550100001")
        GoogleSignIn.placeAccount(GoogleSignInAccount("g-17", "Asha", "asha@gmail.com"))
        click(R.id.google_lin_lay)
        // The Google sign-in screen comes from a library; answer completes it with the placed
        // account.
        answer(login, SignInActivity::class.java, appScreen = false)
        waitFor("sign-in") { login.isFinishing }
        opened(MainActivity::class.java)
        // The preferences hold the id of the only backend user.
        assertEquals(backend.users()[0].id, prefs.getUserId(app))
    }

    /** An unknown Google user registers with the account's e-mail and is then signed in by the social id. */
    @Test
    fun unknownGoogleUserRegistersWithTheirEmail() {
        GoogleSignIn.placeAccount(GoogleSignInAccount("g-18", "Ravi", "ravi@gmail.com"))
        click(R.id.google_lin_lay)
        answer(login, SignInActivity::class.java, appScreen = false)
        // No account has social id "g-18", so the screen opens registration instead of signing in.
        waitFor("registration") { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        val bundle = next.getBundleExtra("bundle")!!
        assertEquals("ravi@gmail.com", bundle.getString("email"))
        assertEquals("g-18", bundle.getString("socialID"))
        assertEquals("Ravi", bundle.getString("name"))

        // Registration is opened with the exact intent sign-in produced, so its form starts from
        // that bundle and the name field is filled from it.
        val reg = Robolectric.buildActivity(ActivityRegistration::class.java, next).setup().get()
        assertEquals("Ravi", reg.findViewById<EditText>(R.id.edName).text.toString())
        reg.findViewById<EditText>(R.id.edMob).setText("5550100002")
        // The labels are set directly instead of through the pickers, in the same text formats the
        // pickers write.
        reg.findViewById<TextView>(R.id.textViewGender).text = "Male"
        reg.findViewById<TextView>(R.id.textViewHeight).text = "5.58 Foot"
        reg.findViewById<TextView>(R.id.textViewWeight).text = "70.0 Kg"
        assertTrue(reg.findViewById<View>(R.id.imageViewDone).performClick())
        waitFor("sign-in after registration") { reg.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(reg).nextStartedActivity.component!!.className)
        val user = backend.users()[0]
        assertEquals("ravi@gmail.com", user.email)
        // The new account keeps the Google id, which is what a later Google sign-in matches on.
        assertEquals("g-18", user.socialId)
        assertEquals(user.id, prefs.getUserId(app))
    }

    @Test
    fun facebookSignsInAKnownUserAndSendsAnUnknownOneToRegistration() {
        // Account "f-17" has no e-mail, so Facebook sign-in can only match it by social id.
        signUp(backend, "name", "Asha", "loginBy", "F", "socialMediaLoginId", "f-17", "mobileNo", "5550100001")
        // The first Facebook account has no e-mail, so the registration bundle has none either.
        LoginManager.placeAccount("f-18", "Ravi", "K", null)
        click(R.id.fb_lin_lay)
        answer(login, LoginActivity::class.java, appScreen = false)
        val bundle = opened(ActivityRegistration::class.java)!!
        assertEquals("f-18", bundle.getString("socialID"))
        assertEquals("Ravi", bundle.getString("name"))
        assertEquals("F", bundle.getString("loginBy"))
        assertNull(bundle.getString("email"))

        // A second click with the known id "f-17" signs in, even though the placed e-mail is not
        // on the account.
        LoginManager.placeAccount("f-17", "Asha", "K", "asha@fb.example")
        click(R.id.fb_lin_lay)
        answer(login, LoginActivity::class.java, appScreen = false)
        waitFor("sign-in") { login.isFinishing }
        opened(MainActivity::class.java)
        assertEquals(backend.users()[0].id, prefs.getUserId(app))
    }

    @Test
    fun failedFacebookProfileRequestIsShownNotSignedIn() {
        LoginManager.placeAccount("f-18", "Ravi", "K", null)
        click(R.id.fb_lin_lay)
        answer(login, LoginActivity::class.java, appScreen = false)
        // Calls the current token's private revoke method by reflection once the login screen has
        // been answered. The test then expects the profile request to fail.
        AccessToken::class.java.getDeclaredMethod("revoke").apply { isAccessible = true }.invoke(AccessToken.getCurrentAccessToken())
        idle()
        // The failure ends in this toast, not in a sign-in or a registration.
        assertEquals("The Facebook profile could not be read", ShadowToast.getTextOfLatestToast())
    }
}
