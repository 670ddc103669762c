package com.cydeto.helix_band.adapter

import android.content.Context
import androidx.fragment.app.FragmentManager

/**
 * Day, week, month and year pages of the continuous stress history.
 */
class SectionPagerAdapterStress(context: Context, fm: FragmentManager) :
    ContinuousPagerAdapter(context, fm, { ContinuousStressFragment.newInstance(it) })
