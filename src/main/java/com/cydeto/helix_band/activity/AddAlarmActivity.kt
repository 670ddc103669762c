/*
 * Edits one alarm's time and weekday repeat set, sends it to the band over BLE and hands it back
 * to the calling screen. onCreate reads an AlarmModel from the "alarmModel" extra, shows its time
 * in the picker, then init builds the day-to-bit table, decodes the model's repeat mask into
 * selectedDays, colours the day labels and wires the clicks. Each day label toggles its entry and
 * recolours itself. The add button folds the selected days back into a mask, reads the picker and
 * passes everything to setAlarm. selectedDays and dayBits share the keys 0..6, and init must fill
 * them before any click, because every read of them uses !!.
 */
package com.cydeto.helix_band.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.cydeto.helix_band.R
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.model.AlarmModel
import com.caltenex.ble.conn.bean.CRPAlarmInfo

import kotlinx.android.synthetic.main.activity_add_alarm.*

import java.util.Date
import java.util.HashMap

class AddAlarmActivity : AppCompatActivity(), View.OnClickListener {

     /**
      * Assigned in onCreate from the intent extras; init reads its repeat and setAlarm overwrites
      * its fields, so it must be set before init runs.
      */
     lateinit var alarmModel: AlarmModel
     /**
      * True means that day is in the repeat set; the keys match dayBits so the two maps can be
      * walked together with one index.
      */
     private val selectedDays = HashMap<Int, Boolean>()
     private val dayBits = HashMap<Int, Int>()

     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         setContentView(R.layout.activity_add_alarm)
         val bundle = intent.extras
         if (bundle != null) {
             alarmModel = bundle.get("alarmModel") as AlarmModel
             // From API 23 (M) TimePicker exposes hour and minute; older versions only offer
             // currentHour and currentMinute, so both branches read or write the same values.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                 xTpAlarm.hour = alarmModel.hr
                 xTpAlarm.minute = alarmModel.min
             } else {
                 xTpAlarm.currentHour = alarmModel.hr
                 xTpAlarm.currentMinute = alarmModel.min
             }
         }
         init()
     }

     fun init() {
         // Day index (0 = Sunday) to its bit in the repeat mask
         dayBits[0] = 1
         dayBits[1] = 2
         dayBits[2] = 4
         dayBits[3] = 8
         dayBits[4] = 16
         dayBits[5] = 32
         dayBits[6] = 64

         // Every day starts cleared, because setDays only sets days whose bit is present and never
         // clears one.
         selectedDays[0] = false
         selectedDays[1] = false
         selectedDays[2] = false
         selectedDays[3] = false
         selectedDays[4] = false
         selectedDays[5] = false
         selectedDays[6] = false

         // For example, a repeat of 42 (2 + 8 + 32) selects indexes 1, 3 and 5, the Mon, Wed and
         // Fri labels.
         setDays(alarmModel.repeat)
         for (i in 0..6) {
             setTextColor(i)
         }

         iVBack.setOnClickListener(this)
         xTvSun.setOnClickListener(this)
         xTvMon.setOnClickListener(this)
         xTvTus.setOnClickListener(this)
         xTvWed.setOnClickListener(this)
         xTvThus.setOnClickListener(this)
         xTvFri.setOnClickListener(this)
         xTvSat.setOnClickListener(this)
         button_add_alarm.setOnClickListener(this)
     }

     /**
      * Tests each of the seven bits from 1 to 64 on its own; any higher bits in repeat are
      * ignored.
      */
     private fun setDays(repeat: Int) {
         if (repeat and 1 > 0) {
             selectedDays[0] = true
         }
         if (repeat and 2 > 0) {
             selectedDays[1] = true
         }
         if (repeat and 4 > 0) {
             selectedDays[2] = true
         }
         if (repeat and 8 > 0) {
             selectedDays[3] = true
         }
         if (repeat and 16 > 0) {
             selectedDays[4] = true
         }
         if (repeat and 32 > 0) {
             selectedDays[5] = true
         }
         if (repeat and 64 > 0) {
             selectedDays[6] = true
         }
     }

     override fun onClick(v: View?) {
         if (v == iVBack) {
             finish()
         } else if (v == button_add_alarm) {
             // Each day owns a distinct bit, so adding them gives the same result as OR-ing them:
             // Sunday plus Saturday gives 1 + 64 = 65, and no selected days gives 0.
             var repeat: Int = 0
             for (i in 0..6) {
                 if (selectedDays[i]!!) {
                     repeat += dayBits[i]!!
                 }
             }
             var hr = 0
             var min = 0
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                 hr = xTpAlarm.hour
                 min = xTpAlarm.minute
             } else {
                 hr = xTpAlarm.currentHour
                 min = xTpAlarm.currentMinute
             }
             setAlarm(repeat, hr, min, alarmModel.alarmId)
         } else if (v == xTvSun) {
             setValue(0)
             setTextColor(0)
         } else if (v == xTvMon) {
             setValue(1)
             setTextColor(1)
         } else if (v == xTvTus) {
             setValue(2)
             setTextColor(2)
         } else if (v == xTvWed) {
             setValue(3)
             setTextColor(3)
         } else if (v == xTvThus) {
             setValue(4)
             setTextColor(4)
         } else if (v == xTvFri) {
             setValue(5)
             setTextColor(5)
         } else if (v == xTvSat) {
             setValue(6)
             setTextColor(6)
         }
     }

     private fun setValue(day: Int) {
         // Flips the stored flag; the caller recolours the label straight after so the text
         // matches the new state.
         selectedDays[day] = !selectedDays[day]!!
     }

     /**
      * Selected days show in yellow and the rest in black; init calls this for all seven days so
      * the labels start out matching the decoded mask.
      */
     private fun setTextColor(day: Int) {
         if (selectedDays[day]!!) {
             when(day) {
                 0 -> xTvSun.setTextColor(ContextCompat.getColor(this, R.color.yellow))
                 1 -> xTvMon.setTextColor(ContextCompat.getColor(this, R.color.yellow))
                 2 -> xTvTus.setTextColor(ContextCompat.getColor(this, R.color.yellow))
                 3 -> xTvWed.setTextColor(ContextCompat.getColor(this, R.color.yellow))
                 4 -> xTvThus.setTextColor(ContextCompat.getColor(this, R.color.yellow))
                 5 -> xTvFri.setTextColor(ContextCompat.getColor(this, R.color.yellow))
                 6 -> xTvSat.setTextColor(ContextCompat.getColor(this, R.color.yellow))
             }
         } else {
             when(day) {
                 0 -> xTvSun.setTextColor(ContextCompat.getColor(this, R.color.black))
                 1 -> xTvMon.setTextColor(ContextCompat.getColor(this, R.color.black))
                 2 -> xTvTus.setTextColor(ContextCompat.getColor(this, R.color.black))
                 3 -> xTvWed.setTextColor(ContextCompat.getColor(this, R.color.black))
                 4 -> xTvThus.setTextColor(ContextCompat.getColor(this, R.color.black))
                 5 -> xTvFri.setTextColor(ContextCompat.getColor(this, R.color.black))
                 6 -> xTvSat.setTextColor(ContextCompat.getColor(this, R.color.black))
             }
         }
     }

     /**
      * Updates the shared alarmModel in place and always marks it enabled, then copies it into a
      * CRPAlarmInfo stamped with the current Date and sends it over the connection held by the
      * BleConnectHelper singleton.
      */
     private fun setAlarm(repeat: Int, hr: Int, min: Int, alarmId: Int) {
         alarmModel.alarmId = alarmId
         alarmModel.hr = hr
         alarmModel.min = min
         alarmModel.enable = true
         alarmModel.repeat = repeat
         val crpAlarmInfo = CRPAlarmInfo()
         crpAlarmInfo.id = alarmModel.alarmId
         crpAlarmInfo.hour = alarmModel.hr
         crpAlarmInfo.minute = alarmModel.min
         crpAlarmInfo.repeatMode = alarmModel.repeat
         crpAlarmInfo.date = Date()
         crpAlarmInfo.isEnable = alarmModel.enable
         BleConnectHelper.getInstance().getBleConnection().sendAlarm(crpAlarmInfo)

         // Returns the id and the updated model under the keys "alarmId" and "alarmModel" with
         // result code 321, then closes the screen.
         val returnIntent = Intent()
         returnIntent.putExtra("alarmId", alarmModel.alarmId)
         returnIntent.putExtra("alarmModel", alarmModel)
         setResult(321, returnIntent)
         finish()
     }

}
