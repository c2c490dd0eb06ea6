/*
 * Slide show items backed either by a Uri or by an in-memory Bitmap, each with a millisecond
 * duration.
 */
package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.net.Uri

sealed class SlideShowSource {
    data class File(val source: Uri, val durationMs: Long) : SlideShowSource()
    data class Picture(val source: Bitmap, val durationMs: Long) : SlideShowSource()
}
