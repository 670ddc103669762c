package com.cydeto.helix_band.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cydeto.helix_band.R

/**
 * Day, week, month and year pages of a continuous history; [page] makes the fragment of a position.
 */
open class ContinuousPagerAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val page: (Int) -> Fragment
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return page(position)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return context.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        return TAB_TITLES.size
    }

    companion object {
        private val TAB_TITLES = arrayOf(
            R.string.tab_text_1,
            R.string.tab_text_2,
            R.string.tab_text_3,
            R.string.tab_text_4
        )
    }
}

/**
 * Day, week, month and year pages of the continuous heart rate history.
 */
class SectionPagerAdapterHeart(context: Context, fm: FragmentManager) :
    ContinuousPagerAdapter(context, fm, { ContinuousHeartRateFragment.newInstance(it) })
