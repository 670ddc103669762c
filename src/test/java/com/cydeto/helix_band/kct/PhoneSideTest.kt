package com.cydeto.helix_band.kct

import com.cydeto.helix_band.*
import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.RingtoneManager
import android.net.Uri
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.view.KeyEvent
import backendstub.BackendServer
import com.caltenex.ble.CRPBleClient
import com.cydeto.helix_band.services.ForegroundService
import com.cydeto.helix_band.services.KCTBluetoothService
import com.cydeto.helix_band.utils.PreferencesUtils
import com.kct.bluetooth.KCTBluetoothManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTelecomManager

/** The phone side of band "one": the band's notices reach ForegroundService, the phone's calls and SMS reach the band. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneSideTest.EndCallRecorder::class])
class PhoneSideTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferencesUtils()
    /**
     * These four are set in startServices before every test; stopServices releases them in reverse
     * order.
     */
    private lateinit var backend: BackendServer
    private lateinit var band: CRPBleClient.Band
    /**
     * Both services are kept as controllers so a test can send a further start command and so each
     * can be destroyed after the test.
     */
    private lateinit var bandService: ServiceController<KCTBluetoothService>
    private lateinit var foreground: ServiceController<ForegroundService>

    /** Counts the calls the app ends. */
    @Implements(TelecomManager::class)
    class EndCallRecorder : ShadowTelecomManager() {
        // The class is named in the test class's @Config shadows list, which is how this replaces
        // TelecomManager.endCall; returning true reports the call as ended.
        @Implementation
        override fun endCall(): Boolean {
            ended++
            return true
        }

        // The count lives in the companion, so it is shared by every shadow instance and outlives
        // a test; the hang-up check zeroes it before use.
        companion object {
            var ended = 0
        }
    }

    /** The phone's SMS store holding one unread message. */
    class UnreadSms : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns a new one-row cursor, whatever uri, projection or selection it gets:
         * unread, body "Hello", address "5550101". The cursor is recorded so the test can check
         * that the app closed it.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(arrayOf("read", "body", "address")).apply { addRow(arrayOf(0, "Hello", "5550101")) }.also { given.add(it) }
        /**
         * Writes are ignored: insert gives no uri and delete and update report zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Nothing ever clears this list. The SMS test expects exactly one entry, so any
             * earlier query against this provider in the same run would break it.
             */
            val given = ArrayList<Cursor>()
        }
    }

    @Before
    fun startServices() {
        // The backend must be up and the band placed and stored before the services start, because
        // the services look for the stored band as they start.
        backend = startBackendStandIn()
        band = placeKctBand()
        storeKctBand(band)
        bandService = Robolectric.buildService(KCTBluetoothService::class.java).create().startCommand(0, 1)
        // The intent carries the same "inputExtra" text that PairingRig uses when it starts
        // ForegroundService.
        foreground = Robolectric.buildService(ForegroundService::class.java,
            Intent(app, ForegroundService::class.java).putExtra("inputExtra", "Connected")).create().startCommand(0, 1)
        // The wait ends only when the manager's connect state equals the value that the wait's
        // label calls connected; until then no test body runs.
        waitFor("the band to connect") { KCTBluetoothManager.getInstance().connectState == 3 }
    }

    @After
    fun stopServices() {
        // Services are destroyed in the reverse order of their creation, and the backend is
        // stopped last.
        foreground.destroy()
        bandService.destroy()
        stopBackendStandIn(backend)
    }

    @Test
    fun sosFromBandAlertsBackend() {
        // The sign-in gives the user id that the alert must carry.
        val login = signIn(backend)

        report("SOS Event")
        // The alert reaches the backend later, so the test polls instead of asserting at once.
        waitFor("the alert") { backend.alerts().isNotEmpty() }
        // Exactly one alert must arrive, and it must belong to the signed-in user.
        assertEquals(listOf(login.getString("userID")), backend.alerts().map { it.userId })
    }

    @Test
    fun findPhoneRingsThePhone() {
        // A default ringtone uri is set so that the find-phone handler has something to play.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE,
            Uri.parse("content://media/internal/audio/media/1"))
        // With a default MediaInfo for every source, ShadowMediaPlayer accepts the ringtone uri.
        // The create listener records each player the app makes.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }

        report("FindPhone")
        // Exactly one player must exist, and it must have been started.
        assertEquals(listOf(ShadowMediaPlayer.State.STARTED), players.map { it.state })
    }

    @Test
    fun musicKeysAndHangUpFromBand() {
        // The reports are sent in the same order as the expected key codes, so the comparison also
        // checks that order is kept.
        listOf("Prev Event", "Next Event", "Pause Event", "Play Event").forEach { report(it) }
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY),
            shadowOf(foreground.get().mAudioManager).dispatchedMediaKeyEvents.map { it.keyCode })

        // The call count is zeroed, the phone-state permission is granted and the telecom shadow
        // is put in a call before the report, so the hang-up path has a call to end.
        EndCallRecorder.ended = 0
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelecomManager::class.java)).setIsInCall(true)
        report("HangUp Event")
        assertEquals(1, EndCallRecorder.ended)
    }

    @Test
    fun incomingCallShownOnBand() {
        // Call notices are turned on in prefs before the ringing broadcast is sent.
        prefs.putCall(app, true)
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
            .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550101"))
        idle()
        // Only sendNotificationData entries are compared, and there must be exactly one, carrying
        // the caller's number.
        assertEquals(listOf("sendNotificationData 0 5550101"),
            KCTBluetoothManager.getInstance().sent.filter { it.startsWith("sendNotificationData") })
    }

    @Test
    fun smsShownOnBandOnceWhateverTheStartsOfTheService() {
        prefs.putMsg(app, true)
        Robolectric.setupContentProvider(UnreadSms::class.java, "sms")
        // A second start command (startId 2) hits the running service. The test name requires the
        // SMS to reach the band once, even after this extra start.
        foreground.startCommand(0, 2)
        app.contentResolver.notifyChange(Uri.parse("content://sms/inbox"), null)
        idle()
        // The notice joins the address and body with a colon. The single cursor the app was given
        // must be closed.
        assertEquals(listOf("sendNotificationData 1 5550101:Hello"),
            KCTBluetoothManager.getInstance().sent.filter { it.startsWith("sendNotificationData") })
        assertEquals(listOf(true), UnreadSms.given.map { it.isClosed })
    }
}
