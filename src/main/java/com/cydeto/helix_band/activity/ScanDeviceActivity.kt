/*
 * Lets the user pick a nearby band from a BLE scan and returns its address to the calling
 * activity. On creation it asks for Bluetooth permissions or for Bluetooth to be turned on,
 * through two result launchers. A scan starts only when one of two results comes back with
 * location services on: the enable request returning RESULT_OK, or a return from the location
 * settings screen. Matching scan results fill a RecyclerView. Tapping a row stops the scan and
 * picks one of two paths by device name. One path returns at once with ISCRP true. The other
 * connects through the KCT manager and a bound KCTBluetoothService, and returns only on
 * STATE_CONNECTED with ISCRP false. One reused progress dialog follows the connection states, and
 * pausing or destroying the screen cancels the scan or the KCT connection.
 */
package com.cydeto.helix_band.activity

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydeto.helix_band.Factory.BleFactory
import com.cydeto.helix_band.Factory.BleTypes
import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.ScanResultsAdapter
import com.cydeto.helix_band.app.HelixApplication
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.services.KCTBluetoothService
import com.cydeto.helix_band.utils.PermissionUtils
import com.cydeto.helix_band.utils.PreferencesUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caltenex.ble.CRPBleClient
import com.caltenex.ble.scan.bean.CRPScanDevice
import com.caltenex.ble.scan.callback.CRPScanCallback
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.bluetooth.bean.BluetoothLeDevice
import java.io.File
import okhttp3.internal.and

class ScanDeviceActivity : BaseActivity()
{


    /**
     * Request code passed when opening the location settings screen. onActivityResult matches on
     * it and starts a scan only if location is on by then.
     */
    private val ACTIVITY_REQUEST_CODE_ENABLE_LOCATION_SERVICE = 1
    /**
     * Created in a property initializer, which runs while the activity is constructed and before
     * it starts, as registerForActivityResult requires. Its callback is one of only two places
     * that start a scan.
     */
    private var requestBluetooth: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // RESULT_OK means the enable request was accepted. Scanning also needs location services,
        // so when they are off the tip dialog is shown and no scan starts.
        if (it.resultCode == RESULT_OK) {
            //granted

                if (isLocationServiceEnable()) {
                    startScan()
                } else {
                    showLocationServiceTipDialog()
                }

        }else{
            // A refusal opens this app's system details page. Returning from it does nothing,
            // because onResume only calls super.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", this.packageName, null)
            intent.data = uri
            startActivity(intent)
        }
    }
    /**
     * Handles the Android 12 and later runtime request for BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
     * The result map holds one entry per requested permission.
     */
    private val requestMultiplePermissions =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            permissions.entries.forEach {
                Log.d("test006", "${it.key} = ${it.value}")
                // The answer is read from the map, so it is acted on once, not once per entry.
                if (it.key != Manifest.permission.BLUETOOTH_SCAN) return@forEach

                // this will request for enable bluetooth request dialog show in android 12
                if ((permissions[Manifest.permission.BLUETOOTH_SCAN] == true ))
                 {

                    // Chains into requestBluetooth, whose callback is what starts scanning.
                    val bluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    requestBluetooth.launch(bluetoothIntent)
                }
                else{
                    // A denied BLUETOOTH_SCAN sends the user to the app details page, the same as
                    // a refused enable request.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)

                }
            }
        }
    /**
     * Client taken from the application in onCreate. Every scan start and cancel in this class
     * goes through it, so it must be set before any launcher callback can run startScan.
     */
    private lateinit var mBleClient: CRPBleClient
    private lateinit var mResultsAdapter: ScanResultsAdapter
    /**
     * True from a successful scanDevice call until onScanComplete clears it. Nothing reads it
     * before starting another scan.
     */
    private var mScanState = false
    /**
     * Created on first use and then reused for every later message; dismissing it does not null
     * the field.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Non-null while the location tip dialog is open. This keeps a second copy from opening, and
     * either button resets it.
     */
    private var locationServiceTipDialog: AlertDialog? = null
    /**
     * Neither flag is assigned anywhere in this class. Both stay false when passed to the KCT
     * connect call and when saved after connecting.
     */
    private var encryptIfSupported = false
    private var boundAuthIfSupported = false
    /**
     * Set when the service bound in initBlueTooth connects, and cleared when it disconnects.
     */
    private var mKCTBluetoothService: KCTBluetoothService? = null
    /**
     * Wraps the device tapped on the KCT path. It is assigned before the manager's connect call,
     * because the STATE_CONNECTED handlers read its address, name and pairing flag.
     */
    private lateinit var mClickLeDevice: BluetoothLeDevice
    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before configureResultList, which looks up the RecyclerView by id in this
        // layout.
        setContentView(R.layout.activity_scan)
        mBleClient = (application as HelixApplication).bleClient
        configureResultList()
        // Initialised once here, before handleScanResult can reach the manager's connect call.
        KCTBluetoothManager.getInstance().init(this)

        // Both branches of this check do the same thing, so the result does not depend on whether
        // Bluetooth is already on. On API 31 and later the new Bluetooth permissions are requested
        // first; older versions go straight to the enable request.
        if (!mBleClient.isBluetoothEnable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requestMultiplePermissions.launch(
                    arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                    )
                )
            }else {

                val bluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                requestBluetooth.launch(bluetoothIntent)
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requestMultiplePermissions.launch(
                    arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                    )
                )
            }else {

                val bluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                requestBluetooth.launch(bluetoothIntent)
            }
        }

        // Storage and location permissions are requested through the older API, alongside the
        // launcher flow. Nothing in this class waits on their result before scanning.
        requestPermissions()
        loadUserImage()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // A scan stopped here is not restarted by onResume. Only the launcher result or the
        // location settings result starts a new one.
        cancelScan()
    }

    /**
     * Fills imageView3. A stored image path wins, then a stored image URL, then a drawable chosen
     * by gender. Glide shows male_select while loading and if loading fails.
     */
    private fun loadUserImage() {
        val userImage = PreferencesUtils().getUSERProfileImage(this)
        if (!userImage.isNullOrBlank()) {
            val imgFile = File(userImage)
            Glide.with(this)
                .load(userImage) // Load from file or URL
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.male_select) // Placeholder while loading
                        .error(R.drawable.male_select) // Error placeholder
                )
                .circleCrop()
                .into(findViewById<ImageView>(R.id.imageView3))
        }
        else {
            // Reached only when no image path is stored. A null URL makes the next test false, so
            // it falls through to the gender check.
            val gender = PreferencesUtils().getUSERGender(this)
            val  profileImageUrl = PreferencesUtils().getUSERProfileImageUrl(this)
            if (!profileImageUrl.equals("") && profileImageUrl != null) {
                Glide.with(this)
                    .load(profileImageUrl) // Load from file or URL
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.male_select) // Placeholder while loading
                            .error(R.drawable.male_select) // Error placeholder
                    )
                    .circleCrop()
                    .into(findViewById<ImageView>(R.id.imageView3))
            } else if (gender.equals("M")) {
                findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.male_select)
            } else if (gender.equals("F")) {
                findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.female)
            }
        }
    }






    /**
     * Shows the progress bar and asks the client to scan for SCAN_PERIOD (10000, passed as a
     * Long). Named devices that pass the name filter are added to the adapter as they are found.
     */
    private fun startScan() {

    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // scanDevice returns whether the scan started. Only then is mScanState set and the list
        // cleared, so a failed start keeps the previous rows.
        if (mBleClient.scanDevice(object : CRPScanCallback {

            override fun onScanning(device: CRPScanDevice) {

                // Both branches filter the same way and differ only in their log tag text, so the
                // permission check changes only what is logged.
                if (ActivityCompat.checkSelfPermission(
                        this@ScanDeviceActivity,
                        android.Manifest.permission.BLUETOOTH_CONNECT

                    ) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "address22: ${device.device.name}----${device.device.address}")
                    // Devices with no name are dropped before anything is posted.
                    if (TextUtils.isEmpty(device.device.name)) {
                        return
                    }
                    // runOnUiThread runs the block at once when already on the main thread and
                    // posts it otherwise, so the adapter is changed only on the main thread.
                    runOnUiThread {
                        // Exact names and case-sensitive prefixes, except MOY, which ignores case.
                        // "HXW12" and "moyband" pass, but "hxw12" does not. The HXW06 to HXW08
                        // tests are already covered by the HXW prefix.
                        if (device.device.name == "TWTXW2S" ||
                            device.device.name.startsWith("HXW") ||
                            device.device.name == "TW0HXB2" ||
                            device.device.name == "HXW06" ||
                            device.device.name == "HXW07" ||
                            device.device.name == "HXW08" ||
                            device.device.name.startsWith("Gusto") ||
                            device.device.name.startsWith("MOY", true)
                        ) {
                            mResultsAdapter.addScanResult(device)
                        }
                    }
                } else {
                    Log.d(TAG, "address11: ${device.device.name}----${device.device.address}")
                    if (TextUtils.isEmpty(device.device.name)) {
                        return
                    }
                    runOnUiThread {
                        if (device.device.name == "TWTXW2S" ||
                            device.device.name.startsWith("HXW") ||
                            device.device.name == "TW0HXB2" ||
                            device.device.name == "HXW06" ||
                            device.device.name == "HXW07" ||
                            device.device.name == "HXW08" ||
                            device.device.name.startsWith("Gusto") ||
                            device.device.name.startsWith("MOY", true)
                        ) {
                            mResultsAdapter.addScanResult(device)
                        }
                    }
                }
            }

            // Hides the progress bar and clears the scan flag. The full result list passed in is
            // not used, since rows were already added one by one.
            override fun onScanComplete(scanResults: List<CRPScanDevice>) {
               findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (mScanState) {
                    mScanState = false
                }
            }
        }, SCAN_PERIOD.toLong())) {
            // Set state when scan started
            mScanState = true

            // Clearing happens after the call returns, and only for a started scan.
            mResultsAdapter.clearScanResults()
        }
    }
    /**
     * Stops the scan, then splits on the device name. A name in the list returns the tapped
     * address at once with ISCRP true. Any other name connects through the KCT manager and returns
     * only when the connection listener reports STATE_CONNECTED. The two halves of the permission
     * check run the same steps; only the first one logs the name and scan record.
     */
    private fun handleScanResult(device: CRPScanDevice, address: String) {
        // Stopped first on both paths, so no new rows arrive while returning or connecting.
        mBleClient.cancelScan()

        Log.d(TAG, "Inside handleScanResult")
        // Masking turns each signed byte into 0..255 for the log; for example, byte -1 becomes 255
        // and byte 16 stays 16.
        val scanRecordValues = ArrayList<Int>()
        val scanByte = device.scanRecord
        for (i in 0 until scanByte.size) {
            scanRecordValues.add(scanByte[i] and 0xFF)
        }

        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "device Name: ${device.device.name}")
            Log.d(TAG, "device Scan record: ${scanRecordValues}")
            val deviceName = device.device.name
            // "HXW" and "MOY" are case-insensitive prefixes, and TWTXW2S is an exact match
            // ignoring case. "hxw12" and "TWTXW2S" take this path. Names that pass the scan filter
            // but not this one, such as a "Gusto" prefix or "TW0HXB2", take the KCT path.
            if (deviceName != null && (
                        deviceName.startsWith("HXW", ignoreCase = true) ||
                                deviceName.startsWith("MOY", ignoreCase = true) ||
                                deviceName.startsWith("HXW06", ignoreCase = true) ||
                                deviceName.startsWith("HXW07", ignoreCase = true) ||
                                deviceName.startsWith("HXW08", ignoreCase = true) ||
                                deviceName.equals("TWTXW2S", ignoreCase = true)
                        )
            ) {
                // Any KCT connection is cancelled before returning on this path.
                BleFactory.create(this, BleTypes.KCT).cancel()

                Log.d(TAG, "handleScanResult: CRP")
                // The address argument is the tapped device's address, as passed in from
                // onAdapterItemClick.
                PreferencesUtils().putMacAddr2(this,address)

                // The caller reads DEVICE_MACADDR and ISCRP from this result; finish() delivers
                // it.
                val resultIntent = Intent()
                resultIntent.putExtra(DEVICE_MACADDR, device.device?.address)
                resultIntent.putExtra(ISCRP, true)
                setResult(RESULT_OK, resultIntent)
                finish()

            } else {

                val kctConnection = BleFactory.create(this, BleTypes.KCT)

                BleFactory.cancel(this, BleTypes.CRP).cancel()
                // Each reported state maps to dialog or toast feedback. Only STATE_CONNECTED saves
                // settings and ends the activity, so a failure or rejection leaves the list open
                // for another tap.
                kctConnection.connect("") { state ->
                    Log.e("[ScanActivityDevice_1]", "state = $state")

                    // connection state codes reported by the KCT connection
                    when (state) {
                        // STATE_CONNECTED stores the pairing options used for this connection together
                        // with the address and name, then returns the address with ISCRP false.
                        // Device type 1 is stored as given.
                        BleConnectionStateListener.STATE_CONNECTED -> {
                            PreferencesUtils().putMacAddr1(
                                applicationContext,
                                mClickLeDevice.address
                            )
                            PreferencesUtils().putName(applicationContext, mClickLeDevice.name)
                            PreferencesUtils().putDeviceType(
                                applicationContext,
                                1
                            )
                            PreferencesUtils().putShouldPairBeforeConnectGatt(
                                applicationContext,
                                mClickLeDevice.shouldPairBeforeConnectGatt()
                            )
                            PreferencesUtils().putEncryptIfSupported(
                                applicationContext,
                                encryptIfSupported
                            )
                            PreferencesUtils().putBoundAuthIfSupported(
                                applicationContext,
                                boundAuthIfSupported
                            )
                            PreferencesUtils().putReconnectable(applicationContext, true)
                            dismissProgressDialog()
                            mBleClient.cancelScan()
                            val resultIntent = Intent()
                            resultIntent.putExtra(DEVICE_MACADDR, mClickLeDevice.address)
                            resultIntent.putExtra(ISCRP, false)
                            setResult(RESULT_OK, resultIntent)
                            finish()
                        }
                        // Dismisses the dialog and keeps the activity open, so the user can tap
                        // the row again.
                        BleConnectionStateListener.STATE_CONNECT_FAIL -> {
                            dismissProgressDialog()
                            Toast.makeText(
                                applicationContext,
                                "connect failure:Please re-enable bluetooth or reset watch",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        // The same dialog instance is reused; only its message changes.
                        BleConnectionStateListener.STATE_BOND_AUTH_IN_PROGRESS -> {
                            showProgressDialog("waiting device accept...")
                        }
                        BleConnectionStateListener.STATE_BOND_AUTH_REJECTED -> {
                            dismissProgressDialog()
                            Toast.makeText(
                                applicationContext,
                                "device rejected",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        BleConnectionStateListener.STATE_PAIRING -> {
                            showProgressDialog("pairing...")
                        }
                        // A toast about the notification is scheduled one second later, while the
                        // dialog shows "pairing...".
                        BleConnectionStateListener.STATE_PAIRING_REQUEST -> {
                            showProgressDialog("pairing...")
                            // The RecyclerView is used only as a handle to the main thread's
                            // handler for the delay.
                            findViewById<RecyclerView>(R.id.scanResults).postDelayed({
                                // The state tested here was captured when the callback ran and
                                // cannot change. What decides is whether the activity is still at
                                // least RESUMED after the delay, so no toast shows once the screen
                                // is paused or gone.
                                if (state == BleConnectionStateListener.STATE_PAIRING_REQUEST && lifecycle.currentState.isAtLeast(
                                        Lifecycle.State.RESUMED
                                    )
                                ) {
                                    Toast.makeText(
                                        applicationContext,
                                        "Please open the Bluetooth pairing request in the notification",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }, 1000L)
                        }
                        BleConnectionStateListener.STATE_PAIR_SUCCESS -> {
                            showProgressDialog("connected")
                        }
                        // Unlike the failure and rejection states, this does not dismiss the
                        // dialog, so it stays up with its last message.
                        BleConnectionStateListener.STATE_PAIR_FAIL -> {
                            Toast.makeText(
                                applicationContext,
                                "pair failure",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                // Must stay before the KCT connect call below. The STATE_CONNECTED branch above reads this
                // lateinit field, and reading it while unset throws
                // UninitializedPropertyAccessException.
                mClickLeDevice = BluetoothLeDevice(device.device)
                // The dialog opens before the service starts and the connect call is made. It
                // stays up through later states until a connect, a connect failure or a rejection
                // dismisses it.
                showProgressDialog("connecting...")
                // Starts and binds KCTBluetoothService. Its service connection initialises the
                // service once the bind completes.
                initBlueTooth()
                // Passes the tapped device, the value 1, the wrapper's pair-before-GATT flag and
                // the two option flags. The STATE_CONNECTED handler saves the same values, so the
                // stored settings match this attempt.
                KCTBluetoothManager.getInstance().connect(
                    device.device,
                    1,
                    mClickLeDevice.shouldPairBeforeConnectGatt(),
                    encryptIfSupported,
                    boundAuthIfSupported
                )
            }
        } else {
            // Same name split as the branch above, run when BLUETOOTH_CONNECT is granted, without
            // the name and scan-record logging.
            val deviceName = device.device.name
            if (deviceName != null && (
                        deviceName.startsWith("HXW", ignoreCase = true) ||
                                deviceName.startsWith("MOY", ignoreCase = true) ||
                                deviceName.startsWith("HXW06", ignoreCase = true) ||
                                deviceName.startsWith("HXW07", ignoreCase = true) ||
                                deviceName.startsWith("HXW08", ignoreCase = true) ||
                                deviceName.equals("TWTXW2S", ignoreCase = true)
                        )
            ) {
                BleFactory.create(this, BleTypes.KCT).cancel()

                Log.d(TAG, "handleScanResult: CRP")
                PreferencesUtils().putMacAddr2(this,address)

                val resultIntent = Intent()
                resultIntent.putExtra(DEVICE_MACADDR, device.device?.address)
                resultIntent.putExtra(ISCRP, true)
                setResult(RESULT_OK, resultIntent)
                finish()
            } else {

                val kctConnection = BleFactory.create(this, BleTypes.KCT)

                BleFactory.cancel(this, BleTypes.CRP).cancel()
                kctConnection.connect("") { state ->
                    Log.e("[ScanActivityDevice_1]", "state = $state")

                    // connection state codes reported by the KCT connection
                    when (state) {
                        // mClickLeDevice is assigned below this listener but before the manager's
                        // connect call, so it holds the tapped device by the time this state is
                        // reported.
                        BleConnectionStateListener.STATE_CONNECTED -> {
                            PreferencesUtils().putMacAddr1(
                                applicationContext,
                                mClickLeDevice.address
                            )
                            PreferencesUtils().putName(applicationContext, mClickLeDevice.name)
                            PreferencesUtils().putDeviceType(
                                applicationContext,
                                1
                            )
                            PreferencesUtils().putShouldPairBeforeConnectGatt(
                                applicationContext,
                                mClickLeDevice.shouldPairBeforeConnectGatt()
                            )
                            PreferencesUtils().putEncryptIfSupported(
                                applicationContext,
                                encryptIfSupported
                            )
                            PreferencesUtils().putBoundAuthIfSupported(
                                applicationContext,
                                boundAuthIfSupported
                            )
                            PreferencesUtils().putReconnectable(applicationContext, true)
                            dismissProgressDialog()
                            mBleClient.cancelScan()
                            val resultIntent = Intent()
                            resultIntent.putExtra(DEVICE_MACADDR, mClickLeDevice.address)
                            resultIntent.putExtra(ISCRP, false)
                            setResult(RESULT_OK, resultIntent)
                            finish()
                        }
                        BleConnectionStateListener.STATE_CONNECT_FAIL -> {
                            dismissProgressDialog()
                            Toast.makeText(
                                applicationContext,
                                "connect failure:Please re-enable bluetooth or reset watch",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        BleConnectionStateListener.STATE_BOND_AUTH_IN_PROGRESS -> {
                            showProgressDialog("waiting device accept...")
                        }
                        BleConnectionStateListener.STATE_BOND_AUTH_REJECTED -> {
                            dismissProgressDialog()
                            Toast.makeText(
                                applicationContext,
                                "device rejected",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        BleConnectionStateListener.STATE_PAIRING -> {
                            showProgressDialog("pairing...")
                        }
                        BleConnectionStateListener.STATE_PAIRING_REQUEST -> {
                            showProgressDialog("pairing...")
                            findViewById<RecyclerView>(R.id.scanResults).postDelayed({
                                if (state == BleConnectionStateListener.STATE_PAIRING_REQUEST && lifecycle.currentState.isAtLeast(
                                        Lifecycle.State.RESUMED
                                    )
                                ) {
                                    Toast.makeText(
                                        applicationContext,
                                        "Please open the Bluetooth pairing request in the notification",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }, 1000L)
                        }
                        BleConnectionStateListener.STATE_PAIR_SUCCESS -> {
                            showProgressDialog("connected")
                        }
                        BleConnectionStateListener.STATE_PAIR_FAIL -> {
                            Toast.makeText(
                                applicationContext,
                                "pair failure",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                // Must stay before the connect call, for the same reason as in the branch above.
                mClickLeDevice = BluetoothLeDevice(device.device)
                showProgressDialog("connecting...")
                initBlueTooth()
                KCTBluetoothManager.getInstance().connect(
                    device.device,
                    1,
                    mClickLeDevice.shouldPairBeforeConnectGatt(),
                    encryptIfSupported,
                    boundAuthIfSupported
                )
            }
        }
    }

    /**
     * A started service keeps running on its own even without a binding. BIND_AUTO_CREATE creates
     * it for the binding if it is not running.
     */
    fun initBlueTooth() {
        val intent = Intent(this, KCTBluetoothService::class.java)
        startService(intent)
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE)
    }

    /**
     * Caches the service from its local binder and initialises it. A failed cast or initialise is
     * caught and printed, so the connect flow goes on regardless.
     */
    val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            try {
                mKCTBluetoothService =
                    (service as KCTBluetoothService.LocalBinder).service
                mKCTBluetoothService!!.initialize()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Cleared so no later code holds a disconnected service.
            mKCTBluetoothService = null
        }
    }
    private fun cancelScan() {
        mBleClient.cancelScan()
    }

    /**
     * Returns true unless the location mode works out to OFF. On KitKat and later it reads
     * LOCATION_MODE; on older versions it builds a mode from the allowed provider list.
     */
    private fun isLocationServiceEnable(): Boolean {
        var locationMode = Settings.Secure.LOCATION_MODE_OFF
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // If the read throws, locationMode keeps its starting value of OFF, so the method
                // returns false.
                locationMode = Settings.Secure.getInt(
                    contentResolver,
                    Settings.Secure.LOCATION_MODE
                )
            } catch (e: Throwable) {
                Log.w(
                    "isLocationServiceEnable",
                    "Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE): $e",
                    e
                )
            }
        } else {
            // A list of "gps,network" gives HIGH_ACCURACY, "gps" gives SENSORS_ONLY and "network"
            // gives BATTERY_SAVING. An empty or null list leaves OFF, so the method returns false.
            val locationProviders = Settings.Secure.getString(
                contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            if (!TextUtils.isEmpty(locationProviders)) {
                locationMode = when {
                    locationProviders.contains(LocationManager.GPS_PROVIDER) &&
                            locationProviders.contains(LocationManager.NETWORK_PROVIDER) -> {
                        Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                    }
                    locationProviders.contains(LocationManager.GPS_PROVIDER) -> {
                        Settings.Secure.LOCATION_MODE_SENSORS_ONLY
                    }
                    locationProviders.contains(LocationManager.NETWORK_PROVIDER) -> {
                        Settings.Secure.LOCATION_MODE_BATTERY_SAVING
                    }
                    else -> {
                        Settings.Secure.LOCATION_MODE_OFF
                    }
                }
            }
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF
    }

    /**
     * Shown only when no tip dialog is already open. It cannot be cancelled by tapping outside, so
     * one of the two buttons must close it.
     */
    private fun showLocationServiceTipDialog() {
        if (locationServiceTipDialog == null) {
            locationServiceTipDialog = AlertDialog.Builder(this)
                .setTitle("Enable Location")
                .setMessage("Not seen only devices? Searching for available devices should enable Location(Location services), go Settings -> Location to enable.")
                .setCancelable(false)
                .setNegativeButton("cancel") { _, _ ->
                    locationServiceTipDialog = null
                }
                .setPositiveButton("ok") { _, _ ->
                    locationServiceTipDialog = null
                    // The scan is stopped before leaving for the settings screen. The return is
                    // handled in onActivityResult.
                    cancelScan()
                    startActivityForResult(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        ScanDeviceActivity().ACTIVITY_REQUEST_CODE_ENABLE_LOCATION_SERVICE
                    )
                }
                .show()
        }
    }

    /**
     * After the location settings screen, a scan starts only if location is now on. If it is still
     * off, nothing is shown again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ScanDeviceActivity().ACTIVITY_REQUEST_CODE_ENABLE_LOCATION_SERVICE) {
            if (isLocationServiceEnable()) {
                startScan()
            }
        }
    }

    /**
     * Sets up the list with a vertical linear layout and a new adapter. Row clicks are turned into
     * the tapped CRPScanDevice and passed to onAdapterItemClick.
     */
    private fun configureResultList() {
        findViewById<RecyclerView>(R.id.scanResults).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ScanDeviceActivity)
        }
        mResultsAdapter = ScanResultsAdapter()
        findViewById<RecyclerView>(R.id.scanResults).adapter = mResultsAdapter
        mResultsAdapter.setOnAdapterItemClickListener(object :
            ScanResultsAdapter.OnAdapterItemClickListener {
            override fun onAdapterViewClick(view: View?) {
                val childAdapterPosition =
                    findViewById<RecyclerView>(R.id.scanResults).getChildAdapterPosition(view!!)
                val itemAtPosition = mResultsAdapter.getItemAtPosition(childAdapterPosition)
                onAdapterItemClick(itemAtPosition)
            }
        })
    }

    /**
     * Saves reconnectable and the device name for every tap, before handleScanResult chooses a
     * path, so the CRP path stores them too.
     */
    private fun onAdapterItemClick(scanDevice: CRPScanDevice) {
        val address = scanDevice.getDevice().address

        PreferencesUtils().putReconnectable(applicationContext, true)

        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Both branches save the same name, so the permission result makes no difference here.
            PreferencesUtils().putName(applicationContext, scanDevice.getDevice()!!.name)
        } else {
            PreferencesUtils().putName(applicationContext, scanDevice.getDevice()!!.name)
        }

        if (scanDevice.getDevice() != null) {
            handleScanResult(scanDevice, address)
        }
    }

    /**
     * Cancels any KCT connection made through the factory when the screen is destroyed, including
     * one still in progress.
     */
    override fun onDestroy() {
        super.onDestroy()
        BleFactory.create(this, BleTypes.KCT).cancel()
    }


    /**
     * Synchronized on the activity. Creates the spinner dialog once, then only swaps its message
     * and shows it again, so repeated states never stack dialogs.
     */
    @Synchronized
    private fun showProgressDialog(charSequence: CharSequence?) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
            }
        }
        progressDialog!!.setMessage(charSequence)
        progressDialog!!.show()
    }

    private fun progressDialogIsShowing(): Boolean {
        return progressDialog != null && progressDialog!!.isShowing
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling it with no dialog or twice
     * does nothing.
     */
    @Synchronized
    private fun dismissProgressDialog() {
        if (progressDialogIsShowing()) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Requests the storage and location permissions in one call when any of them is missing, using
     * request code REQUEST_UPDATEBANDCONFIG.
     */
    fun requestPermissions() {
        if (!PermissionUtils.hasSelfPermissions(this, *PERMISSION_UPDATEBANDCONFIG)) {
            ActivityCompat.requestPermissions(
                this,
                PERMISSION_UPDATEBANDCONFIG, REQUEST_UPDATEBANDCONFIG
            )
            return
        }
    }

/**
 * DEVICE_MACADDR and ISCRP are public because the caller reads these result extras. The rest are
 * used only inside this class.
 */
companion object
{
    // Key for the chosen device's address, set on both return paths.
    const val DEVICE_MACADDR = "device_macaddr"
    // True when the device name matched the list in handleScanResult, and false after a KCT
    // connection.
    const val ISCRP = "is_crp"
    private const val REQUEST_UPDATEBANDCONFIG = 4
    private const val TAG = "ScanActivityDevice_2"
    // Passed to scanDevice as a Long in startScan.
    private const val SCAN_PERIOD = 10000

    // Checked as a group by requestPermissions; if any one is missing, all four are requested
    // again.
    private val PERMISSION_UPDATEBANDCONFIG = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    )
}


}
