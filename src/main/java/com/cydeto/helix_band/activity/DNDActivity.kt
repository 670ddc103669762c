/*
 * Sets the band's do-not-disturb period from four controls: an all-day switch, a schedule switch
 * that shows or hides the start and end rows, and two time pickers. The stored band type decides
 * which API receives each setting. For "one", a packed command goes to KCTBluetoothManager; for
 * "two", a CRPPeriodTimeInfo goes through BleConnectHelper; any other value sends nothing. The
 * pickers and the schedule switch share start and end times held in local variables captured by
 * their lambdas. Only the end picker sends a schedule, so a start picked afterwards reaches the
 * band only on the next end pick.
 */
package com.cydeto.helix_band.activity

import android.app.TimePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.utils.PreferencesUtils
import com.caltenex.ble.conn.bean.CRPPeriodTimeInfo
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.command.BLEBluetoothManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

@Suppress("UNREACHABLE_CODE")
class DNDActivity : BaseActivity(), View.OnClickListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dnd_layout)
        init()
    }

    private fun init(){
        findViewById<TextView>(R.id.title_txt).text = "Do not disturb"
        val switchAllDay = findViewById<SwitchCompat>(R.id.switch_all_day)
        val utils = PreferencesUtils()

        // The all-day switch opens in the stored enabled state. It is set before its listener is
        // attached, so opening the screen sends nothing to the band.
        switchAllDay.isChecked = utils.getisDNDEnabled(this)!!
        val calendar = Calendar.getInstance()
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)
       // Both picker callbacks and the schedule switch read and write these. They start as 00:00
       // to 23:59 and are not saved, so each new screen starts from these values rather than from
       // the last schedule sent.
       var startHour = 0
       var startMin = 0
       var endHour = 23
        var endMin = 59
        // Both pickers open at the current time of day in 12-hour mode. Picking a start only
        // records it and updates its label; no command is sent.
        val startTimePickerDialog = TimePickerDialog(this, { view, hourOfDay, minute ->
            val c = Calendar.getInstance()
            c[Calendar.HOUR_OF_DAY] = hourOfDay
            c[Calendar.MINUTE] = minute
            startMin = minute
            startHour = hourOfDay

            val sdf12Hr = SimpleDateFormat("hh:mm aa")
            val sdf24Hr = SimpleDateFormat("HH:mm")
            // The dialog is built with is24HourView false, so the 12-hour branch is taken: a pick
            // of 21:05 shows as 09:05 PM in an English locale.
            if (view.is24HourView){
                findViewById<TextView>(R.id.textViewStartTime).text = sdf24Hr.format(c.time)
            } else {
                findViewById<TextView>(R.id.textViewStartTime).text = sdf12Hr.format(c.time)
            }
        }, currentHour, currentMinute,false)

        // Picking an end time updates the label and then sends the whole period at once, with
        // whatever start is held, which is 00:00 if no start was picked.
        val endTimePickerDialog = TimePickerDialog(this, { view, hourOfDay, minute ->
            val c = Calendar.getInstance()
            c[Calendar.HOUR_OF_DAY] = hourOfDay
            c[Calendar.MINUTE] = minute
            val sdf12Hr = SimpleDateFormat("hh:mm aa")
            val sdf24Hr = SimpleDateFormat("HH:mm")
            endMin = minute
            endHour = hourOfDay
            if (view.is24HourView){
                findViewById<TextView>(R.id.textViewEndTime).text = sdf24Hr.format(c.time)
            } else {
                findViewById<TextView>(R.id.textViewEndTime).text = sdf12Hr.format(c.time)
            }
            // "one" bands go through KCTBluetoothManager and must report STATE_CONNECTED; "two"
            // bands go through BleConnectHelper.
            if(PreferencesUtils().getHelixBand(this) == "one") {
                // If a "one" band is not connected, the not-connected toast appears and the picked
                // times stay only on screen.
                if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                    var data: ByteArray? = null
                    // Only deviceType 1 gets a packed command. Type 2 shows the unsupported toast,
                    // and any other type leaves data null, so nothing is sent and no message
                    // appears.
                    if(KCTBluetoothManager.getInstance().deviceType == 1) {
                        val interval = HashMap<String, Any>()
                        interval["enable"] = true
                        interval["startHour"] = startHour
                        interval["startMin"] = startMin
                        interval["endHour"] = endHour
                        interval["endMin"] = endMin
                        Log.d("TAG", "init: $startHour>>SH${startMin}sm${endHour}eh${endMin}em")
                        // A schedule of 22:30 to 07:00 goes in as startHour 22, startMin 30,
                        // endHour 7, endMin 0, with enable true. The packed bytes are sent below
                        // only when they are not null.
                        data = BLEBluetoothManager.BLE_COMMAND_a2d_setDisturb_pack(interval)
                    }else if(KCTBluetoothManager.getInstance().deviceType == 2){
                        Toast.makeText(this, getString(R.string.device_not_support), Toast.LENGTH_SHORT).show()
                    }

                    if (data != null){
                        Log.d("DND", "init: $data")
                        KCTBluetoothManager.getInstance().sendCommand_a2d(data)
                    }
                } else {
                    Toast.makeText(this, getString(R.string.device_not_connect), Toast.LENGTH_SHORT).show()
                }
                 } else if(PreferencesUtils().getHelixBand(this) == "two") {

                if(isConnected()){
                    // For type "two" the same four fields go into a CRPPeriodTimeInfo. Unlike the
                    // all-day path, no enabled flag is stored here.
                    val localPeriodTimeInfo = CRPPeriodTimeInfo()
                    localPeriodTimeInfo.endHour = endHour
                    localPeriodTimeInfo.startHour = startHour
                    localPeriodTimeInfo.startMinute = startMin
                    localPeriodTimeInfo.endMinute = endMin
                    BleConnectHelper.getInstance().bleConnection.sendDoNotDistrubTime(localPeriodTimeInfo) }
                else{
                    showMessage("Device not connected")
                }
                 }
        }, currentHour, currentMinute,false)

        findViewById<TextView>(R.id.textViewStartTime).setOnClickListener {
            startTimePickerDialog.show()
        }
        findViewById<TextView>(R.id.textViewEndTime).setOnClickListener {
            endTimePickerDialog.show()
        }
        // Turning all day on sends 00:00 to 23:59. Turning it off sends enable false with zero
        // times for "one", and an all-zero period for "two". The stored flag changes only when a
        // command is actually built, so a disconnected band or deviceType 2 leaves the stored
        // state as it was while the switch still moves.
        switchAllDay?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                // The band type is read from preferences again on each toggle, so a changed band
                // type takes effect without reopening the screen.
                if(PreferencesUtils().getHelixBand(this) == "one") {
                if(KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                    var data: ByteArray? = null
                    if(KCTBluetoothManager.getInstance().deviceType == 1) {
                        val interval = HashMap<String, Any>()
                        interval["enable"] = true
                        interval["startHour"] = 0
                        interval["startMin"] = 0
                        interval["endHour"] = 23
                        interval["endMin"] = 59
                        data = BLEBluetoothManager.BLE_COMMAND_a2d_setDisturb_pack(interval)
                        PreferencesUtils().putisDNDEnabled(this, true)
                    }else if(KCTBluetoothManager.getInstance().deviceType == 2){
                        Toast.makeText(this, getString(R.string.device_not_support), Toast.LENGTH_SHORT).show()
                    }

                    if (data != null)
                        KCTBluetoothManager.getInstance().sendCommand_a2d(data)
                } else {
                    Toast.makeText(this, getString(R.string.device_not_connect), Toast.LENGTH_SHORT).show()
                }
                     } else if(PreferencesUtils().getHelixBand(this) == "two") {
                        if(isConnected()){
                            val localPeriodTimeInfo = CRPPeriodTimeInfo()
                            localPeriodTimeInfo.endHour = 23
                            localPeriodTimeInfo.startHour = 0
                            localPeriodTimeInfo.startMinute = 0
                            localPeriodTimeInfo.endMinute = 59
                            BleConnectHelper.getInstance().bleConnection.sendDoNotDistrubTime(localPeriodTimeInfo)
                            PreferencesUtils().putisDNDEnabled(this@DNDActivity, true)
                            // isChecked is always true in this branch, so this always sends false.
                            BleConnectHelper.getInstance().bleConnection.sendQuickView(!isChecked)
                        }else{
                            showMessage("Device not connected")
                        }
                     }
            }else{
               if(PreferencesUtils().getHelixBand(this) == "one") {
                if(KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                    var data: ByteArray? = null
                    if(KCTBluetoothManager.getInstance().deviceType == 1) {
                        val interval = HashMap<String, Any>()
                        interval["enable"] = false
                        interval["startHour"] = 0
                        interval["startMin"] = 0
                        interval["endHour"] = 0
                        interval["endMin"] = 0
                        data = BLEBluetoothManager.BLE_COMMAND_a2d_setDisturb_pack(interval)
                        PreferencesUtils().putisDNDEnabled(this, false)
                    }else if(KCTBluetoothManager.getInstance().deviceType == 2){
                        Toast.makeText(this, getString(R.string.device_not_support), Toast.LENGTH_SHORT).show()
                    }

                    if (data != null)
                        KCTBluetoothManager.getInstance().sendCommand_a2d(data)
                } else {
                    Toast.makeText(this, getString(R.string.device_not_connect), Toast.LENGTH_SHORT).show()
                }
                     } else if(PreferencesUtils().getHelixBand(this) == "two") {

                       if(isConnected()){
                           val localPeriodTimeInfo = CRPPeriodTimeInfo()
                           localPeriodTimeInfo.endHour = 0
                           localPeriodTimeInfo.startHour = 0
                           localPeriodTimeInfo.startMinute = 0
                           localPeriodTimeInfo.endMinute = 0
                           BleConnectHelper.getInstance().bleConnection.sendDoNotDistrubTime(localPeriodTimeInfo)
                           PreferencesUtils().putisDNDEnabled(this@DNDActivity, false)
                       }else{
                           showMessage("Device not connected")
                       }
                     }

            }
        }


        // Showing the schedule rows sends nothing; the times go out only through the end picker.
        // Hiding them sends the off setting at once but leaves the stored flag and the all-day
        // switch unchanged.
        findViewById<SwitchCompat>(R.id.switch_schedule).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                findViewById<View>(R.id.view2).visibility = View.VISIBLE
                findViewById<View>(R.id.view3).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.conStartTime).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.conEndtime).visibility = View.VISIBLE
            }else{
                findViewById<View>(R.id.view2).visibility = View.GONE
                findViewById<View>(R.id.view3).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.conStartTime).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.conEndtime).visibility = View.GONE

                if(PreferencesUtils().getHelixBand(this) == "one") {
                    if(KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                        var data: ByteArray? = null
                        if(KCTBluetoothManager.getInstance().deviceType == 1) {
                            val interval = HashMap<String, Any>()
                            interval["enable"] = false
                            // The last held times go out with enable false, so the band receives
                            // the period marked as off.
                            interval["startHour"] = startHour
                            interval["startMin"] = startMin
                            interval["endHour"] = endHour
                            interval["endMin"] = endMin
                            Log.d("TAG", "init: $startHour>>SH${startMin}sm${endHour}eh${endMin}em")
                            data = BLEBluetoothManager.BLE_COMMAND_a2d_setDisturb_pack(interval)
                        }else if(KCTBluetoothManager.getInstance().deviceType == 2){
                            Toast.makeText(this, getString(R.string.device_not_support), Toast.LENGTH_SHORT).show()
                        }

                        if (data != null){
                            Log.d("DND", "init: $data")
                            KCTBluetoothManager.getInstance().sendCommand_a2d(data)
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.device_not_connect), Toast.LENGTH_SHORT).show()
                    }
                } else if(PreferencesUtils().getHelixBand(this) == "two") {

                    if(isConnected()){
                        val localPeriodTimeInfo = CRPPeriodTimeInfo()
                        localPeriodTimeInfo.endHour = endHour
                        localPeriodTimeInfo.startHour = startHour
                        localPeriodTimeInfo.startMinute = startMin
                        localPeriodTimeInfo.endMinute = endMin
                        // As for all day off, the all-zero 00:00–00:00 period turns the schedule off.
                        BleConnectHelper.getInstance().bleConnection.sendDoNotDistrubTime(CRPPeriodTimeInfo()) }
                    else{
                        showMessage("Device not connected")
                    }
                }
            }
        }

    }

    /**
     * Closes the screen for the ivBack id; any other id is ignored.
     */
    override fun onClick(p0: View?) {
        when (p0?.id){
            R.id.ivBack -> finish()
        }
    }


}
