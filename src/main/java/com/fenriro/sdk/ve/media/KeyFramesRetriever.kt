/*
 * Scans an extractor from its start and collects every key-frame sample time into a list that
 * always holds 0; if any step throws, the result is an empty list.
 */
package com.fenriro.sdk.ve.media

import kotlin.jvm.JvmStatic

object KeyFramesRetriever {
    @JvmStatic
    fun getKeyFrameTimestamps(sourceExtractor: FFmpegMediaExtractor): List<Long> {
        return runCatching {
            val keyFrames = mutableSetOf(0L)

            sourceExtractor.seekTo(Long.MIN_VALUE)
            do {
                if (sourceExtractor.isKeyFrame) {
                    keyFrames.add(sourceExtractor.sampleTime)
                }
            } while (sourceExtractor.advance())

            // Rewinds again so the caller gets the extractor back at its start.
            sourceExtractor.seekTo(Long.MIN_VALUE)
            keyFrames.toList()
        }.getOrDefault(emptyList())
    }
}
