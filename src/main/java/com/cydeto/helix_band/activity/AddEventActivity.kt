/*
 * Lets the user create a new dated, timed reminder event or edit an existing one, then sends it to
 * the server. The caller's "bundle" extra chooses the mode: if it is present, onCreate fills the
 * form from it and sets isEdit; if not, the form starts at today's date and the current time. The
 * type-tile clicks, the date picker and the time picker all write into the shared fields
 * eventTypeId, dateEvent and timeEvent. The Save button reads those fields and calls either
 * hitSaveUserEvent or hiteditUserEvent. getEventType loads the server's type list, which the tile
 * clicks index by position.
 */
package com.cydeto.helix_band.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.model.DtEventTypeItem
import com.cydeto.helix_band.model.ResponseGetEventType
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.Utils
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddEventActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the extras of the event being edited; it stays null when a new event is being created.
     */
    var param: Bundle?=null
    /**
     * Chooses which endpoint the Save button calls: updateUserEvent when true,
     * executeSaveUserEvent when false.
     */
    var isEdit:Boolean=false
    /**
     * Server event types in tile order (anniversary, birthday, event, important); it stays empty
     * until getEventType succeeds.
     */
    private var list:List<DtEventTypeItem> = ArrayList<DtEventTypeItem>()
    private var eventType: String?=null
    /**
     * Id sent to the server as the event's type; it is set from the bundle in edit mode and from
     * list otherwise.
     */
    private  var eventTypeId: Int?=null
    /**
     * Only sent by the update call; it identifies which stored event to change.
     */
    private  var userEventId: Int?=null
    /**
     * Date string sent to the server, kept separate from the formatted text shown in
     * textViewWhenDate.
     */
    private  var dateEvent:String?=null
    /**
     * Time string sent to the server, kept separate from the displayed time text.
     */
    private  var timeEvent:String?=null
    /**
     * Tint for the one highlighted type icon; every other icon gets color_unselect.
     */
    val color_select=Color.parseColor("#F44336")
    val color_unselect=Color.parseColor("#757575")

    val mcurrentTime: Calendar = Calendar.getInstance()

    val datetime: Calendar = Calendar.getInstance()
    /**
     * Taken once, when the activity is constructed, and used as the time picker's starting
     * position.
     */
    val hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
    val minute: Int = mcurrentTime.get(Calendar.MINUTE)
    var timePickerDialog:TimePickerDialog?=null
    var  startMIn:Int?=0
    var  startHour:Int?=1

    /**
     * Twelve-hour display format with an AM/PM marker, used when the picker is not in 24-hour
     * view.
     */
    val timeFormatAmPm: SimpleDateFormat = SimpleDateFormat("hh:mm aa")
    val timeFormat24Hours: SimpleDateFormat = SimpleDateFormat("HH:mm")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_event_layout)


        if (intent!=null){
            // A non-null bundle means an existing event is being edited.
            param = getIntent().getBundleExtra("bundle")
            if (param!=null){
                // The incoming date is dd/MM/yyyy; it is stored in hyphenated form for the API and
                // shown in display form below.
                dateEvent= Utils.changeFormatDateHyphen(param?.getString("date"),"dd/MM/yyyy")
                findViewById<TextView>(R.id.textViewWhenDate).setText(Utils.changeFormatToDate(param?.getString("date"),"dd/MM/yyyy"))
                findViewById<TextInputEditText>(R.id.edEventName).setText(param?.getString("name"))
                // Bundle.getInt returns 0 when the key is missing.
                userEventId=param!!.getInt("userEventId")
                eventType=param!!.getString("eventType")
                findViewById<TextView>(R.id.textViewReminderType).setText(param!!.getString("time"))
                // The !! throws if the bundle has no "time" entry.
                timeEvent=Utils.changeTimeFormat(param!!.getString("time")!!)
                isEdit=true
                // Type names map to fixed ids 1 to 4, and any name other than the first three
                // falls into the important type (4). Tile clicks instead read ids from list by
                // position, so the two agree only if the server's ids match this order.
                if (eventType.equals("Anniversary")) {
                    eventTypeId=1
                    findViewById<ImageView>(R.id.img_anniversary).setColorFilter(color_select)
                    findViewById<ImageView>(R.id.img_birthday).setColorFilter(color_unselect)
                    findViewById<ImageView>(R.id.img_event).setColorFilter(color_unselect)
                    findViewById<ImageView>(R.id.img_imp).setColorFilter(color_unselect)

                }else if (eventType.equals("Birthday")) {
                    eventTypeId=2
                    findViewById<ImageView>(R.id.img_anniversary).setColorFilter(color_unselect)
                    findViewById<ImageView>(R.id.img_birthday).setColorFilter(color_select)
                    findViewById<ImageView>(R.id.img_event).setColorFilter(color_unselect)
                    findViewById<ImageView>(R.id.img_imp).setColorFilter(color_unselect)
                }else if (eventType.equals("Event")) {
                    eventTypeId=3
                    findViewById<ImageView>(R.id.img_anniversary).setColorFilter(color_unselect)
                    findViewById<ImageView>(R.id.img_birthday).setColorFilter(color_unselect)
                    findViewById<ImageView>(R.id.img_event).setColorFilter(color_select)
                    findViewById<ImageView>(R.id.img_imp).setColorFilter(color_unselect)
                }else {
                    eventTypeId=4
                    findViewById<ImageView>(R.id.img_anniversary).setColorFilter(color_unselect)
                    findViewById<ImageView>(R.id.img_birthday).setColorFilter(color_unselect)
                    findViewById<ImageView>(R.id.img_event).setColorFilter(color_unselect)
                    findViewById<ImageView>(R.id.img_imp).setColorFilter(color_select)
                }
            } else{
                isEdit=false
                // A new event defaults to today and the current time, with the anniversary tile
                // highlighted. Its eventTypeId stays null until getEventType fills it.
                dateEvent=Utils.getTodayDate("yyyy-MM-dd")
                timeEvent=Utils.getCurrentTime()
                findViewById<TextView>(R.id.textViewReminderType).setText(Utils.getCurrentTime())
                findViewById<TextView>(R.id.textViewWhenDate).setText(Utils.getTodayDate("dd MMM yyyy"))
                findViewById<ImageView>(R.id.img_anniversary).setColorFilter(color_select)
                findViewById<ImageView>(R.id.img_birthday).setColorFilter(color_unselect)
                findViewById<ImageView>(R.id.img_event).setColorFilter(color_unselect)
                findViewById<ImageView>(R.id.img_imp).setColorFilter(color_unselect)
            }

        }
        // Listeners are attached in both modes, and every click goes through onClick.
        findViewById<TextView>(R.id.textViewWhenDate).setOnClickListener (this)
        findViewById<ImageView>(R.id.imgViewBack).setOnClickListener (this)
        findViewById<Button>(R.id.buttonSave).setOnClickListener (this)
        findViewById<ConstraintLayout>(R.id.cons_anniv).setOnClickListener (this)
        findViewById<ConstraintLayout>(R.id.cons_birth).setOnClickListener (this)
        findViewById<ConstraintLayout>(R.id.cons_event).setOnClickListener (this)
        findViewById<ConstraintLayout>(R.id.cons_imp).setOnClickListener (this)
        findViewById<ConstraintLayout>(R.id.cons_time).setOnClickListener (this)

        // The type list loads in the background. The dialog is only built here; it is shown later
        // by the cons_time click.
        getEventType()
        timePicker()
    }

  /**
   * Builds the time dialog once, starting at the construction-time hour and minute, with 24-hour
   * view off.
   */
  fun  timePicker(){
      timePickerDialog = TimePickerDialog(this,
          { picker, hourOfDay, minuteOfHour ->
              datetime[Calendar.HOUR_OF_DAY] = hourOfDay
              datetime[Calendar.MINUTE] = minuteOfHour
              startMIn=minuteOfHour
              startHour=hourOfDay
              // The fields are not zero-padded, so picking 9:05 stores "9:5:00".
              timeEvent="$startHour:$startMIn:00"
              findViewById<TextView>(R.id.textViewReminderType).setText(
                  if (picker.is24HourView)
                      timeFormat24Hours.format(datetime.time)
                  else
                      timeFormatAmPm.format(
                          datetime.time
                      )
              )
          }, hour, minute, false
      )
  }


    /**
     * Shows a date dialog that starts at today and writes the picked date to both dateEvent and
     * dateView.
     */
    fun setWhenDate(dateView:TextView){
        val calendar: Calendar = Calendar.getInstance()
        val month = calendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(
            context!!,
            DatePickerDialog.OnDateSetListener { view, yearnew, monthOfYear, dayOfMonth ->
                dateEvent=String.format("%s-%s-%s", yearnew, monthOfYear + 1, dayOfMonth)
                dateView.setText(Utils.changeFormatToDate(dateEvent,"yyyy-MM-dd"))
            },
            year, month, day
        )
        dialog.show()
        // Setting minDate to the current moment keeps days before today from being picked.
        dialog.datePicker.minDate = System.currentTimeMillis()


    }

    override fun onClick(v: View?) {

        when(v?.id){
            R.id.textViewWhenDate->{
                var date=findViewById<TextView>(R.id.textViewWhenDate)
                setWhenDate(date)
            }
            R.id.imgViewBack-> finish()

            R.id.cons_anniv->{
                findViewById<ImageView>(R.id.img_anniversary).setColorFilter(color_select)
                findViewById<ImageView>(R.id.img_birthday).setColorFilter(color_unselect)
                findViewById<ImageView>(R.id.img_event).setColorFilter(color_unselect)
                findViewById<ImageView>(R.id.img_imp).setColorFilter(color_unselect)
               // Each type tile needs list to hold at least that many entries, which exist only
               // after getEventType has succeeded.
               eventTypeId=list.get(0).eventTypeId
            }
            R.id.cons_birth->{
                findViewById<ImageView>(R.id.img_anniversary).setColorFilter(color_unselect)
                findViewById<ImageView>(R.id.img_birthday).setColorFilter(color_select)
                findViewById<ImageView>(R.id.img_event).setColorFilter(color_unselect)
                findViewById<ImageView>(R.id.img_imp).setColorFilter(color_unselect)
                eventTypeId=list.get(1).eventTypeId

            }
            R.id.cons_event->{
                findViewById<ImageView>(R.id.img_anniversary).setColorFilter(color_unselect)
                findViewById<ImageView>(R.id.img_birthday).setColorFilter(color_unselect)
                findViewById<ImageView>(R.id.img_event).setColorFilter(color_select)
                findViewById<ImageView>(R.id.img_imp).setColorFilter(color_unselect)
                eventTypeId=list.get(2).eventTypeId
            }
            R.id.cons_imp->{

                findViewById<ImageView>(R.id.img_anniversary).setColorFilter(color_unselect)
                findViewById<ImageView>(R.id.img_birthday).setColorFilter(color_unselect)
                findViewById<ImageView>(R.id.img_event).setColorFilter(color_unselect)
                findViewById<ImageView>(R.id.img_imp).setColorFilter(color_select)
                eventTypeId=list.get(3).eventTypeId
            }

            R.id.cons_time->{
                timePickerDialog?.show()

            }
            R.id.buttonSave ->{
                // Only the name is checked; the date, time and type are always already set by the
                // defaults or the bundle.
                if (isValidEvent()) {
                    if (isEdit)
                        hiteditUserEvent()
                    else
                        hitSaveUserEvent()
                }

            }
        }
    }
    /**
     * Fetches the event types for the stored user with a bearer token, and stores them in list.
     */
    private fun getEventType() {
        showLoading()
        apiServices!!.getEventType(
            PreferencesUtils().getUserId(this),
            "Bearer " +PreferencesUtils().getToken(this)).enqueue(object :
            Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>,
                response: retrofit2.Response<JsonObject>
            ) {
                try {
                    // The loading indicator is hidden before parsing, so it goes away even when
                    // parsing throws into the catch below.
                    hideLoading()
                    val gson = GsonBuilder().create()
                    // isSuccessful covers every 2xx code, but list is only filled on exactly 200.
                    if (response.isSuccessful) {
                        val eventTypeResponse =
                            gson.fromJson(
                                response.body(),
                                ResponseGetEventType::class.java
                            ) as ResponseGetEventType
                        if (response.code() == 200) {
                            list= eventTypeResponse.dtEventType as List<DtEventTypeItem>
                            // A new event starts with list[0]; an edited one keeps its own type.
                            if (!isEdit) eventTypeId=list.get(0).eventTypeId
                        }
                    } else {
                        // The error body is expected to be a JSON string literal; anything else
                        // throws and is only printed.
                        val errorString =
                            gson.fromJson(
                                response.errorBody()!!.string(),
                                String::class.java
                            ) as String
                        showMessage(errorString)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(
                call: Call<JsonObject>,
                t: Throwable
            ) {
                // On a network failure only the loader is hidden, no message is shown and list
                // stays empty.
                hideLoading()
            }
        })
    }
    /**
     * Creates a new event from the shared fields and the typed name; the activity closes once the
     * server answers 200.
     */
    private fun hitSaveUserEvent() {
        showLoading()
        apiServices!!.executeSaveUserEvent(
            PreferencesUtils().getUserId(this),
            eventTypeId,
            dateEvent,
            timeEvent,
            findViewById<TextInputEditText>(R.id.edEventName).text.toString(),
            "Bearer " + PreferencesUtils().getToken(this)
            ).enqueue(object : Callback<String> {
            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {
                try {
                    hideLoading()
                    val gson = GsonBuilder().create()
                    if (response.isSuccessful) {
                        val response1 =
                            gson.fromJson(response.body(), String::class.java) as String
                        // finish() is called only on exactly 200, so other 2xx codes leave the
                        // screen open with no message.
                        if (response.code() == 200) {
                            showMessage("Event Saved Successfully")
                            finish()
                        }
                    } else {
                        val errorString =
                            gson.fromJson(
                                response.errorBody()!!.string(),
                                String::class.java
                            ) as String
                        showMessage(errorString)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
            }
        })
    }
    /**
     * Sends the same fields as hitSaveUserEvent plus userEventId, so the server changes the
     * existing record.
     */
    private fun hiteditUserEvent() {
        showLoading()
        apiServices!!.updateUserEvent(
            PreferencesUtils().getUserId(this),
            eventTypeId,
            userEventId,
            dateEvent,
            timeEvent,
            findViewById<TextInputEditText>(R.id.edEventName).text.toString(),
            "Bearer " + PreferencesUtils().getToken(this)
            ).enqueue(object : Callback<String> {
            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {
                try {
                    hideLoading()
                    val gson = GsonBuilder().create()
                    if (response.isSuccessful) {
                        val response1 =
                            gson.fromJson(response.body(), String::class.java) as String
                        // Same handling as the create call: a 200 shows a message and closes the
                        // screen, while errors show the server's string.
                        if (response.code() == 200) {
                            showMessage("Event Updated Successfully")
                            finish()
                        }
                    } else {
                        val errorString =
                            gson.fromJson(
                                response.errorBody()!!.string(),
                                String::class.java
                            ) as String
                        showMessage(errorString)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            // A network failure only hides the loader, and the form stays open unchanged.
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
            }
        })
    }

    /**
     * Returns true only when the name is non-empty. Whitespace-only names pass, because equals("",
     * true) compares against empty without trimming.
     */
    private fun isValidEvent(): Boolean {
        if (findViewById<TextInputEditText>(R.id.edEventName).text.toString().equals("", true))
            showMessage("Please enter Event Name")
        else return true
        return false
    }


}
