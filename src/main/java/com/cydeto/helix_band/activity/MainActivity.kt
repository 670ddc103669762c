/*
 * Hosts the app's main screen: one frame container whose content is swapped by a bottom navigation
 * bar, a consent dialog that leads into runtime permission requests, and the startup of background
 * services for a paired band. onCreate runs init first, which shows the dashboard, wires the
 * navigation bar and creates inAppUpdate. It then requests permissions and reads the stored band
 * type and MAC address to decide which services to start. When the scan result comes back through
 * onActivityResult, the band type is stored as "one" or "two"; for "one", setup commands are sent
 * through the KCTBluetoothManager singleton while it reports a connection. The activity also
 * handles a double-back exit and exports this process's logcat lines to a file.
 */
package com.cydeto.helix_band.activity

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.fragment.ActivityFragment
import com.cydeto.helix_band.fragment.DashboardFragment
import com.cydeto.helix_band.fragment.DeviceFragment
import com.cydeto.helix_band.fragment.EventsFragment
import com.cydeto.helix_band.fragment.ProfileFragment
import com.cydeto.helix_band.services.ForegroundService
import com.cydeto.helix_band.services.KCTBluetoothService
import com.cydeto.helix_band.utils.InAppUpdate
import com.cydeto.helix_band.utils.PreferencesUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.bluetooth.utils.Log
import com.kct.command.BLEBluetoothManager

import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Set before the transaction is posted, so it names the last fragment requested even before
     * that commit has run.
     */
    var currentFragment: Fragment? = null
    private var doubleBackToExitPressedOnce = false

    /**
     * Filled by mServiceConnection once binding completes and cleared on disconnect, so it is null
     * until then.
     */
    private var mKCTBluetoothService: KCTBluetoothService? = null
    /**
     * Compared in onActivityResult to pick out the scan result; it differs from
     * PERMISSION_REQUEST_CODE (1001), so the two requests cannot be confused.
     */
    private val ACTIVITY_REQUEST_CODE_ScanActivity = 2
    /**
     * Created in init; reading it earlier throws UninitializedPropertyAccessException, so
     * onResume, onDestroy and onActivityResult rely on onCreate having called init.
     */
    private lateinit var inAppUpdate: InAppUpdate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        init()
        requestPermissions()
        // Band "one" needs both ForegroundService and KCTBluetoothService, while band "two" only
        // needs the foreground service. An empty stored MAC, or any other band value, starts
        // nothing.
        if(PreferencesUtils().getHelixBand(this) == "one"){
            if(PreferencesUtils().getMACAddr1(this) != ""){
                // The running check keeps a second start from being issued for a service that is
                // already up; on Android 8 and above getRunningServices only reports the caller's
                // own services, which is all this check needs.
                if (!isServiceRunning(ForegroundService::class.java)) {
                    startService()
                }
                if (!isServiceRunning(KCTBluetoothService::class.java)) {
                    initBlueTooth()
                }
            }
        }else{
            if(PreferencesUtils().getHelixBand(this) == "two"){
                if(PreferencesUtils().getMACAddr2(this) != ""){
                    if (!isServiceRunning(ForegroundService::class.java)) {
                        startService()
                    }
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        inAppUpdate.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        inAppUpdate.onDestroy()
    }


    /**
     * Each tap builds a new fragment instance rather than reusing one, so screen state is not kept
     * between tabs. Returning true, even for an unmatched id, tells the bar to show the item as
     * selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> {
                item.isChecked = true
                addFragment(DashboardFragment())
            }
            R.id.nav_reminder -> {
                item.isChecked = true
                addFragment(ActivityFragment())
            }
            R.id.nav_profile -> {
                item.isChecked = true
                addFragment(ProfileFragment())
            }
            R.id.nav_device -> {
                item.isChecked = true
                addFragment(DeviceFragment())

            }
            R.id.nav_events -> {
                item.isChecked = true
                addFragment(EventsFragment())
            }
        }

        return true
    }

    /**
     * replace removes whatever R.id.frame holds, so only one screen is attached at a time, tagged
     * with its simple class name. runOnUiThread runs the block at once when already on the main
     * thread and posts it otherwise.
     */
    private fun addFragment(fragment: Fragment) {
        this.currentFragment = fragment
        runOnUiThread {
            val ft: FragmentTransaction = this.supportFragmentManager.beginTransaction()

            ft.apply {
                this.replace(R.id.frame, fragment, fragment.javaClass.simpleName)
                this.commit()
            }
        }
    }

    private fun init() {
        addFragment(DashboardFragment())
        findViewById<BottomNavigationView>(R.id.bot_nav_view).setOnNavigationItemSelectedListener(this)
        // A null tint list makes the bar draw the icons in their own colours instead of tinting
        // them.
        findViewById<BottomNavigationView>(R.id.bot_nav_view).itemIconTintList = null;
        inAppUpdate = InAppUpdate(this)
    }
    // Check runtime permission for sdk>= 23
    private fun requestPermissions() {
        initPermissions()
        // Only denied permissions are collected, so the dialog appears only if at least one is
        // missing. Below API 23 permissions are granted at install time, and the whole check is
        // skipped.
        val needPermissionList = ArrayList<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in mPermissionsList) {
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    Log.i(TAG, "$permission Permission not Granted!")
                    needPermissionList.add(permission)
                }
            }
            if(needPermissionList.isNotEmpty()){
                Log.i(TAG, "Required Permissions List: $needPermissionList")
                showDialogConsent(this@MainActivity, needPermissionList)
            }
        }
    }

     /**
      * The dialog cannot be cancelled, so its only exit is the textViewUpdateMsg view. A tap on it
      * dismisses the dialog, then starts the system request for exactly the listed permissions
      * under PERMISSION_REQUEST_CODE. A null context throws at the first line.
      */
     fun showDialogConsent(context: Context?, requiredPermissionList: List<String>) {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.location_consent_dialog)
        val okButton: TextView
        okButton = dialog.findViewById(R.id.textViewUpdateMsg)
        dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.show()
        okButton.setOnClickListener {
            dialog.dismiss()
            requestPermissions(requiredPermissionList.toTypedArray(), PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Property initializers run during construction, before onCreate, so the list exists when
     * initPermissions appends to it.
     */
    private val mPermissionsList: MutableList<String> = ArrayList()
    /**
     * Appends fourteen permissions. requestPermissions filters this list down to the denied ones.
     */
    private fun initPermissions() {
        mPermissionsList.add(Manifest.permission.READ_CONTACTS)
        mPermissionsList.add(Manifest.permission.WRITE_CONTACTS)
        mPermissionsList.add(Manifest.permission.RECEIVE_SMS)
        mPermissionsList.add(Manifest.permission.READ_SMS)
        mPermissionsList.add(Manifest.permission.CALL_PHONE)
        mPermissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        mPermissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        mPermissionsList.add(Manifest.permission.CAMERA)
        mPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION)
        mPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        mPermissionsList.add(Manifest.permission.READ_PHONE_STATE)
        mPermissionsList.add(Manifest.permission.ANSWER_PHONE_CALLS)
        mPermissionsList.add(Manifest.permission.READ_CALL_LOG)
        mPermissionsList.add(Manifest.permission.FOREGROUND_SERVICE)
        Log.i(TAG, "Requested permission list: $mPermissionsList")
    }
    /**
     * Every result is passed to inAppUpdate first, so its own request codes are handled whatever
     * this method does next.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        inAppUpdate.onActivityResult(requestCode, resultCode, data)

        // The scan result carries "device_macaddr" and "is_crp". A null or empty MAC returns
        // before the stored band type is touched.
        if (requestCode == ACTIVITY_REQUEST_CODE_ScanActivity && resultCode == Activity.RESULT_OK) {
            val macAddress = data?.getStringExtra("device_macaddr")
            val isCRP = data?.getBooleanExtra("is_crp", false) // 获取类型
            if (TextUtils.isEmpty(macAddress)) {
                return
            }
            // A true flag selects band "two", which needs only the foreground service. A false
            // flag selects band "one", which also needs the command setup below.
            if (isCRP!!) {
                PreferencesUtils().putHelixBand(this, "two")
                if (!isServiceRunning(ForegroundService::class.java)) {
                    startService()
                }
            } else {
                PreferencesUtils().putHelixBand(applicationContext, "one")
                // Commands are sent only while the manager reports STATE_CONNECTED. Otherwise a
                // toast is shown and the foreground service is not started.
                if (KCTBluetoothManager.getInstance()
                        .connectState == BleConnectionStateListener.STATE_CONNECTED
                ) {
                    var command_setting_change: ByteArray? = null
                    var command_settime: ByteArray? = null
                    var command_isAlive: ByteArray? = null
                    var command_device_info: ByteArray? = null
                    // 1 = BLE device, 2 = MTK device
                    if (KCTBluetoothManager.getInstance().deviceType
                        == 1
                    ) {
                        command_isAlive =
                            BLEBluetoothManager.BLE_COMMAND_a2d_getBatteryStatus_pack()
                        command_setting_change =
                            BLEBluetoothManager.BLE_COMMAND_a2d_setSystemData_pack(applicationContext)
                        command_device_info =
                            BLEBluetoothManager.BLE_COMMAND_a2d_getFirmwareData_pack()
                        command_settime =
                            BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack(applicationContext)
                    } else if (KCTBluetoothManager.getInstance().deviceType
                        == 2
                    ) {
                        command_settime =
                            BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKTime_pack(
                                applicationContext
                            )
                        command_device_info =
                            BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKConfig_pack()
                    }
                    // Send order is battery status, time, system data, then firmware info. For
                    // device type 2 only time and config are built, and for any other type nothing
                    // is sent, but the foreground service is still started.
                    if (command_isAlive != null) {
                        KCTBluetoothManager.getInstance().sendCommand_a2d(command_isAlive)
                    }
                    if (command_settime != null) {
                        KCTBluetoothManager.getInstance().sendCommand_a2d(command_settime)
                    }
                    if (command_setting_change != null) {
                        KCTBluetoothManager.getInstance().sendCommand_a2d(command_setting_change)
                    }
                    if (command_device_info != null) {
                        KCTBluetoothManager.getInstance().sendCommand_a2d(command_device_info)
                    }
                    if (!isServiceRunning(ForegroundService::class.java)) {
                        startService()
                    }
                } else {
                    Toast.makeText(
                        this, getString(R.string.device_not_connect),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Matches on fully qualified class names, and Integer.MAX_VALUE removes any cap on how many
     * running services are scanned.
     */
    fun <T> isServiceRunning(service: Class<T>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Integer.MAX_VALUE)
            .any { it -> it.service.className == service.name } // isRunning if there is any service in the list that matches the given class name
    }

    /**
     * The intent carries "inputExtra" = "Connected". On API 28 and above it goes through
     * startForegroundService, which expects the service to call startForeground shortly after;
     * below that, plain startService is used.
     */
    fun startService() {
        val serviceIntent = Intent(this, ForegroundService::class.java)
        serviceIntent.putExtra("inputExtra", "Connected")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
    }

    /**
     * Starting the service keeps it alive on its own after an unbind. Binding with
     * BIND_AUTO_CREATE delivers the LocalBinder to mServiceConnection.
     */
    fun initBlueTooth() {
            val serviceIntent = Intent(this, KCTBluetoothService::class.java)
            startService(serviceIntent)
            bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE)

    }
    val mServiceConnection: ServiceConnection = object : ServiceConnection {
        // A wrong binder type or a failure in initialize is caught and printed. In the second case
        // mKCTBluetoothService stays set even though initialize did not finish.
        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            try {
                mKCTBluetoothService = (service as KCTBluetoothService.LocalBinder).getService()
                mKCTBluetoothService!!.initialize()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Android calls this only when the service's process is lost, not on a normal unbind.
        override fun onServiceDisconnected(componentName: ComponentName) {
            mKCTBluetoothService = null
        }
    }


    /**
     * Stops only ForegroundService; KCTBluetoothService and its binding are left as they are.
     */
    fun stopService() {
        val serviceIntent = Intent(this, ForegroundService::class.java)
        stopService(serviceIntent)
    }

    /**
     * The first press sets the flag, shows a toast and posts a reset after 2000 ms. A second press
     * within that window falls through to the normal back handling, which finishes the activity.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(applicationContext, "Please click back again to exit", Toast.LENGTH_SHORT).show();

        Handler(Looper.getMainLooper()).postDelayed(
            Runnable { doubleBackToExitPressedOnce = false },
            2000
        )
    }

    /**
     * The file name is the current date as yyyy-MM-dd followed by "appLog.log", so repeated
     * exports on one day replace the earlier file. The file is returned even when the dump or
     * write failed, in which case it may not exist.
     */
    fun extractLogToFileAndWeb(): File {
        val time = Date()
        val date =
            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time)
        val fileName = date + "appLog" + ".log"
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
            ,fileName)
        if (file.exists()) {
            file.delete()
        }
        // Lines are kept when they contain this pid as a substring anywhere, so a line where those
        // digits appear in another field also ends up in the file.
        val pid = android.os.Process.myPid()
        try {
            // "-d" makes logcat dump the current buffer and exit, so the read loop ends when the
            // output is exhausted instead of blocking.
            val cmd = String.format("logcat -d")
            val process = Runtime.getRuntime().exec(cmd)
            val inputStream = process.inputStream
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            val stringBuilder = StringBuilder()
            while ((bufferedReader.readLine().also { line = it }) != null) {
                if (line!!.contains(pid.toString())) {
                    stringBuilder.append(line)
                    stringBuilder.append("\n")
                }
            }
            val fileWriter = FileWriter(file)
            fileWriter.write(stringBuilder.toString())
            fileWriter.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        //delete logs
        try {
            // The buffer is cleared after the dump, even if the dump failed, so the next export
            // only holds lines written after this call.
            Runtime.getRuntime().exec("logcat -c")
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return file
    }

    companion object {
        val TAG = "MainActivity"
        const val PERMISSION_REQUEST_CODE = 1001
        private var savedNumber: String? = null
        private var lastState = TelephonyManager.CALL_STATE_IDLE
        private var isIncoming = false
        private var callStartTime: Date? = null
        private val STATE_DISCONNECTED = 1

    }
}
