/*
 * Shows the wearable dashboard: user name, goal, weight and profile photo, plus cards for steps,
 * sport steps, calories, BP and BO readings, sleep, heart rate, stress and body temperature, all
 * painted from values kept in PreferencesUtils. getHelixBand picks one of two band paths: "one"
 * drives KCTBluetoothManager and takes its replies as EventBus MessageEvent strings in
 * onServiceEventMainThread, while "two" attaches listeners to BleConnectHelper's bleConnection in
 * callListeners. Both paths write the same preferences, add rows to TBL_GRAPH, TBL_SLEEP,
 * TBL_STRESS or TBL_SPORTS, and repaint text views through runOnUiThread. resetData zeroes the
 * daily values once per calendar day and is called before cards are painted or steps recorded. The
 * EventBus registration and the band listeners last from onViewCreated to onDestroyView.
 */
package com.cydeto.helix_band.fragment

import android.Manifest.permission
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.Activity_Steps
import com.cydeto.helix_band.activity.BOActivity
import com.cydeto.helix_band.activity.BodyTeamperatureActivity
import com.cydeto.helix_band.activity.BpActivity
import com.cydeto.helix_band.activity.HeartActivity
import com.cydeto.helix_band.activity.SleepActivity
import com.cydeto.helix_band.activity.StressActivity
import com.cydeto.helix_band.activity.WatchFaceActvity
import com.cydeto.helix_band.activity.ui.ActivityCamera
import com.cydeto.helix_band.app.HelixApplication
import com.cydeto.helix_band.base.BaseFragment
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.TBL_GRAPH
import com.cydeto.helix_band.databases.TBL_SLEEP
import com.cydeto.helix_band.databases.TBL_SPORTS
import com.cydeto.helix_band.databases.TBL_STRESS
import com.cydeto.helix_band.model.ResponseGetProfile
import com.cydeto.helix_band.utils.MessageEvent
import com.cydeto.helix_band.utils.PrefManager
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.StatusEvent
import com.cydeto.helix_band.utils.UtilityClass
import com.cydeto.helix_band.utils.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caltenex.ble.conn.bean.CRPHistoryStressInfo
import com.caltenex.ble.conn.bean.CRPMovementHeartRateInfo
import com.caltenex.ble.conn.bean.CRPSleepInfo
import com.caltenex.ble.conn.bean.CRPStepInfo
import com.caltenex.ble.conn.bean.CRPTimingStressInfo
import com.caltenex.ble.conn.listener.CRPCameraOperationListener
import com.caltenex.ble.conn.listener.CRPSleepChangeListener
import com.caltenex.ble.conn.listener.CRPStepChangeListener
import com.caltenex.ble.conn.listener.CRPStepsCategoryChangeListener
import com.caltenex.ble.conn.listener.CRPStressListener
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.command.BLEBluetoothManager

import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.time.LocalTime
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardFragment : BaseFragment(), CoroutineScope {
    private var rootView: View? = null
    var setTime_pack: ByteArray? = null
    /**
     * Sleep details from the latest onSleepChange; the same list object is put into the companion
     * sleepDetails just before SleepActivity is opened from the sleep card.
     */
    var details = mutableListOf<CRPSleepInfo.DetailBean>()
    /**
     * Turns a Date into the hyphen-joined year-to-second string that the KCT sync packs in
     * onServiceEventMainThread take; SimpleDateFormat is not thread-safe, and here it is only used
     * from main-thread event handling.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
    /**
     * Firmware version of a band "two" device, empty until callListeners reads it. While empty,
     * none of the version tests in the heart and sleep click handlers match, so the heart card
     * falls back to a single measurement and the sleep card does nothing.
     */
    var bandVersion:String=""
    /**
     * Created in onCreateView from the host activity; the stress listener keeps its last recorded
     * value here.
     */
    private lateinit var prefManager: PrefManager
    /**
     * Read by coroutineContext; as a lateinit it must be assigned before any coroutine is started
     * from this scope, or the read throws UninitializedPropertyAccessException.
     */
    private lateinit var job: Job
    /**
     * Parsed profile entries from getProfile; only the first entry is read.
     */
    private var list = mutableListOf<ResponseGetProfile>()

    /**
     * This companion state is shared by every instance of the fragment. sleepDetails holds the
     * last sleep details from the band, and isStored gates writing sleep rows.
     */
    companion object SleepDet {
        var sleepDetails = mutableListOf<CRPSleepInfo.DetailBean>()
        var isStored:Boolean=false
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.dashboard_fragment, container, false)
        // The PrefManager needs the host activity; if the fragment is not attached,
        // lifecycleActivity is null and the not-null assertion throws here.
        prefManager = lifecycleActivity?.let { PrefManager(it) }!!
        val userProfileImage = PreferencesUtils().getUSERProfileImage(requireContext())
        val profileImageView = rootView!!.findViewById<ImageView>(R.id.db1_profile_img)
        // A stored local image path is shown directly with a circle crop and the male drawable as
        // placeholder and error image; with no path stored, the photo comes from the server
        // profile instead.
        if (!userProfileImage.isNullOrBlank()) {
            val file = File(userProfileImage)
            Glide.with(requireContext()).load(userProfileImage).apply(
                RequestOptions().placeholder(R.drawable.male_select)
                    .error(R.drawable.male_select)
            ).circleCrop().into(profileImageView)
        } else {
            // getProfile answers asynchronously, so the image view keeps whatever it shows until
            // the response arrives.
            getProfile(profileImageView)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val name = requireView().findViewById<TextView>(R.id.textViewName)
        name.text = PreferencesUtils().getUSERName(requireContext())

        val goal = requireView().findViewById<TextView>(R.id.textViewGoal)
        goal.text = PreferencesUtils().getGoal(requireContext())

        // This registration is undone in onDestroyView.
        EventBus.getDefault().register(this)
        // Runs before any card is filled so that on the first view of a new day the cards read the
        // zeroed values, not the previous day's.
        resetData()

        // Weight is shown with a " Kg" suffix; any exception while reading it leaves "0 Kg"
        // instead of stopping the view setup.
        try {
            val wt = requireView().findViewById<TextView>(R.id.textViewWt)
            wt.text = PreferencesUtils().getWeight(requireContext()).toString() + " Kg"
            PreferencesUtils().getBmi(requireContext()).let {
                if (it.toString() == "") {
                }
            }
        } catch (e: Exception) {
            requireView().findViewById<TextView>(R.id.textViewWt).text = "0 Kg"
            e.printStackTrace()
        }

        // Starts with the gray arc; it switches to the colored one only where a step goal greater
        // than zero exists. The arc has a fixed 275-degree sweep, so its color marks that a goal
        // is set, not how much of it is done.
        updateProgress(false)
        // Band "one": every card comes from stored preferences, and if the band can reconnect, a
        // CONNECT_STATE event carrying KCTBluetoothManager's current state is built and handled
        // directly, which sends the time and sync requests when that state is the connected one.
        if (PreferencesUtils().getHelixBand(requireContext()) == "one") {
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewBandName),
                PreferencesUtils().getName(requireContext())
            )
            if (PreferencesUtils().reconnectable(requireContext())) {
                val message = MessageEvent(
                    MessageEvent.CONNECT_STATE,
                    KCTBluetoothManager.getInstance().connectState
                )
                onServiceEventMainThread(message)


            }
            // getgoalSteps is asserted non-null here, so a missing goal throws. Steps left is goal
            // minus stored steps, with a missing steps value counted as 1: goal 8000 and steps
            // "6500" give 1500 and "Steps Left"; steps "9000" give -1000, which hides the count
            // and shows "Goal Achieved" in a 10dp label.
            if (PreferencesUtils().getgoalSteps(requireContext())!! > 0) {

                val leftsteps = PreferencesUtils().getgoalSteps(requireContext())?.minus(
                    PreferencesUtils().getSteps(requireContext())?.toInt() ?: 1
                )
                try {
                    lifecycleActivity?.runOnUiThread {
                        if (leftsteps != null && leftsteps <= 0) {
                            requireView().findViewById<TextView>(R.id.textViewStepsLeft).visibility =
                                View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.textView51).text =
                                "Goal Achieved"
                            requireView().findViewById<TextView>(R.id.textView51)
                                .setTextSize(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10f
                                )
                        } else {
                            requireView().findViewById<TextView>(R.id.textViewStepsLeft).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.textView51).text =
                                "Steps Left"
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The count text is written even when the block above hides it, so it is already
                // current if a later update shows it again.
                updateTextView(
                    requireView().findViewById<TextView>(R.id.textViewStepsLeft),
                    "${leftsteps}"
                )

                val per =
                    (PreferencesUtils().getSteps(requireContext())?.toInt()
                        ?: 1) / PreferencesUtils().getgoalSteps(requireContext())!!
                updateProgress(true)
            }
            // Only a stored value of exactly "0" gets an " hr" suffix; formatted values such as
            // "7h:05m" are shown as stored.
            if (PreferencesUtils().getSleep(requireContext()) == "0") {
                updateTextView(
                    requireView().findViewById<TextView>(R.id.textViewSleep),
                    "${PreferencesUtils().getSleep(requireContext())} hr"
                )
            } else {
                updateTextView(
                    requireView().findViewById<TextView>(R.id.textViewSleep),
                    PreferencesUtils().getSleep(requireContext())
                )
            }
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewHeart),
                PreferencesUtils().getHeartRate(requireContext())
            )
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewSteps),
                PreferencesUtils().getSteps(requireContext())
            )
            // The distance text view shows sport steps, the same value the sport card records.
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewDistance),
                PreferencesUtils().getSportSteps(requireContext())
            )
            updateTextView(
                requireView().findViewById<TextView>(R.id.txtStressValue),
                PreferencesUtils().getPreStress(requireContext())
            )


            // Pattern "##.##" keeps at most two decimals and drops trailing zeros, so 36.567 shows
            // as "36.57" and 36.0 as "36". The stored value must parse as a float; null or other
            // text throws out of onViewCreated.
            val df = DecimalFormat("##.##")
            val tempEnd: String = df.format(PreferencesUtils().getPreBodyTemp(requireContext())!!.toFloat())
            updateTextView(
                requireView().findViewById<TextView>(R.id.txtBodyTempValue),
                tempEnd
            )

            // Band "one" hides the bottom row and shows the manual sync text; band "two" removes
            // that text instead.
            hideView()
            showViewSync(true)
        } else if (PreferencesUtils().getHelixBand(requireContext()) == "two") {
            // Attaches the band listeners and starts a sync when connected; the cards below are
            // filled from stored values until the listeners deliver fresh ones.
            callListeners()

            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewSteps),
                PreferencesUtils().getSteps(requireContext())
            )
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewDistance),
                PreferencesUtils().getSportSteps(requireContext())
            )
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewCalories),
                PreferencesUtils().getCalories(requireContext())
            )
            // Shown as the two stored readings joined by a slash, for example "120/80"; after a
            // daily reset it reads "0/0".
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewBP),
                "${PreferencesUtils().getLastSBP(requireContext())}/${
                    PreferencesUtils().getLastDBP(
                        requireContext()
                    )
                }"
            )
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewBO),
                "${PreferencesUtils().getLastSBO(requireContext())}"
            )
            if (PreferencesUtils().getSleep(requireContext()) == "0") {
                updateTextView(
                    requireView().findViewById<TextView>(R.id.textViewSleep),
                    "${PreferencesUtils().getSleep(requireContext())} hr"
                )
            } else {
                updateTextView(
                    requireView().findViewById<TextView>(R.id.textViewSleep),
                    PreferencesUtils().getSleep(requireContext())
                )
            }
            showViewSync(false)
        }


        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutConsSteps)
            .setOnClickListener {
                // The shared HelixApplication.sport is set before opening the same Activity_Steps
                // screen that the sport card opens, which sets it to "1" instead.
                HelixApplication.sport = "0"
                goToActivity(requireActivity(), Activity_Steps::class.java, null)
            }

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout8).setOnClickListener {
            startActivity(Intent(lifecycleActivity, BodyTeamperatureActivity::class.java))
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintStress).setOnClickListener {
            startActivity(Intent(lifecycleActivity, StressActivity::class.java))
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutSport)
            .setOnClickListener {
                HelixApplication.sport = "1"
                // resetData runs first so that on a new day the previous day's sport values are
                // zeroed before being recorded. A row is written only when sport steps are above
                // zero and differ from the last recorded sport steps, so two clicks with 500 sport
                // steps store one row. Band "one" rows carry "1", band "two" rows "2", and any
                // other band setting stores nothing but still opens the screen.
                resetData()
                val simpleDate = SimpleDateFormat("HH:mm:ss")
                val currentTime = Calendar.getInstance().time
                val timestamp = simpleDate.format(currentTime).toString()
                Log.d("TAG", "hitSaveSteps: " + timestamp)
                // Each stored sport value is asserted non-null and parsed; null or non-numeric
                // text throws before the screen opens.
                val sportSteps = PreferencesUtils().getSportSteps(requireContext())!!.toInt()
                val sportCal = PreferencesUtils().getSportCal(requireContext())!!.toFloat()
                val sportDistance = PreferencesUtils().getSportDistance(requireContext())!!.toFloat()
                val todayDate = Utils.getTodayDate("yyyy-MM-dd")
                if (sportSteps > 0) {
                    val lastSportSteps = PreferencesUtils().getLastSportSteps(requireContext())
                    if (lastSportSteps == null || lastSportSteps != sportSteps) {
                        PreferencesUtils().putLastSportSteps(requireContext(), sportSteps)
                        if (PreferencesUtils().getHelixBand(requireContext()) == "one") {
                            TBL_GRAPH(requireContext()).add_record(
                                "1",
                                sportSteps,
                                sportCal,
                                sportDistance,
                                todayDate,
                                HelixApplication.sport,
                                timestamp
                            )
                        } else if (PreferencesUtils().getHelixBand(requireContext()) == "two") {
                            TBL_GRAPH(requireContext()).add_record(
                                "2",
                                sportSteps,
                                sportCal,
                                sportDistance,
                                todayDate,
                                HelixApplication.sport,
                                timestamp
                            )
                        }
                    }
                }
                goToActivity(requireActivity(), Activity_Steps::class.java, null)
            }

        // Band "one" repeats the CONNECT_STATE sync done on resume; band "two" asks a present
        // connection for movement heart-rate data and repaints the sport steps from the stored
        // value.
        requireView().findViewById<TextView>(R.id.textViewSync).setOnClickListener {
            if (PreferencesUtils().getHelixBand(requireContext()) == "one") {
                if (PreferencesUtils().reconnectable(requireContext())) {
                    val message = MessageEvent(
                        MessageEvent.CONNECT_STATE,
                        KCTBluetoothManager.getInstance().connectState
                    )
                    onServiceEventMainThread(message)
                }


            } else if (PreferencesUtils().getHelixBand(requireContext()) == "two") {
                if (BleConnectHelper.getInstance().bleConnection != null) {
                    BleConnectHelper.getInstance().bleConnection!!.queryMovementHeartRate()
                }
                updateTextView(
                    requireView().findViewById(R.id.textViewDistance),
                    PreferencesUtils().getSportSteps(requireContext())
                )
            }


        }
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutHeart).setOnClickListener {
            // Versions in this list open the heart-rate screen; others, when connected, start one
            // heart-rate measurement on the band instead. Matches mix case-sensitive equals
            // (default and false) with case-insensitive equals and prefix tests, so
            // "moy-olu5-2.0.3" matches but "moy-olu3-2.0.3" does not. The sleep handler repeats
            // this list and showHideView tests the same versions case-insensitively, so change
            // them together.
            if (bandVersion.equals("MOY-OLU3-2.0.3") || bandVersion.equals(
                    "MOY-OLU5-2.0.3",
                    true
                ) || bandVersion.equals("MOY-YDB4-1.9.0",false) || bandVersion.equals("MOY-YDB4-1.7.9",false) ||bandVersion.equals("MOY-YDB2-1.9.1",false) || bandVersion.equals("HXW01-YDB2-1.9.1",false) || bandVersion.equals("MOY-KDZ3-2.0.3",false) || bandVersion.startsWith("MOY-DCG5-2.0.3",true) || bandVersion.startsWith("MOY-CCL3-2.3.4",true) || bandVersion.startsWith("MOY-CCL3-2.3.5",true) || bandVersion.startsWith("MOY-OII3",true)) {
                goToActivity(requireActivity(), HeartActivity::class.java, null)
            } else if (isConnected()) {
                val bleConnection = BleConnectHelper.getInstance().bleConnection
                bleConnection?.startMeasureOnceHeartRate()
            }

        }
        requireView().findViewById<ConstraintLayout>(R.id.consLayoutSleep).setOnClickListener {
            // With a version from the list, the latest sleep details go into the shared companion
            // list before the sleep screen opens; any other version leaves the click without
            // effect.
            if( bandVersion.equals("MOY-OLU3-2.0.3") || bandVersion.equals(
                    "MOY-OLU5-2.0.3",
                    true
                ) || bandVersion.equals("MOY-YDB4-1.9.0",false) || bandVersion.equals("MOY-YDB4-1.7.9",false) || bandVersion.equals("MOY-YDB2-1.9.1",false) || bandVersion.equals("HXW01-YDB2-1.9.1",false) || bandVersion.equals("MOY-KDZ3-2.0.3",false) || bandVersion.startsWith("MOY-DCG5-2.0.3",true) || bandVersion.startsWith("MOY-CCL3-2.3.4",true) || bandVersion.startsWith("MOY-CCL3-2.3.5",true) || bandVersion.startsWith("MOY-OII3",true)) {
                sleepDetails = details
                goToActivity(requireActivity(), SleepActivity::class.java, null)
            }

        }


        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutBP).setOnClickListener {
            goToActivity(requireActivity(), BpActivity::class.java, null)
        }
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutWatch).setOnClickListener {
            goToActivity(requireActivity(), WatchFaceActvity::class.java, null)
        }
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutBO).setOnClickListener {
            goToActivity(requireActivity(), BOActivity::class.java, null)
        }
    }

    /**
     * Runs its body only when the stored date (yyyy-MM-dd) differs from today, and stores today
     * first, so it resets once per day however often it is called. It zeroes the daily sport,
     * step, heart, stress, temperature, calorie, distance, BP and BO values, the last BP and BO
     * readings and the last synced sport steps, sets sleep to "0h:0m", then repaints those cards
     * and the gray arc. The last-recorded step, sport step and light sleep values used to skip
     * duplicate rows are not part of the reset.
     */
    private fun resetData() {
        if (PreferencesUtils().getLastDate(requireContext()) != Utils.getTodayDate("yyyy-MM-dd")) {
            PreferencesUtils().putLastDate(requireContext(), Utils.getTodayDate("yyyy-MM-dd"))
            PreferencesUtils().putSportSteps(requireContext(), "0")
            PreferencesUtils().putSportCal(requireContext(), "0")
            PreferencesUtils().putSportDistance(requireContext(), "0")
            PreferencesUtils().putSteps(requireContext(), "0")
            PreferencesUtils().putHeartRate(requireContext(), "0")
            PreferencesUtils().putPrefStress(requireContext(), "0")
            PreferencesUtils().putPrefBodyTemp(requireContext(), "0")
            PreferencesUtils().putCalories(requireContext(), "0")
            PreferencesUtils().putDistance(requireContext(), "0")
            PreferencesUtils().putBP(requireContext(), "0")
            PreferencesUtils().putBO(requireContext(), "0")
            PreferencesUtils().putLastSBP(requireContext(), 0)
            PreferencesUtils().putLastDBP(requireContext(), 0)
            PreferencesUtils().putLastSBO(requireContext(), 0)
            PreferencesUtils().putLastSportSyncSteps(requireContext(), 0)
            PreferencesUtils().putSleep(requireContext(), "0h:0m")
            // Needs a created view: every repaint below looks up its view through requireView,
            // which throws if the view is gone.
            updateProgress(false)

            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewBP),
                "${PreferencesUtils().getLastSBP(requireContext())}/${
                    PreferencesUtils().getLastDBP(
                        requireContext()
                    )
                }"
            )
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewBO),
                "${PreferencesUtils().getLastSBO(requireContext())}"
            )

            updateTextView(
                requireView().findViewById(R.id.textViewSteps),
                PreferencesUtils().getSteps(requireContext())
            )
            updateTextView(
                requireView().findViewById(R.id.textViewDistance),
                PreferencesUtils().getSportSteps(requireContext())
            )
            updateTextView(
                requireView().findViewById(R.id.textViewCalories),
                PreferencesUtils().getCalories(requireContext())
            )
            updateTextView(
                requireView().findViewById(R.id.textViewHeart),
                PreferencesUtils().getHeartRate(requireContext())
            )
            updateTextView(
                requireView().findViewById(R.id.txtStressValue),
                PreferencesUtils().getPreStress(requireContext())
            )
            val df = DecimalFormat("##.##")
            val tempEnd: String = df.format(PreferencesUtils().getPreBodyTemp(requireContext())!!.toFloat())
            updateTextView(
                requireView().findViewById<TextView>(R.id.txtBodyTempValue),
                tempEnd
            )
            // After a reset, steps left equals the whole goal, e.g. "8000"; a missing goal sets an
            // empty text.
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewStepsLeft),
                PreferencesUtils().getgoalSteps(requireContext())?.toString()
            )
            // The stored "0h:0m" is not "0", so after a reset the card reads "0h:0m" without an "
            // hr" suffix.
            if (PreferencesUtils().getSleep(requireContext()) == "0") {
                updateTextView(
                    requireView().findViewById<TextView>(R.id.textViewSleep),
                    "${PreferencesUtils().getSleep(requireContext())} hr"
                )
            } else {
                updateTextView(
                    requireView().findViewById<TextView>(R.id.textViewSleep),
                    PreferencesUtils().getSleep(requireContext())
                )
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Band "one" runs the same CONNECT_STATE sync as view creation; band "two" with a live
        // connection starts testSet. On the first display onViewCreated has already called
        // callListeners, which also runs testSet when connected, so those sync requests go out
        // twice.
        if (PreferencesUtils().getHelixBand(requireContext()) == "one") {
            if (PreferencesUtils().reconnectable(requireContext())) {
                val message = MessageEvent(
                    MessageEvent.CONNECT_STATE,
                    KCTBluetoothManager.getInstance().connectState)
                onServiceEventMainThread(message)
            }
        } else if (PreferencesUtils().getHelixBand(requireContext()) == "two") {
            if (isConnected()) {
                testSet()
            }
        }
        // Catches a day change that happened while the fragment was in the background, before the
        // BP, BO, heart, stress and temperature cards are repainted from storage.
        resetData()
        updateTextView(
            requireView().findViewById<TextView>(R.id.textViewBP),

            "${PreferencesUtils().getLastSBP(requireContext())}/${
                PreferencesUtils().getLastDBP(
                    requireContext()
                )
            }"
        )
        updateTextView(
            requireView().findViewById<TextView>(R.id.textViewBO),
            "${PreferencesUtils().getLastSBO(requireContext())}"
        )

        updateTextView(
            requireView().findViewById(R.id.textViewHeart),
            PreferencesUtils().getHeartRate(requireContext())
        )
        updateTextView(
            requireView().findViewById(R.id.txtStressValue),
            PreferencesUtils().getPreStress(requireContext())
        )
        val df = DecimalFormat("##.##")
        val tempEnd: String = df.format(PreferencesUtils().getPreBodyTemp(requireContext())!!.toFloat())
        updateTextView(
            requireView().findViewById<TextView>(R.id.txtBodyTempValue),
            tempEnd
        )

    }

    /**
     * Same single measurement as the heart card's fallback; does nothing without a connection.
     */
    fun startHeartMeasuring() {
        if (isConnected()) {
            val bleConnection = BleConnectHelper.getInstance().bleConnection
            bleConnection?.startMeasureOnceHeartRate()
        }
    }

    private fun getProfile(profileImageView: ImageView) {

        // apiServices is asserted non-null; the request carries the stored user id and the stored
        // token with a "Bearer " prefix.
        val call: Call<JsonArray> = apiServices!!.executeGetUserDetails(
            PreferencesUtils().getUserId(requireContext()), "Bearer " + PreferencesUtils().getToken(
                requireContext()
            )
        )

        // enqueue runs the call off the main thread; Retrofit on Android delivers onResponse and
        // onFailure on the main thread, where the views below are touched.
        call.enqueue(object : Callback<JsonArray?> {
            override fun onResponse(
                call: Call<JsonArray?>, response: Response<JsonArray?>
            ) {
                try {
                    val gson = GsonBuilder().create()
                    if (response.isSuccessful) {
                        // The body is read as a JSON array of profile objects. Any error below,
                        // such as an empty array at list[0] or a view that no longer exists, is
                        // caught and only printed.
                        val profiledata =
                            gson.fromJson(response.body(), Array<ResponseGetProfile>::class.java)
                        val arrayProfiledata: List<ResponseGetProfile> = profiledata.toList()

                        // Only status 200 updates the profile; other successful codes are ignored.
                        if (response.code() == 200) {
                            list.clear()
                            list = arrayProfiledata.toMutableList()
                            requireView().findViewById<TextView>(R.id.textViewName).text =
                                list[0].name
                            PreferencesUtils().putUSERGender(
                                context!!, list[0].gender.toString()
                            )
                            val gender = list[0].gender.toString()
                            // A non-empty image path is saved and loaded with a circle crop;
                            // without one, gender "M" or "F" picks a drawable, and any other
                            // gender leaves the view unchanged.
                            if (!list[0].imagePath.equals("") && list[0].imagePath != null) {
                                PreferencesUtils().putUSERProfileImageUrl(
                                    requireContext(), list[0].imagePath!!
                                )

                                Glide.with(context!!).load(list[0].imagePath).apply(
                                    RequestOptions().placeholder(R.drawable.male_select)
                                        .error(R.drawable.male_select)
                                ).circleCrop().into(profileImageView)
                            } else if (gender == "M") profileImageView.setImageResource(R.drawable.male_select)
                            else if (gender == "F") profileImageView.setImageResource(R.drawable.female)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A network failure only hides the loading indicator; the image view keeps its current
            // content.
            override fun onFailure(call: Call<JsonArray?>, t: Throwable) {
                hideLoading()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated; leaving it out would make the next
        // onViewCreated register the same instance again, which EventBus rejects with an
        // exception.
        EventBus.getDefault().unregister(this)
        // The band's listeners set in callListeners point at this view; callListeners sets them
        // again when the view is created again.
        BleConnectHelper.getInstance().bleConnection?.setStepChangeListener(null)
        BleConnectHelper.getInstance().bleConnection?.setSleepChangeListener(null)
        BleConnectHelper.getInstance().bleConnection?.setStepsCategoryListener(null)
        BleConnectHelper.getInstance().bleConnection?.setCameraOperationListener(null)
        BleConnectHelper.getInstance().bleConnection?.setStressListener(null)
    }

    /**
     * Posts through the host activity; on the main thread runOnUiThread runs at once, so calls
     * keep their order. If the fragment is detached the update is dropped, but callers look up the
     * view before calling and throw without one.
     */
    fun updateTextView(view: TextView, text: String?) {
        lifecycleActivity?.runOnUiThread {
            view.text = text
        }
    }

    fun hideView() {
        lifecycleActivity?.runOnUiThread {
            requireView().findViewById<ConstraintLayout>(R.id.cons_bottom).visibility = View.GONE
        }
    }

    /**
     * Shows or removes the manual sync text; GONE also frees its space in the layout.
     */
    fun showViewSync(show: Boolean) {
        if (show) {
            lifecycleActivity?.runOnUiThread {
                requireView().findViewById<TextView>(R.id.textViewSync).visibility = View.VISIBLE
            }
        } else {
            lifecycleActivity?.runOnUiThread {
                requireView().findViewById<TextView>(R.id.textViewSync).visibility = View.GONE
            }
        }
    }

    /**
     * Draws a fresh bitmap each call; true gives the primary-colored arc, false the gray one.
     */
    fun updateProgress(isGoal: Boolean) {
        lifecycleActivity?.runOnUiThread {
            requireView().findViewById<ImageView>(R.id.img_arc)
                .setImageBitmap(getWidgetBitmap(requireContext(), isGoal))
        }
    }

    /**
     * Only logs each category entry; nothing is stored or shown.
     */
    var mStepsCategoryChangeListener = CRPStepsCategoryChangeListener { info ->
        val stepsList = info.stepsList
        Log.d("DEVIce", "onStepsCategoryChange size: " + stepsList.size)
        for (stepCategory in stepsList) {
            Log.d("DEVIce", "onStepsCategoryChange: $stepCategory")
        }
    }

    /**
     * The preference is written right away, while the text is set on the main thread.
     */
    fun updateHeartTextView(view: TextView, heartRate: String?) {
        lifecycleActivity?.runOnUiThread {
            view.text = heartRate
        }
        PreferencesUtils().putHeartRate(requireContext(), heartRate)
    }

    fun showHideView(version: String) {
        lifecycleActivity?.runOnUiThread {
            // Three groups: the first shows the bottom row and watch card; the second hides the
            // body-temperature and stress cards and shows the watch card and bottom row; any other
            // version removes the bottom row and makes the watch card invisible while keeping its
            // space. All are case-insensitive exact matches except the "MOY-OII3" prefix. Cards
            // hidden by the second group are not shown again by a later call that hits the first
            // group.
            if (version.equals("MOY-YDB4-1.9.0",true) || version.equals("MOY-YDB4-1.7.9",true) || version.equals("HXW01-YDB2-1.9.1",true) || version.equals("MOY-YDB2-1.9.1",true) || version.equals("MOY-KDZ3-2.0.3",true) || version.equals("MOY-OLU3-2.0.3",true) || version.equals("MOY-OLU5-2.0.3",true) || version.startsWith("MOY-OII3",true) ) {
                requireView().findViewById<ConstraintLayout>(R.id.cons_bottom).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutWatch).visibility =
                    View.VISIBLE
            } else if( version.equals("MOY-CCL3-2.3.4",true) || version.equals(
                    "MOY-CCL3-2.3.5",
                    true
                ) || version.equals("MOY-DCG5-2.0.3",true)) {
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayout8).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintStress).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutWatch).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cons_bottom).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cons_bottom).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutWatch).visibility =
                    View.INVISIBLE
            }
            Log.d("TAG", "onViewCreated:>>> ${version}")
        }
    }

    /**
     * Marks sleep rows as not yet stored, then asks the band in turn for time, sleep, steps, past
     * heart rate and today's heart rate; sleep and step answers come back through the listeners
     * attached in callListeners. bleConnection is asserted non-null, so callers check isConnected
     * first.
     */
    private fun testSet() {
        Log.d("DEVIce", "testSet")
        SleepDet.isStored = false

        BleConnectHelper.getInstance().bleConnection!!.syncTime()

        BleConnectHelper.getInstance().bleConnection!!.syncSleep()

        BleConnectHelper.getInstance().bleConnection!!.syncStep()

        BleConnectHelper.getInstance().bleConnection!!.queryPastHeartRate()

        BleConnectHelper.getInstance().bleConnection!!.queryTodayHeartRate(1)



    }

    val mStressChangeListener: CRPStressListener = object : CRPStressListener {
        override fun onStressChange(stress: Int) {
            Log.e("stress",stress.toString())
            val todayDate = UtilityClass.getTodayDate("yyyy-MM-dd")
            val simpleDate = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val currentTime = Calendar.getInstance().time
            val timestamp = simpleDate.format(currentTime).toString()
            // Only positive values count, and a value equal to the last one kept in prefManager is
            // skipped, so 40 then 40 stores one TBL_STRESS row and 40 then 45 stores two, each
            // tagged "2" with today's date and time.
            if(stress>0)
            {
                if(prefManager.getBloodOx()!=stress)
                {
                    prefManager.setBloodOX(stress)
                    TBL_STRESS(requireContext()).add_record("2",stress,todayDate,timestamp)
                }
            }
        }

        override fun onHistoryStressChange(historyList: List<CRPHistoryStressInfo>?) {}

        override fun onSupportStress(support: Boolean) {}

        override fun onTimingStressChange(timingInfo: CRPTimingStressInfo?) {}

        override fun onTimingStressStateChange(enabled: Boolean) {}
    }

    var mSleepChangeListener: CRPSleepChangeListener = object : CRPSleepChangeListener {
        override fun onSleepChange(info: CRPSleepInfo) {
            // A callback without details returns before anything is stored, logged or posted.
            details = info.details ?: return
            details = info.details ?: return
            // The companion list now points at the same list object as details.
            sleepDetails = details;
            Log.d("DEVIce", "restTime: " + info.restfulTime)
            Log.d("DEVIce", "light: " + info.lightTime)


            // The first argument is the total time; updateSleepInfo formats only that value, so
            // the card shows total sleep.
            updateSleepInfo(info.getTotalTime(), info.getLightTime())
            val todayDate = Utils.getTodayDate("yyyy-MM-dd")
            val simpleDate = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val currentTime = Calendar.getInstance().time
            val timestamp = simpleDate.format(currentTime).toString()
            Log.d("DEVIce", "restTime: " + isNowTimeBetween("10:00", "20:00"))
            // A sleep row is written only between 10:00 and 20:00 (both excluded), with light time
            // above zero, a light time different from the last stored one, and isStored false. The
            // row holds light plus sober time as one value and restful plus rem time as the other.
            if(isNowTimeBetween("10:00", "20:00")  && info.lightTime > 0)
            {
                val lastSleepLight = PreferencesUtils().getLastLightSleep(requireContext())
                val latestSleepLight = info.lightTime

                if (lastSleepLight == null || lastSleepLight != latestSleepLight){
                    PreferencesUtils().putLastLightSleep(requireContext(), info.lightTime)
                    if(!isStored) {
                        TBL_SLEEP(requireContext()).add_record(
                            "2",
                            info.lightTime + info.soberTime, info.restfulTime + info.remTime,
                            todayDate,
                            timestamp
                        )
                    }
                }
            }
            // Posted on every callback that carries details, whether or not a row was written.
            EventBus.getDefault().post(info)

        }

        override fun onPastSleepChange(timeType: Int, info: CRPSleepInfo) {
            Log.d("DEVIce", "onPastSleepChange: " + info.totalTime)
            Log.d("DEVIce", "onPastSleepChange: " + info.details)
            // A past day goes to the sleep screen only; today's card and preference stay.
            EventBus.getDefault().post(info)
        }

        // Splits minutes into hours and a two-digit minute part: 425 gives 7 and 5, shown and
        // stored as "7h:05m".
        fun updateSleepInfo(restful: Int, light: Int) {
            val hours = restful / 60
            val minutes = restful % 60

            val formattedTime =
                "${hours}h:${String.format("%02d", minutes)}m" // Format minutes to ensure two digits

            PreferencesUtils().putSleep(requireContext(), formattedTime)
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewSleep),
                formattedTime
            )

        }
    }

    /**
     * Both strings must be "HH:mm" or LocalTime.parse throws. With start before end the test is
     * strict, so exactly 10:00 is outside. Otherwise the range wraps midnight: for "22:00" to
     * "06:00", 23:00 passes the after-both test, 05:00 the before-both test, and 12:00 fails
     * because it is before the start but not before the end.
     */
    fun isNowTimeBetween(startTime: String, endTime: String): Boolean {
        val startLocalTime = LocalTime.parse(startTime)
        val endLocalTime = LocalTime.parse(endTime)
        val nowTime = LocalTime.now()

        return if (startLocalTime.isBefore(endLocalTime)) {
            nowTime.isAfter(startLocalTime) && nowTime.isBefore(endLocalTime)
        } else if (nowTime.isBefore(startLocalTime)) {
            nowTime.isBefore(startLocalTime) && nowTime.isBefore(endLocalTime)
        } else {
            nowTime.isAfter(startLocalTime) && nowTime.isAfter(endLocalTime)
        }
    }

    var mStepChangeListener: CRPStepChangeListener = object : CRPStepChangeListener {
        override fun onStepChange(info: CRPStepInfo) {
            Log.d("DEVIce", "step: " + info.steps)
            Log.d("DEVIce", "dist: " + info.distance)

            // Today's and past step callbacks both go to updateStepInfo, so whichever arrives last
            // sets the stored daily steps and the next TBL_GRAPH row.
            updateStepInfo(info.steps, info.distance, info.calories)
        }

        override fun onPastStepChange(timeType: Int, info: CRPStepInfo) {
            Log.d("DEVIce", "onPastStepChange: " + info.steps)
            Log.d("DEVIce", "dist: " + info.distance)

            updateStepInfo(info.steps, info.distance, info.calories)

        }
    }

    fun updateStepInfo(step: Int, distance: Int, calories: Int) {

        // The band gives whole numbers, so rounding only changes the type: distance 1234 is stored
        // as "1234.0" and calories 56 as "56".
        val distance = roundOffDecimal(distance.toDouble())
        val calories = roundOffDecimal(calories.toDouble())
        PreferencesUtils().putSteps(
            requireContext(),
            step.toString()
        )
        PreferencesUtils().putDistance(
            requireContext(),
            distance.toString()
        )
        PreferencesUtils().putCalories(
            requireContext(),
            calories!!.toInt().toString()
        )
        updateTextView(
            requireView().findViewById(R.id.textViewSteps),
            PreferencesUtils().getSteps(requireContext())
        )
        // The distance text view shows stored sport steps, not the distance just stored.
        updateTextView(
            requireView().findViewById(R.id.textViewDistance),
            PreferencesUtils().getSportSteps(requireContext())
        )
        updateTextView(
            requireView().findViewById(R.id.textViewCalories),
            PreferencesUtils().getCalories(requireContext())
        )
        // Same steps-left rule as in onViewCreated: goal minus stored steps, with the label
        // switched to "Goal Achieved" at zero or below.
        if (PreferencesUtils().getgoalSteps(requireContext())!! > 0) {

            val leftsteps = PreferencesUtils().getgoalSteps(requireContext())?.minus(
                PreferencesUtils().getSteps(requireContext())?.toInt() ?: 1
            )
            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewStepsLeft),
                "${leftsteps}"
            )

            try {
                lifecycleActivity?.runOnUiThread {
                    if (leftsteps != null && leftsteps <= 0) {
                        requireView().findViewById<TextView>(R.id.textViewStepsLeft).visibility =
                            View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.textView51).text = "Goal Achieved"
                        requireView().findViewById<TextView>(R.id.textView51).setTextSize(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10f
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewStepsLeft).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.textView51).text = "Steps Left"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
        // Every step update ends by trying to store a TBL_GRAPH row; recordStepsInDB skips
        // unchanged counts.
        recordStepsInDB()

    }

    /**
     * Starts with resetData so a first update of a new day is checked against zeroed values. The
     * timestamp has milliseconds. Stored steps, calories and distance are asserted non-null and
     * parsed, so missing or non-numeric text throws. A row is added only for steps above zero that
     * differ from the last recorded steps: 1200 then 1200 gives one row, 1200 then 1250 two. Band
     * "one" rows carry "1", every other band "2", both with type "0".
     */
    private fun recordStepsInDB() {
        resetData()
        val simpleDate = SimpleDateFormat("HH:mm:ss.SSS")
        val currentTime = Calendar.getInstance().time
        val timestamp = simpleDate.format(currentTime).toString()
        Log.d("TAG", "hitSaveSteps: "+timestamp)
        val steps = PreferencesUtils().getSteps(requireContext())!!.toInt()
        val calories = PreferencesUtils().getCalories(requireContext())!!.toFloat()
        val distance = PreferencesUtils().getDistance(requireContext())!!.toFloat()
        val todayDate = Utils.getTodayDate("yyyy-MM-dd")
        if (steps > 0) {
            val stepsLast = PreferencesUtils().getLastSteps(requireContext())
            if (stepsLast == null || stepsLast != steps) {
                PreferencesUtils().putLastSteps(requireContext(), steps)
                if (PreferencesUtils().getHelixBand(requireContext()) == "one") {
                    TBL_GRAPH(requireContext()).add_record(
                        "1",
                        steps,
                        calories,
                        distance,
                        todayDate,
                        "0",
                        timestamp
                    )
                } else {
                    TBL_GRAPH(requireContext()).add_record(
                        "2",
                        steps,
                        calories,
                        distance,
                        todayDate,
                        "0",
                        timestamp
                    )
                }
            }
        }
    }


    /**
     * Writes one TBL_SPORTS row for a single movement record, tagged "2", with the record's type
     * as text and its end time minus start time as duration, in whatever unit those times use. No
     * duplicate check is made.
     */
    private fun recordStepsInDB(crpMovementHeartRateInfo: CRPMovementHeartRateInfo) {

        val simpleDate = SimpleDateFormat("HH:mm:ss.SSS")
        val currentTime = Calendar.getInstance().time
        val timestamp = simpleDate.format(currentTime).toString()
        Log.d("TAG-1", "hitSaveSteps: $timestamp")
        val steps = crpMovementHeartRateInfo.steps
        val type = crpMovementHeartRateInfo.type.toString()
        val calories = crpMovementHeartRateInfo.calories.toFloat()
        val distance = crpMovementHeartRateInfo.distance.toFloat()
        val duration =
            crpMovementHeartRateInfo.endTime - crpMovementHeartRateInfo.startTime
        val todayDate = Utils.getTodayDate("yyyy-MM-dd")


        Log.d("TAG", "steps: $steps")
        Log.d("TAG", "type: $type")
        Log.d("TAG", "calories: $calories")
        Log.d("TAG", "distance: $distance")

        TBL_SPORTS(requireContext()).add_record(
            "2", steps, calories, distance, todayDate, type, timestamp, duration
        )
        Log.d("TAG", "distance: $distance")
    }

    var cameralistener: CRPCameraOperationListener = object : CRPCameraOperationListener {
        override fun onTakePhoto() {
            // The camera permission is required, and storage write below Android 10 (later versions
            // save the photo through MediaStore and never grant it). If either is missing, both
            // are requested with code 0 and this trigger does not open the camera.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(
                    requireContext(), permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                    requireContext(), permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA),
                    0
                )
            } else {
                // The listener is removed once the camera screen opens, so further band triggers
                // do nothing until callListeners attaches it again.
                goToActivity(requireActivity(), ActivityCamera::class.java, null)
                if (isConnected()) {
                    val bleConnection = BleConnectHelper.getInstance().bleConnection
                    bleConnection?.setCameraOperationListener(null)
                }
            }
        }
    }

    /**
     * Receives bus events on the main thread and is also called directly with a built
     * CONNECT_STATE event. RECEIVE_DATA is ignored. CONNECT_STATE must carry an Int and RSP_INFO
     * and DEVICE_NOTI_INFO a String, or the casts throw. Text payloads use "key: values", with
     * comma-separated values after ": ".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onServiceEventMainThread(message: MessageEvent?) {
        if (message != null && message.type != null) {
            if (message.type == MessageEvent.RECEIVE_DATA) {

            } else if (message.type == MessageEvent.CONNECT_STATE) {
                // 3 is the connected state of the KCT band
                if (message.`object` as Int == 3) {
                    // Four sync steps follow, each checking the connection again: the time pack
                    // plus a data pack, then three more packs. Device type 1 uses generic pack
                    // builders with a type code and date; device type 2 uses dedicated builders;
                    // any other type sends null. Each failed check shows the not-connected toast
                    // except the second step, so a lost connection gives up to three toasts.
                    if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                        val timePack =
                            BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack(lifecycleActivity)
                        if (timePack != null) KCTBluetoothManager.getInstance()
                            .sendCommand_a2d(timePack)
                        var syncPack: ByteArray? = null
                        if (KCTBluetoothManager.getInstance().deviceType == 1) {
                            syncPack =
                                BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(
                                    2,
                                    simpleDateFormat.format(Date())
                                )
                        } else if (KCTBluetoothManager.getInstance().deviceType == 2) {
                            syncPack =
                                BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKHeart_pack()
                        }
                        KCTBluetoothManager.getInstance().sendCommand_a2d(syncPack)
                    } else Toast.makeText(
                        lifecycleActivity, getString(R.string.device_not_connect),
                        Toast.LENGTH_SHORT
                    ).show()
                    if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                        val syncPack: ByteArray?
                        if (KCTBluetoothManager.getInstance().deviceType == 1) {
                            // For device type 1 this request is dated one day back from now; the
                            // other steps use the current date or no date.
                            val calendar = Calendar.getInstance()
                            calendar.add(Calendar.DAY_OF_YEAR, -1)
                            syncPack =
                                BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(
                                    1,
                                    simpleDateFormat.format(calendar.getTime())
                                )
                        } else if (KCTBluetoothManager.getInstance().deviceType == 2) {
                            syncPack =
                                BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKBurstSleep_pack()
                        } else {
                            syncPack = null
                        }
                        KCTBluetoothManager.getInstance().sendCommand_a2d(syncPack)
                    }
                    if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                        var syncPack: ByteArray? = null
                        if (KCTBluetoothManager.getInstance().deviceType == 1) {
                            syncPack =
                                BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(
                                    4,
                                    simpleDateFormat.format(Date())
                                )
                        } else if (KCTBluetoothManager.getInstance().deviceType == 2) {
                            syncPack =
                                BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKSportIndex_pack()
                        }
                        KCTBluetoothManager.getInstance().sendCommand_a2d(syncPack)
                    } else Toast.makeText(
                        lifecycleActivity, getString(R.string.device_not_connect),
                        Toast.LENGTH_SHORT
                    ).show()
                    if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                        var syncPack: ByteArray? = null
                        syncPack = if (
                            KCTBluetoothManager.getInstance().deviceType == 1) {
                            BLEBluetoothManager.BLE_COMMAND_a2d_synRealData_pack(
                                3
                            )
                        } else if (KCTBluetoothManager.getInstance().deviceType == 2) {
                            BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKCurrentAllRun_pack()
                        } else {
                            null
                        }
                        // The steps text is cleared before the last request, so it stays blank
                        // until a "run:" notification fills it.
                        requireView().findViewById<TextView>(R.id.textViewSteps).text=""
                        KCTBluetoothManager.getInstance().sendCommand_a2d(syncPack)
                    } else Toast.makeText(
                        lifecycleActivity, getString(R.string.device_not_connect),
                        Toast.LENGTH_SHORT
                    ).show()

                }
            } else if (message.type == MessageEvent.RSP_INFO) {
                // A "sport:" reply replaces the stored sport values: "sport: 1200,45.5,0.8" stores
                // 1200 steps, 45.5 calories and 0.8 distance, and the distance text shows 1200.
                // Fewer than three values throw an index error.
                if ((message.`object` as String).contains("sport:")) {
                    val sportData = message.`object`.split(": ")
                    val arrSport = sportData[1].split(",")
                    PreferencesUtils().putSportSteps(
                        requireContext(),
                        arrSport[0]
                    )
                    PreferencesUtils().putSportCal(
                        requireContext(),
                        arrSport[1]
                    )
                    PreferencesUtils().putSportDistance(
                        requireContext(),
                        arrSport[2]
                    )
                    requireView().findViewById<TextView>(R.id.textViewDistance)
                        .setText(PreferencesUtils().getSportSteps(requireContext()))

                } else if (message.`object`.contains("sleep:")) {
                    // "sleep: 7,30" becomes "7h:30m"; minutes are taken as sent, without padding.
                    val sleepData = message.`object`.split(": ")
                    val arrSleep = sleepData[1].split(",")
                    val totalSleep = "${arrSleep[0]}h:${arrSleep[1]}m"
                    PreferencesUtils().putSleep(
                        requireContext(),
                        totalSleep
                    )
                    updateTextView(requireView().findViewById(R.id.textViewSleep), totalSleep)
                }
            } else if (message.type == MessageEvent.DEVICE_NOTI_INFO) {
                val sportData: List<String>
                val arrSport: List<String>
                // "heart: 72" stores and shows "72".
                if ((message.`object` as String).contains("heart:")) {
                    sportData = message.`object`.split(": ")
                    PreferencesUtils().putHeartRate(
                        requireContext(),
                        sportData[1]
                    )
                    requireView().findViewById<TextView>(R.id.textViewHeart)
                        .setText(PreferencesUtils().getHeartRate(requireContext()))

                } else if (message.`object`.contains("sport:")
                ) {
                    // A "sport:" notification adds to the day's totals instead of replacing them.
                    // Its fourth value must be today's date as dd/MM/yyyy, otherwise it is
                    // ignored. Stored 500 steps plus "300,12.5,0.2,<today>" give 800; a repeat
                    // with 300 is skipped because it equals the last synced count, while a later
                    // 250 gives 1050.
                    val sportData1 = message.`object`.split(": ")
                    val arrSport1 = sportData1[1].split(",")

                    var storedSportSteps =
                        PreferencesUtils().getSportSteps(requireContext())!!.toInt()
                    var storedSportCal =
                        PreferencesUtils().getSportCal(requireContext())!!.toFloat()
                    var storedSportDistance =
                        PreferencesUtils().getSportDistance(requireContext())!!
                            .toFloat()
                    if (arrSport1[3] == Utils.getTodayDate("dd/MM/yyyy")
                    ) {
                        val lastSyncedSportSteps =
                            PreferencesUtils().getLastSportSyncSteps(requireContext())
                        val incomingSportSteps = arrSport1[0].toInt()
                        if (lastSyncedSportSteps == null || lastSyncedSportSteps != incomingSportSteps) {
                            PreferencesUtils().putLastSportSyncSteps(
                                requireContext(),
                                arrSport1[0].toInt()
                            )

                            // Only steps are repainted; calories and distance are rounded to two
                            // decimals and stored without touching a text view.
                            storedSportSteps += arrSport1[0].toInt()
                            storedSportCal += arrSport1[1].toFloat()
                            storedSportDistance += arrSport1[2].toFloat()
                            PreferencesUtils().putSportSteps(
                                requireContext(),
                                storedSportSteps.toString()
                            )
                            updateTextView(
                                requireView().findViewById(R.id.textViewDistance),
                                storedSportSteps.toString()
                            )

                            val roundedSportCal = roundOffDecimalFloat(storedSportCal)
                            val roundedSportDistance = roundOffDecimalFloat(storedSportDistance)
                            PreferencesUtils().putSportCal(
                                requireContext(),
                                roundedSportCal.toString()
                            )
                            PreferencesUtils().putSportDistance(
                                requireContext(),
                                roundedSportDistance.toString()
                            )

                        }
                    }
                } else if (message.`object`.contains("sleep:")) {
                    sportData = message.`object`.split(": ")
                    arrSport = sportData[1].split(",")
                    val totalSleep = "${arrSport[0]}h:${arrSport[1]}m"
                    PreferencesUtils().putSleep(
                        requireContext(),
                        totalSleep
                    )
                    updateTextView(requireView().findViewById(R.id.textViewSleep), totalSleep)
                } else if (message.`object`.contains("run:")) {
                    // "run:" replaces the day's steps, calories and distance with the band's
                    // current totals: "run: 5000,210.456,3.456" stores steps "5000", distance 3.46
                    // and calories "210", then updates the steps-left label and records a
                    // TBL_GRAPH row.
                    sportData = message.`object`.split(": ")
                    arrSport = sportData[1].split(",")
                    val runDistance = roundOffDecimalFloat(arrSport[2].toFloat())
                    val runCalories = roundOffDecimalFloat(arrSport[1].toFloat())
                    PreferencesUtils().putSteps(requireContext(), arrSport[0])
                    PreferencesUtils().putDistance(requireContext(), runDistance.toString())
                    PreferencesUtils().putCalories(requireContext(), runCalories!!.toInt().toString())
                    requireView().findViewById<TextView>(R.id.textViewSteps)
                        .setText(PreferencesUtils().getSteps(requireContext()))

                    requireView().findViewById<TextView>(R.id.textViewCalories)
                        .setText(PreferencesUtils().getCalories(requireContext()))
                    if (PreferencesUtils().getgoalSteps(requireContext())!! > 0) {

                        val leftsteps = PreferencesUtils().getgoalSteps(requireContext())?.minus(
                            PreferencesUtils().getSteps(requireContext())?.toInt() ?: 1
                        )
                        updateTextView(
                            requireView().findViewById<TextView>(R.id.textViewStepsLeft),
                            "${leftsteps}"
                        )
                        try {
                            lifecycleActivity?.runOnUiThread {
                                if (leftsteps != null && leftsteps <= 0) {
                                    requireView().findViewById<TextView>(R.id.textViewStepsLeft).visibility =
                                        View.INVISIBLE
                                    requireView().findViewById<TextView>(R.id.textView51).text =
                                        "Goal Achieved"
                                    requireView().findViewById<TextView>(R.id.textView51).setTextSize(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        10f
                                    )
                                } else {
                                    requireView().findViewById<TextView>(R.id.textViewStepsLeft).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.textView51).text =
                                        "Steps Left"
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                    }

                    recordStepsInDB()

                } else if (message.`object`.contains("stress:")) {
                    // "stress: 35" is stored as text and shown as sent.
                    sportData = message.`object`.split(": ")
                    PreferencesUtils().putPrefStress(
                        requireContext(),
                        sportData[1]
                    )
                    requireView().findViewById<TextView>(R.id.txtStressValue)
                        .setText(PreferencesUtils().getPreStress(requireContext()))

                } else if (message.`object`.contains("bodytemp:")) {
                    // The temperature is stored as sent and shown through "##.##", so "36.50"
                    // shows "36.5"; text that is not a float throws.
                    sportData = message.`object`.split(": ")
                    PreferencesUtils().putPrefBodyTemp(
                        requireContext(),
                        sportData[1]
                    )
                    val df = DecimalFormat("##.##")
                    val tempEnd: String = df.format(PreferencesUtils().getPreBodyTemp(requireContext())!!.toFloat())
                    requireView().findViewById<TextView>(R.id.txtBodyTempValue).setText(tempEnd)
                }


            }
        }
    }


    /**
     * Coroutines from this scope run on the main dispatcher under job, so cancelling job cancels
     * them all.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun roundOffDecimal(number: Double): Double? {
        // US symbols keep the decimal point a period in any locale, so the text parses back;
        // "#.##" keeps at most two decimals: 3.14159 gives 3.14 and 7.0 gives 7.0.
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        return df.format(number).toDouble()
    }

    fun roundOffDecimalFloat(number: Float): Float? {
        // Float version of the same rounding: 210.456 gives 210.46 and 0.2 stays 0.2.
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        return df.format(number).toFloat()
    }

    /**
     * Builds a 400 by 400 pixel bitmap: a 30-pixel round-capped arc on an oval inset 20 pixels on
     * each side, running clockwise from 135 degrees (lower left, counted from three o'clock)
     * through 275 degrees to 50 degrees (lower right), with the step label centered 35 pixels
     * above the bottom. Font size is the dimension in pixels divided by density, so it has the
     * same pixel size in the bitmap on every screen.
     */
    private fun getWidgetBitmap(context: Context, isGoal: Boolean): Bitmap {
        val scale = context.resources.displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        paint.strokeWidth = 30F
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND

        val paintFont = Paint(Paint.ANTI_ALIAS_FLAG)
        paintFont.textSize =
            context.resources.getDimension(R.dimen.widget_text_large_value) / scale
        paintFont.color = Color.RED
        paintFont.textAlign = Paint.Align.CENTER
        val startAngle = 135f
        val padding = 15
        val oval = RectF(
            (padding + 5).toFloat(),
            (padding + 5).toFloat(),
            (400 - (padding + 5)).toFloat(),
            (400 - (padding + 5)).toFloat()
        )

        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        paint.color = ContextCompat.getColor(context, R.color.gray)
        canvas.drawArc(oval, startAngle, 0f, false, paint)

        if (isGoal) {
            paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
            canvas.drawArc(oval, startAngle, 275f, false, paint)
        } else {
            paint.color = ContextCompat.getColor(context, R.color.gray)
            canvas.drawArc(oval, startAngle, 275f, false, paint)
        }

        paintFont.textSize =
            context.resources.getDimension(R.dimen.widget_text_large_value) / scale
        canvas.drawText(
            context.getString(R.string.step),
            (bitmap.width / 2).toFloat(),
            (bitmap.height - 35).toFloat(),
            paintFont
        )

        return bitmap
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusEvent(event: StatusEvent) {
        // A "Connected" status message, in any letter case, attaches the band listeners and starts
        // a sync.
        if (event.message.toString().equals("Connected", true)) {
            callListeners()
        }
    }
    fun callListeners()
    {
        // bandVersion is read by the heart and sleep click handlers, so it is refreshed here
        // before the card visibility is set, and again when the band answers below.
        bandVersion=PreferencesUtils().getBandVersion(requireContext()).toString()
        showHideView(bandVersion)
        if(isConnected())
        {
            // On a first pairing no version is stored yet: the band is asked for it here.
            BleConnectHelper.getInstance().bleConnection!!.queryFrimwareVersion { version ->
                bandVersion = version
                showHideView(version)
            }
            // The listeners are attached before testSet below so the answers to its sync requests
            // reach this fragment.
            BleConnectHelper.getInstance().bleConnection!!.setStepChangeListener(
                mStepChangeListener
            )

            BleConnectHelper.getInstance().bleConnection!!.setSleepChangeListener(
                mSleepChangeListener
            )
            BleConnectHelper.getInstance().bleConnection!!.setStepsCategoryListener(
                mStepsCategoryChangeListener
            )
            BleConnectHelper.getInstance().bleConnection!!.setCameraOperationListener(
                cameralistener
            )
            BleConnectHelper.getInstance().bleConnection!!.setStressListener(
                mStressChangeListener
            )
            testSet()

            updateTextView(
                requireView().findViewById<TextView>(R.id.textViewBandName),
                PreferencesUtils().getName(requireContext())
            )
            // Same steps-left and arc update as in onViewCreated, here for band "two" once the
            // connection is up.
            if (PreferencesUtils().getgoalSteps(requireContext())!! > 0) {
                val leftsteps = PreferencesUtils().getgoalSteps(requireContext())?.minus(
                    PreferencesUtils().getSteps(requireContext())?.toInt() ?: 1
                )
                updateTextView(
                    requireView().findViewById<TextView>(R.id.textViewStepsLeft),
                    "${leftsteps}"
                )
                try {
                    lifecycleActivity?.runOnUiThread {
                        if (leftsteps != null && leftsteps <= 0) {
                            requireView().findViewById<TextView>(R.id.textViewStepsLeft).visibility =
                                View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.textView51).text =
                                "Goal Achieved"
                            requireView().findViewById<TextView>(R.id.textView51)
                                .setTextSize(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10f
                                )
                        } else {
                            requireView().findViewById<TextView>(R.id.textViewStepsLeft).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.textView51).text =
                                "Steps Left"
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val per =
                    (PreferencesUtils().getSteps(requireContext())?.toInt()
                        ?: 1) / PreferencesUtils().getgoalSteps(requireContext())!!
                updateProgress(true)
            }
            }
        }

}
