/*
 * Saves a bitmap as the cover picture by handing it to ObjectToFileManager as a PNG under one
 * fixed file name, and returns the resulting Uri or null.
 */
package com.fenriro.sdk.ve.data

import android.graphics.Bitmap
import android.net.Uri

class ImageSaverHelper(
    val objectToFileManager: ObjectToFileManager
) {

    fun saveCoverPicture(bitmap: Bitmap): Uri? {
        return objectToFileManager.writeBitmapToFile(
            COVER_BITMAP_FILE,
            bitmap,
            Bitmap.CompressFormat.PNG,
            100,
            false
        )
    }

    companion object {
        private const val COVER_BITMAP_FILE = "cover_picture_bitmap"
    }
}
