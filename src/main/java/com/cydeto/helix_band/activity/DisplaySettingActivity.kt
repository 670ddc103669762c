/*
 * Shows and changes a wearable band's display and measurement settings, picking one of two command
 * paths from the stored band kind. When PreferencesUtils().getHelixBand returns "one", commands
 * are packed with BLEBluetoothManager and sent through KCTBluetoothManager; when it returns "two",
 * BleConnectHelper's bleConnection sends them. onCreate sets the layout, then init fills labels
 * from stored preferences, hides rows that do not apply to the band, queries live values and wires
 * every row's click handler. Each popup choice updates its label, sends a command when connected
 * and saves the choice. Other screens for watch faces, contacts and continuous monitoring are
 * opened from here.
 */
package com.cydeto.helix_band.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu

import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.utils.PreferencesUtils
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.command.BLEBluetoothManager
import kotlinx.android.synthetic.main.display_settings_layout.*

class DisplaySettingActivity : BaseActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    // Filled only when the band kind is "two"; it holds the version string that decides whether
    // the contacts row is shown.
    var bandVersion = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any synthetic view property such as switch_button or
        // title_txt is read, or those lookups find no view.
        setContentView(R.layout.display_settings_layout)

        // The listener is attached before the stored state is applied below, so a change made at
        // that point runs onCheckedChanged, which saves the value again and sends it to the band.
        switch_button.setOnCheckedChangeListener(this)

        init()
        if (isConnected()) {
            // The saved lit-up state is applied only while connected; otherwise the switch keeps
            // its layout default.
            switch_button.isChecked = PreferencesUtils().isLitUpon(this)
        }
    }

    private fun init() {
        title_txt.text = "Display Settings"

        // Labels start from the stored display text; for a connected "two" band the distance label
        // is later replaced by the band's answer.
        textViewTimeFormat.text = PreferencesUtils().getTimFormatDisplay(this)
        textViewDistanceFormat.text = PreferencesUtils().getDistanceFormatDisplay(this)
        // getHelixBand is read again at each use, so the band kind can differ between checks if
        // the preference changes meanwhile; a kind other than "one" or "two" skips all of this.
        if (PreferencesUtils().getHelixBand(this) == "one") {
            cons_watch_face.visibility = View.GONE
        } else if (PreferencesUtils().getHelixBand(this) == "two") {
            bandVersion = PreferencesUtils().getBandVersion(this).toString()
            // Contacts sync is hidden only for these two exact versions, compared
            // case-insensitively, so "moy-ccl3-2.3.5" also hides it.
            if (bandVersion.equals("MOY-CCL3-2.3.4", ignoreCase = true) || bandVersion.equals(
                    "MOY-CCL3-2.3.5",
                    ignoreCase = true
                )
            ) {
                consSyncContacts.visibility = View.GONE
                viContacLine.visibility = View.GONE
            } else {
                consSyncContacts.visibility = View.VISIBLE
                viContacLine.visibility = View.VISIBLE
            }
            if (bandVersion.equals(
                    "MOY-OLU3-2.0.3",
                    ignoreCase = true
                ) || bandVersion.equals(
                    "MOY-OLU5-2.0.3",
                    ignoreCase = true
                ) || bandVersion.equals(
                    "MOY-YDB4-1.9.0",
                    ignoreCase = true
                ) || bandVersion.equals(
                    "MOY-YDB4-1.7.9",
                    ignoreCase = true
                ) || bandVersion.equals(
                    "HXW01-YDB2-1.9.1",
                    ignoreCase = true
                ) || bandVersion.equals(
                    "MOY-YDB2-1.9.1",
                    ignoreCase = true
                ) || bandVersion.equals(
                    "MOY-DCG5-2.0.3",
                    ignoreCase = true
                ) || bandVersion.equals(
                    "MOY-CCL3-2.3.4",
                    ignoreCase = true
                ) || bandVersion.equals(
                    "MOY-CCL3-2.3.5",
                    ignoreCase = true
                ) || bandVersion.startsWith("MOY-OII3", ignoreCase = true)
            ) {
                cons_watch_face.visibility = View.VISIBLE
            } else {
                cons_watch_face.visibility = View.VISIBLE
            }
            if (isConnected()) {
                // The result arrives in a callback, so the label update is wrapped in
                // runOnUiThread; 0 shows "Km" and any other value shows "Mile", for example 1
                // gives "Mile".
                BleConnectHelper.getInstance().bleConnection.queryMetricSystem { i: Int ->
                    Log.e("Metric", i.toString())
                    runOnUiThread {
                        textViewDistanceFormat.text = if (i == 0) {
                            "Km"
                        } else {
                            "Mile"
                        }

                    }
                }

                     BleConnectHelper.getInstance().bleConnection.queryTodayHeartRate(1)
            }

        }
        // The time-format row opens the KCT popup for a "one" band and the BleConnectHelper popup
        // for a "two" band.
        cons_format.setOnClickListener {
            if (PreferencesUtils().getHelixBand(this) == "one") {
                getPopUpFormatSDK1()
            } else if (PreferencesUtils().getHelixBand(this) == "two") {
                getPopUpFormat()
            }
        }
        // A "one" band hides the distance row; its click handler below also checks for "two", so
        // the row does nothing for other kinds.
        if (PreferencesUtils().getHelixBand(this) == "one") {
            cons_distance_format.visibility = View.GONE
            viewDistance.visibility = View.GONE
        }

        cons_distance_format.setOnClickListener {
            if (PreferencesUtils().getHelixBand(this@DisplaySettingActivity) == "two") {
                getPopUpDistanceFormat()

            }
        }
        // This row and the heart rate, temperature and stress rows below open their screens only
        // for a "two" band; for other kinds a click does nothing.
        cons_watch_face.setOnClickListener {
            if (PreferencesUtils().getHelixBand(this@DisplaySettingActivity) == "two") {
                goToActivity(this, WatchFaceActvity::class.java, null)

            }
        }
        consSyncContacts.setOnClickListener {
            startActivity(
                Intent(
                    this@DisplaySettingActivity,
                    FavoriteContactsActivity::class.java
                )
            )
        }

        cons_continuous_heart.setOnClickListener {
            if (PreferencesUtils().getHelixBand(this) == "two") {
                goToActivity(
                    this,
                    ContinuousHeartRateActivity::class.java,
                    null
                )


            }
        }

        cons_Custome_hearrate.setOnClickListener {
            showDialogHRTiming()
        }

        // "Select timing" is treated as no choice and shows an empty label; any other stored value
        // gets " Min" appended, so "15" shows "15 Min".
        if (PreferencesUtils().getMinute(this).equals("Select timing")) {
            tvCustome_hearrate.text = ""
        } else {
            tvCustome_hearrate.text = "${PreferencesUtils().getMinute(this)} Min"
        }
        cons_continuous_temperature.setOnClickListener {
            if (PreferencesUtils().getHelixBand(this@DisplaySettingActivity) == "two") {
                goToActivity(
                    this,
                    ContinuousTemperaturemonitorActivity::class.java,
                    null
                )
            }
        }
        cons_continuous_stress.setOnClickListener {
            if (PreferencesUtils().getHelixBand(this@DisplaySettingActivity) == "two") {
                goToActivity(
                    this,
                    ContinuousStressActivity::class.java,
                    null
                )
            }
        }
        // Only turning the switch on sends a find-device command; turning it off sends nothing.
        switch_band.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                if (PreferencesUtils().getHelixBand(this) == "one") {
                    if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                        var cmd_a2d: ByteArray? = null
                        // The packet depends on deviceType: 1 uses the plain find-device packet, 2
                        // uses the MTK variant with argument 1.
                        if (KCTBluetoothManager.getInstance().deviceType == 1) {
                            cmd_a2d =
                                BLEBluetoothManager.BLE_COMMAND_a2d_findDevice_pack()
                        } else if (KCTBluetoothManager.getInstance().deviceType == 2) {
                            cmd_a2d =
                                BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKFindDevice_pack(
                                    1
                                )
                        }

                        KCTBluetoothManager.getInstance().sendCommand_a2d(cmd_a2d)
                    } else {
                        // Only the "one" path tells the user the device is not connected.
                        Toast.makeText(
                            this,
                            getString(R.string.device_not_connect),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else if (PreferencesUtils().getHelixBand(this) == "two") {
                    // For a "two" band a disconnected state is ignored without a message.
                    if (isConnected()) {
                        BleConnectHelper.getInstance().bleConnection.findDevice()
                    }
                }
            }
        }

    }

    // Matches the chosen item by its exact title text. The minute value and label are saved and
    // shown even when disconnected; the command is sent only while connected. The argument passed
    // is the minutes divided by five, so "45 Min" sends 9 and "60 Min" sends 12. A title that
    // matches no branch changes nothing.
    fun showDialogHRTiming() {

        val popup = PopupMenu(this, cons_Custome_hearrate)
        //Inflating the Popup using xml file
        popup.menuInflater.inflate(R.menu.customize_minute_menu, popup.menu)

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener { item ->

            try {
                when {
                    item.title == "5 Min" -> {
                        PreferencesUtils().putMinute(this, "5")

                        tvCustome_hearrate.text = "5 Min"
                        if (BleConnectHelper.getInstance().isConnected) {
                            BleConnectHelper.getInstance().bleConnection.enableTimingMeasureHeartRate( //1->5min, 2->10min, 3->15min
                                1
                            )

                        }
                    }
                    item.title == "10 Min" -> {
                        PreferencesUtils().putMinute(this, "10")


                        tvCustome_hearrate.text = "10 Min"
                        if (BleConnectHelper.getInstance().isConnected) {
                            BleConnectHelper.getInstance().bleConnection.enableTimingMeasureHeartRate( //1->5min, 2->10min, 3->15min
                                2
                            )

                        }
                    }
                    item.title == "15 Min" -> {
                        PreferencesUtils().putMinute(this, "15")


                        tvCustome_hearrate.text = "15 Min"
                        if (BleConnectHelper.getInstance().isConnected) {
                            BleConnectHelper.getInstance().bleConnection.enableTimingMeasureHeartRate( //1->5min, 2->10min, 3->15min
                                3
                            )

                        }
                    }
                    // Following the minutes-divided-by-five rule, 30 minutes is sent as 6.
                    item.title == "30 Min" -> {
                        PreferencesUtils().putMinute(this, "30")


                        tvCustome_hearrate.text = "30 Min"
                        if (BleConnectHelper.getInstance().isConnected) {
                            BleConnectHelper.getInstance().bleConnection.enableTimingMeasureHeartRate(
                                6
                            )

                        }
                    }
                    item.title == "45 Min" -> {
                        PreferencesUtils().putMinute(this, "45")


                        tvCustome_hearrate.text = "45 Min"
                        if (BleConnectHelper.getInstance().isConnected) {
                            BleConnectHelper.getInstance().bleConnection.enableTimingMeasureHeartRate(
                                9
                            )

                        }
                    }
                    item.title == "60 Min" -> {
                        PreferencesUtils().putMinute(this, "60")


                        tvCustome_hearrate.text = "60 Min"
                        if (BleConnectHelper.getInstance().isConnected) {
                            BleConnectHelper.getInstance().bleConnection.enableTimingMeasureHeartRate(
                                12
                            )

                        }

                    }

                }
            } catch (e: Exception) {
                // Any exception is only printed, and the handler still returns true, so the menu
                // closes as if the choice had succeeded.
                e.printStackTrace()
            }


            // Returning true marks the menu click as handled.
            true
        }

        popup.show()


    }

    // Used only for a "two" band. The label takes the item title before anything is sent, the
    // preference is saved even when disconnected, and any title other than "Km" is treated as
    // miles and sends 1.
    private fun getPopUpDistanceFormat() {
        val popup = PopupMenu(context!!, cons_format)
        //Inflating the Popup using xml file
        popup.menuInflater.inflate(R.menu.distanceformat_menu, popup.menu)

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener { item ->

            try {
                textViewDistanceFormat.text = item.title
                if (item.title == "Km") {
                    //distance 1-Mile 0-Km
                    if (isConnected()) {
                        BleConnectHelper.getInstance().bleConnection.sendMetricSystem(0)
                    }
                    // The stored text comes from a string resource, while the label shows the menu
                    // title, so the two can differ in wording.
                    PreferencesUtils().putDistanceFormatDisplay(this, getString(R.string.km))

                } else {
                    if (isConnected()) {
                        BleConnectHelper.getInstance().bleConnection.sendMetricSystem(1)
                    }
                    PreferencesUtils().putDistanceFormatDisplay(this, getString(R.string.miles))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            true
        }

        popup.show()

    }

    // Time-format popup for a "two" band: "12 Hr" sends 0 and any other title sends 1; the display
    // text is saved whether or not the band is connected.
    private fun getPopUpFormat() {
            val popup = PopupMenu(context!!, cons_format)
            //Inflating the Popup using xml file
            popup.menuInflater.inflate(R.menu.timeformat_menu, popup.menu)

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener { item ->

                try {
                    textViewTimeFormat.text = item.title
                    if (item.title == "12 Hr") {
                        //24/12 hour1- 24 hour0- 12 hour
                        if (isConnected()) {
                            BleConnectHelper.getInstance().bleConnection.sendTimeSystem(0)
                        }
                        PreferencesUtils().putTimeFormatDisplay(
                            this,
                            getString(R.string.twelve_hour)
                        )

                    } else {
                        if (isConnected()) {
                            BleConnectHelper.getInstance().bleConnection.sendTimeSystem(1)
                        }
                        PreferencesUtils().putTimeFormatDisplay(
                            this,
                            getString(R.string.two_four_hour)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                true
            }

            popup.show()

        }

    // Time-format popup for a "one" band. With deviceType 1 the packet carries true for "12 Hr"
    // and false otherwise; with deviceType 2 the same MTK time packet built from this context is
    // sent in both branches. Commands go out only while the KCT manager reports STATE_CONNECTED,
    // but the display text is always saved.
    private fun getPopUpFormatSDK1() {
            val popup = PopupMenu(context!!, cons_format)
            //Inflating the Popup using xml file
            popup.menuInflater.inflate(R.menu.timeformat_menu, popup.menu)

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener { item ->

                try {
                    textViewTimeFormat.text = item.title
                    if (item.title == "12 Hr") {
                        if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                            var cmd_a2d: ByteArray? = null
                            if (KCTBluetoothManager.getInstance().deviceType == 1) {
                                cmd_a2d =
                                    BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack(true)
                            } else if (KCTBluetoothManager.getInstance().deviceType == 2) {
                                cmd_a2d = BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKTime_pack(
                                    this
                                )
                            }
                            // cmd_a2d stays null when deviceType is neither 1 nor 2.
                            KCTBluetoothManager.getInstance().sendCommand_a2d(cmd_a2d)
                        }
                        PreferencesUtils().putTimeFormatDisplay(
                            this,
                            getString(R.string.twelve_hour)
                        )

                    } else {
                        if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                            var cmd_a2d: ByteArray? = null
                            if (KCTBluetoothManager.getInstance().deviceType == 1) {
                                cmd_a2d =
                                    BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack(false)
                            } else if (KCTBluetoothManager.getInstance().deviceType == 2) {
                                cmd_a2d = BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKTime_pack(
                                    this
                                )
                            }
                            KCTBluetoothManager.getInstance().sendCommand_a2d(cmd_a2d)
                        }
                        PreferencesUtils().putTimeFormatDisplay(
                            this,
                            getString(R.string.two_four_hour)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                true
            }

            popup.show()

        }


    // Only the back image is handled; it closes this screen.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imageViewBack -> {
                finish()

            }
        }
    }

    // Only switch_button is handled; buttonView is asserted non-null. The preference is written
    // and sendQuickView is called only while connected, so toggling while disconnected changes the
    // switch alone and the stored value stays as it was.
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView!!.id) {
            R.id.switch_button -> {
                if (isChecked) {
                    if (BleConnectHelper.getInstance().isConnected) {
                        PreferencesUtils().putLitUpon(this, isChecked)
                        BleConnectHelper.getInstance().bleConnection.sendQuickView(isChecked)
                    }
                } else {
                    if (BleConnectHelper.getInstance().isConnected) {
                        PreferencesUtils().putLitUpon(this@DisplaySettingActivity, false)
                        BleConnectHelper.getInstance().bleConnection.sendQuickView(false)
                    }

                }

            }

        }
    }


}
