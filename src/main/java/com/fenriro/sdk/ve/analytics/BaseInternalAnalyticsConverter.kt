/*
 * Turns an ExportFinished event into a flat map of analytics fields and every other event into an
 * empty map. From the list of VideoInfo it builds the success flag, the first recognised aspect
 * name, the distinct resolutions, per-kind counts of unique effects and of distinct sources, and
 * durations in seconds, then merges in buildEditorSdkInfo(). Subclasses call this first and add
 * their own keys on top.
 */
package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.license.buildEditorSdkInfo
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.VideoInfo
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.data.countUniqueSpeedEffects
import com.fenriro.sdk.ve.data.countUniqueVisualEffectsByType
import kotlin.math.abs

abstract class BaseInternalAnalyticsConverter(
    private val aspectsProvider: AspectsProvider
) :
    InternalSdkAnalytics.InternalAnalyticsEventConverter {

    protected companion object {
        private const val KEY_EXPORT_SUCCESS = "export_success"
        private const val KEY_ASPECT_RATIO = "aspect_ratio"
        private const val KEY_VIDEO_RESOLUTIONS = "video_resolutions"
        private const val KEY_PPT_EFFECTS = "ppt_effects"
        private const val KEY_SOURCES = "sources"
        private const val KEY_EXPORT_DURATION = "export_duration"
        private const val KEY_VIDEO_DURATION = "video_duration"
        private const val KEY_VIDEO_COUNT = "video_count"

        private const val VALUE_ASPECT_16_9 = "16x9"
        private const val VALUE_ASPECT_4_3 = "4x3"
        private const val VALUE_ASPECT_4_5 = "4x5"
        private const val VALUE_ASPECT_9_16 = "9x16"
        private const val VALUE_ASPECT_ORIGINAL = "original"

        private const val KEY_VISUAL = "visual"
        private const val KEY_STICKER = "sticker"
        private const val KEY_SPEED = "speed"
        private const val KEY_MASK = "mask"
        private const val KEY_COLOR = "color"
        private const val KEY_TEXT = "text"
        private const val KEY_BLUR = "blur"

        private const val KEY_CAMERA = "camera"
        private const val KEY_GALLERY = "gallery"
        private const val KEY_PIP = "pip"
        private const val KEY_SLIDESHOW = "slideshow"
        private const val KEY_AUDIO = "audio"
    }

    /**
     * The map always has these seven keys; each value is whatever the VideoInfo list helpers count
     * across all videos.
     */
    private fun buildPptEffectsUsage(videoList: List<VideoInfo>): Map<String, Int> {
        // visual effect type ids
        return mapOf(
            KEY_VISUAL to videoList.countUniqueVisualEffectsByType(1),
            KEY_SPEED to videoList.countUniqueSpeedEffects(),
            KEY_MASK to videoList.countUniqueVisualEffectsByType(4),
            KEY_COLOR to videoList.countUniqueVisualEffectsByType(0),
            KEY_TEXT to videoList.countUniqueVisualEffectsByType(7),
            KEY_STICKER to videoList.countUniqueVisualEffectsByType(2),
            KEY_BLUR to videoList.countUniqueVisualEffectsByType(6),
        )
    }

    /**
     * Sources are deduplicated by title across the whole list, so a clip with the same title used
     * in two videos counts once under its key.
     */
    private fun buildSources(videoList: List<VideoInfo>): Map<String, Int> {
        val camera =
            videoList.flatMap { it.filterSources(VideoSourceType.CAMERA) }.distinctBy { it.title }
                .size
        val gallery =
            videoList.flatMap { it.filterSources(VideoSourceType.GALLERY) }.distinctBy { it.title }
                .size
        val pip =
            videoList.flatMap { it.filterSources(VideoSourceType.PIP) }.distinctBy { it.title }
                .size
        // Both slideshow source types are counted together under the single slideshow key.
        val slideshow = videoList.flatMap {
            it.filterSources(
                VideoSourceType.SLIDESHOW,
                VideoSourceType.CAMERA_SLIDESHOW
            )
        }.distinctBy { it.title }.size
        // Audio is deduplicated by sourceUri rather than by title.
        val audio =
            videoList.flatMap { it.musicEffects }.distinctBy { it.sourceUri }.size

        return mapOf(
            KEY_CAMERA to camera,
            KEY_GALLERY to gallery,
            KEY_PIP to pip,
            KEY_SLIDESHOW to slideshow,
            KEY_AUDIO to audio
        )
    }

    /**
     * Returns null when no available aspect is within 0.00001 of the value, or when the match is
     * not one of the five named settings. For example, a stored 1.7777778 and a computed
     * 1.77777777 differ by about 2e-8 and still match.
     */
    private fun getAspectTitle(aspect: Double): String? {
        // use abs comparison to compensate float/double precision errors
        return aspectsProvider.availableAspects.find {
            // find returns the first available aspect within tolerance, so the order of
            // availableAspects decides between near-equal ratios.
            abs(it.aspectRatio.aspect - aspect) < 0.00001
        }?.let {
            when (it) {
                is EditorAspectSettings.Original -> VALUE_ASPECT_ORIGINAL
                is EditorAspectSettings._16_9 -> VALUE_ASPECT_16_9
                is EditorAspectSettings._4_3 -> VALUE_ASPECT_4_3
                is EditorAspectSettings._9_16 -> VALUE_ASPECT_9_16
                is EditorAspectSettings._4_5 -> VALUE_ASPECT_4_5
                else -> null
            }
        }
    }

    override fun convert(event: InternalAnalyticsEvent): Map<String, Any?> {
        return when (event) {
            is EditorInternalAnalyticsEvent.ExportFinished -> {
                val info = event.info

                mapOf(
                    KEY_EXPORT_SUCCESS to event.exportSuccess,
                    KEY_ASPECT_RATIO to info.mapNotNull { getAspectTitle(it.aspectRatio) }
                        .firstOrNull(),
                    KEY_VIDEO_RESOLUTIONS to info.map { "${it.size}" }.toSet(),
                    KEY_PPT_EFFECTS to buildPptEffectsUsage(info),
                    KEY_SOURCES to buildSources(info),
                    KEY_EXPORT_DURATION to CoreTimeUtils.milli2sec(info.sumOf { it.exportTaskDurationMs }),
                    KEY_VIDEO_DURATION to CoreTimeUtils.milli2sec(info.firstOrNull()?.exportedVideoDurationMs ?: 0L),
                    KEY_VIDEO_COUNT to info.size
                ) + buildEditorSdkInfo()
            }
            else -> emptyMap()
        }
    }
}
