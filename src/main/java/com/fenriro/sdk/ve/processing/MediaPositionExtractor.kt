package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.ve.media.FFmpegMediaExtractor
import java.io.IOException

/**
 * Finds the sample times that bound a wanted span of a media track.
 */
class MediaPositionExtractor(context: Context, uri: Uri, isVideo: Boolean) {

    private val extractor = FFmpegMediaExtractor.getInstance(context, uri, isVideo)
        ?: throw IOException("Cannot read media $uri")

    /**
     * Time of the first sample at or after startUs (the first sample for earlier times).
     */
    fun extractStartPositionMicroSec(startUs: Long): Long {
        extractor.seekTo(Long.MIN_VALUE)
        var time = extractor.sampleTime
        while (time < startUs && extractor.advance()) {
            time = extractor.sampleTime
        }
        return time
    }

    /**
     * Time of the last sample before endUs (the last sample for later times).
     */
    fun extractEndPositionMicroSec(endUs: Long): Long {
        extractor.seekTo(endUs - 1)
        return extractor.sampleTime
    }

    fun close() {
        extractor.release()
    }
}
