/*
 * Lets the user pick one of five step goals from a list, saves the choice, and sends the step
 * target to the band. GoalsAdapter gets this activity and reports row taps through
 * getClickPosition. That method stores the steps and the name in preferences, then branches on the
 * stored band type. Band "one" goes through the KCT Bluetooth SDK and band "two" through
 * BleConnectHelper. The Next button only closes the screen, since each tap has already saved the
 * goal.
 */
package com.cydeto.helix_band.activity

import android.os.Bundle
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.GoalsAdapter
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.utils.PreferencesUtils
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.command.BLEBluetoothManager

class ActivitySetGoal : BaseActivity() {
    var layoutManager: LinearLayoutManager? = null  // change linearlayout in vertical or horizontal

    /**
     * goalSteps and goalNames are parallel by index: row 2 means 6000 steps with "Get stronger".
     */
    private val goalSteps: List<Int> = listOf(2000, 4000, 6000, 8000, 10000)

    private val goalNames: List<String> = listOf("Loose fat", "Build muscle", "Get stronger", "Improve endurance", "Get athletic skills")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setgoal_layout)
        layoutManager = LinearLayoutManager(this)
        layoutManager!!.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_goals).layoutManager = layoutManager
        // If context is null the adapter stays null and the list shows no rows.
        var goalsAdapter = context?.let { GoalsAdapter(it, goalSteps, goalNames, this) }
        findViewById<RecyclerView>(R.id.rv_goals).adapter = goalsAdapter

        findViewById<ConstraintLayout>(R.id.cons_next).setOnClickListener{
            finish()
        }

    }

    /**
     * position is the clicked row and must be 0 to 4, or the list lookups throw.
     */
    override fun getClickPosition(position: Int, type: String) {
        super.getClickPosition(position, type)
        val step = goalSteps[position]
        showMessage("Goal set for "+step+" Steps")
        // Both preferences are written before any connection check, so the goal is kept even when
        // nothing reaches the band.
        PreferencesUtils().putgoalSteps(this, step)
        PreferencesUtils().putGoal(this, goalNames[position])
        // Any band type other than "one" or "two" only saves the preferences.
        if (PreferencesUtils().getHelixBand(this) == "one") {
            var helixByte: ByteArray? = null
            // Commands go out only while connected; any other state shows a toast instead.
            if (KCTBluetoothManager.getInstance().getConnectState() == BleConnectionStateListener.STATE_CONNECTED
            ) {

                // Device type 1 gets an a2d step-goal packet built from the chosen step count.
                if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                    helixByte =
                        BLEBluetoothManager.BLE_COMMAND_a2d_setGoal_pack(
                            step
                        )
                } else if (KCTBluetoothManager.getInstance().getDeviceType() == 2) {
                    // The SDK has no step-goal packet for MTK bands; like alarms and DND, none is sent.
                    Toast.makeText(this, getString(R.string.device_not_support), Toast.LENGTH_SHORT).show()
                }
                KCTBluetoothManager.getInstance()
                    .sendCommand_a2d(helixByte)
            } else {
                Toast.makeText(
                    this,
                    resources.getString(R.string.device_not_connect),
                    Toast.LENGTH_SHORT
                ).show()
            }

        } else if (PreferencesUtils().getHelixBand(this) == "two") {
            // Unlike band "one", band "two" shows no message when disconnected; the send is simply
            // skipped.
            if (isConnected()) {
                BleConnectHelper.getInstance().bleConnection.sendGoalSteps(step)
            }
        }

    }

}
