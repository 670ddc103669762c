package com.cydeto.helix_band.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object FileUtils {

    /**
     * The file behind a picked or cropped image, for upload. A content Uri is copied into the
     * cache first.
     */
    fun getFile(context: Context, uri: Uri?): File? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path?.let { File(it) }
        }
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "image_" + System.currentTimeMillis() + ".jpg")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}
