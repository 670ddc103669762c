/*
 * Tests the home dashboard: how stored readings and band reports reach its cards, how the band's
 * firmware version decides which parts show, and what is written to the graph, sleep and stress
 * tables. BandScreens starts each test from a known state: empty database, no bands, band type
 * "two", local clock at 15:00 and last date today. After each test it tears down whatever would
 * outlive it: opened screens, the band link, the default time zone and the static sport value.
 * Tests open screens through open so they are destroyed at the end. They move the clock with
 * clockAt, which shifts the default time zone, so the date strings from day follow it.
 */
package com.cydeto.helix_band.dashboard

import com.cydeto.helix_band.*
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.caltenex.ble.CRPBleClient
import com.caltenex.ble.conn.bean.CRPSleepInfo
import com.caltenex.ble.conn.bean.CRPStepInfo
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.Activity_Steps
import com.cydeto.helix_band.activity.HeartActivity
import com.cydeto.helix_band.activity.MainActivity
import com.cydeto.helix_band.activity.SleepActivity
import com.cydeto.helix_band.activity.ui.main.PlaceholderFragment
import com.cydeto.helix_band.activity.ui.sleep.SleepPlaceholderFragment
import com.cydeto.helix_band.app.HelixApplication
import com.cydeto.helix_band.databases.TBL_GRAPH
import com.cydeto.helix_band.databases.TBL_SLEEP
import com.cydeto.helix_band.databases.TBL_STRESS
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.StatusEvent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.Calendar
import java.util.TimeZone

/** Opens the app's screens on the band stand-in; resets what outlives a test. */
abstract class BandScreens {
    /**
     * The application Robolectric created for this test.
     */
    val app = RuntimeEnvironment.getApplication()!!
    val prefs = PreferencesUtils()
    /**
     * Every controller made by open, kept so closeScreens can tear each one down.
     */
    private val screens = ArrayList<ActivityController<*>>()
    /**
     * The zone as it was before any test changed it; it is restored after each test.
     */
    private val zone = TimeZone.getDefault()
    /**
     * Read once when the test object is made; clockAt computes its offsets from this hour.
     */
    private val utcHour = LocalTime.now(ZoneOffset.UTC).hour

    @Before
    fun freshState() {
        // Order matters: the clock is set before the last date is stored, so day(0) is computed in
        // the shifted zone and opening the dashboard does not look like a new day.
        forgetDatabase()
        CRPBleClient.clearBands()
        prefs.putHelixBand(app, "two")
        // 15:00 is a daytime hour; the sleep test moves to 07:00 to show the difference.
        clockAt(15)
        prefs.putLastDate(app, day(0))
    }

    @After
    fun closeScreens() {
        // Screens are torn down newest first, the reverse of the order they were opened in.
        screens.reversed().forEach { it.pause().stop().destroy() }
        releaseBand()
        TimeZone.setDefault(zone)
        // HelixApplication.sport is static, so without this reset it would carry into the next
        // test.
        HelixApplication.sport = "0"
    }

    /** The phone's clock reads [hour] o'clock (same minutes) by moving the time zone. */
    fun clockAt(hour: Int) = TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hour - utcHour)))

    fun idle() = com.cydeto.helix_band.idle(100)

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        // setup() takes the activity through create, start and resume; idle then lets posted work
        // run before the test reads views.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        screens.add(controller)
        idle()
        return controller
    }

    /** Opens what [from] started last, checking it is [cls]. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // Takes the intent off the queue of started activities, so a second follow from the same
        // screen sees the next one.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        // Opens the screen with the real intent, so its extras arrive, and registers it for
        // teardown.
        return open(cls, next).get()
    }

    fun connectBand() = com.cydeto.helix_band.connectBand("MOY-OII3")

    fun day(offset: Int, pattern: String = "yyyy-MM-dd"): String =
        SimpleDateFormat(pattern).format(Calendar.getInstance().apply { add(Calendar.DATE, offset) }.time)

    /** The view of tab [n] of the steps or sleep screen. */
    fun page(screen: Activity, n: Int): View = (screen as FragmentActivity).supportFragmentManager.fragments
        .first { (it as? PlaceholderFragment)?.position ?: (it as? SleepPlaceholderFragment)?.position == n }.requireView()

    /**
     * Returns VISIBLE, INVISIBLE or GONE for the view with this id.
     */
    fun Activity.shown(id: Int) = findViewById<View>(id).visibility
}

@RunWith(RobolectricTestRunner::class)
class DashboardTest : BandScreens() {

    /** The readings the cards show: steps, sport steps, calories, BP, oxygen, heart, stress, temperature, sleep. */
    private fun storeReadings() {
        // These values sit under the last date set in freshState. When a test stores a different
        // last date, the dashboard zeroes them on open.
        prefs.putSteps(app, "5200")
        prefs.putSportSteps(app, "300")
        prefs.putCalories(app, "210")
        prefs.putLastSBP(app, 120)
        prefs.putLastDBP(app, 80)
        prefs.putLastSBO(app, 97)
        prefs.putHeartRate(app, "72")
        prefs.putPrefStress(app, "35")
        prefs.putPrefBodyTemp(app, "36.5")
        prefs.putSleep(app, "7h:05m")
    }

    @Test
    fun cardsShowStoredValuesAndFirmwarePicksTheCards() {
        prefs.putUSERName(app, "Asha")
        prefs.putGoal(app, "Lose weight")
        prefs.putWeight(app, 61.5f)
        storeReadings()
        // With no band linked, the firmware version is read from the preferences.
        prefs.putBandVersion(app, "MOY-CCL3-2.3.4")
        val main = open(MainActivity::class.java).get()

        // The second value, 300, is the sport-step count shown on the card with the distance id.
        // BP joins systolic and diastolic as "120/80", and weight gets a " Kg" suffix.
        assertEquals(listOf("Asha", "Lose weight", "61.5 Kg", "5200", "300", "210", "120/80", "97", "7h:05m", "72", "35", "36.5"),
            listOf(R.id.textViewName, R.id.textViewGoal, R.id.textViewWt, R.id.textViewSteps, R.id.textViewDistance,
                R.id.textViewCalories, R.id.textViewBP, R.id.textViewBO, R.id.textViewSleep, R.id.textViewHeart,
                R.id.txtStressValue, R.id.txtBodyTempValue).map { main.text(it) })
        assertEquals(View.GONE, main.shown(R.id.textViewSync))
        // This firmware has no temperature or stress card.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.constraintLayout8, R.id.constraintStress, R.id.constraintLayoutWatch, R.id.cons_bottom).map { main.shown(it) })

        // Changing the stored version alone changes nothing on screen; the Connected status event
        // makes the screen read it again.
        prefs.putBandVersion(app, "MOY-ABC1-1.0.0")
        EventBus.getDefault().post(StatusEvent("Connected"))
        // An unknown model hides the watch card while keeping its space, and removes the bottom
        // row. The sleep card then opens nothing.
        assertEquals(listOf(View.INVISIBLE, View.GONE), listOf(R.id.constraintLayoutWatch, R.id.cons_bottom).map { main.shown(it) })
        main.findViewById<View>(R.id.consLayoutSleep).performClick()
        assertNull(shadowOf(main).nextStartedActivity)

        prefs.putBandVersion(app, "MOY-OII3-2.0.1")
        // The OII3 model brings both back, and the sleep card opens the sleep screen.
        EventBus.getDefault().post(StatusEvent("Connected"))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.constraintLayoutWatch, R.id.cons_bottom).map { main.shown(it) })
        main.findViewById<View>(R.id.consLayoutSleep).performClick()
        assertEquals(SleepActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun firstLinkOpensTheFirmwareGatedPartsOnceTheBandTellsItsVersion() {
        // The version is set on the linked band, not stored in the preferences; the gated parts
        // must appear once the screen gets it from the band.
        connectBand().firmwareVersion = "MOY-OII3-2.0.1"
        val main = open(MainActivity::class.java).get()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.constraintLayoutWatch, R.id.cons_bottom).map { main.shown(it) })
        main.findViewById<View>(R.id.constraintLayoutHeart).performClick()
        assertEquals(HeartActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun homeViewMadeAgainRegistersOnceAndTheBandListenersFollowTheView() {
        // The listeners are read off the band's connection object, which the home fragment sets
        // and clears.
        val conn = connectBand().connection
        val main = open(MainActivity::class.java).get()
        val home = main.supportFragmentManager.findFragmentByTag("DashboardFragment")!!
        fun listeners() = listOf(conn.stepChangeListener, conn.sleepChangeListener, conn.stepsCategoryListener,
            conn.cameraOperationListener, conn.stressListener)
        // Detaching destroys the fragment's view, and all five band listeners must be cleared with
        // it.
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        assertEquals(listOf(null, null, null, null, null), listeners())
        // Reattaching makes the view again, and each listener must be set again.
        main.supportFragmentManager.beginTransaction().attach(home).commitNow()
        assertTrue(listeners().none { it == null })
    }

    @Test
    fun nameAndPhotoComeFromTheServerWhenNoPhotoIsStored() {
        // The finally block stops the backend even when a check fails, so it never outlives the
        // test.
        val backend = startBackendStandIn()
        try {
            signUp(backend, "name", "Asha Rao", "email", "asha@example.com", "password", "secret1",
                "mobileNo", "5550100", "gender", "F", "loginBy", "N")
            logIn(backend, "asha@example.com", "secret1")
            // The stored name differs from the server's, so the wait below can tell when the
            // server's answer has been applied.
            prefs.putUSERName(app, "Asha")

            val main = open(MainActivity::class.java).get()
            waitFor("the server's name", 100) { main.text(R.id.textViewName) != "Asha" }
            assertEquals("Asha Rao", main.text(R.id.textViewName))
            assertEquals("F", prefs.getUSERGender(app))
            // With no photo stored, the gender "F" from the server picks the female drawable.
            assertEquals(R.drawable.female,
                shadowOf(main.findViewById<ImageView>(R.id.db1_profile_img).drawable).createdFromResId)
        } finally {
            stopBackendStandIn(backend)
        }
    }

    @Test
    fun countersAreZeroedOnceWhenTheDateChanges() {
        // A last date of yesterday makes the dashboard treat this opening as a new day.
        prefs.putLastDate(app, day(-1))
        storeReadings()
        val screen = open(MainActivity::class.java)
        val main = screen.get()

        // Every counter is zeroed, in each card's own format: "0/0" for BP and "0h:0m" for sleep.
        assertEquals(listOf("0", "0", "0", "0/0", "0", "0", "0", "0", "0h:0m"),
            listOf(R.id.textViewSteps, R.id.textViewDistance, R.id.textViewCalories, R.id.textViewBP, R.id.textViewBO,
                R.id.textViewHeart, R.id.txtStressValue, R.id.txtBodyTempValue, R.id.textViewSleep).map { main.text(it) })
        // The last date moves to today, so the reset happens only once.
        assertEquals(day(0), prefs.getLastDate(app))
        // A reading taken later the same day stays when the screen comes back.
        prefs.putHeartRate(app, "80")
        // Pausing and resuming runs the date check again. The date is unchanged, so the new
        // reading shows as stored.
        screen.pause().resume()
        idle()
        assertEquals("80", main.text(R.id.textViewHeart))
    }

    @Test
    fun bandTwoSyncsOnConnectIntoCardsPrefsAndTables() {
        val band = connectBand()
        band.steps = CRPStepInfo(6000, 4200, 230)
        band.sleep = CRPSleepInfo(arrayListOf(CRPSleepInfo.DetailBean(1, 0, 90), CRPSleepInfo.DetailBean(2, 90, 425)),
            425, 200, 150, 20, 55)
        // Steps left = 8000 − 6000 = 2000.
        prefs.putgoalSteps(app, 8000)
        val main = open(MainActivity::class.java).get()

        // These are commands the connection recorded when the screen synced on connect; others may
        // have been sent too.
        assertTrue(band.connection.sent.containsAll(
            listOf("syncTime", "syncSleep", "syncStep", "queryPastHeartRate", "queryTodayHeartRate 1")))
        assertEquals(listOf("6000", "230", "2000", "7h:05m"),
            listOf(R.id.textViewSteps, R.id.textViewCalories, R.id.textViewStepsLeft, R.id.textViewSleep).map { main.text(it) })
        // The distance is stored as a float string, "4200.0".
        assertEquals(listOf("6000", "4200.0", "230", "7h:05m"),
            listOf(prefs.getSteps(app), prefs.getDistance(app), prefs.getCalories(app), prefs.getSleep(app)))
        // The screen syncs on creation and on resume; each table holds the report once.
        val steps = TBL_GRAPH(app).getGraph(day(0), "", "0", "2")
        // There is one row, even though the screen synced on both creation and resume.
        assertEquals(listOf("6000"), steps.map { it.steps })
        val sleep = TBL_SLEEP(app).getGraphData(day(0), "", "2")
        // Light and deep minutes of that single row.
        assertEquals(listOf("220" to "205"), sleep.map { it.light to it.deep })

        // A live stress reading goes straight into the stress table.
        band.connection.stressListener.onStressChange(40)
        assertEquals(listOf("40"), TBL_STRESS(app).getGraphData(day(0), "", "2").map { it.stress })
    }

    @Test
    fun repeatedReportsAreStoredOnceAndSleepOnlyInTheDaytime() {
        val band = connectBand()
        prefs.putgoalSteps(app, 8000)
        val main = open(MainActivity::class.java).get()
        val conn = band.connection

        conn.stepChangeListener.onStepChange(CRPStepInfo(6000, 4200, 230))
        // A past-day report with the same values as the live one adds no row; the new count 9100
        // adds one.
        conn.stepChangeListener.onPastStepChange(1, CRPStepInfo(6000, 4200, 230))
        conn.stepChangeListener.onStepChange(CRPStepInfo(9100, 6400, 340))
        assertEquals(listOf("6000", "9100"), TBL_GRAPH(app).getGraph(day(0), "", "0", "2").map { it.steps })
        // 9100 ≥ 8000, so the goal text is shown and the steps-left count is hidden.
        assertEquals("Goal Achieved", main.text(R.id.textView51))
        assertEquals(View.INVISIBLE, main.shown(R.id.textViewStepsLeft))

        conn.stressListener.onStressChange(40)
        conn.stressListener.onStressChange(40)
        conn.stressListener.onStressChange(0)
        conn.stressListener.onStressChange(45)
        // The repeated 40 and the zero reading are dropped, so 40, 40, 0, 45 stores only 40 and
        // 45.
        assertEquals(listOf("40", "45"), TBL_STRESS(app).getGraphData(day(0), "", "2").map { it.stress })

        val night = CRPSleepInfo(arrayListOf(CRPSleepInfo.DetailBean(1, 0, 90)), 425, 200, 150, 20, 55)
        conn.sleepChangeListener.onSleepChange(night)
        // The same report twice at 15:00 is stored once.
        conn.sleepChangeListener.onSleepChange(night)
        clockAt(7)
        // At 07:00 the new report updates the card to 480 minutes, shown as 8h:00m, but adds no
        // row. The only row left is the daytime one, with light "220".
        conn.sleepChangeListener.onSleepChange(CRPSleepInfo(arrayListOf(CRPSleepInfo.DetailBean(1, 0, 90)), 480, 230, 170, 20, 60))
        assertEquals("8h:00m", main.text(R.id.textViewSleep))
        // The wide date range takes in every day, so the check does not depend on which date the
        // row got.
        assertEquals(listOf("220"), TBL_SLEEP(app).getGraphData("2000-01-01", "2999-12-31", "2").map { it.light })
    }

    @Test
    fun sportCardStoresSportStepsOnceAndOpensTheStepsScreen() {
        prefs.putSportSteps(app, "300")
        prefs.putSportCal(app, "12.5")
        prefs.putSportDistance(app, "210")
        val main = open(MainActivity::class.java).get()

        // The first click stores today's sport steps as a type "1" row and opens the steps screen.
        // The second click must not add another row.
        main.findViewById<View>(R.id.constraintLayoutSport).performClick()
        val steps = follow(main, Activity_Steps::class.java)
        main.findViewById<View>(R.id.constraintLayoutSport).performClick()

        // Sport steps go only into type "1" rows; there is no type "0" row today.
        assertEquals(listOf("300"), TBL_GRAPH(app).getGraph(day(0), "", "1", "2").map { it.steps })
        assertTrue(TBL_GRAPH(app).getGraph(day(0), "", "0", "2").isEmpty())
        // The steps screen opened from the sport card shows 300 on its first tab.
        assertEquals("300", page(steps, 0).text(R.id.tvSteps))
    }
}
