/*
 * Caches two things per URI: a media source's key-frame timestamps and its first-to-last sample
 * time range. Each is computed once from the given extractor while holding the object's lock.
 */
package com.fenriro.sdk.ve.media

import android.net.Uri
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.ranges.LongRange

object MediaFrameTimestampsProvider {
    private val keyFramesCache: MutableMap<Uri, List<Long>> = mutableMapOf()
    private val rangeCache: MutableMap<Uri, LongRange> = mutableMapOf()

    @JvmStatic
    @Synchronized
    fun getKeyFramesFor(uri: Uri, extractor: FFmpegMediaExtractor) : List<Long> {
        // The extractor is only read on the first call for a URI; later calls return the cached
        // list even if a different extractor is passed.
        return keyFramesCache.getOrPut(uri) {
            KeyFramesRetriever.getKeyFrameTimestamps(extractor)
        }
    }

    @JvmStatic
    @Synchronized
    fun getRangeFor(uri: Uri, extractor: FFmpegMediaExtractor) : LongRange {
        return rangeCache.getOrPut(uri) {
            extractor.seekTo(Long.MIN_VALUE)
            val startUs = extractor.sampleTime
            // Seeks near the track's duration, then advances to the end and keeps the largest
            // sample time seen, so the extractor is left past its last sample.
            extractor.seekTo(extractor.trackFormat.getLong("durationUs"))
            var endUs = extractor.sampleTime
            while(extractor.advance()) {
                endUs = max(endUs, extractor.sampleTime)
            }
            LongRange(startUs, endUs)
        }
    }
}
