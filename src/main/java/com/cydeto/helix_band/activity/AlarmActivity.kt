/*
 * Shows and edits wristband alarms for two kinds of band, chosen by the stored value "one" or
 * "two" from PreferencesUtils. For band "one", times picked in a TimePickerDialog are appended to
 * listAlarm, saved as JSON under the key "alarms", shown in rv_alarms and sent as packed command
 * bytes through KCTBluetoothManager. Swiping removes an entry, and getClickPosition switches one
 * on or off by its position. For band "two", three fixed slots in alarmList are filled from the
 * band's queryAllAlarm reply, edited in AddAlarmActivity and sent with sendAlarm through
 * BleConnectHelper; picked times are also sent with their list position as id. listAlarm is loaded
 * once in init and written back to preferences after every add, swipe or toggle.
 */
package com.cydeto.helix_band.activity

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.AlarmsAdapter
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.model.AlarmListModel
import com.cydeto.helix_band.model.AlarmModel
import com.cydeto.helix_band.utils.PreferencesUtils
import com.caltenex.ble.conn.bean.CRPAlarmInfo
import com.caltenex.ble.conn.callback.CRPAlarmCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.command.BLEBluetoothManager
import kotlinx.android.synthetic.main.activity_alarm.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Acts as its own click listener: init registers it on the three band-two slot cards, and onClick
 * opens AddAlarmActivity for the clicked slot.
 */
class AlarmActivity : BaseActivity(), View.OnClickListener {

    var layoutManager: LinearLayoutManager? = null
    /**
     * Replaced with a new instance after each add or swipe rather than updated in place; stays
     * null whenever context is null.
     */
    var alarmsAdapter: AlarmsAdapter? = null
    /**
     * Band-two slots, indexed by card position 0 to 2. set*Alarm, setAlarm, onClick and
     * onActivityResult all index into it directly, so it must hold three entries before any of
     * them runs; only the band-two branch of init fills it.
     */
    val alarmList = ArrayList<AlarmModel>()
    /**
     * Passed to startActivityForResult. onActivityResult accepts a result only when the result
     * code equals the request code, so AddAlarmActivity's result code must also be 321 for an edit
     * to reach the screen.
     */
    val requestCode = 321
    /**
     * Working copy of the JSON stored under "alarms". A position in this list serves as the
     * adapter index, as the index in getClickPosition, and as the alarm id sent to band two.
     */
    private var listAlarm: MutableList<AlarmListModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because init reaches the views through the synthetic
        // references of activity_alarm.
        setContentView(R.layout.activity_alarm)
        init()
    }

    private fun init() {
        title_txt.text = "Alarm"
        layoutManager = LinearLayoutManager(this)
        layoutManager!!.orientation = LinearLayoutManager.VERTICAL
        rv_alarms.layoutManager = layoutManager!!

        // Each getAlarmArrayList call parses the JSON again and returns a new list. The first
        // adapter therefore holds a separate list from listAlarm until an add or a swipe hands it
        // listAlarm itself.
        if (!getAlarmArrayList("alarms").isNullOrEmpty()) {
            listAlarm.addAll(getAlarmArrayList("alarms")!!)
            if (listAlarm.size > 0) {
                alarmsAdapter = context?.let {
                    AlarmsAdapter(
                        it,
                        getAlarmArrayList("alarms")!!,
                        this
                    )
                }
                rv_alarms.adapter = alarmsAdapter
            }
        }
        // "one" shows the list card only; "two" shows the slot card and sets up the slots, the
        // query and the switches; any other value shows the slot card with no listeners and no
        // query.
        if (PreferencesUtils().getHelixBand(this).equals("one")){
            cardDeviceOne.visibility = View.VISIBLE
            cardDeviceTwo.visibility = View.GONE
        }else if (PreferencesUtils().getHelixBand(this).equals("two")){
            cardDeviceOne.visibility = View.GONE
            cardDeviceTwo.visibility = View.VISIBLE
            // One placeholder per slot card, so indexing 0 to 2 works before the band replies or
            // when it is not connected.
            alarmList.add(AlarmModel(0, 0, 0, 0, false))
            alarmList.add(AlarmModel(1, 0, 0, 0, false))
            alarmList.add(AlarmModel(2, 0, 0, 0, false))
            xCvAlarmOne.setOnClickListener(this)
            xCvAlarmTwo.setOnClickListener(this)
            xCvAlarmThree.setOnClickListener(this)
            try {
                if (isConnected()) {
                    // The reply arrives in a callback. set*Alarm wrap their view updates in
                    // runOnUiThread, so they can be called from here.
                    BleConnectHelper.getInstance().bleConnection!!.queryAllAlarm(object : CRPAlarmCallback {
                        override fun onAlarmList(alarmList: MutableList<CRPAlarmInfo>?) {
                            for (i in 0 until (alarmList?.size!!)) {
                                // Each reply entry overwrites the slot at its list position, not
                                // at its id. Only positions 0 to 2 redraw a card.
                                this@AlarmActivity.alarmList[i] = AlarmModel(
                                    alarmList[i].id,
                                    alarmList[i].hour,
                                    alarmList[i].minute,
                                    alarmList[i].repeatMode,
                                    alarmList[i].isEnable
                                )
                                when (i) {
                                    0 -> setFirstAlarm()
                                    1 -> setSecondAlarm()
                                    2 -> setThirdAlarm()
                                }
                            }
                        }

                        // Unsolicited alarm lists from the band are ignored.
                        override fun onNewAlarmList(p0: MutableList<CRPAlarmInfo>?) {}
                    })
                }
            }catch (e: Exception){}
            // set*Alarm set isChecked, and a real change fires these listeners. Redrawing a slot
            // from the band reply or from onActivityResult therefore also sends that slot back
            // through setAlarm.
            swOnOffAlarmOne.setOnCheckedChangeListener { buttonView, isChecked ->
                setAlarm(0, isChecked)
            }

            swOnOffAlarmTwo.setOnCheckedChangeListener { buttonView, isChecked ->
                setAlarm(1, isChecked)
            }

            swOnOffAlarmThree.setOnCheckedChangeListener { buttonView, isChecked ->
                setAlarm(2, isChecked)
            }
        }else {
            cardDeviceOne.visibility = View.GONE
            cardDeviceTwo.visibility = View.VISIBLE
        }



        // Only the current hour and minute are read from c, to open the picker at the time when
        // init ran.
        val c = Calendar.getInstance()
        val alarmTime = Calendar.getInstance()

        val hour = c.get(Calendar.HOUR_OF_DAY)
        val minute = c.get(Calendar.MINUTE)

        // Captured by the picker listener and overwritten on every pick; they feed the new
        // AlarmListModel.
        var startMIn: Int? = 0
        var startHour: Int? = 1

        // A 12-hour pattern with an AM/PM marker, used both for the stored display time and for
        // the confirmation message.
        val dateFormat = SimpleDateFormat("hh:mm aa")
        val time24 = SimpleDateFormat("HH:mm")

        // On each pick: check the 3-minute rule, append, redraw, save, then send to whichever band
        // is selected.
        val listener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            alarmTime[Calendar.HOUR_OF_DAY] = hourOfDay
            alarmTime[Calendar.MINUTE] = minute
            startMIn = minute
            startHour = hourOfDay

            val timeFormat = SimpleDateFormat("hh:mm a")
            // Formatting the current time to "hh:mm a" and parsing it back drops the date, just as
            // the next lines do for the alarm. Both parsed values are then times of day on the
            // same epoch day, so their difference lies within plus or minus 24 hours.
            val varDate = SimpleDateFormat("hh:mm a").format(Calendar.getInstance().time)
            val date = timeFormat.parse(varDate)

            val currentMili = date.time
            val alarmMili = timeFormat.parse(dateFormat.format(alarmTime.time)).time

            // minutes part of the difference, after dropping whole days and whole hours
            val differenceMili =  alarmMili - currentMili
            // Alarm 12:25 against now 10:20 gives a difference of 7,500,000 ms. The day remainder
            // is the same, the hour remainder is 300,000 ms and minutes is 5, so the pick is
            // accepted. Against 15:20 the difference is -10,800,000 ms, the hour remainder is 0
            // and minutes is 0, so the second check decides.
            val dayRemainderMili = differenceMili - ((differenceMili / (24 * 60 * 60 * 1000))).toInt() * (24 * 60 * 60 * 1000)
            val hourRemainderMili = dayRemainderMili - (60 * 60 * 1000L) * (dayRemainderMili / (60 * 60 * 1000L))
            val minutes = (hourRemainderMili / (60 * 1000))

            // The minute remainder alone would refuse 11:22 against 10:20 (2 minutes); the second
            // check takes the whole difference round the day, so only a time 0 to 3 minutes ahead
            // is refused. An earlier time of day such as 07:00 against 10:00 is tomorrow's alarm.
            if (minutes <= 3.toLong()) {
                // Kotlin's mod is never negative for a positive divisor. For example, 10:22
                // against 10:20 gives 120,000 ms, which is at most 180,000 and so refused.
                // -10,800,000 mod 86,400,000 is 75,600,000, which is allowed.
                if (differenceMili.mod(24 * 60 * 60 * 1000L) <= 3 * 60 * 1000L) {
                    showMessage("Set your alarm more than 3 minutes")
                    return@OnTimeSetListener
                }
            }

            // New entries always start enabled. Hour and minute are kept in 24-hour form, and time
            // holds the 12-hour text for display.
            val alarmListModelObj = AlarmListModel()
            alarmListModelObj.hour = startHour
            alarmListModelObj.min = startMIn
            alarmListModelObj.enable = true
            alarmListModelObj.time = dateFormat.format(alarmTime.time)

            // Appended at the end, so its position (and for band two its id) is the old list size.
            listAlarm.add(alarmListModelObj)

            alarmsAdapter = context?.let {
                AlarmsAdapter(
                    it,
                    listAlarm,
                    this
                )
            }
            rv_alarms.adapter = alarmsAdapter
            if (alarmsAdapter != null) {
                alarmsAdapter!!.notifyDataSetChanged()
            }
            // Saved before any sending, so the stored list changes even when no band is connected.
            saveAlarmArrayList(listAlarm, "alarms")
            // Band one receives the whole list through alarmListPack, but only for device type 1.
            // Type 2 shows a toast, and any other type sends nothing without a message.
            if (PreferencesUtils().getHelixBand(this).equals("one")) {
                if (KCTBluetoothManager.getInstance().getConnectState() == BleConnectionStateListener.STATE_CONNECTED) {
                    var commandData: ByteArray? = null
                    if (KCTBluetoothManager.getInstance()
                            .getDeviceType() == 1
                    ) {
                        commandData = alarmListPack()
                    } else if (KCTBluetoothManager.getInstance()
                            .getDeviceType() == 2
                    ) {
                        Toast.makeText(
                            this,
                            getString(R.string.device_not_support),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    if (commandData != null) {
                        KCTBluetoothManager.getInstance().sendCommand_a2d(commandData)
                    }
                } else {
                    Toast.makeText(this, getString(R.string.device_not_connect), Toast.LENGTH_SHORT)
                        .show()
                }
            }else if (PreferencesUtils().getHelixBand(this).equals("two")){
                if (isConnected()){
                    // Every stored entry at positions 0 to 2 is re-sent enabled, with repeatMode 0
                    // and its position as id, whatever its stored enable flag. The when has no
                    // else branch, so entries from position 3 on are saved but never sent.
                    for (i in 0 until listAlarm.size) {
                        when (i) {
                            0 -> {
                                val alarmInfo = CRPAlarmInfo()
                                alarmInfo.id = 0
                                alarmInfo.hour = listAlarm[i].hour!!
                                alarmInfo.minute = listAlarm[i].min!!
                                alarmInfo.repeatMode = 0
                                alarmInfo.date = Date()
                                alarmInfo.isEnable = true
                                BleConnectHelper.getInstance().bleConnection.sendAlarm(alarmInfo)
                            }
                            1 -> {
                                val alarmInfo = CRPAlarmInfo()
                                alarmInfo.id = 1
                                alarmInfo.hour = listAlarm[i].hour!!
                                alarmInfo.minute = listAlarm[i].min!!
                                alarmInfo.repeatMode = 0
                                alarmInfo.date = Date()
                                alarmInfo.isEnable = true
                                BleConnectHelper.getInstance().bleConnection.sendAlarm(alarmInfo)
                            }
                            2 -> {
                                val alarmInfo = CRPAlarmInfo()
                                alarmInfo.id = 2
                                alarmInfo.hour = listAlarm[i].hour!!
                                alarmInfo.minute = listAlarm[i].min!!
                                alarmInfo.repeatMode = 0
                                alarmInfo.date = Date()
                                alarmInfo.isEnable = true
                                BleConnectHelper.getInstance().bleConnection.sendAlarm(alarmInfo)
                            }
                        }
                    }
                    showMessage("Alarm set for ${dateFormat.format(alarmTime.time)}")
                }else {
                    showMessage("Unable to set alarm, device not connected")
                }
            }

        }


        // Created once with the 12-hour view (false) and reused on every tap of textViewAddNew.
        val dialog = TimePickerDialog(this, listener, hour, minute, false)
        textViewAddNew.setOnClickListener { dialog.show() }

        val simpleItemTouchCallback =
            object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    Toast.makeText(this@AlarmActivity, "on Move", Toast.LENGTH_SHORT).show()
                    // Returning false refuses any move.
                    return false
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                    val position = viewHolder.adapterPosition
                    // The local list and the stored JSON change here, and band one is sent the
                    // remaining list as when an alarm is added, so the band drops the alarm too.
                    listAlarm.removeAt(position)
                    alarmsAdapter = context?.let {
                        AlarmsAdapter(
                            it,
                            listAlarm,
                            this@AlarmActivity
                        )
                    }
                    rv_alarms.adapter = alarmsAdapter
                    if (alarmsAdapter != null) {
                        alarmsAdapter!!.notifyDataSetChanged()
                    }
                    saveAlarmArrayList(listAlarm, "alarms")
                    // Only band one with device type 1 is updated on a swipe; no other band or
                    // device type is sent anything here.
                    if (PreferencesUtils().getHelixBand(this@AlarmActivity).equals("one") &&
                        KCTBluetoothManager.getInstance().getConnectState() == BleConnectionStateListener.STATE_CONNECTED &&
                        KCTBluetoothManager.getInstance().getDeviceType() == 1
                    ) {
                        KCTBluetoothManager.getInstance().sendCommand_a2d(alarmListPack())
                    }
                }
            }
        val itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)
        itemTouchHelper.attachToRecyclerView(rv_alarms)
    }

    /**
     * The slot is chosen by the "alarmId" extra, which defaults to 0, so a result without that
     * extra replaces slot 0. Ids other than 0 to 2 are ignored. Only this screen's copy of the
     * slot is replaced here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == resultCode && data != null) {
            (data.getSerializableExtra("alarmModel") as AlarmModel).also { model ->
                if (data.getIntExtra("alarmId", 0) == 0) {
                    alarmList[0] = model
                    setFirstAlarm()
                } else if (data.getIntExtra("alarmId", 0) == 1) {
                    alarmList[1] = model
                    setSecondAlarm()
                } else if (data.getIntExtra("alarmId", 0) == 2) {
                    alarmList[2] = model
                    setThirdAlarm()
                }
            }
        }
    }


    /**
     * The whole stored list packed into one band-one command; every entry is sent with its own
     * on/off state and all seven repeat flags set.
     */
    private fun alarmListPack(): ByteArray {
        val listDict = ArrayList<HashMap<String, Any>>()
        for (alarmModel in listAlarm) {
            val dict = HashMap<String, Any>()
            dict["enable"] = alarmModel.enable!!
            dict["hour"] = alarmModel.hour!!
            dict["minute"] = alarmModel.min!!
            dict["repeat"] = "1111111"
            dict["type"] = 1
            listDict.add(dict)
        }
        return BLEBluetoothManager.BLE_COMMAND_a2d_setAlarmClock_pack(listDict)
    }

    /**
     * data1 is a listAlarm position. data2 equal to "true" enables that entry, and any other value
     * disables it. An empty list ignores the call.
     */
    override fun getClickPosition(data1: Int, data2: String) {
        super.getClickPosition(data1, data2)
        if (listAlarm.size > 0) {
            if (data2 == "true") {
                listAlarm[data1].enable = true
                if (PreferencesUtils().getHelixBand(this).equals("one")) {
                    if (KCTBluetoothManager.getInstance().getConnectState() == BleConnectionStateListener.STATE_CONNECTED) {
                        var commandData: ByteArray? = null
                        if (KCTBluetoothManager.getInstance()
                                .getDeviceType() == 1
                        ) {
                            // Unlike adding or swiping, only this one entry is packed and sent to
                            // band one, not the whole list.
                            val listDict = java.util.ArrayList<HashMap<String, Any>>()
                            val dict = java.util.HashMap<String, Any>()
                            dict["enable"] = true
                            dict["hour"] = listAlarm[data1].hour!!
                            dict["minute"] = listAlarm[data1].min!!
                            dict["repeat"] = "1111111"
                            dict["type"] = 1
                            listDict.add(dict)
                            commandData = BLEBluetoothManager.BLE_COMMAND_a2d_setAlarmClock_pack(
                                listDict
                            )
                            showMessage("Alarm set for ${listAlarm[data1].time!!}")
                        } else if (KCTBluetoothManager.getInstance()
                                .getDeviceType() == 2
                        ) {
                            Toast.makeText(
                                this,
                                getString(R.string.device_not_support),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        if (commandData != null) {
                            KCTBluetoothManager.getInstance().sendCommand_a2d(commandData)
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.device_not_connect), Toast.LENGTH_SHORT)
                            .show()
                    }
                }else if (PreferencesUtils().getHelixBand(this).equals("two")){
                    if (isConnected()) {
                        val alarmInfo = CRPAlarmInfo()
                        // The list position is the alarm id, as when the alarm was added.
                        alarmInfo.id = data1
                        alarmInfo.hour = listAlarm[data1].hour!!
                        alarmInfo.minute = listAlarm[data1].min!!
                        alarmInfo.repeatMode = 0
                        alarmInfo.date = Date()
                        alarmInfo.isEnable = true
                        BleConnectHelper.getInstance().bleConnection.sendAlarm(alarmInfo)
                        showMessage("Alarm set for ${listAlarm[data1].time!!}")
                    }else {
                        showMessage("Unable to set alarm, device not connected")
                    }
                }
            } else {
                // The flag changes locally whether or not the send below happens.
                listAlarm[data1].enable = false
                if (PreferencesUtils().getHelixBand(this).equals("one")) {
                    if (KCTBluetoothManager.getInstance().getConnectState() == BleConnectionStateListener.STATE_CONNECTED) {
                        var commandData: ByteArray? = null
                        if (KCTBluetoothManager.getInstance()
                                .getDeviceType() == 1
                        ) {
                            // Disabling sends a zeroed time and an all-zero repeat string instead
                            // of the entry's own time.
                            val listDict = java.util.ArrayList<HashMap<String, Any>>()
                            val dict = java.util.HashMap<String, Any>()
                            dict["enable"] = false
                            dict["hour"] = 0
                            dict["minute"] = 0
                            dict["repeat"] = "0000000"
                            dict["type"] = 1
                            listDict.add(dict)
                            commandData =
                                BLEBluetoothManager.BLE_COMMAND_a2d_setAlarmClock_pack(listDict)
                        } else if (KCTBluetoothManager.getInstance()
                                .getDeviceType() == 2
                        ) {
                            Toast.makeText(
                                this,
                                getString(R.string.device_not_support),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        if (commandData != null) {
                            KCTBluetoothManager.getInstance().sendCommand_a2d(commandData)
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.device_not_connect), Toast.LENGTH_SHORT)
                            .show()
                    }
                }else if (PreferencesUtils().getHelixBand(this).equals("two")){
                    if (isConnected()) {
                        val alarmInfo = CRPAlarmInfo()
                        // Band two is told to disable slot id data1, with its time zeroed.
                        alarmInfo.id = data1
                        alarmInfo.hour = 0
                        alarmInfo.minute = 0
                        alarmInfo.repeatMode = 0
                        alarmInfo.date = Date()
                        alarmInfo.isEnable = false
                        BleConnectHelper.getInstance().bleConnection.sendAlarm(alarmInfo)
                    }else {
                        showMessage("Unable to set alarm, device not connected")
                    }
                }
            }
            // Saved on every branch, including the unconnected ones, so the stored on/off state
            // follows the user's toggle.
            saveAlarmArrayList(listAlarm, "alarms")
        }
    }

    /**
     * Serializes the whole list with Gson under key. apply() updates the in-memory preferences at
     * once and writes to disk in the background, so a later getAlarmArrayList with the same key
     * sees the new list.
     */
    fun saveAlarmArrayList(list: List<AlarmListModel>, key: String?) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        val gson = Gson()
        val json = gson.toJson(list)
        editor.putString(key, json)
        editor.apply()
    }

    /**
     * Returns the list stored by saveAlarmArrayList under key. Malformed JSON makes Gson throw
     * rather than return null.
     */
    fun getAlarmArrayList(key: String?): List<AlarmListModel>? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        // A missing key gives null, which Gson parses to null, so the caller sees null rather than
        // an empty list.
        val json = prefs.getString(key, null)?.toString()
        val type = object : TypeToken<MutableList<AlarmListModel?>?>() {}.type
        val storedAlarms = gson.fromJson<List<AlarmListModel>?>(json, type)
        return storedAlarms ?: return null
    }

    /**
     * Each slot card opens AddAlarmActivity with that slot's current model as a Serializable
     * extra. The edited model comes back through onActivityResult.
     */
    override fun onClick(p0: View?) {
        when (p0) {
            side_menu -> {
                finish()
            }
            xCvAlarmOne -> {
                startActivityForResult(
                    Intent(
                        this,
                        AddAlarmActivity::class.java
                    ).putExtra("alarmModel", alarmList[0]), requestCode
                )
            }
            xCvAlarmTwo -> {
                startActivityForResult(
                    Intent(
                        this,
                        AddAlarmActivity::class.java
                    ).putExtra("alarmModel", alarmList[1]), requestCode
                )
            }
            xCvAlarmThree -> {
                startActivityForResult(
                    Intent(
                        this,
                        AddAlarmActivity::class.java
                    ).putExtra("alarmModel", alarmList[2]), requestCode
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Redraws card one from slot 0. A repeat of 0 reads "Once", and 127 (all seven low bits set)
     * reads "EveryDay"; any other value is spelled out by getDays.
     */
    private fun setFirstAlarm() {
        val alarm = alarmList[0]

        val time = getTime("${alarm.hr}:${alarm.min}")

        runOnUiThread {
            xTvAlarmOne.text = time
            swOnOffAlarmOne.isChecked = alarm.enable

            val days = when (alarm.repeat) {
                0 -> "Once"
                127 -> "EveryDay"
                else -> getDays(alarm.repeat)
            }
            xTvRepeatOne.text = days
        }
    }

    /**
     * The same redraw as setFirstAlarm, for slot 1 and card two.
     */
    private fun setSecondAlarm() {
        val alarm = alarmList[1]

        val time = getTime("${alarm.hr}:${alarm.min}")

        runOnUiThread {
            xTvAlarmTwo.text = time
            swOnOffAlarmTwo.isChecked = alarm.enable

            val days = when (alarm.repeat) {
                0 -> "Once"
                127 -> "EveryDay"
                else -> getDays(alarm.repeat)
            }
            xTvRepeatTwo.text = days
        }
    }

    /**
     * The same redraw as setFirstAlarm, for slot 2 and card three.
     */
    private fun setThirdAlarm() {
        val alarm = alarmList[2]

        val time = getTime("${alarm.hr}:${alarm.min}")

        runOnUiThread {
            xTvAlarmThree.text = time
            swOnOffAlarmThree.isChecked = alarm.enable

            val days = when (alarm.repeat) {
                0 -> "Once"
                127 -> "EveryDay"
                else -> getDays(alarm.repeat)
            }
            xTvRepeatThree.text = days
        }
    }

    /**
     * Bit 0 is Sunday through bit 6 Saturday, and higher bits are ignored. For example, repeat 34
     * is binary 0100010, so bits 1 and 5 are set and the result is "Mon,Fri".
     */
    private fun getDays(repeat: Int): String {
        var day = ""
        if (repeat and (1 shl 0) > 0) {
            day += "${""}Sun,"
            Log.e("2-byte", "SUNDAY")
        }
        if (repeat and (1 shl 1) > 0) {
            day += "Mon,"
            Log.e("2-byte", "MONDAY")
        }
        if (repeat and (1 shl 2) > 0) {
            day += "Tue,"
            Log.e("2-byte", "TUESDAY")
        }
        if (repeat and (1 shl 3) > 0) {
            day += "Wed,"
            Log.e("2-byte", "WEDNESDAY")
        }
        if (repeat and (1 shl 4) > 0) {
            day += "Thu,"
            Log.e("2-byte", "THURSDAY")
        }
        if (repeat and (1 shl 5) > 0) {
            day += "Fri,"
            Log.e("2-byte", "FRIDAY")
        }
        if (repeat and (1 shl 6) > 0) {
            day += "Sat,"
            Log.e("2-byte", "SATURDAY")
        }

        // Removes the trailing comma; if no day bit is set, the empty string stays empty.
        return day.dropLast(1)
    }

    /**
     * Turns an unpadded "hour:minute" from integers into a padded 24-hour string. For example,
     * "7:5" parses as 07:05 and is returned as "07:05".
     */
    fun getTime(time: String): String {
        val inFormat = SimpleDateFormat("HH:mm")
        var date: Date? = null
        try {
            date = inFormat.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return SimpleDateFormat("HH:mm").format(date)
    }

    /**
     * Works only when a band-two connection exists. With no connection, the slot's flag stays as
     * it was and no message is shown. Otherwise the whole slot (id, time, repeat mode and new
     * flag) is sent, and any exception is ignored.
     */
    private fun setAlarm(alarmNo: Int, enable: Boolean) {
        try {
            if (isConnected()) {
                // apply changes the model held in alarmList itself, so the slot keeps the new flag
                // for later edits.
                val alarm = alarmList[alarmNo].apply { this.enable = enable }

                val alarmInfo = CRPAlarmInfo()
                alarmInfo.id = alarm.alarmId
                alarmInfo.hour = alarm.hr
                alarmInfo.minute = alarm.min
                alarmInfo.repeatMode = alarm.repeat
                alarmInfo.date = Date()
                alarmInfo.isEnable = alarm.enable
                BleConnectHelper.getInstance().bleConnection.sendAlarm(alarmInfo)

            }
        } catch (e: Exception) {
        }
    }

}
