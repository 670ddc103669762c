/*
 * Collects the user's weight in kilograms, previews it in pounds and as weight divided by the
 * stored height squared, and returns it. Height comes from preferences, read once during init. The
 * watcher refuses to preview until height is non-zero. Tapping Next validates the typed weight,
 * saves it to preferences, and finishes with RESULT_OK and a "weight" extra holding the same
 * value.
 */
package com.cydeto.helix_band.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.utils.PreferencesUtils

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class WeightHeightActivity : BaseActivity(), View.OnClickListener {
    var weight: Float = 0.0f
    var height: Float = 0.0f
    var heightInFoot: Float = 0.0f
    /**
     * Formats to at most two decimals and drops trailing zeros. US symbols keep the separator a
     * '.', which the later toFloat parse of the formatted text depends on. The rounding mode is
     * set to CEILING in init.
     */
    val df: DecimalFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weight_height)
        init()
    }

    private fun init() {
        df.roundingMode = RoundingMode.CEILING
        // Read only here, so a height changed elsewhere while this screen is open is not seen.
        height = PreferencesUtils().getHeight(applicationContext)!!
        findViewById<ConstraintLayout>(R.id.cons_next).setOnClickListener(this)
        findViewById<EditText>(R.id.textViewKgs).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Text that does not parse as a number, including an empty field, leaves both
                // previews unchanged.
                if (s.toString().toFloatOrNull() != null) {
                    if (height == 0.0f) {
                        showMessage("Please select height first")
                    } else {
                        weight = s.toString().toFloat()
                        findViewById<TextView>(R.id.textViewLbs).text = df.format(s.toString().toFloat() * 2.2).toString()
                        // Computed as kilograms / (height × height) and rounded up to two
                        // decimals. For example, 70 with a stored height of 1.75 gives 70 / 3.0625
                        // = 22.857…, shown as 22.86.
                        findViewById<TextView>(R.id.textViewBmi).text = df.format(s.toString().toFloat() / (height * height)).toString()
                    }
                }
            }
        })
        findViewById<TextView>(R.id.textView25).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.contraintWeight).visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cons_next -> {
                val weightText = findViewById<EditText>(R.id.textViewKgs).text.toString()
                // An empty or non-numeric field, or exactly "0", is rejected.
                if (weightText.toFloatOrNull() == null || weightText == "0") {
                    showMessage("Please select weight")
                }else{
                    weight = weightText.toFloat()
                    // The saved and returned weights are the same value, as typed, to two
                    // decimals.
                    PreferencesUtils().putWeight(applicationContext, df.format(weight.toBigDecimal()).toFloat())
                    val resultIntent = Intent()
                    resultIntent.putExtra("weight", df.format(weight.toBigDecimal()).toFloat())
                    setResult(RESULT_OK, resultIntent);
                    finish()
                }
            }
        }
    }
}
