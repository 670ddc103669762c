/*
 * Robolectric tests of favourite contacts on band "two" and of the SOS numbers and message kept by
 * BackendServer. Phone contacts come from the PhoneContacts provider registered under the
 * "com.android.contacts" authority. Its rows list lives in a companion object, so setUp clears it
 * before each test, and each test adds the rows it needs. A fresh backend is started for each test
 * and stopped after it, and callbacksOnMainThread is switched on for the test and off again
 * afterwards.
 */
package com.cydeto.helix_band.settings

import com.cydeto.helix_band.*
import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendServer
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ContactsActivity
import com.cydeto.helix_band.activity.FavoriteContactsActivity
import com.cydeto.helix_band.activity.SOSActivity
import com.cydeto.helix_band.databases.TBL_CONTACTS
import com.cydeto.helix_band.settings.Settings.app
import com.cydeto.helix_band.settings.Settings.bandTwo
import com.cydeto.helix_band.settings.Settings.sent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Favourite contacts on the band and the SOS numbers and message on the backend. */
@RunWith(RobolectricTestRunner::class)
class ContactsSosTest {
    /**
     * A var so that a test which restarts the server can replace it, and tearDown then stops the
     * server that is currently running.
     */
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        releaseBand()
        backend = startBackendStandIn()
        PhoneContacts.rows.clear()
        Robolectric.setupContentProvider(PhoneContacts::class.java, "com.android.contacts")
        callbacksOnMainThread(true)
    }

    @After
    fun tearDown() {
        callbacksOnMainThread(false)
        releaseBand()
        stopBackendStandIn(backend)
    }

    private fun <T : Activity> open(cls: Class<T>): T =
        Robolectric.buildActivity(cls, Intent(app, cls)).setup().get().also { idle() }

    /**
     * Presses the positive button of the latest AlertDialog, used to confirm the pick and delete
     * prompts.
     */
    private fun yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun favoriteContactIsPickedStoredSentAndRemoved() {
        val band = bandTwo()
        PhoneContacts.rows += arrayOf("7", "Ravi", "+91 98765-43210")
        PhoneContacts.rows += arrayOf("8", "Ravi work", "+91 (98765) 43210")
        PhoneContacts.rows += arrayOf("9", "Balance", "*123#")
        PhoneContacts.rows += arrayOf("10", "Meera", "555 0111")
        val favorites = open(FavoriteContactsActivity::class.java)
        favorites.findViewById<View>(R.id.consContacts).performClick()
        val pick = shadowOf(favorites).nextStartedActivityForResult
        // The favourites screen starts the picker for a result with request code 100, and the test
        // builds the picker from that recorded intent.
        assertEquals(100, pick.requestCode)

        val picker = Robolectric.buildActivity(ContactsActivity::class.java, pick.intent).setup().get()
        val rows = picker.findViewById<RecyclerView>(R.id.rv).adapter!!
        assertEquals(2, rows.itemCount)
        picker.findViewById<EditText>(R.id.editTextTextPersonName).setText("mee")
        waitFor("search") { rows.itemCount == 1 }
        picker.row(R.id.rv, 0).performClick()
        yes()
        val result = shadowOf(picker)
        assertEquals("Meera", result.resultIntent.getStringExtra("name"))
        // The picked row comes back with its name and with the provider's _id "10" as an int
        // extra.
        assertEquals(10, result.resultIntent.getIntExtra("id", -1))

        shadowOf(favorites).receiveResult(pick.intent, result.resultCode, result.resultIntent)
        idle()
        // The first favourite goes to band slot 0, with the spaces stripped from "555 0111", and
        // is also stored in TBL_CONTACTS.
        assertEquals("sendContact id=0 name=Meera number=5550111 size=100x100 address=0", sent(band).last())
        assertEquals(listOf("Meera"), TBL_CONTACTS(app).getData().map { it.name })
        val shown = favorites.row(R.id.rvContacts, 0)
        assertEquals("Meera", shown.findViewById<TextView>(R.id.name).text.toString())
        shown.findViewById<View>(R.id.img_user).performClick()
        yes()
        // Deleting a favourite after the confirm prompt sends both the contact delete and the
        // avatar delete for the same slot, in that order, and empties the table.
        assertEquals(listOf("deleteContact 0", "deleteContactAvatar 0"), sent(band).takeLast(2))
        assertTrue(TBL_CONTACTS(app).getData().isEmpty())
    }

    @Test
    fun favoriteContactsNeedTheBandAndStopAtEight() {
        repeat(8) { TBL_CONTACTS(app).add_record(it, "Contact $it", "555010$it", "") }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        bandTwo(link = false)
        open(FavoriteContactsActivity::class.java).findViewById<View>(R.id.consContacts).performClick()
        assertEquals("Please Connect Device", ShadowToast.getTextOfLatestToast())
        bandTwo()
        val favorites = open(FavoriteContactsActivity::class.java)
        assertEquals(8, favorites.findViewById<RecyclerView>(R.id.rvContacts).adapter!!.itemCount)
        favorites.findViewById<View>(R.id.consContacts).performClick()
        assertEquals("Max 8 contacts can be selected.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(favorites).nextStartedActivity)
    }

    /**
     * Signs in before the screen opens, then waits until the number list has an adapter, that is,
     * until the numbers have been loaded.
     */
    private fun openSos(): SOSActivity {
        signIn(backend)
        val sos = open(SOSActivity::class.java)
        waitFor("numbers") { sos.findViewById<RecyclerView>(R.id.recyclerViewEmergency).adapter != null }
        return sos
    }

    @Test
    fun sosNumberIsAddedFromContactsMessageEditedAndLastNumberRemoved() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        PhoneContacts.rows += arrayOf("7", "Ravi", "+91 98765 43210")
        val sos = openSos()
        // users() returns a new list but holds the server's own User objects. The later waits on
        // user.numbers and user.message therefore see updates as the server makes them.
        val user = backend.users()[0]
        val numbers = sos.findViewById<RecyclerView>(R.id.recyclerViewEmergency)
        sos.findViewById<View>(R.id.textViewAdd).performClick()
        val pick = shadowOf(sos).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(sos).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")))
        waitFor("number row") { numbers.adapter!!.itemCount == 1 }
        // The number is stored without the "+91" prefix and the spaces.
        assertEquals("9876543210", user.numbers[0].mobileNo)
        assertEquals("Ravi", sos.row(R.id.recyclerViewEmergency, 0).findViewById<TextView>(R.id.textViewName).text.toString())

        sos.findViewById<View>(R.id.imageViewEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edMsg).setText("Call me")
        dialog.findViewById<View>(R.id.textViewUpdateMsg).performClick()
        waitFor("message") { user.message == "Call me" }
        assertEquals("Call me", sos.findViewById<TextView>(R.id.textViewMsg).text.toString())

        sos.row(R.id.recyclerViewEmergency, 0).findViewById<View>(R.id.imageViewRemove).performClick()
        waitFor("empty list") { numbers.adapter!!.itemCount == 0 }
        assertTrue(user.numbers.isEmpty())
    }

    @Test
    fun sosPickAfterANetworkFailureIsSentWithoutItsOneDigitCountryCode() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        PhoneContacts.rows += arrayOf("7", "Sam", "+15551234567")
        val sos = openSos()
        val port = Uri.parse(backend.baseUrl()).port
        backend.stop()
        val pick = {
            sos.findViewById<View>(R.id.textViewAdd).performClick()
            shadowOf(sos).receiveResult(shadowOf(sos).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")))
        }
        pick()
        // The condition holds when the loading dialog is null or hidden, that is, once the failed
        // add has finished.
        waitFor("the failed add") { sos.loadingDialog?.isShowing != true }
        backend = BackendServer.start(port)
        signIn(backend)
        pick()
        waitFor("the number") { backend.users()[0].numbers.isNotEmpty() }
        // The stored number is "+15551234567" without its leading "+1".
        assertEquals("5551234567", backend.users()[0].numbers[0].mobileNo)
    }

    @Test
    fun emptySosMessageIsRefused() {
        val sos = openSos()
        sos.findViewById<View>(R.id.imageViewEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.textViewUpdateMsg).performClick()
        assertEquals("Please enter valid message", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals("", backend.users()[0].message)
    }
}
