/*
 * Keeps a paired wrist band connected over Bluetooth and turns its readings and button presses
 * into phone actions and local records. onStartCommand makes the service foreground when an
 * "inputExtra" string is present, registers an SMS content observer and reconnects the band type
 * stored in preferences. Connection changes arrive on EventBus as BleConnectStateChangeEvent; when
 * state 2 is reported with a live connection, the service queries the band and installs the heart
 * rate, temperature and stress listeners held in its fields. Those listeners update running totals
 * in preferences and replace a day's rows in the heart, temperature, stress and sports tables,
 * while MessageEvent events send an alert, play a ringtone, send media keys or end a call.
 * onCreate registers with EventBus and the Bluetooth state receiver, and onDestroy undoes both.
 */
package com.cydeto.helix_band.services

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.preference.PreferenceManager
import android.telecom.TelecomManager
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat

import com.cydeto.helix_band.Factory.BleFactory
import com.cydeto.helix_band.Factory.BleTypes
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.FirmwareUpgradeActivity
import com.cydeto.helix_band.activity.MainActivity
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.ble.BleConnectStateChangeEvent
import com.cydeto.helix_band.ble.BluetoothStateReceiver
import com.cydeto.helix_band.databases.TBL_CONTINUOUS_HEART
import com.cydeto.helix_band.databases.TBL_CONTINUOUS_STRESS
import com.cydeto.helix_band.databases.TBL_SPORTS
import com.cydeto.helix_band.databases.TBL_TEMPERATURE
import com.cydeto.helix_band.model.ResponseGetEmergencyNumbers
import com.cydeto.helix_band.network.ApiServices
import com.cydeto.helix_band.network.ServiceGenerator
import com.cydeto.helix_band.utils.ClickEvent
import com.cydeto.helix_band.utils.Logger
import com.cydeto.helix_band.utils.MessageEvent
import com.cydeto.helix_band.utils.MyObserver
import com.cydeto.helix_band.utils.PrefManager
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.StatusEvent
import com.cydeto.helix_band.utils.Utils
import com.caltenex.ble.conn.bean.CRPFirmwareVersionInfo
import com.caltenex.ble.conn.bean.CRPHeartRateInfo
import com.caltenex.ble.conn.bean.CRPHistoryHeartRateInfo
import com.caltenex.ble.conn.bean.CRPHistoryStressInfo
import com.caltenex.ble.conn.bean.CRPMovementHeartRateInfo
import com.caltenex.ble.conn.bean.CRPTempInfo
import com.caltenex.ble.conn.bean.CRPTimingStressInfo
import com.caltenex.ble.conn.callback.CRPDeviceNewFirmwareVersionCallback
import com.caltenex.ble.conn.listener.CRPFindPhoneListener
import com.caltenex.ble.conn.listener.CRPHeartRateChangeListener
import com.caltenex.ble.conn.listener.CRPStressListener
import com.caltenex.ble.conn.listener.CRPTempChangeListener
import com.caltenex.ble.conn.type.CRPHistoryDynamicRateType
import com.caltenex.ble.conn.type.CRPStressDate
import com.caltenex.ble.conn.type.CRPTempTimeType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kct.bluetooth.KCTBluetoothManager

import io.reactivex.rxjava3.core.Observable

import java.lang.reflect.Type
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * onStartCommand returns START_STICKY, so the system may restart this service with a null intent;
 * the null check on the extra then skips the foreground notification for that start.
 */
class ForegroundService : Service() {

    var serviceGenerator : ServiceGenerator? = null
    /**
     * Created in onCreate; hitSendAlerts dereferences it with !!, so alerts depend on onCreate
     * having run first.
     */
    var apiServices : ApiServices? = null
    private lateinit var prefManager: PrefManager
    /**
     * Set in onCreate and used by both the MessageEvent handler and the band's phone-operation
     * listener to send media keys and change the volume.
     */
    var mAudioManager: AudioManager? = null
    /** The one SMS observer of this service, registered at the first start. */
    private var smsObserver: MyObserver? = null

    /**
     * Declared var so setMStressChangeListener can replace it; the band receives whichever
     * instance is held when the delayed setup in onBleConnectStateChangeEvent runs.
     */
    private var mStressChangeListener: CRPStressListener = object :CRPStressListener{
        override fun onSupportStress(supported: Boolean) {
            println("onSupportStress::>>"+supported)
        }

        override fun onStressChange(stress: Int) {
            println("onStressChange::>>"+stress)
        }

        override fun onHistoryStressChange(historyList: MutableList<CRPHistoryStressInfo>?) {
            println("onHistoryStressChange::>>"+historyList)
        }

        override fun onTimingStressStateChange(enabled: Boolean) {
            println("onTimingStressStateChange::>>"+enabled)
        }

        // Today's rows are deleted first, and new rows are written only when the delete reports
        // true, so today's stress data is replaced rather than appended; a null info throws at the
        // !! before anything is deleted.
        override fun onTimingStressChange(crpTimingStressInfo: CRPTimingStressInfo?) {
            Log.d("DEVIce", "onContinueStress: "+crpTimingStressInfo!!.list.size)
            val todayDate = Utils.getTodayDate("yyyy-MM-dd")
            val tbl = TBL_CONTINUOUS_STRESS(this@ForegroundService)
            if (tbl.delete(todayDate)) {
                recordStressInDB(crpTimingStressInfo)
            }
        }

    }

    /**
     * Declared val, so unlike the stress and heart listeners it cannot be swapped; the same
     * instance is installed on every connection.
     */
    private val mTempChangeListener: CRPTempChangeListener = object :CRPTempChangeListener{
        override fun onContinueState(state: Boolean) {
            println("crpMovementTemponContinueState::>>"+state)
        }

        override fun onMeasureTemp(temp: Float) {
            println("crpMovementTemponMeasureTemp::>>"+temp)
        }

        override fun onMeasureState(state: Boolean) {
            println("crpMovementTemponMeasureState::>>"+state)
        }

        // Uses the same replace pattern as stress: the date key is the phone's current day, not
        // the day of crpTempInfo.startTime.
        override fun onContinueTemp(crpTempInfo: CRPTempInfo?) {
            Log.d("DEVIce", "onContinueTemp: "+crpTempInfo!!.tempList.size)

            val todayDate = Utils.getTodayDate("yyyy-MM-dd")
            val tbl = TBL_TEMPERATURE(this@ForegroundService)
            if (tbl.delete(todayDate)) {
                recordTemperatureInDB(crpTempInfo)
            }
        }

    }

    private var mHeartRateChangListener: CRPHeartRateChangeListener = object : CRPHeartRateChangeListener {
        override fun onMeasuring(rate: Int) {
            Log.d("DEVIce", "onMeasuring: "+rate)
        }

        // A single reading overwrites the stored heart rate as a string, so only the latest
        // one-off value is kept.
        override fun onOnceMeasureComplete(rate: Int) {
            Log.d("DEVIce", "onOnceMeasureComplete: "+rate)
            val preferencesUtils = PreferencesUtils()
            preferencesUtils.putHeartRate(this@ForegroundService, rate.toString())
        }

        override fun onMeasureComplete(
            type: CRPHistoryDynamicRateType?,
            info: CRPHeartRateInfo?
        ) {

            info?.heartRateList?.forEach {
                Log.d("DEVIce", "onMeasureComplete: "+it)
            }
            Log.d("DEVIce", "onMeasureComplete: "+info?.heartRateType)

            // A finished dynamic measurement triggers a movement heart-rate query, whose answer
            // arrives later in onMovementMeasureResult.
            if (BleConnectHelper.getInstance().bleConnection != null) {
                BleConnectHelper.getInstance().bleConnection.queryMovementHeartRate()
            }

        }

        // Unlike temperature and stress, the day key comes from info.startTime formatted in the
        // default time zone, so a result for an earlier day replaces that day's rows instead of
        // today's.
        override fun on24HourMeasureResult(info: CRPHeartRateInfo) {
            Log.d("DEVIce", "on24HourMeasureResult: "+info.heartRateList.size)
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val date = Date(info.startTime)
            val today = simpleDateFormat.format(date)
            val tbl = TBL_CONTINUOUS_HEART(this@ForegroundService)
            if (tbl.delete(today)) {
                recordHeartRateInDB(info)
            }
        }

        // Adds the newest movement entry to the step, calorie and distance totals in preferences,
        // then stores it once in the sports table. Example: stored steps 1000, last synced steps
        // 300 and a newest entry of 450 steps store 450 as the last synced value and "1450" as the
        // total. An entry whose steps equal the last synced value adds nothing, so a repeated
        // delivery is not counted twice.
        override fun onMovementMeasureResult(list: List<CRPMovementHeartRateInfo>) {
            // Read before the try block adds this entry to the stored distance, so the sports
            // distance below adds the entry once.
            val existingDistance = PreferencesUtils().getSportDistance(this@ForegroundService)!!.toFloat()
            try {
                // A failure while reading the stored steps falls back to 0, so the step total
                // restarts from this entry.
                val existingStep = try {
                    PreferencesUtils().getSportSteps(this@ForegroundService)?.toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
                // A null or non-numeric stored calorie value throws here. The outer catch then
                // logs it and leaves every stored total unchanged.
                val existingCal = PreferencesUtils().getSportCal(this@ForegroundService)!!.toFloat()
                // Shadows the outer existingDistance; both read the same preference before any
                // write in this call, so they hold the same number.
                val existingDistance = PreferencesUtils().getSportDistance(this@ForegroundService)!!.toFloat()

                // newest entry first
                Collections.sort(list, object : Comparator<CRPMovementHeartRateInfo> {
                    override fun compare(lhs: CRPMovementHeartRateInfo, rhs: CRPMovementHeartRateInfo): Int {
                        return rhs.startTime.compareTo(lhs.startTime)
                    }
                })
                Log.d("DEVIce", "onMovementMeasureResult: "+list.get(0).startTime)
                Log.d("DEVIce", "onMovementMeasureResult: "+list.get(0).steps)

                // A negative step count takes the else branch and resets the stored steps to "0";
                // an entry with exactly zero steps changes nothing.
                if (list.get(0).steps >=0 && !list.get(0).steps.toString().contains("-")) {
                    if (list.get(0).steps > 0 ) {
                        val lastSyncSteps = PreferencesUtils().getLastSportSyncSteps(this@ForegroundService)
                        val newSyncSteps = list.get(0).steps
                        if (lastSyncSteps == null || lastSyncSteps != newSyncSteps) {
                            PreferencesUtils().putLastSportSyncSteps(
                                this@ForegroundService,
                                list.get(0).steps.toInt()
                            )
                            PreferencesUtils().putSportSteps(
                                this@ForegroundService,
                                "${existingStep?.plus(list.get(0).steps)}"
                            )
                            // Example: stored calories 12.5 plus 3.456 from the entry gives
                            // 15.956, which is saved as "15.96" after rounding.
                            val finalCal = (existingCal + list.get(0).calories)
                            // This running distance adds the raw entry distance with no unit
                            // change, unlike the sports distance below, which is divided by 1000.
                            val finalDistance = (existingDistance + list.get(0).distance)
                            PreferencesUtils().putSportCal(
                                this@ForegroundService,
                                "${roundOffDecimalFloat(finalCal)}"
                            )
                            PreferencesUtils().putSportDistance(
                                this@ForegroundService,
                                "${roundOffDecimalFloat(finalDistance)}"
                            )

                        }
                    }
                } else {
                    PreferencesUtils().putSportSteps(this@ForegroundService, "0")
                }
            }catch (e: java.lang.Exception){
                e.printStackTrace()
            }


            Log.d("DEVIce", "onMovementMeasureResultActivity:" + list?.get(0)?.steps +" "+ list?.size)

            Log.d("DEVIce", "onMovementMeasureResult: "+list!!.get(0).startTime)
            Log.d("DEVIce", "onMovementMeasureResult: "+list.get(0).steps)


            // Only an entry with a positive startTime that differs from the stored last sports
            // time is processed, so the same newest entry writes one sports row and posts one
            // event.
            if (list!!.get(0).startTime > 0) {
                if (PreferencesUtils().getLastSportTime(this@ForegroundService) !=
                    list?.get(0)!!.startTime
                ) {

                    PreferencesUtils().setLastSportsTime(this@ForegroundService, list?.get(0)!!.startTime)
                    // Example: a stored 1500 plus an entry distance of 250 gives 1750 / 1000 =
                    // 1.75, saved as "1.75".
                    val finalDistance = (existingDistance + (list?.get(0)!!.distance)).toDouble() / 1000
                    PreferencesUtils().setSportsDistance(this@ForegroundService, "${roundOffDecimal(finalDistance)}")
                    PreferencesUtils().setSportsActivity(this@ForegroundService, list?.get(0)!!.type.toInt())

                    // recordStepsInDB writes exactly one sports row for this newest entry.
                    recordStepsInDB(list?.get(0)!!)


                    // Subscribers to ClickEvent receive "Sport" after the new sports values are
                    // stored.
                    EventBus.getDefault().post(ClickEvent("Sport"))
                }
            }


        }

        override fun onHistoryHeartRate(historyList: MutableList<CRPHistoryHeartRateInfo>?) {

        }

    }

    override fun onCreate() {
        super.onCreate()
        prefManager = PrefManager(this)
        serviceGenerator = ServiceGenerator.getInstance()
        apiServices = ServiceGenerator.createServiceIID(ApiServices::class.java)
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        EventBus.getDefault().register(this)
        BluetoothStateReceiver.register(this)
    }



    /**
     * Returns false only when READ_PHONE_STATE is not granted and true otherwise, whether or not a
     * call was ended. endCall runs only on API 28 and later, so on older versions an active call
     * is left as is. For band "two" with a connection, the band is also told the call went off
     * hook.
     */
    private fun cutTheCall() : Boolean {
        val currentAPIVersion = Build.VERSION.SDK_INT
        val telecomManager = applicationContext.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        if ( ActivityCompat.checkSelfPermission( this@ForegroundService, Manifest.permission.READ_PHONE_STATE )
            != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        if (telecomManager.isInCall) {
            if (currentAPIVersion >= Build.VERSION_CODES.P) {
                telecomManager.endCall()

                if (PreferencesUtils().getHelixBand(this@ForegroundService) == "two" && BleConnectHelper.getInstance().bleConnection != null) {
                    BleConnectHelper.getInstance().bleConnection?.sendCall0ffHook()
                }

            }
        }
        return true
    }



    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notification text comes from this extra; without it no foreground notification is
        // posted on this start.
        val input = intent?.getStringExtra("inputExtra")
        input?.let {
            createNotificationChannel()
            val notificationIntent = Intent(this, MainActivity::class.java)
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
            // FLAG_UPDATE_CURRENT refreshes any existing intent with request code 0.
            val pendingIntent = PendingIntent.getActivity(
                applicationContext, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Helix Smart Watch")
                .setContentText(input)
                .setSmallIcon(R.drawable.rsz_logo_white)
                .setContentIntent(pendingIntent)
                .build()
            // startForeground must follow a startForegroundService call within the platform's time
            // limit, and it runs here only when the extra is present.
            startForeground(1, notification)
        }

        val sms_uri: Uri = Uri.parse("content://sms")
        // onStartCommand runs on every start, so this null check keeps a single registration per
        // service instance; onDestroy removes it. Handler() binds to the main looper because this
        // method runs on the main thread.
        if (smsObserver == null) {
            smsObserver = MyObserver(Handler(), this@ForegroundService)
            try {
                this.contentResolver.registerContentObserver(sms_uri, true, smsObserver!!)
            }catch (e: Exception){e.printStackTrace()}
        }

        // For band "one", the service calls its own handler with the current connection state.
        // That handler's CONNECT_STATE branch does nothing, so the call only reads the manager's
        // state.
        if (PreferencesUtils().getHelixBand(this@ForegroundService) == "one") {
            val reconnectable = PreferencesUtils().reconnectable(this@ForegroundService)
            if (reconnectable) onServiceEventMainThread(
                MessageEvent(
                    MessageEvent.CONNECT_STATE,
                    KCTBluetoothManager.getInstance().connectState
                )
            )
        } else if (PreferencesUtils().getHelixBand(this@ForegroundService) == "two") {
            // For band "two", the other band type's connection is cancelled before the stored MAC
            // address is dialled; a null address skips connecting.
            BleFactory.create(this, BleTypes.KCT).cancel()
            val address: String? = PreferencesUtils().getMACAddr2(this@ForegroundService)
            address?.let { connect(it) }
        }

        // After the system kills the process, it recreates the service and calls this method again
        // with a null intent.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Releases resources in the reverse order they were taken: the band connection first, then the
     * Bluetooth receiver, the SMS observer and the EventBus registration.
     */
    override fun onDestroy() {
        super.onDestroy()
        disconnect()
        BluetoothStateReceiver.unregister(this)
        smsObserver?.let { contentResolver.unregisterContentObserver(it) }

        EventBus.getDefault().unregister(this)
    }

    private fun createNotificationChannel() {
        // Notification channels exist only on API 26 and later. Creating an existing channel id
        // again does not add a second channel, so calling this on every start leaves one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "Foreground Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager!!.createNotificationChannel(serviceChannel)
        }
    }


    /**
     * Runs on the main thread. For DEVICE_NOTI_INFO, the event object is compared against fixed
     * strings in order and the first match acts; an object that matches none of them does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onServiceEventMainThread(event: MessageEvent?) {
        // Events with a null event or a null type are ignored.
        if (null == event || null == event.type) return
        when (event.type) {
            MessageEvent.RECEIVE_DATA -> {}
            MessageEvent.CONNECT_STATE -> {}
            MessageEvent.RSP_INFO -> {}
            MessageEvent.DEVICE_NOTI_INFO -> {
                if (event.`object`?.equals("SOS Event")!!)
                    hitSendAlerts()
                else if (event.`object`?.equals("FindPhone")!!) {
                    // Each "FindPhone" event creates a new MediaPlayer and plays the default
                    // ringtone through it.
                    val notification: Uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
                    val mp: MediaPlayer = MediaPlayer.create(this, notification)
                    mp.start()
                } else if (event.`object`?.equals("Prev Event")!!) {
                    val prevEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                    // This handler sends only ACTION_DOWN key events, while the phone-operation
                    // listener below sends a down and up pair.
                    mAudioManager!!.dispatchMediaKeyEvent(prevEvent)
                } else if (event.`object`?.equals("Next Event")!!) {
                    val nextEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)
                    mAudioManager!!.dispatchMediaKeyEvent(nextEvent)
                } else if (event.`object`?.equals("Pause Event")!!) {
                    val nextEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)
                    mAudioManager!!.dispatchMediaKeyEvent(nextEvent)
                } else if (event.`object`?.equals("Play Event")!!) {
                    val playEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)
                    mAudioManager?.dispatchMediaKeyEvent(playEvent)
                }
                else if (event.`object`?.equals("HangUp Event")!!) {
                    cutTheCall()
                }
            }
        }
    }

    /**
     * Reads a JSON array stored under key in the default shared preferences and parses it with
     * Gson. The TypeToken keeps the element type that generic erasure would otherwise lose.
     */
    fun getArrayList(key: String?): List<ResponseGetEmergencyNumbers?> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json = prefs.getString(key, null).toString()
        val type: Type = object : TypeToken<ArrayList<ResponseGetEmergencyNumbers?>?>() {}.type
        return gson.fromJson(json, type)
    }

    //SEND EMERGENCY ALLERT
    private fun hitSendAlerts() {
        // Sends the emergency alert for the stored user with a Bearer token header. The call is
        // queued asynchronously and the result is only logged, with no retry on failure.
        val call = apiServices!!.executeSendEmergencyAlert(
            PreferencesUtils().getUserId(this@ForegroundService),
            "Bearer "+PreferencesUtils().getToken(this@ForegroundService))
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                Log.d("ForegroundService", "executeSendEmergencyAlert: " + response.code())
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Read fresh from the helper each time, so it reflects the connection at the moment of the
     * check.
     */
    private val isConnected: Boolean
        get() = BleConnectHelper.getInstance().isConnected

    fun getMStressChangeListener(): CRPStressListener {
        return mStressChangeListener
    }

    /**
     * Replaces only the stored field; a listener already installed on the band stays in place
     * until the next state-2 setup installs this one.
     */
    fun setMStressChangeListener(value: CRPStressListener) {
        mStressChangeListener = value
    }

    fun getMTempChangeListener(): CRPTempChangeListener {
        return mTempChangeListener
    }

    fun getMHeartRateChangListener(): CRPHeartRateChangeListener {
        return mHeartRateChangListener
    }

    fun setMHeartRateChangListener(value: CRPHeartRateChangeListener) {
        mHeartRateChangListener = value
    }

    /**
     * Passes an empty completion callback, so the outcome is only visible through later
     * BleConnectStateChangeEvent events.
     */
    private fun connect(address: String) {
        Log.d(MainActivity.TAG, "connect $address")
        BleFactory.create(this, BleTypes.CRP).connect(address){}

    }

    /**
     * Starts bonding only when the device is not bonded and returns the platform's result. It
     * returns true when the device is already bonding or bonded.
     */
    fun createBond(device: BluetoothDevice): Boolean {
        if (device.bondState == BluetoothDevice.BOND_NONE) {
            Logger.d("device.createBond ( ) ")
            return device.createBond()
        }
        return true
    }

    private fun disconnect() {
        BleFactory.create(this, BleTypes.CRP).cancel()
    }

    fun roundOffDecimal(number: Double?): Double {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        return df.format(number).toDouble()
    }

    /**
     * Works like roundOffDecimal but for floats. The float is widened to a double before
     * formatting and the two-decimal text is then parsed back.
     */
    fun roundOffDecimalFloat(number: Float): Float? {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        return df.format(number).toFloat()
    }

    /**
     * Formats startTime as a 24-hour time with milliseconds and endTime as the row's day, both in
     * the default time zone, then adds one sports row.
     */
    private fun recordStepsInDB(crpMovementHeartRateInfo: CRPMovementHeartRateInfo) {
        val start = Date(crpMovementHeartRateInfo.startTime)
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss.SSS")
        val formattedTime: String = simpleDateFormat.format(start)
        Log.d("TAG-1", "hitSaveSteps: $formattedTime")
        val steps = crpMovementHeartRateInfo.steps
        val type = crpMovementHeartRateInfo.type
        val calories = crpMovementHeartRateInfo.calories
        val distance = crpMovementHeartRateInfo.distance
        val validTime = crpMovementHeartRateInfo.validTime
        val simpleDateFormat1 = SimpleDateFormat("yyyy-MM-dd")
        val date = Date(crpMovementHeartRateInfo.endTime)
        val savedDate = simpleDateFormat1.format(date)
        Log.d("TAG", "steps: ${steps}")
        Log.d("TAG", "type: ${type}")
        Log.d("TAG", "calories: ${calories}")
        Log.d("TAG", "distance: ${distance}")
        println("dsakhdskaj::>>" + (savedDate))
        // The row date comes from the entry's endTime and the time column from its startTime.
        TBL_SPORTS(this).add_record("2", steps, calories, distance, savedDate, type.toString(), formattedTime, validTime)
        Log.d("TAG", "distance: ${distance}")
    }

    /**
     * Posts the state text first for every state. On state 2 with a live connection, the service
     * queues a delayed setup, installs the phone-operation and find-phone listeners, and starts a
     * firmware check. On state 0 with DFU enabled, it restarts the firmware upgrade after a delay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleConnectStateChangeEvent(event: BleConnectStateChangeEvent) {
        val state = event.state
        updateConnectState(state)

        if (state == 2) {
            if (isConnected) {
                try {
                    // The query and listener setup runs 1000 ms later on the main looper. Any
                    // exception inside the block skips the calls after it, and the catch below
                    // only prints a marker.
                    Handler(Looper.getMainLooper()).postDelayed({
                        try {
                            BleConnectHelper.getInstance()
                                .bleConnection.queryFrimwareVersion { primaryVersion ->
                                    Log.d("Device.TAG", "test1$primaryVersion")
                                    val preferencesUtils = PreferencesUtils()
                                    preferencesUtils.putBandVersion(this@ForegroundService, primaryVersion)
                                }

                            // The band reports its Bluetooth address, and the phone then starts
                            // bonding with that device if it is not yet bonded.
                            BleConnectHelper.getInstance()
                                .bleConnection.queryBtAddress { address ->
                                    val device: BluetoothDevice =
                                        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                                    createBond(device)
                                }
                            BleConnectHelper.getInstance()
                                .bleConnection.syncTime()
                            BleConnectHelper.getInstance()
                                .bleConnection.queryTodayHeartRate(1)

                            BleConnectHelper.getInstance().bleConnection.queryTimingMeasureTemp(
                                CRPTempTimeType.TODAY
                            )

                            BleConnectHelper.getInstance()
                                .bleConnection.queryTimingStress(CRPStressDate.TODAY)

                            BleConnectHelper.getInstance()
                                .bleConnection.setHeartRateChangeListener(mHeartRateChangListener)

                            BleConnectHelper.getInstance()
                                .bleConnection.setTempChangeListener(mTempChangeListener)

                            BleConnectHelper.getInstance()
                                .bleConnection.setStressListener(mStressChangeListener)

                        } catch (e: java.lang.Exception) {
                            println("dsakjdlsa" + "::>>")
                        }
                    }, 1000)

                    // Every operation first sends the band the current and maximum music volume.
                    // These values are read before the operation acts, so the band receives the
                    // volume as it was before any change.
                    BleConnectHelper.getInstance().bleConnection.setPhoneOperationListener { operation: Int ->
                        Log.d("TAG", "onOperationChange: " + operation)
                        var volumeLevel = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
                        BleConnectHelper.getInstance().bleConnection.sendCurrentVolume(volumeLevel)
                        var maxVolume = mAudioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        BleConnectHelper.getInstance().bleConnection.sendMaxVolume(maxVolume)
                        when (operation) {
                            // Operations 1 and 2 send a full press, a down and an up event, of
                            // previous or next track.
                            1 -> {
                                val prevEvent =
                                    KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                                mAudioManager!!.dispatchMediaKeyEvent(prevEvent)
                                val prevEvent1 =
                                    KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                                mAudioManager!!.dispatchMediaKeyEvent(prevEvent1)
                            }
                            2 -> {
                                val nextEvent =
                                    KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)
                                mAudioManager!!.dispatchMediaKeyEvent(nextEvent)
                                val nextEvent1 =
                                    KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)
                                mAudioManager!!.dispatchMediaKeyEvent(nextEvent1)
                            }
                            6, 0, 7 -> {

                                // isPlay lives in the companion object, so it survives service
                                // restarts within the process and starts false, which makes the
                                // first toggle send play. It records only these toggles, not the
                                // player's actual state.
                                isPlay = !isPlay
                                if (isPlay) {
                                    BleConnectHelper.getInstance().bleConnection
                                        .setMusicPlayerState(1.toByte())
                                    val playPauseEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)
                                    mAudioManager?.dispatchMediaKeyEvent(playPauseEvent)
                                }
                                else {
                                    BleConnectHelper.getInstance().bleConnection
                                        .setMusicPlayerState(0.toByte())
                                    val playPauseEvent = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)
                                    mAudioManager!!.dispatchMediaKeyEvent(playPauseEvent)
                                }
                            }
                            4 -> {
                                if (volumeLevel <= maxVolume) {
                                    println("volumeLevel::>>" + (volumeLevel))
                                    // adjustVolume changes the stream the system considers active,
                                    // which may not be STREAM_MUSIC as read above. The platform
                                    // stops at the maximum volume.
                                    mAudioManager!!.adjustVolume(
                                        AudioManager.ADJUST_RAISE,
                                        AudioManager.FLAG_PLAY_SOUND
                                    )
                                }
                            }
                            5 -> {
                                if (volumeLevel >= 0)
                                    mAudioManager!!.adjustVolume(
                                        AudioManager.ADJUST_LOWER,
                                        AudioManager.FLAG_PLAY_SOUND
                                    )
                            }
                            else -> {
                                // Any operation code without its own branch ends an active call
                                // through cutTheCall.
                                cutTheCall()
                            }
                        }
                    }

                    BleConnectHelper.getInstance().bleConnection.setFindPhoneListener(object : CRPFindPhoneListener{
                        override fun onFindPhone() {
                            // Confirms the find request to the band and plays the default ringtone
                            // through a Ringtone object created for this request.
                            BleConnectHelper.getInstance().bleConnection.startFindPhone()

                            var notificationSound: Uri? = RingtoneManager.getActualDefaultRingtoneUri(
                                applicationContext,
                                RingtoneManager.TYPE_RINGTONE
                            )
                            val r =
                                RingtoneManager.getRingtone(applicationContext, notificationSound)
                            r.play()
                        }

                        override fun onFindPhoneComplete() {
                            BleConnectHelper.getInstance().bleConnection.stopFindPhone()
                        }

                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs right away, outside the delayed block, and passes the reported version to
                // the firmware check.
                BleConnectHelper.getInstance()
                    .bleConnection.queryFrimwareVersion { firmwareVersion: String? ->
                        Log.d(
                            "ForegroundService",
                            "onDeviceFirmwareVersion: $firmwareVersion"
                        )
                        checkFirmwareVersion(firmwareVersion!!)
                    }
            }

        }

        if (state == 0) {
            if (FirmwareUpgradeActivity.Data.enableDfu) {
                // Observable.timer emits on RxJava's computation scheduler, so the upgrade
                // controller starts 3 seconds later on a background thread.
                Observable.timer(3, TimeUnit.SECONDS)
                    .subscribe {
                        FirmwareUpgradeActivity.Data.dfuController?.start(false)
                    }
            }
        }
    }

    /**
     * Both outcomes are only logged; no upgrade starts from this check.
     */
    private fun checkFirmwareVersion(deviceFirmwareVersion: String) {
        BleConnectHelper.getInstance().bleConnection.checkFirmwareVersion(
            object : CRPDeviceNewFirmwareVersionCallback {
                override fun onNewFirmwareVersion(info: CRPFirmwareVersionInfo?) {
                    Log.d("ForegroundService", "onNewFirmwareVersion: $info")
                }

                override fun onLatestVersion() {
                    Log.d("ForegroundService", "onLatestVersion")
                }
            },
            deviceFirmwareVersion,
            0
        )
    }

    /**
     * Maps states 0, 1 and 2 to status text. Any other state leaves the text null, and the
     * TextUtils.isEmpty check then posts nothing.
     */
    private fun updateConnectState(state: Int) {
        var connectState: String? = null
        when (state) {
            0 -> connectState = "Disconnected"
            1 -> connectState = "Connecting..."
            2 -> connectState = "Connected"
            else -> {}
        }

        if (!TextUtils.isEmpty(connectState)) {
            EventBus.getDefault().post(StatusEvent(connectState)

            )
        }
    }

    /**
     * Treats each list value as one 5-minute slot counted from local midnight of the day of
     * startTime. Example: index 13 maps to 13 × 5 = 65 minutes, shown as "01:05 AM".
     */
    private fun recordHeartRateInDB(heartRateInfo: CRPHeartRateInfo){
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = Date(heartRateInfo.startTime)
        val today = simpleDateFormat.format(date)
        val inputTime = "${today} 00:00:00"
        // Parsing the day string back with a midnight time gives the millisecond value of local
        // 00:00, whatever the time of day of startTime.
        var startTimes = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputTime).time
        val askFormat = SimpleDateFormat("hh:mm aa")
        val heartRateList = heartRateInfo.heartRateList

        var timeAfterAddingFiveMinutes = ""
        for (i in heartRateList.indices) {
            val outputTime = askFormat.format(startTimes)
            // Uppercasing the marker makes the stored times read "AM" and "PM" even where the
            // locale formats them in lowercase.
            val outputTimeAfterReplacingAmPm = outputTime.replace("am", "AM").replace("pm", "PM")
            val heartRate = heartRateList[i].toInt()
            Log.d("TAG-1", "Heart Rate: " +  heartRate + " time: "+outputTimeAfterReplacingAmPm +" My inputTime: "+ startTimes)
            // Values of zero or less are skipped, but the slot time still moves forward below, so
            // later values keep their correct times.
            if (heartRate > 0) {
                if(timeAfterAddingFiveMinutes == ""){
                    TBL_CONTINUOUS_HEART(this).add_record(
                        "2",
                        heartRate,
                        today,
                        outputTimeAfterReplacingAmPm
                    )
                    timeAfterAddingFiveMinutes = outputTimeAfterReplacingAmPm
                }else{
                    val simpleDateFormat = SimpleDateFormat("hh:mm a")

                    val lastTime = simpleDateFormat.parse(timeAfterAddingFiveMinutes)
                    val newTime = simpleDateFormat.parse(outputTimeAfterReplacingAmPm)

                    val difference = newTime.time - lastTime.time
                    val days = (difference / (1000 * 60 * 60 * 24)).toInt()
                    val hours: Long = (difference - 1000 * 60 * 60 * 24 * days) / (1000 * 60 * 60)
                    val min: Long = (difference - 1000 * 60 * 60 * 24 * days - 1000 * 60 * 60 * hours) / (1000 * 60)
                    val absHours = if (hours < 0) -hours else hours
                    Log.i("======= Hours", " :: $absHours")
                    if (days > 0) {
                        println("yesterday")
                    }
                    else {
                        // Both branches add the same record, so every positive value in the same
                        // epoch-day comparison is stored. timeAfterAddingFiveMinutes then holds
                        // the time of the last stored value.
                        if (absHours >= 1) {
                            TBL_CONTINUOUS_HEART(this).add_record(
                                "2",
                                heartRate,
                                today,
                                outputTimeAfterReplacingAmPm
                            )
                        } else{
                            TBL_CONTINUOUS_HEART(this).add_record(
                                "2",
                                heartRate,
                                today,
                                outputTimeAfterReplacingAmPm
                            )
                        }
                        timeAfterAddingFiveMinutes = outputTimeAfterReplacingAmPm
                    }
                }
            }
            // Example: 288 values cover a full day, since 288 × 5 = 1440 minutes.
            startTimes += (60 * 5 * 1000L)
        }
    }

    /**
     * Slots start at tempInfo.startTime rather than midnight and are 30 minutes apart. Example:
     * index 2 is stored at startTime plus 60 minutes under the phone's current day.
     */
    private fun recordTemperatureInDB(tempInfo: CRPTempInfo){
        println("crpMovementTempInfo.startTime::>>"+(tempInfo.measureInterval))
        println("crpMovementTempInfo.type::>>"+(tempInfo.type))
        println("crpMovementTempInfo.tempList::>>"+(tempInfo.tempList))
        var startTimes = tempInfo.startTime
        val askFormat = SimpleDateFormat("hh:mm aa")
        val today = Utils.getTodayDate("yyyy-MM-dd")

        Log.e("TAG-1", "Temperature continiues: start Time " +  startTimes)
        for (i in tempInfo.tempList.indices){
            val outputTime = askFormat.format(startTimes)
            val outputTimeAfterReplacingAmPm = outputTime.replace("am", "AM").replace("pm", "PM")
            val temp = tempInfo.tempList[i]
            // Non-positive readings are not stored, but the slot still advances for them.
            if (temp > 0.0f) {
                TBL_TEMPERATURE(this).add_record(
                    "2",
                    temp,
                    today,
                    outputTimeAfterReplacingAmPm
                )

            }
            startTimes += (30 * 60 * 1000L)
        }
    }

    private fun recordStressInDB(crpTimingStressInfo: CRPTimingStressInfo){
        // The first stress slot starts at the info's date value; every row uses the phone's
        // current day as its date key, like temperature.
        var startTimes = crpTimingStressInfo.date
        val askFormat = SimpleDateFormat("hh:mm aa")
        val today = Utils.getTodayDate("yyyy-MM-dd")

        Log.e("TAG-1", "stress continiues: start Time " +  startTimes)
        for (i in crpTimingStressInfo.list.indices){
            val outputTime = askFormat.format(startTimes)
            val outputTimeAfterReplacingAmPm = outputTime.replace("am", "AM").replace("pm", "PM")
            // Each value is truncated to a whole number before storage, and values of zero or less
            // are not stored.
            val stress = crpTimingStressInfo.list[i].toInt().toFloat()
            if (stress > 0.0f) {
                TBL_CONTINUOUS_STRESS(this).add_record(
                    "2",
                    stress,
                    today,
                    outputTimeAfterReplacingAmPm
                )
            }
            // Each stress value is one 30-minute slot, as for temperature.
            startTimes += (30 * 60 * 1000L)
        }
    }

    /**
     * CHANNEL_ID must be identical in createNotificationChannel and the notification builder, or
     * the notification has no channel on API 26 and later.
     */
    companion object {
        const val CHANNEL_ID = "ForegroundServiceChannel"
        var isPlay : Boolean = false
    }
}
