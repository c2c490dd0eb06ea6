/*
 * Classifies a local audio track Uri as acceptable, or names the first check it fails. The checks
 * run in order: scheme, media type by path, duration from the injected extractor, then WAV
 * encoding.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.ext.isFileUrl
import com.fenriro.sdk.core.ext.isNetworkUrl
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.WavHeaderReader
import java.io.File
import java.io.IOException
import java.util.Locale

internal class TrackDataValidatorImpl(private val audioDurationExtractor: DurationExtractor) :
    TrackDataValidator {
    companion object {
        private const val TAG = "TrackDataValidator"

        private const val WAV_EXTENSION = "wav"
    }

    override fun validateByUri(
        trackUri: Uri,
        minTrackDurationMs: Long
    ): TrackDataValidationResult {
        // Network Uris get their own result before the scheme test, so they are not reported as
        // WRONG_PATH.
        if (trackUri.isNetworkUrl()) {
            return TrackDataValidationResult.NETWORK_URL
        }
        if (!trackUri.isFileUrl()) {
            return TrackDataValidationResult.WRONG_PATH
        }
        val path = requireNotNull(trackUri.path)
        if (SupportedMediaResourceType.findType(path) != SupportedMediaResourceType.AUDIO) {
            return TrackDataValidationResult.UNSUPPORTED_FORMAT
        }

        val trackDurationMs: Long
        try {
            // Only IOException and IllegalArgumentException map to BROKEN_FILE; any other
            // exception from the extractor propagates to the caller.
            trackDurationMs = audioDurationExtractor.extractDurationMilliSec(path)
        } catch (e: IOException) {
            SdkLogger.warning(TAG, "Cannot validate track uri = $trackUri", e)
            return TrackDataValidationResult.BROKEN_FILE
        } catch (e: IllegalArgumentException) {
            SdkLogger.warning(TAG, "Cannot validate track uri = $trackUri", e)
            return TrackDataValidationResult.BROKEN_FILE
        }
        // The comparison is strict, so a 3000 ms track with a 3000 ms minimum passes.
        if (trackDurationMs < minTrackDurationMs) {
            return TrackDataValidationResult.MIN_DURATION
        }
        // The extension is lowercased with a fixed locale, so track.WAV also matches.
        val fileExtension = File(path).extension.lowercase(Locale.ENGLISH)
        if (fileExtension == WAV_EXTENSION) {
            // WavHeaderReader.read may return null, and a null header also fails the format test
            // below.
            val wavHeader = WavHeaderReader.read(path)
            // Only uncompressed PCM (audio format 1) WAV files are accepted
            if (wavHeader?.audioFormat != 1.toShort()) {
                return TrackDataValidationResult.UNSUPPORTED_FORMAT
            }
        }
        return TrackDataValidationResult.ACCEPTABLE
    }
}
