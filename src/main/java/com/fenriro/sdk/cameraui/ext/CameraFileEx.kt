/*
 * Builds the camera's details record for a newly recorded video URI by reading its duration and
 * attaching a thumbnail only when the thumbnail file exists. It returns null when the media can't
 * be read.
 */
package com.fenriro.sdk.cameraui.ext

import android.content.Context
import android.net.Uri
import androidx.core.net.toUri
import com.fenriro.sdk.cameraui.ui.CameraVideoDetails
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.Speed
import java.io.File
import java.io.IOException

/**
 * A missing file also counts as empty, because File.length returns 0 for it.
 */
val checkFileEmpty: (File) -> Boolean = { it.length() <= 0L }

internal fun Uri.buildCameraVideoRecord(
        context: Context,
        extractor: DurationExtractor,
        type: VideoSourceType,
        containsAudio: Boolean,
        isPipApplied: Boolean,
        additionalAudioSourceUri: Uri
): VideoDetails? =
    try {
        val thumbnail = MediaFileNameHelper.convertVideoUriToImageFile(this, "png")
        val duration = extractor.extractDurationMilliSec(context, this)

        // A new recording always starts at normal speed, Speed.X1.
        CameraVideoDetails(
                durationMs = duration,
                speed = Speed.X1.value,
                sourceUri = this,
                type = type,
                imageSourceUri = if (thumbnail.exists()) thumbnail.toUri() else null,
                pipApplied = isPipApplied,
                additionalAudioSourceUri = additionalAudioSourceUri,
                containsAudio = containsAudio,
        )
    } catch (e: IllegalArgumentException) {
        // Both failures are logged and turned into null, so the caller gets no record instead of
        // an exception.
        SdkLogger.warning("CameraFileEx", "Cannot select track in MediaExtractor: $this")
        null
    } catch (e: IOException) {
        SdkLogger.warning("CameraFileEx", "Cannot extract duration of file: $this")
        null
    }
