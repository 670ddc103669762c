/*
 * Lets the user choose male or female and hands the choice back to the calling screen. onCreate
 * preselects from the stored gender code, showing exactly one tick. Each image tap changes the
 * gender field and swaps the ticks. The next button returns the field as the "gender" extra with
 * RESULT_OK and closes. The returned value is a full word, while the stored value is compared
 * against the code "F".
 */
package com.cydeto.helix_band.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.utils.PreferencesUtils

class GenderActivity : BaseActivity(), View.OnClickListener {
    /** Starts as "Male"; the stored code "F" makes it "Female", and a tap on an image changes it. */
    var gender: String? = "Male"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gender)
        init()

        // Any stored value other than "F", null included, leaves the male tick shown and gender at
        // "Male".
        if (PreferencesUtils().getUSERGender(this).equals("F")) {
            gender = "Female"
            findViewById<ImageView>(R.id.imageViewTickMale).visibility = View.GONE
            findViewById<ImageView>(R.id.imageViewTickFemale).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.imageViewTickMale).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageViewTickFemale).visibility = View.GONE
        }
    }

    /**
     * All three views share this activity as listener; onClick tells them apart by id.
     */
    private fun init() {
        findViewById<ConstraintLayout>(R.id.cons_next).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageViewMale).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageViewFemale).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cons_next -> {
                // The caller reads the choice from the "gender" extra, which holds "Male" or
                // "Female".
                val returnIntent = Intent()
                returnIntent.putExtra("gender", gender)
                setResult(RESULT_OK, returnIntent)
                finish()
            }
            R.id.imageViewMale -> {
                gender = "Male"
                findViewById<ImageView>(R.id.imageViewTickMale).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageViewTickFemale).visibility = View.GONE
            }
            R.id.imageViewFemale -> {
                gender = "Female"
                findViewById<ImageView>(R.id.imageViewTickMale).visibility = View.GONE
                findViewById<ImageView>(R.id.imageViewTickFemale).visibility = View.VISIBLE
            }

        }
    }
}
