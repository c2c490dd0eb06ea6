@file:JvmName("VideoDetailsKt")

package com.fenriro.sdk.core.media

import android.content.Context

import com.fenriro.sdk.core.ext.SdkLogger

const val DEFAULT_VIDEO_CONTAINS_AUDIO = true

/**
 * Method checks if video is accessible by [Uri] via [ContentResolver]
 */
internal fun VideoDetails.isAvailable(context: Context): Boolean = try {
    // use closes the stream before returning true; any exception, such as a missing file or denied
    // permission, is logged and gives false.
    context.contentResolver.openInputStream(sourceUri).use {
        return true
    }
} catch (e: Exception) {
    SdkLogger.warning("VideoDetails", "Uri is not available: $sourceUri", e)
    false
}
