/*
 * Both public overloads pass extract two lambdas that set the source, one for each Android media
 * API, so the same path or URI opens in each. The metadata retriever is tried first. A
 * MediaExtractor is opened only when the fallback is enabled and the metadata value is missing,
 * unparsable or not positive. Each object is released in finally even if opening it throws, and
 * such exceptions reach the caller.
 */
package com.fenriro.sdk.core.media

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri

/**
 * Reads the duration of a media file in milliseconds from its metadata. With
 * [useExtractorFallback], a file without a duration in its metadata is measured through its
 * tracks instead.
 */
class DurationExtractor @JvmOverloads constructor(
    private val useExtractorFallback: Boolean = true
) {

    fun extractDurationMilliSec(path: String): Long =
        extract({ setDataSource(path) }, { setDataSource(path) })

    /**
     * The headers reach only the extractor; the retriever opens the URI without them.
     */
    @JvmOverloads
    fun extractDurationMilliSec(context: Context, uri: Uri, headers: Map<String, String>? = null): Long =
        extract({ setDataSource(context, uri) }, { setDataSource(context, uri, headers) })

    private fun extract(
        setRetrieverSource: MediaMetadataRetriever.() -> Unit,
        setExtractorSource: MediaExtractor.() -> Unit
    ): Long {
        val retriever = MediaMetadataRetriever()
        val durationMs = try {
            retriever.setRetrieverSource()
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } finally {
            retriever.release()
        }
        // With the fallback off, any parsed value is returned as it is, even 0 or a negative one,
        // and a missing value gives 0. With the fallback on, only a value above 0 is returned
        // here.
        if (durationMs != null && durationMs > 0 || !useExtractorFallback) return durationMs ?: 0L

        val extractor = MediaExtractor()
        return try {
            extractor.setExtractorSource()
            (0 until extractor.trackCount)
                .map { extractor.getTrackFormat(it) }
                .filter { it.containsKey(MediaFormat.KEY_DURATION) }
                .maxOfOrNull { it.getLong(MediaFormat.KEY_DURATION) / 1000 } ?: 0L
        } finally {
            extractor.release()
        }
    }
}
