/*
 * Builds a video from one still image, supplied as a Bitmap or a Uri, through suspend calls that
 * may return null; cancelCreateVideo is provided separately.
 */
package com.fenriro.sdk.core.domain

import android.graphics.Bitmap
import android.net.Uri
import com.fenriro.sdk.core.media.VideoDetails

interface ImageToVideoMaker {

    suspend fun createFromBitmap(picture: Bitmap): VideoDetails?

    suspend fun createFromUri(picture: Uri): VideoDetails?

    fun cancelCreateVideo()
}
