/*
 * Builds a bitmap from raw pixels, feeds it to video creation, and posts it as a photo event.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Bitmap
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.CoroutineScope
import java.nio.ByteBuffer

internal fun CoroutineScope.processPhotoBuffer(
    width: Int,
    height: Int,
    photo: ByteBuffer,
    model: CameraViewModel
) {
    val photoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    // Throws unless the buffer holds at least width*height*4 bytes.
    photoBitmap.copyPixelsFromBuffer(photo)

    model.makeVideoFromBitmap(photoBitmap)

    model.takenPhotoData.postValue(Event(photoBitmap))
}
