/*
 * Checks whether the connected band has newer firmware and, once the user confirms, runs the
 * upgrade while showing its progress. The check is a chain of callbacks: onCheckFirmwareVersion
 * asks for the battery level, batteryListener stores it and asks for the firmware version, and
 * checkFirmwareVersion switches between the up-to-date panel and the update-available panel,
 * keeping the offered version in firmWareInfo. The update button needs a battery level of at least
 * 50 and a confirmed dialog before startUpgrade picks an upgrade path by the MCU value. On every
 * path, firmwareUpgradeListener reports into the status text through updateTextView, which closes
 * the screen on "Done". The HS path keeps its state in the Data object, which onDestroy partly
 * resets.
 */
package com.cydeto.helix_band.activity

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cydeto.helix_band.R
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.utils.Logger
import com.cydeto.helix_band.utils.PrefManager
import com.cydeto.helix_band.utils.PreferencesUtils
import com.caltenex.ble.conn.bean.CRPFirmwareVersionInfo
import com.caltenex.ble.conn.callback.CRPDeviceNewFirmwareVersionCallback
import com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener
import com.caltenex.ble.conn.listener.CRPDeviceBatteryListener
import com.caltenex.ble.ota.hs.HsDfuController
import com.caltenex.ble.ota.realtek.RtkDfuController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FirmwareUpgradeActivity : AppCompatActivity() {
    private val TAG = "FirmwareActvity"
    /**
     * Stays null until onNewFirmwareVersion fires, so the dialog's "Yes" button only calls
     * startUpgrade after an update has been offered.
     */
    var firmWareInfo: CRPFirmwareVersionInfo? = null
    /**
     * Starts at 0, so the update button shows the low-battery toast until batteryListener has
     * stored a real reading.
     */
    var battery = 0
    lateinit var prefManager:PrefManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade)
        prefManager = PrefManager(this)

        findViewById<TextView>(R.id.textViewWatchNameUpdate).setText(PreferencesUtils().getName(this))
        findViewById<TextView>(R.id.textViewWatchName).setText(PreferencesUtils().getName(this))


        // Runs the check once at start; it does nothing while the band is disconnected.
        onCheckFirmwareVersion()
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            // When the screen was opened with a "from" value of "onConnection" in the "bundle"
            // extra, the back arrow does nothing and the user stays here; otherwise it goes back
            // and finishes.
            if (intent.getBundleExtra("bundle")?.getString("from") != null && intent.getBundleExtra("bundle")?.getString("from").equals("onConnection")) {
            } else {
                super.onBackPressed()
                finish()
            }
        }
        findViewById<Button>(R.id.btn_update_now).setOnClickListener {
            // For example, a reading of 49 shows the toast, while 50 opens the confirmation
            // dialog.
            if (battery < 50) {
                Toast.makeText(
                    applicationContext,
                    "The battery is too low. Please try again after the battery is greater than 50% charged",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                confirmationDialog()?.show()
            }
        }

        // Pull-to-refresh reruns the whole battery-then-version chain; checkFirmwareVersion stops
        // the spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipeReresh).setOnRefreshListener {
            onCheckFirmwareVersion()

        }
        setWatchImage()
    }


    fun onCheckFirmwareVersion() {
        // Without a connection nothing is queried, so no listener is registered and no panel
        // changes.
        if (!BleConnectHelper.getInstance().isConnected) return

        // The listener is set before the query so that the reply reaches batteryListener.
        BleConnectHelper.getInstance().bleConnection.setDeviceBatteryListener(batteryListener)
        BleConnectHelper.getInstance().bleConnection.queryDeviceBattery()
    }


    var batteryListener: CRPDeviceBatteryListener = object : CRPDeviceBatteryListener {
        override fun onDeviceBattery(battery: Int) {
            this@FirmwareUpgradeActivity.battery = battery
            // The version is queried only after the battery reply, so battery already holds a real
            // reading when the panels are updated.
            BleConnectHelper.getInstance().bleConnection.queryFrimwareVersion { version ->

                checkFirmwareVersion(version)
            }
        }

        // Subscription changes are ignored.
        override fun onSubscribe(subscribe: Boolean) {

        }

    }
    /**
     * Passes the version read from the band, with 0, to the connection's check. UI changes are
     * launched on Dispatchers.Main so they run on the main thread, whatever thread calls back.
     */
    private fun checkFirmwareVersion(version: String) {
        findViewById<SwipeRefreshLayout>(R.id.swipeReresh).isRefreshing = false
        BleConnectHelper.getInstance().bleConnection.checkFirmwareVersion(object : CRPDeviceNewFirmwareVersionCallback {
            override fun onNewFirmwareVersion(firmwareVersionInfo: CRPFirmwareVersionInfo) {
                Log.d(TAG, "onNewFirmwareVersion: $version")
                CoroutineScope(Dispatchers.Main).launch {
                    findViewById<ConstraintLayout>(R.id.cons_uptodate).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cons_update_available).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.tvPrevVersion).setText("Version $version")
                    findViewById<TextView>(R.id.tvVersionAvailable).setText("Version ${firmwareVersionInfo.getVersion()}")
                    // Stored for the confirmation dialog, which hands it to startUpgrade.
                    firmWareInfo = firmwareVersionInfo
                }

            }

            override fun onLatestVersion() {
                Log.d(TAG, "onLatestVersion$version")
                CoroutineScope(Dispatchers.Main).launch {
                    findViewById<ConstraintLayout>(R.id.cons_uptodate).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cons_update_available).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.textViewVersion).setText("Version $version")
                }

            }
        }, version, 0)
    }

    /**
     * The MCU value picks the path. 4, 8 and 9 use the HS controller through an address query. 7
     * and 11, and likewise 71 and 72, enable OTA, disconnect the helper and start the Realtek
     * controller on the MAC address read by getMACAddr2. Any other value upgrades through the
     * existing connection. Every path reports to firmwareUpgradeListener.
     */
    fun startUpgrade(firmwareVersionInfo: CRPFirmwareVersionInfo) {
        when (firmwareVersionInfo.getMcu()) {
            4, 8, 9 -> {
                // Kept in Data so that enableDfu, called later from the address callback, can
                // reach the same controller.
                Data.dfuController =HsDfuController.getInstance()
                Data.dfuController?.setUpgradeListener(firmwareUpgradeListener)
                // A new attempt (also a retry after an error) enables DFU again.
                Data.enableDfu = false
                queryDfuAddress()
            }

            7, 11 -> {
                // OTA is enabled and the helper's link dropped before the Realtek controller
                // starts on the stored address.
                BleConnectHelper.getInstance().enableOTA()
                BleConnectHelper.getInstance().disconnect(false)
                RtkDfuController.getInstance().apply {
                    setUpgradeListener(firmwareUpgradeListener)
                    start(PreferencesUtils().getMACAddr2(this@FirmwareUpgradeActivity))
                }

            }

            71, 72 -> {
                BleConnectHelper.getInstance().enableOTA()
                BleConnectHelper.getInstance().disconnect(false)
                RtkDfuController.getInstance().apply {
                    setUpgradeListener(firmwareUpgradeListener)
                    start(PreferencesUtils().getMACAddr2(this@FirmwareUpgradeActivity))
                }

            }

            else -> BleConnectHelper.getInstance().bleConnection.startFirmwareUpgrade(true, firmwareUpgradeListener)
        }
    }

    /**
     * The address arrives asynchronously and is passed straight to enableDfu.
     */
    private fun queryDfuAddress() {
        BleConnectHelper.getInstance().bleConnection.queryHsDfuAddress { address ->
            enableDfu(address)
        }
    }

    /**
     * Synchronized and guarded by Data.enableDfu so the HS DFU is enabled at most once per attempt,
     * even if the address callback fires more than once. The flag lives in a process-wide object, so
     * onDestroy must clear it, or a later screen would skip this step.
     */
    @Synchronized
    private fun enableDfu(address: String) {
        if (Data.enableDfu) {
            return
        }

        Logger.d("hs dfu address: " + address)

        // The controller was stored by startUpgrade before the query; the null-safe call skips
        // setting the address if it is absent.
        Data.dfuController?.setAddress(address)
        BleConnectHelper.getInstance().bleConnection.enableHsDfu()
        BleConnectHelper.getInstance().enableOTA()

        // Set only after all three steps, so later address callbacks in the same attempt return at
        // the check above.
        Data.enableDfu = true
    }


    /**
     * Every callback posts to the UI thread and routes its text through updateTextView, so the
     * words "Done" and "Aborted" here also control the screen's flow.
     */
    var firmwareUpgradeListener: CRPBleFirmwareUpgradeListener = object : CRPBleFirmwareUpgradeListener {
        override fun onFirmwareDownloadStarting() {
            runOnUiThread {
                val tv = findViewById<TextView>(R.id.tvUpdateStatus)
                updateTextView(tv, "Starting Download")
            }
        }

        override fun onFirmwareDownloadComplete() {
            runOnUiThread {
                val tv = findViewById<TextView>(R.id.tvUpdateStatus)
                updateTextView(tv, "Download Complete")
                // Hides the bar once the download part is complete.
                findViewById<ProgressBar>(R.id.progressBarUpdate).visibility = View.GONE
            }
        }

        override fun onError(errorCode: Int, message: String) {
            runOnUiThread {
                Log.d(TAG, "onError: $errorCode $message")
                val tv = findViewById<TextView>(R.id.tvUpdateStatus)
                updateTextView(tv, message)
                findViewById<ProgressBar>(R.id.progressBarUpdate).visibility = View.GONE
                // Shows the button again so the user can retry; a retry goes back through
                // startUpgrade, which clears Data.enableDfu on the HS path.
                findViewById<Button>(R.id.btn_update_now).visibility = View.VISIBLE
            }
        }

        override fun onUpgradeCompleted() {
            runOnUiThread {
                Log.d(TAG, "onUpgradeCompleted")

                val tv = findViewById<TextView>(R.id.tvUpdateStatus)
                // This text makes updateTextView recheck the version and finish the activity.
                updateTextView(tv, "Done")
                findViewById<ProgressBar>(R.id.progressBarUpdate).visibility = View.GONE
            }
        }

        override fun onUpgradeProgressChanged(progress: Int, estimated: Float) {
            runOnUiThread {
                Log.d(TAG, "onUpgradeProgressChanged: $progress")
                val tv = findViewById<TextView>(R.id.tvUpdateStatus)
                // For example, a progress of 37 shows "Uploading 37 %" and sets the bar to 37.
                updateTextView(tv, "Uploading $progress %")
                findViewById<ProgressBar>(R.id.progressBarUpdate).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progressBarUpdate).progress = progress
            }
        }

        override fun onUpgradeProgressStarting() {
            runOnUiThread {
                val tv = findViewById<TextView>(R.id.tvUpdateStatus)
                updateTextView(tv, "Starting Upgrade Process")
                findViewById<ProgressBar>(R.id.progressBarUpdate).visibility = View.VISIBLE
            }
        }

        override fun onUpgradeAborted() {
            runOnUiThread {
                val tv = findViewById<TextView>(R.id.tvUpdateStatus)
                // This text makes updateTextView show the update button again.
                updateTextView(tv, "Aborted")
                findViewById<ProgressBar>(R.id.progressBarUpdate).visibility = View.GONE
            }
        }


    }

    /**
     * The status text also drives flow: text containing "Done" rechecks the version and closes the
     * screen. Text containing "Aborted" shows the update button again. status must be non-null.
     */
    fun updateTextView(view: TextView, status: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            view.setText(status)
            // The match uses contains, so an onError message that includes "Aborted" also brings
            // the button back, and one that includes "Done" closes the screen.
            if (status!!.contains("Done")) {
                onCheckFirmwareVersion()
                finish()
            } else if (status.contains("Aborted")) {
                findViewById<Button>(R.id.btn_update_now).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Compares the stored device name exactly and sets the same drawable on both watch images; any
     * name not listed gets the same image as HXW07.
     */
    private fun setWatchImage() {
        val deviceName = PreferencesUtils().getName(this)
        if (deviceName.equals("TWTXW2S") || deviceName.equals("HXW01") || deviceName.equals("HXW05")) {
            findViewById<ImageView>(R.id.imageViewWatchUpdate).setImageResource(R.drawable.img_square_watch)
            findViewById<ImageView>(R.id.imageViewWatch).setImageResource(R.drawable.img_square_watch)
        } else if (deviceName.equals("HXW06")) {
            findViewById<ImageView>(R.id.imageViewWatchUpdate).setImageResource(R.drawable.img_square_watch1)
            findViewById<ImageView>(R.id.imageViewWatch).setImageResource(R.drawable.img_square_watch1)
        } else if (deviceName.equals("HXW07")) {
            findViewById<ImageView>(R.id.imageViewWatchUpdate).setImageResource(R.drawable.img_square_watch2)
            findViewById<ImageView>(R.id.imageViewWatch).setImageResource(R.drawable.img_square_watch2)
        } else if (deviceName.equals("HXW08")) {
            findViewById<ImageView>(R.id.imageViewWatchUpdate).setImageResource(R.drawable.img_square_watch3)
            findViewById<ImageView>(R.id.imageViewWatch).setImageResource(R.drawable.img_square_watch3)
        } else if (deviceName.equals("TW0HXB2")) {
            findViewById<ImageView>(R.id.imageViewWatchUpdate).setImageResource(R.drawable.helix_band_new
            )
            findViewById<ImageView>(R.id.imageViewWatch).setImageResource(R.drawable.helix_band_new
            )
        } else {
            findViewById<ImageView>(R.id.imageViewWatchUpdate).setImageResource(R.drawable.img_square_watch2)
            findViewById<ImageView>(R.id.imageViewWatch).setImageResource(R.drawable.img_square_watch2)
        }

    }





    /**
     * The shown code always returns a dialog. "Yes" starts the upgrade when firmWareInfo is set
     * and hides the update button; INVISIBLE keeps its layout space.
     */
    private fun confirmationDialog(): AlertDialog? {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Upgrade")
        builder.setMessage("1. Please ensure battery of your watch is more than 50%.\n\n2. During the updating process please keep the watch and phone near to each other and please ensure the connection between the watch and phone is not broken.\n\n3. The update process may take upto 12 to 15 minutes.")
        builder.setPositiveButton("Yes") { _, _ ->
            firmWareInfo?.let {
                startUpgrade(it)
            }

            findViewById<Button>(R.id.btn_update_now).visibility = View.INVISIBLE
        }
        builder.setNegativeButton("No") { dialog, _ ->
            dialog.dismiss()
        }
        return builder.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        Data.enableDfu = false
    }

    /**
     * Uses the same "onConnection" rule as the back arrow: in that case back presses are
     * swallowed, and otherwise the activity only finishes.
     */
    override fun onBackPressed() {
        if (intent.getBundleExtra("bundle")?.getString("from") != null && intent.getBundleExtra("bundle")?.getString("from").equals("onConnection")) {
        } else {
            finish()
        }
    }

     /**
      * Process-wide singleton, so its fields outlive any one activity. onDestroy clears only
      * enableDfu, and dfuController keeps the last controller.
      */
     object Data {
        var dfuController: HsDfuController? = null
        var enableDfu = false
    }
}
