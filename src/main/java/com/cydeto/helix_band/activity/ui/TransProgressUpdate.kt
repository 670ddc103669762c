/*
 * Sets the activity's progressBar to the stored progress value when invoked, logging that value
 * first under a fixed tag.
 */
package com.cydeto.helix_band.activity.ui

import android.util.Log

internal class TransProgressUpdate(
    private val progress: Int,
    private val activity: CustomWatchFaceActivity
) : Function0<Unit> {

    override operator fun invoke() {
        Log.d("CustomWatchFaceActivity", "onTransProgressChanged: $progress")
        activity.progressBar.progress = progress
    }

}
