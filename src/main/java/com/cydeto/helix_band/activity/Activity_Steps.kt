/*
 * Shows the step history screen: a ViewPager filled by SectionsPagerAdapter and linked to a
 * TabLayout, plus a round profile picture in the header. loadUserImage picks the picture source in
 * a fixed order. It tries a saved local image path first, then a saved remote image URL, and
 * finally a built-in drawable chosen by the stored gender.
 */
package com.cydeto.helix_band.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ui.main.SectionsPagerAdapter
import com.cydeto.helix_band.utils.PreferencesUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout

import java.io.File

class Activity_Steps : AppCompatActivity()
 {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_steps)
        // The title is set in code, overriding the layout text.
        findViewById<TextView>(R.id.textView4).text = "Steps"
        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        // The adapter is set before linking, so the tabs are built from the adapter's pages and
        // move in step with swipes.
        tabs.setupWithViewPager(viewPager)
        findViewById<ImageView>(R.id.iVBack).setOnClickListener {
            finish()
        }
        loadUserImage()
    }

    private fun loadUserImage() {


        val mPref = PreferencesUtils()
        val imagePath = mPref.getUSERProfileImage(this)

        // A non-blank local path wins; Glide loads it with male_select as both placeholder and
        // error image and crops the result to a circle.
        if (!imagePath.isNullOrBlank()) {
            val imgFile = File(imagePath)
            Glide.with(this)
                .load(imagePath)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.male_select)
                        .error(R.drawable.male_select)
                )
                .circleCrop()
                .into(findViewById<ImageView>(R.id.ivProfHeader))
        } else {
            val userGender = PreferencesUtils().getUSERGender(this)
            var profileImageUrl = PreferencesUtils().getUSERProfileImageUrl(this)
            // A non-empty remote URL is used only when no local path is stored, with the same
            // placeholder, error image and circular crop.
            if (!profileImageUrl.equals("") && profileImageUrl != null) {
                Glide.with(this).load(profileImageUrl).apply(
                    RequestOptions().placeholder(R.drawable.male_select)
                        .error(R.drawable.male_select)
                ).circleCrop()
                    .into(findViewById<ImageView>(R.id.ivProfHeader))
            } else if (userGender.equals("M")) {
                findViewById<ImageView>(R.id.ivProfHeader).setImageResource(R.drawable.male_select)
            } else if (userGender.equals("F")) {
                findViewById<ImageView>(R.id.ivProfHeader).setImageResource(R.drawable.female)
            }
        }
    }

}
