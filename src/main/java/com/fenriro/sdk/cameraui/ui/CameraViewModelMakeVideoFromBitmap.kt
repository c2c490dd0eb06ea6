/*
 * Turns a captured photo into a video, saves it as a session recording, writes the photo to a PNG
 * and posts the video. If the maker returns null, only the state reset runs; an IOException posts
 * an alert, though the recording stays saved. Photo state then returns to Idle.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.net.toUri
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.ui.Event
import java.io.FileOutputStream
import java.io.IOException

internal suspend fun CameraViewModel.makeVideoFromBitmapCoroutine(picture: Bitmap) {
    imageToVideoMaker.createFromBitmap(picture)?.also {
        // PiP counts as applied only if its source URI exists.
        val isPip = (pipSourceParams?.params?.uri != null)

        cameraSessionHelper.saveRecording(
            uri = it.sourceUri,
            effects = prepareEffectsForSerialization(),
            pipApplied = isPip,
            type = getVideoType(isPip, true),
            containsAudio = true,
            additionalAudioSourceUri = Uri.EMPTY,
        )

        try {
            val outputFile = MediaFileNameHelper.convertVideoUriToImageFile(it.sourceUri, "png")
            FileOutputStream(outputFile).use { fos ->
                picture.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }

            it.imageSourceUri = outputFile.toUri()
            generatedVideoData.postValue(Event(it))
        } catch (e: IOException) {
            takePhotoAlertReason.postValue(Event(e))
        }

    }
    photoCapturingState = PhotoState.Idle
}
