/*
 * Shows heart-rate charts in tabs and lets the user turn the watch's timed heart-rate measurement
 * on or off and choose its interval. onCreate asks the connected watch for its current interval.
 * On the main thread it compares that interval with the minutes stored through PreferencesUtils,
 * and the result sets the switch and the interval row. Turning the switch on opens a battery
 * warning, and only its Yes sends the stored interval to the watch; turning it off sends a disable
 * command. The interval menu stores the chosen minutes and, while connected, sends them at once as
 * a count of 5-minute steps.
 */
package com.cydeto.helix_band.activity

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.SectionPagerAdapterHeart
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.utils.Logger
import com.cydeto.helix_band.utils.PrefManager
import com.cydeto.helix_band.utils.PreferencesUtils
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContinuousHeartRateActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener {
    private lateinit var prefManager: PrefManager
    /**
     * Read by onCheckedChanged to decide whether switching on asks for confirmation. It is set
     * from the watch's reply in onCreate while the switch shows that reply, then set back to true.
     */
    var confirmOnSwitchOn: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_continous_heartrate)
        prefManager = PrefManager(this)
        val mSectionsPagerAdapter = SectionPagerAdapterHeart(this, supportFragmentManager)

        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = mSectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        tabs.setupWithViewPager(viewPager)
        findViewById<ImageView>(R.id.iVBack).setOnClickListener { finish() }
        val heartRateSwitch: SwitchCompat = findViewById(R.id.switchContHeartReate)
        // Registered before the query is sent, so the isChecked changes made in the reply reach
        // onCheckedChanged.
        heartRateSwitch.setOnCheckedChangeListener(this)
        // With no connection nothing is queried, and the switch and interval row keep the state
        // the layout gives them.
        if (BleConnectHelper.getInstance().isConnected()) {
            // The watch reports its interval in steps of 5 minutes
            BleConnectHelper.getInstance().getBleConnection().queryTimingMeasureHeartRate { i: Int ->
                Log.i("test", "Time Interval " + i + " : " + (i * 5) + " min")
                // The view updates run on the main dispatcher, whatever thread delivers the
                // watch's reply.
                CoroutineScope(Dispatchers.Main).launch {
                    // Assumes a minute string has been stored: a null value throws here, and a
                    // non-numeric one throws at toInt below.
                    val readHeartRateMin = PreferencesUtils().getMinute(this@ContinuousHeartRateActivity)!!
                    Log.i("test", "minutes Interval " + readHeartRateMin.toInt() + " : " + (readHeartRateMin.toInt() * 5) + " min")
                    findViewById<TextView>(R.id.textView15).text = "By Turning on this feature watch will automatically start measuring heart rate at every $readHeartRateMin minutes."

                    // Must be assigned before isChecked changes, because setting isChecked fires
                    // onCheckedChanged, which reads this flag. Example: the watch reports 3 and
                    // the stored value is "15"; 3 * 5 == 15, so the flag is false and showing the
                    // switch on shows no dialog. A mismatch never checks the switch, so nothing
                    // is sent to the watch.
                    confirmOnSwitchOn = (i * 5) != readHeartRateMin.toInt()
                    heartRateSwitch.isChecked = i > 0 && !confirmOnSwitchOn
                    // On a match the row shows the stored minutes, for example "15Min", and the
                    // switch is checked only when the watch reports a nonzero step.
                    if (i * 5 == readHeartRateMin.toInt()) {
                        heartRateSwitch.isChecked = i > 0
                        findViewById<TextView>(R.id.tvCustome_hearrate).text = readHeartRateMin.toInt().toString() + "Min"
                        findViewById<ConstraintLayout>(R.id.cons_Custome_hearrate).visibility = View.VISIBLE
                    } else {
                        // On a mismatch, such as the watch reporting 2 (10 min) while "15" is
                        // stored, the switch is unchecked and the interval row is hidden.
                        heartRateSwitch.isChecked = false
                        findViewById<ConstraintLayout>(R.id.cons_Custome_hearrate).visibility = View.GONE
                    }
                    // A later switch on by the user asks for confirmation and sends the interval.
                    confirmOnSwitchOn = true
                }

            }
        }

        // Tapping the interval row opens the menu built by showDialogHRTiming.
        findViewById<ConstraintLayout>(R.id.cons_Custome_hearrate).setOnClickListener { showDialogHRTiming() }
    }

    /**
     * Pops up the interval menu anchored on the interval row. Each choice stores its minutes,
     * rewrites both labels and, only while connected, sends minutes / 5 as the step count, so 45
     * Min sends 9. The minutes are stored even when the watch is disconnected, so a later Yes in
     * confirmationDialog still uses the new value.
     */
    fun showDialogHRTiming() {
        var menu = PopupMenu(this, findViewById(R.id.cons_Custome_hearrate))
        menu.menuInflater.inflate(R.menu.customize_minute_menu, menu.menu)
        menu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->

            try {
                // Items are matched by their exact title text; a title outside these six changes
                // nothing but is still reported as handled.
                if (item.title == "5 Min") {
                    PreferencesUtils().putMinute(this, "5")
                    findViewById<TextView>(R.id.tvCustome_hearrate).text = "5 Min"
                    findViewById<TextView>(R.id.textView15).text = "By Turning on this feature watch will automatically start measuring heart rate at every 5 minutes."
                    if (BleConnectHelper.getInstance()
                            .isConnected()
                    ) run { BleConnectHelper.getInstance().getBleConnection().enableTimingMeasureHeartRate(1) }
                } else if (item.title == "10 Min") {
                    PreferencesUtils().putMinute(this, "10")
                    findViewById<TextView>(R.id.tvCustome_hearrate).text = "10 Min"
                    findViewById<TextView>(R.id.textView15).text = "By Turning on this feature watch will automatically start measuring heart rate at every 10 minutes."
                    if (BleConnectHelper.getInstance()
                            .isConnected()
                    ) run { BleConnectHelper.getInstance().getBleConnection().enableTimingMeasureHeartRate(2) }
                } else if (item.title == "15 Min") {
                    PreferencesUtils().putMinute(this, "15")
                    findViewById<TextView>(R.id.tvCustome_hearrate).text = "15 Min"
                    findViewById<TextView>(R.id.textView15).text = "By Turning on this feature watch will automatically start measuring heart rate at every 15 minutes."
                    if (BleConnectHelper.getInstance()
                            .isConnected()
                    ) run { BleConnectHelper.getInstance().getBleConnection().enableTimingMeasureHeartRate(3) }
                } else if (item.title == "30 Min") {
                    PreferencesUtils().putMinute(this, "30")
                    findViewById<TextView>(R.id.tvCustome_hearrate).text = "30 Min"
                    findViewById<TextView>(R.id.textView15).text = "By Turning on this feature watch will automatically start measuring heart rate at every 30 minutes."
                    if (BleConnectHelper.getInstance()
                            .isConnected()
                    ) run { BleConnectHelper.getInstance().getBleConnection().enableTimingMeasureHeartRate(6) }
                } else if (item.title == "45 Min") {
                    PreferencesUtils().putMinute(this, "45")
                    findViewById<TextView>(R.id.tvCustome_hearrate).text = "45 Min"
                    findViewById<TextView>(R.id.textView15).text = "By Turning on this feature watch will automatically start measuring heart rate at every 45 minutes."
                    if (BleConnectHelper.getInstance()
                            .isConnected()
                    ) run { BleConnectHelper.getInstance().getBleConnection().enableTimingMeasureHeartRate(9) }
                } else if (item.title == "60 Min") {
                    PreferencesUtils().putMinute(this, "60")
                    findViewById<TextView>(R.id.tvCustome_hearrate).text = "60 Min"
                    findViewById<TextView>(R.id.textView15).text = "By Turning on this feature watch will automatically start measuring heart rate at every 60 minutes."
                    if (BleConnectHelper.getInstance()
                            .isConnected()
                    ) BleConnectHelper.getInstance().getBleConnection().enableTimingMeasureHeartRate(12)
                }

            } catch (e: Exception) {
// An exception thrown while storing or sending is printed, and the click still counts as handled.
e.printStackTrace()
            }
            // Returning true tells PopupMenu that the click was consumed.
            true
        })

        menu.show()
    }

    /**
     * Only the heart-rate switch is handled. Checking it while connected, with confirmOnSwitchOn
     * true, reveals the interval row and asks for confirmation; the watch is told to enable only
     * from that dialog's Yes. Unchecking it while connected hides the row and disables timed
     * measurement. While disconnected, toggling changes neither the watch nor the row.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.switchContHeartReate -> {
                Logger.d(isChecked)
                if (isChecked) {

                    if (BleConnectHelper.getInstance().isConnected() && confirmOnSwitchOn) {
                        findViewById<ConstraintLayout>(R.id.cons_Custome_hearrate).visibility = View.VISIBLE
                        confirmationDialog().show()
                    }
                } else {
                    if (BleConnectHelper.getInstance().isConnected()) {
                        findViewById<ConstraintLayout>(R.id.cons_Custome_hearrate).visibility = View.GONE
                        BleConnectHelper.getInstance().getBleConnection().disableTimingMeasureHeartRate()
                    }
                }
            }
        }
    }

    /**
     * Builds a new battery warning each time the switch is checked.
     */
    private fun confirmationDialog(): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Warning")
        dialogBuilder.setMessage("Continuous heart rate will consume more battery")
        dialogBuilder.setPositiveButton("Yes") { _, _ ->
            val readMinData = PreferencesUtils().getMinute(this)!!
            // Maps the stored minutes to 5-minute steps. A value not listed falls back to 12, so a
            // stored "20" sends the same step count as 60 minutes.
            var data = 12
            when (readMinData.toInt()) {
                5 -> data = 1
                10 -> data = 2
                15 -> data = 3
                30 -> data = 6
                45 -> data = 9
                60 -> data = 12
            }
            // Yes sends the command without checking the connection first.
            BleConnectHelper.getInstance().getBleConnection().enableTimingMeasureHeartRate(data)
        }

        dialogBuilder.setNegativeButton(
                "No"
        ) { dialog, id ->

            if (BleConnectHelper.getInstance().isConnected()) {
                findViewById<ConstraintLayout>(R.id.cons_Custome_hearrate).visibility = View.GONE
                BleConnectHelper.getInstance().getBleConnection().disableTimingMeasureHeartRate()
                // Unchecking fires onCheckedChanged with false, which hides the row again and
                // sends the disable command a second time.
                findViewById<SwitchCompat>(R.id.switchContHeartReate).isChecked = false
            }

        }
        return dialogBuilder.create()
    }

}
