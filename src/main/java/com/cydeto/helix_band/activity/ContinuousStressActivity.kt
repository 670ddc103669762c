/*
 * Shows stress charts in tabs and keeps the watch's timed stress measurement matched to a switch
 * whose state is saved through PrefManager. onCreate restores the switch from the saved flag. If
 * the flag is off and the watch is connected, onCreate also sends a disable command. Switching on
 * while connected opens a battery warning whose Yes saves the flag and enables measurement;
 * switching off saves false and disables it.
 */
package com.cydeto.helix_band.activity

import android.app.AlertDialog
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.ViewPager
import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.SectionPagerAdapterStress
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.utils.Logger
import com.cydeto.helix_band.utils.PrefManager
import com.google.android.material.tabs.TabLayout

class ContinuousStressActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener {
    private lateinit var prefManager: PrefManager
    /**
     * Set only at its declaration, so switching on while connected always shows the warning in
     * this class.
     */
    private var confirmOnSwitchOn: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_continous_stress)
        prefManager = PrefManager(this)
        val mSectionsPagerAdapter = SectionPagerAdapterStress(this, supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = mSectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        tabs.setupWithViewPager(viewPager)
        findViewById<ImageView>(R.id.iVBack).setOnClickListener { finish() }
        val stressSwitch: SwitchCompat = findViewById(R.id.switchContTemp)
        // Set before the listener is attached below, so restoring a saved true opens no dialog and
        // sends nothing.
        stressSwitch.isChecked = prefManager.getswitchContStress(this)
        if (!prefManager.getswitchContStress(this) && isConnected()) run { BleConnectHelper.getInstance().getBleConnection().disableTimingStress() }
        findViewById<SwitchCompat>(R.id.switchContTemp).setOnCheckedChangeListener(this)
    }

    fun isConnected(): Boolean = BleConnectHelper.getInstance().isConnected()

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.switchContTemp -> {
                Logger.d(isChecked)
                if (isChecked) {

                    if (BleConnectHelper.getInstance().isConnected() && confirmOnSwitchOn) {
                        confirmationDialog().show()

                    }
                } else {
                    // Saved even while disconnected, so the next onCreate shows the switch off and
                    // sends disable if the watch is connected by then.
                    prefManager.putswitchContStress(this,false)
                    if (BleConnectHelper.getInstance().isConnected()) {
                        BleConnectHelper.getInstance().getBleConnection().disableTimingStress()
                    }
                }
            }
        }
    }

    private fun confirmationDialog(): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Warning")
        dialogBuilder.setMessage("Continuous Stress monitor will consume more battery")
        dialogBuilder.setPositiveButton("Yes") { _, _ ->
            prefManager.putswitchContStress(this,true)
            if (isConnected()) {
                BleConnectHelper.getInstance().getBleConnection().enableTimingStress()
            }
        }
        dialogBuilder.setNegativeButton(
                "No"
        ) { dialog, id ->

            if (BleConnectHelper.getInstance().isConnected()) {
                BleConnectHelper.getInstance().getBleConnection().disableTimingStress()
                // Trace: this saves true, then unchecking the switch fires onCheckedChanged with
                // false, which saves false and sends disable again, so the stored flag ends false.
                prefManager.putswitchContStress(this,true)
                findViewById<SwitchCompat>(R.id.switchContTemp).isChecked = false

            }

        }


        return dialogBuilder.create()
    }


}
