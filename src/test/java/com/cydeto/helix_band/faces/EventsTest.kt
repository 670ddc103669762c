/*
 * Drives the events screens against a BackendServer that each test seeds. Setup starts the server,
 * turns callbacksOnMainThread on, signs in and keeps the first user, whose events list is both
 * seeded directly and read for the asserts. The tests list, delete and open events from
 * MainActivity, then save new and edited events through AddEventActivity. Server answers arrive
 * asynchronously, so each step polls with waitFor until the screen or the user's events change.
 * The After step turns the main-thread setting off before stopping the server.
 */
package com.cydeto.helix_band.faces

import com.cydeto.helix_band.*
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backendstub.BackendServer
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.AddEventActivity
import com.cydeto.helix_band.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.LocalTime

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: BackendServer
    private lateinit var user: BackendServer.User

    @Before
    fun signedIn() {
        backend = startBackendStandIn()
        callbacksOnMainThread(true)
        signIn(backend)
        user = backend.users()[0]
    }

    @After
    fun stopBackend() {
        callbacksOnMainThread(false)
        stopBackendStandIn(backend)
    }

    @Test
    fun eventsTabListsDeletesAndOpensAnEventForEditing() {
        // Two events go straight into the user's list. The earlier-dated one, Mum, is expected in
        // the first row.
        event(21, "Mum", 2, LocalDate.of(2031, 5, 1))
        event(22, "Review", 3, LocalDate.of(2031, 6, 2))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_events).performClick()
        val list = waitForList(main)
        assertEquals("Mum", list.row(0).findViewById<TextView>(R.id.tv_event_name).text.toString())

        list.row(0).findViewById<View>(R.id.img_delete).performClick()
        // Deletion goes through the server, so the test polls until the list shrinks to one row,
        // then checks that only id 22 is left on the user.
        waitFor("the event to be deleted", 20) { list.adapter!!.itemCount == 1 }
        assertEquals(listOf(22), user.events.map { it.id })

        list.row(0).findViewById<View>(R.id.imgEdit).performClick()
        // Editing starts another activity. Its Intent carries the event in a Bundle under the key
        // bundle, with the date day first and slash-separated, the time in 12-hour form, type 3
        // named Event, and the server id.
        val edit = shadowOf(main).nextStartedActivity.getBundleExtra("bundle")!!
        assertEquals(listOf("Review", "02/06/2031", "09:00 AM", "Event", 22),
            listOf("name", "date", "time", "eventType", "userEventId").map { edit.get(it) })
    }

    @Test
    fun newEventIsSavedWithThePickedDateTimeAndType() {
        val screen = open(Intent(app, AddEventActivity::class.java))
        screen.findViewById<TextView>(R.id.edEventName).text = "Dinner"
        screen.findViewById<View>(R.id.textViewWhenDate).performClick()
        val day = LocalDate.now().plusDays(30)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog counts months from zero, hence monthValue - 1.
            updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idling the main looper lets the picked date reach the form before the time picker opens.
        shadowOf(screen.mainLooper).idle()
        screen.findViewById<View>(R.id.cons_time).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(18, 45)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(screen.mainLooper).idle()
        // Tapping cons_birth picks the type that is saved as eventTypeId 2.
        screen.findViewById<View>(R.id.cons_birth).performClick()
        screen.findViewById<View>(R.id.buttonSave).performClick()
        // The activity finishing marks a successful save, and single then also proves that exactly
        // one event was created.
        waitFor("the save", 20) { screen.isFinishing }
        val saved = user.events.single()
        assertEquals(listOf("Dinner", day, LocalTime.of(18, 45), 2),
            listOf(saved.name, saved.date, saved.time, saved.eventTypeId))
    }

    @Test
    fun editingKeepsTheEventsType() {
        event(31, "Review", 3, LocalDate.of(2031, 6, 2))
        // The edit bundle only names the type Event, yet the stored type id 3 must survive the
        // update.
        val screen = open(editIntent("Review", "02/06/2031"))
        screen.findViewById<TextView>(R.id.edEventName).text = "Team review"
        screen.findViewById<View>(R.id.buttonSave).performClick()
        waitFor("the update", 20) { screen.isFinishing }
        assertEquals(listOf("Team review", 3), user.events.single().let { listOf(it.name, it.eventTypeId) })
    }

    @Test
    fun eventWithoutANameOrADateIsNotSaved() {
        val unnamed = open(Intent(app, AddEventActivity::class.java))
        // An empty name is rejected on the form with a toast, and nothing is added on the server.
        unnamed.findViewById<View>(R.id.buttonSave).performClick()
        assertEquals("Please enter Event Name", ShadowToast.getTextOfLatestToast())
        assertTrue(user.events.isEmpty())

        event(31, "Review", 3, LocalDate.of(2031, 6, 2))
        // A null date passes the form, so the server's own error text shows as a toast, neither
        // screen closes and the stored date stays as seeded.
        val undated = open(editIntent("Review", null))
        undated.findViewById<View>(R.id.buttonSave).performClick()
        waitFor("the server's answer", 20) { ShadowToast.getTextOfLatestToast() == "date is required" }
        assertFalse(unnamed.isFinishing || undated.isFinishing)
        assertEquals(LocalDate.of(2031, 6, 2), user.events.single().date)
    }

    /**
     * Adds an event on the server side at 09:00, the same time editIntent puts in its bundle.
     */
    private fun event(id: Int, name: String, type: Int, day: LocalDate) = user.events.add(BackendServer.Event().also {
        it.id = id; it.name = name; it.eventTypeId = type; it.date = day; it.time = LocalTime.of(9, 0)
    })

    /** What EventsFragment hands AddEventActivity for an event of type "Event" at 09:00 AM. */
    private fun editIntent(name: String, date: String?) = Intent(app, AddEventActivity::class.java).putExtra("bundle",
        Bundle().apply {
            putString("name", name); putString("date", date); putString("time", "09:00 AM")
            // The id is fixed at 31, so editIntent only matches events seeded with that id.
            putString("eventType", "Event"); putInt("userEventId", 31)
        })

    /** Opens the form and waits until the event types have come (the loading dialog closes). */
    private fun open(intent: Intent): AddEventActivity {
        val screen = Robolectric.buildActivity(AddEventActivity::class.java, intent).setup().get()
        val loading = ShadowDialog.getLatestDialog()
        waitFor("the event types", 20) { !loading.isShowing }
        return screen
    }

    private fun waitForList(main: MainActivity): RecyclerView {
        // Waits for exactly two rows, matching the two events the list test seeds. Any other count
        // would time out.
        waitFor("the events", 20) { main.findViewById<RecyclerView>(R.id.rv_events)?.adapter?.itemCount == 2 }
        return main.findViewById(R.id.rv_events)
    }
}
