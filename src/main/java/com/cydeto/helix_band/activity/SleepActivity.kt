/*
 * Shows the sleep screen as tabs over a ViewPager whose pages come from
 * `SleepSectionsPagerAdapter`; the `side_menu` icon closes the screen.
 */
package com.cydeto.helix_band.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ui.sleep.SleepSectionsPagerAdapter
import com.google.android.material.tabs.TabLayout

class SleepActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sleep)
        findViewById<TextView>(R.id.title_txt).text="Sleep"
        val sectionsPagerAdapter = SleepSectionsPagerAdapter(this, supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        // Builds one tab per adapter page from the page titles and keeps the selected tab and the
        // current page in step both ways.
        tabs.setupWithViewPager(viewPager)
        findViewById<ImageView>(R.id.side_menu).setOnClickListener {
            finish()
        }
    }
}
