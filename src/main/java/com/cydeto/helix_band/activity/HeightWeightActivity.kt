/*
 * Lets the user pick a height in centimetres on a seek bar, shows it in feet, inches, metres and
 * centimetres, and returns it to the calling screen. Each slider move saves the metre value
 * through putUSERHight and keeps height and heightInFoot in fields. The cons_next control reads
 * those fields, saves the rounded metre height with putHeight, and finishes with RESULT_OK plus
 * "height" and "heightFoot" extras.
 */
package com.cydeto.helix_band.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.utils.PreferencesUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class HeightWeightActivity : BaseActivity() , View.OnClickListener {
     var height: Float = 0f
     var heightInFoot: Float = 0f
     var weight: Float = 0f
     /**
      * Locale.US symbols keep '.' as the decimal separator, so the formatted text parses back with
      * toFloat on any device locale; "#.##" allows at most two decimals.
      */
     val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_height_weight)
        init()
    }


    private fun init() {
        // Must be set before any format call; with CEILING, 1.234 formats as 1.24, never 1.23.
        df.roundingMode = RoundingMode.CEILING
        findViewById<ConstraintLayout>(R.id.cons_next).setOnClickListener(this)
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // cms to feet = cms / 30.48;
                // cms to inches = cms / 2.54;
                // cms to meters = cms / 100;
                findViewById<TextView>(R.id.textViewFeet).text = (progress.toDouble() / 30.48).toString()
                findViewById<TextView>(R.id.textViewInch).text = (progress.toDouble() / 2.54).toString()
                findViewById<TextView>(R.id.textViewMeter).text = (progress.toDouble() / 100).toString()
                findViewById<TextView>(R.id.textViewCms).text = progress.toString()
                // For example, progress 170 gives height 1.7 m and heightInFoot about 5.577, which
                // cons_next returns as 1.7 and 5.58.
                height = (progress.toDouble() / 100).toFloat()
                // Saved on every slider move, before Next is tapped, so leaving the screen without
                // confirming still keeps the last value picked.
                PreferencesUtils().putUSERHight(applicationContext, height)
                heightInFoot = (progress.toDouble() / 30.48).toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        findViewById<TextView>(R.id.textView13).setVisibility(View.VISIBLE)
        findViewById<SeekBar>(R.id.seekBar).setVisibility(View.VISIBLE)
        findViewById<ConstraintLayout>(R.id.constraintLayout).setVisibility(View.VISIBLE)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cons_next -> {
                // Next goes ahead only once the feet text has been filled; otherwise the screen
                // stays open and shows the message.
                if (!findViewById<TextView>(R.id.textViewFeet).getText().toString().isEmpty() && findViewById<TextView>(R.id.textViewFeet).getText().toString() != "0") {
                    // The stored and returned height is the picked one in metres; feet round up
                    // to two places.
                    PreferencesUtils().putHeight(applicationContext, df.format(height.toBigDecimal()).toFloat())
                    println(df.format(height.toBigDecimal()))
                    val i = Intent()
                    i.putExtra("heightFoot", df.format(heightInFoot).toFloat())
                    i.putExtra("height", df.format(height.toBigDecimal()).toFloat())
                    setResult(RESULT_OK, i)
                    finish()
                } else {
                    showMessage("Please select height")
                }
            }
        }
    }
}
