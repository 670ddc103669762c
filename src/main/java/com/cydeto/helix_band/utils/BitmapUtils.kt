package com.cydeto.helix_band.utils

import android.graphics.Bitmap

object BitmapUtils {

    /**
     * A copy of bitmap scaled to width x height, e.g. the band's screen or thumbnail size.
     */
    fun changeBitmapSize(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, true)
}
