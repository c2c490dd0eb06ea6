/*
 * Declares the string keys used to describe an export in a Bundle and the contract for building
 * that bundle asynchronously from optional input data and per-video info.
 */
package com.fenriro.sdk.export.data

import android.os.Bundle
import android.os.Parcelable
import com.fenriro.sdk.ve.data.VideoInfo
import kotlinx.coroutines.Deferred

interface ExportBundleProvider {

    object Keys {

        /**
         * These values are the literal keys stored in the Bundle, so renaming one breaks any
         * reader using the old string.
         */
        const val EXTRA_VIDEO_TITLE = "title"
        const val EXTRA_VIDEO_TYPE = "type"
        const val EXTRA_VIDEO_START = "startTime"
        const val EXTRA_VIDEO_END = "endTime"
        const val EXTRA_VIDEO_DURATION = "duration"
        const val EXTRA_CAMERA_EFFECTS = "camera_effects"

        const val EXTRA_EXPORT_VIDEO_DURATION = "video_duration"
        const val EXTRA_EXPORT_EFFECTS = "post_processing_effects"
        const val EXTRA_EXPORT_VIDEO_COUNT = "video_count"
        const val EXTRA_EXPORT_ANALYTICS_DATA = "analytics"
        const val EXTRA_EXPORT_VIDEO_SOURCES = "video_sources"
        const val EXTRA_EXPORT_RESOLUTIONS = "video_resolutions"

        const val EXTRA_EXPORT_INPUT_INFO = "export_input"
        const val EXTRA_EXPORT_OUTPUT_INFO = "export_output"
    }

    /**
     * Returns a Deferred, so callers await the bundle from a coroutine; inputData may be null.
     */
    fun createBundleAsync(inputData: Parcelable?, videosInfo: List<VideoInfo>): Deferred<Bundle>
}
