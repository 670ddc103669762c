/*
 * Shows the paired band's name, picture, connection status and battery on a settings tab, and
 * sends taps to the feature screens. It handles two band families chosen by a stored value: "one"
 * goes through the KCTBluetoothManager singleton with byte-packed commands, and "two" goes through
 * BleConnectHelper's connection with listener objects. Connection changes arrive as EventBus
 * events between onViewCreated and onDestroyView, while the battery and camera listeners are
 * attached only while the tab is resumed and are removed in onPause. Pairing runs consent dialog,
 * then service stop, then callSdks, which leads through permissions and Bluetooth enabling to the
 * scan screen. Unpairing clears the stored addresses and cached readings and stops the services.
 */
package com.cydeto.helix_band.fragment

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.AboutUsActivity
import com.cydeto.helix_band.activity.AlarmActivity
import com.cydeto.helix_band.activity.DNDActivity
import com.cydeto.helix_band.activity.DisplaySettingActivity
import com.cydeto.helix_band.activity.FirmwareUpgradeActivity
import com.cydeto.helix_band.activity.MainActivity
import com.cydeto.helix_band.activity.NotificationAlert
import com.cydeto.helix_band.activity.SOSActivity
import com.cydeto.helix_band.activity.ScanDeviceActivity
import com.cydeto.helix_band.activity.ui.ActivityCamera
import com.cydeto.helix_band.base.BaseFragment
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.services.ForegroundService
import com.cydeto.helix_band.services.KCTBluetoothService
import com.cydeto.helix_band.utils.MessageEvent
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.StatusEvent
import com.caltenex.ble.conn.listener.CRPCameraOperationListener
import com.caltenex.ble.conn.listener.CRPDeviceBatteryListener
import com.google.gson.GsonBuilder
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.command.BLEBluetoothManager
import java.util.Arrays
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceFragment : BaseFragment() {

    private var mContext: Context?=null
    /**
     * Holds the dialog built by the last tap on the pair row while it showed the unpair label;
     * each such tap builds a new one.
     */
    private var unpairAlertDialog: AlertDialog? = null
    /**
     * startActivityForResult is called on the host activity with this code, so the scan screen's
     * result goes to the activity's handler, not to this fragment.
     */
    private val ACTIVITY_REQUEST_CODE_ScanActivity = 2
    private val REQUEST_ENABLE_BT = 4
    /**
     * This is registered on bleConnection only while connected. After a photo request from the
     * band it opens the camera screen and then detaches itself. Later band requests are ignored
     * until onViewCreated or onResume registers it again. If permissions are missing, it only asks
     * for them and returns, and the band's request is not replayed after they are granted. Storage
     * write is needed below Android 10 only; later versions save through MediaStore and never
     * grant it.
     */
    var cameralistener: CRPCameraOperationListener = object : CRPCameraOperationListener {
        override fun onTakePhoto() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||  ActivityCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission. CAMERA
                    ),0)
                return
            }
            // The camera screen opens before the listener detaches, so one band request opens
            // exactly one screen.
            goToActivity(requireActivity(), ActivityCamera::class.java, null)
            // isConnected is checked first because bleConnection is dereferenced here without a
            // safe call, unlike in onPause.
            if (isConnected()) {
                BleConnectHelper.getInstance().bleConnection.setCameraOperationListener(null)
            }
        }
    }

    /**
     * Inflates without attaching to the container; the fragment manager adds the returned view
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.device_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This registration is paired with unregister in onDestroyView.
        EventBus.getDefault().register(this)

        if (PreferencesUtils().getHelixBand(requireActivity()) == "one") {
            requireView().findViewById<View>(R.id.cons_SOS).visibility = View.VISIBLE

            // When reconnecting is enabled, the manager's current state is passed straight to the
            // EventBus handler. Labels for states 2, 3 and 4 are applied at once, and state 3 also
            // sends the time packet.
            if (PreferencesUtils().reconnectable(requireActivity())){
                onServiceEventMainThread(
                    MessageEvent(
                        MessageEvent.CONNECT_STATE, KCTBluetoothManager.getInstance().connectState))
            }

            updateTextView(requireView().findViewById(R.id.textViewDeviceName), PreferencesUtils().getName(requireActivity()))

            // batteryPack stays null unless deviceType is 1. The battery request and the time packet
            // are therefore sent only for that type.
            var batteryPack: ByteArray? = null
            val timePack: ByteArray?
            if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                updateTextView(requireView().findViewById(R.id.textViewStatus), "Connected")
                updateTextView(requireView().findViewById(R.id.textViewPairUnpair), getString(R.string.unpair))
                // Only deviceType 1 builds packets here, so for any other type nothing is sent and
                // the battery label is left as it was.
                if (KCTBluetoothManager.getInstance().deviceType == 1) {
                    batteryPack = BLEBluetoothManager.BLE_COMMAND_a2d_getBatteryStatus_pack()
                    timePack = BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack(requireActivity())
                } else {
                    timePack = null
                }
                if (batteryPack != null) {
                    requireView().findViewById<TextView>(R.id.textViewBattery).text = Arrays.toString(batteryPack)
                    requireView().findViewById<TextView>(R.id.textViewBattery).text = ""
                    KCTBluetoothManager.getInstance().sendCommand_a2d(batteryPack)
                }
                if (timePack != null) {
                    KCTBluetoothManager.getInstance().sendCommand_a2d(timePack)
                }

            } else {
                updateTextView(requireView().findViewById(R.id.textViewStatus), "Disconnected")
                updateTextView(requireView().findViewById(R.id.textViewPairUnpair), getString(R.string.pair))
            }
        }else if (PreferencesUtils().getHelixBand(requireActivity()) == "two") {
            requireView().findViewById<View>(R.id.cons_SOS).visibility = View.GONE
            // isConnected comes from BaseFragment. It decides both the labels here and whether the
            // listeners below are attached.
            if (isConnected()) {
                updateTextView(
                    requireView().findViewById(
                        R.id.textViewStatus),
                    "Connected"
                )
                updateTextView(
                    requireView().findViewById(
                        R.id.textViewPairUnpair),
                    getString(R.string.unpair)
                )

                // Shows the string last stored by batteryListener, so the last known level appears
                // before a fresh query returns.
                updateTextView(
                    requireView().findViewById(R.id.textViewBattery), PreferencesUtils().getBattery(requireActivity())
                )
            } else {
                updateTextView(
                    requireView().findViewById(
                        R.id.textViewStatus),
                    "Disconnected"
                )
                updateTextView(
                    requireView().findViewById(
                        R.id.textViewPairUnpair),
                    getString(R.string.pair)
                )
            }

            // The battery reply goes to batteryListener, which stores and shows it. onResume
            // attaches the same listeners again 3000 ms after each resume.
            if (isConnected()) {
                BleConnectHelper.getInstance().bleConnection.setDeviceBatteryListener(batteryListener)
                BleConnectHelper.getInstance().bleConnection.setCameraOperationListener(cameralistener)
                BleConnectHelper.getInstance().bleConnection.queryDeviceBattery()
            }
        }


        // Each of these rows opens its screen with no extras.
        requireView().findViewById<View>(R.id.cons_DND).setOnClickListener {
            goToActivity(requireActivity(), DNDActivity::class.java, null)
        }

        requireView().findViewById<View>(R.id.cons_alarm_alert).setOnClickListener {
            goToActivity(requireActivity(), AlarmActivity::class.java, null)
        }

        requireView().findViewById<View>(R.id.cons_sms_alert).setOnClickListener {
            goToActivity(requireActivity(), NotificationAlert::class.java, null)
        }

        requireView().findViewById<View>(R.id.cons_SOS).setOnClickListener {
            goToActivity(requireActivity(), SOSActivity::class.java, null)
        }

        requireView().findViewById<View>(R.id.cons_camera).setOnClickListener {
            // Storage and camera permissions are requested without waiting for the result, so the
            // user must tap again once they are granted. Storage is checked below Android 10 only;
            // later versions save the photo through MediaStore and never grant it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (ActivityCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ||ActivityCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ||  ActivityCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission. CAMERA
                    ),0)
                return@setOnClickListener
            }

            // Family "one" acts only when the manager reports STATE_CONNECTED. Type 1 gets a
            // take-photo packet built with 1, type 2 gets the camera packet built with 0x02, and
            // any other type sends nothing but still opens the camera screen.
            if(PreferencesUtils().getHelixBand(requireActivity()) == "one") {

                if (KCTBluetoothManager.getInstance().getConnectState() == BleConnectionStateListener.STATE_CONNECTED) {

                    val bytes:ByteArray?
                    if(KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                        bytes = BLEBluetoothManager.BLE_COMMAND_a2d_setTakePhoto_pack(1)
                    }else if(KCTBluetoothManager.getInstance().getDeviceType() == 2){
                        bytes = BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKCamera_pack(0x02)
                    }else{
                        bytes = null
                    }
                    if (bytes != null) {
                        KCTBluetoothManager.getInstance().sendCommand_a2d(bytes)
                    }

                    goToActivity(requireActivity(), ActivityCamera::class.java, null)

                }
            }else if (isConnected()) {
                // Family "two" puts the band into camera mode, opens the camera screen and then
                // detaches this fragment's camera listener. Band photo requests no longer open a
                // screen from here until the delayed step in onResume attaches it again.
                BleConnectHelper.getInstance().bleConnection.enterCameraView()

                goToActivity(requireActivity(), ActivityCamera::class.java, null)

                BleConnectHelper.getInstance().bleConnection.setCameraOperationListener(null)
            }
        }

        requireView().findViewById<View>(R.id.cons_pair).setOnClickListener {
            // The label text itself holds the pair state. Only a case-insensitive match with the
            // unpair string offers unpairing, and any other text, pair or empty, leads to the
            // consent dialog.
            if (requireView().findViewById<TextView>(R.id.textViewPairUnpair).text.toString().equals(getString(R.string.unpair), true)) {
                unpairAlertDialog = unpairDevice()
                unpairAlertDialog?.show()
            } else {
                showDialogConsent(requireActivity())
            }
        }

        requireView().findViewById<View>(R.id.cons_display).setOnClickListener {
            goToActivity(requireActivity(), DisplaySettingActivity::class.java, null)
        }

        requireView().findViewById<View>(R.id.cons_firmware).setOnClickListener {
            goToActivity(requireActivity(), FirmwareUpgradeActivity::class.java, null)
        }

        requireView().findViewById<View>(R.id.cons_about_us).setOnClickListener {
            goToActivity(requireActivity(), AboutUsActivity::class.java, null)
        }

        requireView().findViewById<View>(R.id.buttonSave).setOnClickListener {
            // Writes the log to a file and shares it through FileProvider. The authority string
            // must match a provider declared in the manifest, or getUriForFile throws
            // IllegalArgumentException.
            val file = MainActivity().extractLogToFileAndWeb()
            val uri: Uri = FileProvider.getUriForFile(requireContext(), "com.cydeto.helix_band.com.vansuita.pickimage.provider", file!!)

            openPDF(requireActivity(), uri)
        }
    }

    // Shares the file behind the given content URI
    fun openPDF(context: Context, localUri: Uri?) {
        // No chooser is built, so the system picks the receiving app. If no app takes ACTION_SEND
        // for this type, startActivity throws ActivityNotFoundException.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "*/*"
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // The read grant lets the receiving app open the content URI without storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_STREAM, localUri)
        context.startActivity(intent)
    }

    /**
     * Matches by class name against the running services, with Integer.MAX_VALUE as the limit so
     * the list is not cut short. From Android 8, getRunningServices lists only the caller's own
     * services.
     */
    fun <T> isServiceRunning(service: Class<T>): Boolean {
        val manager = requireActivity().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Integer.MAX_VALUE).any {
            it.service.className == service.name
        }
    }

    /**
     * Stops the service by an explicit intent naming its class. stopService on a service that is
     * not running returns false and does nothing else.
     */
    fun stopService() {
        val forIntent = Intent(lifecycleActivity, ForegroundService::class.java)
        requireActivity().stopService(forIntent)
    }
    fun stopKCTService() {
        val forIntent = Intent(lifecycleActivity, KCTBluetoothService::class.java)
        requireActivity().stopService(forIntent)
    }

    /**
     * The unregister is required because every subscriber method here calls requireView, which
     * throws IllegalStateException once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The band's listeners point at this fragment; onResume sets them again. They go at pause, as
     * the next tab sets its own before this one's view is destroyed.
     */
    override fun onPause() {
        super.onPause()
        BleConnectHelper.getInstance().bleConnection?.setDeviceBatteryListener(null)
        BleConnectHelper.getInstance().bleConnection?.setCameraOperationListener(null)
    }

    override fun onResume() {
        super.onResume()

        // Visibility and name are read again on every resume, as the stored family or name can
        // change while another screen is open.
        if (PreferencesUtils().getHelixBand(requireActivity()) == "one") {
            requireView().findViewById<View>(R.id.cons_SOS).visibility = View.VISIBLE
        }else if (PreferencesUtils().getHelixBand(requireActivity()) == "two") {
            requireView().findViewById<View>(R.id.cons_SOS).visibility = View.GONE
        }

        updateTextView(requireView().findViewById(R.id.textViewDeviceName), PreferencesUtils().getName(requireActivity()))

        // The picture is picked by exact match on the stored name. A name matching none of these
        // cases gets the same image as HXW07.
        if (PreferencesUtils().getName(requireActivity()) == "TWTXW2S" || PreferencesUtils().getName(requireActivity()) == "HXW01" || PreferencesUtils().getName(requireActivity()) == "HXW05") {
            requireView().findViewById<ImageView>(R.id.imageView19).setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.img_square_watch))
        } else if (PreferencesUtils().getName(requireActivity()) == "HXW06") {
            requireView().findViewById<ImageView>(R.id.imageView19).setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.img_square_watch1))
        } else if (PreferencesUtils().getName(requireActivity()) == "HXW07") {
            requireView().findViewById<ImageView>(R.id.imageView19).setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.img_square_watch2))
        } else if (PreferencesUtils().getName(requireActivity()) == "HXW08") {
            requireView().findViewById<ImageView>(R.id.imageView19).setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.img_square_watch3))
        } else if (PreferencesUtils().getName(requireActivity()) == "TW0HXB2") {
            requireView().findViewById<ImageView>(R.id.imageView19).setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.helix_band_new))
        } else {
            requireView().findViewById<ImageView>(R.id.imageView19).setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.img_square_watch2))
        }

        // Listener registration and the battery query run 3000 ms after every resume, unless the
        // fragment has paused by then. Any exception from bleConnection is printed and dropped.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                // isResumed stops the attach if the user left within the 3000 ms, since onPause
                // has already run and would not remove these listeners.
                if (isConnected() && isResumed) {
                    BleConnectHelper.getInstance().bleConnection.setDeviceBatteryListener(batteryListener)
                    BleConnectHelper.getInstance().bleConnection.setCameraOperationListener(cameralistener)
                    BleConnectHelper.getInstance().bleConnection.queryDeviceBattery()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }, 3000)
    }

    var BLE_PIN =""

    /**
     * MAIN thread mode delivers events on the main thread, so the views are updated directly
     * without updateTextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onServiceEventMainThread(messageEvent: MessageEvent?) {
        // Events with a null type are ignored entirely.
        if (messageEvent != null && messageEvent.type != null) {
            Log.e("coonnect", ""+messageEvent.type)
            when (messageEvent.type) {
                MessageEvent.RECEIVE_DATA -> {}
                MessageEvent.CONNECT_STATE -> {
                    // The cast throws ClassCastException if a CONNECT_STATE event carries a
                    // non-Int object. State 2 shows connected only when the manager already
                    // reports STATE_CONNECTED, and otherwise shows connecting. State 3 also pushes the current
                    // time to the band. Values other than 2, 3 and 4 leave the labels unchanged.
                    when (messageEvent.`object` as Int) {
                        // For example, event 2 while the manager reports STATE_CONNECTED gives
                        // connected and unpair; event 2 in any other state gives connecting and
                        // pair.
                        2 -> {
                            if (KCTBluetoothManager.getInstance().getConnectState() == BleConnectionStateListener.STATE_CONNECTED) {
                                Log.e("coonnect1", ""+KCTBluetoothManager.getInstance().getConnectState())
                                requireView().findViewById<TextView>(R.id.textViewStatus).text = getString(R.string.connected)


                                requireView().findViewById<TextView>(R.id.textViewPairUnpair).text = getString(
                                        R.string.unpair)
                            } else {
                                requireView().findViewById<TextView>(R.id.textViewPairUnpair).text = getString(
                                        R.string.pair)
                                requireView().findViewById<TextView>(R.id.textViewStatus).text = getString(R.string.connecting)
                            }
                        }
                        3 -> {
                            requireView().findViewById<TextView>(R.id.textViewStatus).text = getString(R.string.connected)
                            requireView().findViewById<TextView>(R.id.textViewPairUnpair).text = getString(
                                    R.string.unpair)
                            // The time packet is rebuilt from the activity on each state 3 event,
                            // so the band's clock is set each time it connects.
                            val bytes = BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack(lifecycleActivity)
                            if (bytes != null) {
                                KCTBluetoothManager.getInstance().sendCommand_a2d(bytes)
                            }
                        }
                        4 -> {
                            requireView().findViewById<TextView>(R.id.textViewStatus).text = getString(R.string.state_disconnected)
                            requireView().findViewById<TextView>(R.id.textViewPairUnpair).text = getString(
                                    R.string.pair)
                        }
                    }
                }
                MessageEvent.RSP_INFO -> {}
                // The payload is cast to String and throws if it is anything else. It is checked
                // with contains, not startsWith, and both checks run, so one string can update the
                // battery and also report a watch name.
                MessageEvent.DEVICE_NOTI_INFO -> {

                    if((messageEvent.`object` as String).contains("battery: ")){

                        // For "battery: 80" the split gives ["battery", "80"] and the label reads
                        // "Battery : 80%". Text after a second ": " is dropped.
                        val battery = messageEvent.`object`.split(": ")

                        requireView().findViewById<TextView>(R.id.textViewBattery).text = "Battery : ${battery[1]}%"
                    }

                    if(messageEvent.`object`.contains("version: ")){

                        // For "version: v0.0.9" the second part matches exactly and reports
                        // "Gusto2"; any other version text reports "Gusto1".
                        val version = messageEvent.`object`.split(": ")

                        if (version[1] == "v0.0.9") {
                            hitWatchName("Gusto2")
                        } else {
                            hitWatchName("Gusto1")
                        }
                    }
                }
            }
        }
    }

    /**
     * The status label shows the message as given. A case-insensitive "Connected" sets unpair and
     * hides loading, and "Connecting..." only shows loading, leaving the pair label. Any other
     * text hides loading and sets pair.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusEvent(statusEvent: StatusEvent) {
        requireView().findViewById<TextView>(R.id.textViewStatus).text = statusEvent.message.toString()
        if (statusEvent.message.toString().equals("Connected", true)) {
            requireView().findViewById<TextView>(R.id.textViewPairUnpair).setText(getString(R.string.unpair))
            hideLoading()

            if (PreferencesUtils().getHelixBand(requireActivity()) == "two") {
                // The firmware string is checked 3000 ms after connecting. Some versions must
                // match exactly and others only by prefix, all ignoring case. A version that
                // matches none of them reports no watch name, nor does a reply that comes after the
                // tab is left.
                Handler(Looper.getMainLooper()).postDelayed( {
                    try {
                        if (isConnected()) {
                            // The reply arrives later through the callback, so isAdded is checked
                            // before requireContext is used inside hitWatchName.
                            BleConnectHelper.getInstance().bleConnection.queryFrimwareVersion { s ->
                                if (!isAdded) return@queryFrimwareVersion
                                if (s.toString().equals("MOY-YDB2-1.9.1", true) || s.toString().equals("MOY-YDB4-1.9.0", true) || s.toString().equals("MOY-KDZ3-2.0.3", true) || s.toString().equals("MOY-OLU3-2.0.3", true) || s.toString().equals("MOY-OLU5-2.0.3", true) || s.toString().startsWith("MOY-DCG5-2.0.3", true) || s.toString().startsWith("MOY-CCL3-2.3.4", true) || s.toString().startsWith("MOY-CCL3-2.3.5", true) || s.toString().startsWith("MOY-OII3", true)){
                                    // Square Watch
                                    hitWatchName("Square Watch")
                                } else if (s.toString().equals("MOY-SFP4-1.7.9", true)){
                                    // Gusto2New Watch
                                    hitWatchName("Gusto2New")
                                } else if (s.toString().equals("MOY-SFL4-1.7.9", true)){
                                    // Gusto1New
                                    hitWatchName("Gusto1New")
                                }
                            }
                        }
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }, 3000)
            }
        }else if (statusEvent.message.toString().equals("Connecting...", true)) {
            showLoading()
        } else {
            hideLoading()
            requireView().findViewById<TextView>(R.id.textViewPairUnpair).setText(getString(R.string.pair))
        }
    }

    /**
     * EventBus routes by event class, so every String posted on the default bus reaches this
     * method. Only "startFirmware" acts, opening the upgrade screen with "from" set to
     * "onConnection".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFirmwareEvent(message: String) {
        if (message == "startFirmware"){
            val bundle = Bundle()
            bundle.putString("from", "onConnection")
            goToActivity(requireActivity(), FirmwareUpgradeActivity::class.java, bundle)
        }
    }

    private fun hitWatchName(watchName: String) {
        // apiServices!! throws if no service is available. onFailure is empty, so a failed
        // report is neither shown nor retried.
        val call = apiServices!!.addUserWatch(
            PreferencesUtils().getUserId(requireContext()),
            watchName, "Bearer " + PreferencesUtils().getToken(requireContext())
        )
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread.
        call.enqueue(object : Callback<String?> {
            override fun onFailure(call: Call<String?>, t: Throwable) {}

            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                try {
                    // Loading is hidden on any response, successful or not, but not on failure.
                    hideLoading()

                    val gson = GsonBuilder().create()
                    val signUpAPIModel: String

                    if (response.isSuccessful) {
                        if (response.code() == 200) {

                        } else {
                            signUpAPIModel = gson.fromJson(response.errorBody()!!.string(), String::class.java)
                        }
                    } else {
                        signUpAPIModel = gson.fromJson(response.errorBody()!!.string(), String::class.java)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * The formatted text is stored before it is shown. onViewCreated for family "two" later reads
     * that stored text, for example "Battery : 75%" for a reading of 75.
     */
    var batteryListener: CRPDeviceBatteryListener = object : CRPDeviceBatteryListener {
        override fun onDeviceBattery(p0: Int) {
            PreferencesUtils().putBattery(requireContext(),"Battery : $p0%")
            updateTextView(requireView().findViewById(R.id.textViewBattery), "Battery : $p0%")
        }

        // Subscription changes are ignored; only direct battery readings update the label.
        override fun onSubscribe(p0: Boolean) { }

    }

    /**
     * When the link is marked reconnectable, this acts as a disconnect. It clears the flag and
     * both stored addresses, then closes the "one" manager or disconnects the helper, and starts
     * no scan.
     */
    fun callSdks() {
        if (PreferencesUtils().reconnectable( requireActivity())){
            PreferencesUtils().putReconnectable(requireActivity(),false)
            PreferencesUtils().putMacAddr1(requireActivity(), "")
            PreferencesUtils().putMacAddr2(requireActivity(), "")

            if (PreferencesUtils().getHelixBand(requireActivity()) == "one") {
                KCTBluetoothManager.getInstance().close()
            } else {
                disconnect()
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestMultiplePermissions.launch(
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                ))
        } else {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            requestBluetooth.launch(enableBtIntent)
        }
    }

    /**
     * registerForActivityResult must run during construction, before the fragment reaches CREATED,
     * so both launchers are field initialisers.
     */
    private var requestBluetooth = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            requireActivity().startActivityForResult(Intent(lifecycleActivity, ScanDeviceActivity::class.java),ACTIVITY_REQUEST_CODE_ScanActivity)

        } else {
            Toast.makeText(requireContext(), "Please enable Bluetooth", Toast.LENGTH_SHORT).show()
        }
    }
    private val requestMultiplePermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions: Map<String, Boolean> ->
        permissions.entries.forEach {
            Log.d("test006", "${it.key} = ${it.value}")
        }
        // The contract returns an empty map when the request is cancelled or interrupted, and in
        // that case nothing follows.
        if (permissions.isEmpty()) {
            return@registerForActivityResult
        }
        // Only the scan grant decides. A missing connect grant still leads on to the enable
        // prompt.
        if (permissions[Manifest.permission.BLUETOOTH_SCAN] == true) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            requestBluetooth.launch(enableBtIntent)

        } else {
            // After a scan denial, the app's system settings page opens so permissions can be
            // granted by hand. The flow does not resume on return.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            startActivity(intent)
        }
    }

    /**
     * Cached readings are reset to zero in the forms their readers expect: text for the display
     * values, integers for the last readings and last synced steps, and "0h:0m" for sleep.
     */
    private fun resetData() {

        PreferencesUtils().putSportSteps(requireActivity(),"0")
        PreferencesUtils().putSportCal(requireActivity(),"0")
        PreferencesUtils().putSportDistance(requireActivity(),"0")

        PreferencesUtils().putSteps(requireActivity(),"0")

        PreferencesUtils().putHeartRate(requireActivity(),"0")

        PreferencesUtils().putCalories(requireActivity(), "0")
        PreferencesUtils().putDistance(requireActivity(), "0")

        PreferencesUtils().putBP(requireActivity(), "0")
        PreferencesUtils().putBO(requireActivity(), "0")

        PreferencesUtils().putLastSBP(requireActivity(),0)
        PreferencesUtils().putLastDBP(requireActivity(),0)
        PreferencesUtils().putLastSBO(requireActivity(),0)
        PreferencesUtils().putLastSportSyncSteps(requireActivity(),0)

        PreferencesUtils().putSleep(requireActivity(),"0h:0m")
    }

    private fun disconnect() {
        BleConnectHelper.getInstance().disconnect(false)
    }

    /**
     * Routes the write through the activity's UI thread; runOnUiThread runs at once if already on
     * it. When lifecycleActivity is null the write is dropped without error.
     */
    fun updateTextView(view: TextView, text: String?) {
        val activity = lifecycleActivity
        activity?.runOnUiThread { view.text = text }
    }

    /**
     * On "Yes" the steps run in order: labels, reconnect flag off, cached readings reset, cache
     * directory deleted, family-specific close, stored addresses and battery cleared, then running
     * services stopped. "No" only dismisses.
     */
    private fun unpairDevice():AlertDialog{

        val builder: AlertDialog.Builder = AlertDialog.Builder(lifecycleActivity)
        builder.setTitle("Unpair Device")
        builder.setMessage("Are you sure, you want to unpair device?")

        builder.setPositiveButton("Yes",
            DialogInterface.OnClickListener { dialog, which ->
                requireView().findViewById<TextView>(R.id.textViewPairUnpair).setText(getString(R.string.pair))
                requireView().findViewById<TextView>(R.id.textViewStatus).setText("Disconnected")
                PreferencesUtils().putReconnectable( requireActivity(),false)

                resetData()

                // deleteRecursively removes the app's whole cache directory, including files
                // written by other screens.
                context?.cacheDir?.deleteRecursively()

                if (PreferencesUtils().getHelixBand(requireActivity()) == "one") {
                    // For family "one", the manager is closed and its address and battery cleared
                    // only when a first address is stored.
                    if (!TextUtils.isEmpty(PreferencesUtils().getMACAddr1(requireActivity()).toString())) {
                        KCTBluetoothManager.getInstance().close()

                        PreferencesUtils().putMacAddr1(requireActivity(), "")
                        PreferencesUtils().putBattery(requireActivity(), "")
                    }
                }else if (PreferencesUtils().getHelixBand(requireActivity()) == "two") {
                    PreferencesUtils().putMacAddr2(requireActivity(), "")
                    disconnect()
                }

                // These clears run for every family, so both addresses and the battery text end
                // empty even when neither branch above ran.
                PreferencesUtils().putMacAddr1(requireActivity(), "")
                PreferencesUtils().putMacAddr2(requireActivity(), "")
                PreferencesUtils().putBattery(requireActivity(), "")

                // Each service is stopped only if the running-services check finds it.
                if (isServiceRunning(ForegroundService::class.java)) {
                    stopService()
                }

                if (isServiceRunning(KCTBluetoothService::class.java)) {
                    stopKCTService()
                }
            })

        builder.setNegativeButton("No",
            DialogInterface.OnClickListener { dialog, which ->
            })

        return builder.create()
    }

    private fun showDialogConsent(context: Context) {

        // Uses requireContext rather than the passed context.
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.disclaimer_contactus_dialog)

        val xButtonOK = dialog.findViewById<TextView>(R.id.xButtonOK)

        // Full width with a transparent window background lets the layout's own shape and margins
        // show; window is non-null once content is set on a plain Dialog.
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back or an outside tap only dismisses the dialog, and the pairing flow does not start.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        xButtonOK.setOnClickListener {
            dialog.dismiss()

            // Running services are stopped before callSdks, so pairing starts without a previous
            // connection service still running.
            if (isServiceRunning(ForegroundService::class.java)) {
                stopService()
            }

            if (isServiceRunning(KCTBluetoothService::class.java)) {
                stopKCTService()
            }

            callSdks()
        }
    }
}
