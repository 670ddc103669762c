/*
 * Shows a tabbed temperature screen and a switch that turns the band's timed temperature measuring
 * on or off. The switch state is stored through PrefManager. onCreate copies that stored state
 * onto the switch before attaching the listener, and re-sends the disable command if the state is
 * off while a band is connected. Turning the switch on goes through a battery warning dialog, and
 * only its Yes stores true and sends the enable command. Turning it off stores false and disables
 * at once.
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
import com.cydeto.helix_band.adapter.SectionPagerAdapterTemperature
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.utils.Logger
import com.cydeto.helix_band.utils.PrefManager
import com.google.android.material.tabs.TabLayout

class ContinuousTemperaturemonitorActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener{
    private lateinit var prefManager: PrefManager
    /**
     * Gates the battery warning. It starts true and is not changed in this class, so each
     * switch-on while connected asks first.
     */
    private var confirmOnSwitchOn: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_continous_temperaturemonitor)

        val mContext = this@ContinuousTemperaturemonitorActivity
        prefManager = PrefManager(mContext)
        val sectionsPagerAdapter = SectionPagerAdapterTemperature(mContext, supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        tabs.setupWithViewPager(viewPager)

        val iVBack = findViewById<ImageView>(R.id.iVBack)
        iVBack.setOnClickListener { finish() }
        // This is set before setOnCheckedChangeListener is attached below, so restoring the stored
        // state does not fire onCheckedChanged or send a command.
        findViewById<SwitchCompat>(R.id.switchContTemp).isChecked = prefManager.getswitchContTemperaturemonitor(mContext)

        // Keeps the band in step with a stored off: each time the screen opens with the switch off
        // and a band connected, timed measuring is disabled again.
        if(!prefManager.getswitchContTemperaturemonitor(mContext) && isConnected()){
            BleConnectHelper.getInstance().bleConnection.disableTimingMeasureTemp()
        }

        findViewById<SwitchCompat>(R.id.switchContTemp).setOnCheckedChangeListener(this)
    }

    fun isConnected(): Boolean = BleConnectHelper.getInstance().isConnected

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if(buttonView?.id == R.id.switchContTemp){
            Logger.d(isChecked)
            if(isChecked){

                // When no band is connected nothing happens here: the switch shows on, but no
                // preference is written and no command is sent.
                if(BleConnectHelper.getInstance().isConnected && confirmOnSwitchOn){
                    val alertDialogBuilder = confirmationDialog()
                    alertDialogBuilder.show()
                }
            }else{
                prefManager.putswitchContTemperaturemonitor(this,false)
                if(BleConnectHelper.getInstance().isConnected){
                    BleConnectHelper.getInstance().bleConnection.disableTimingMeasureTemp()
                }
            }
        }
    }

    private fun confirmationDialog(): AlertDialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@ContinuousTemperaturemonitorActivity)
        builder.setTitle("Warning")
        builder.setMessage("Continuous Temperature monitor will consume more battery")
        builder.setPositiveButton("Yes") { dialog, which ->
            prefManager.putswitchContTemperaturemonitor(this@ContinuousTemperaturemonitorActivity, true)
            if(isConnected()){
                BleConnectHelper.getInstance().bleConnection.enableTimingMeasureTemp()
            }
        }

        // Setting the switch to false re-enters onCheckedChanged, which stores false and sends the
        // disable again, so the true written just before does not last. When not connected, No
        // leaves the switch on with nothing stored.
        builder.setNegativeButton("No") { dialog, which ->
            if(BleConnectHelper.getInstance().isConnected){
                BleConnectHelper.getInstance().bleConnection.disableTimingMeasureTemp()
                prefManager.putswitchContTemperaturemonitor(this@ContinuousTemperaturemonitorActivity, true)
                findViewById<SwitchCompat>(R.id.switchContTemp).isChecked = false
            }
        }

        // Create the AlertDialog object and return it
        return builder.create()
    }

}
