/*
 * Builds an AutoCutTrackTheme from an auto-cut theme JSON object. parse first maps each entry of
 * "segments", given in seconds, onto the source video ranges laid end to end, and collects trimmed
 * copies that each get a fresh media id. It then reads the track name, template and track bounds,
 * and hands the trimmed ranges and "intervals" to parseEffects. parseEffects builds a
 * DurationHelper over those trimmed ranges and matches every listed effect by id against the
 * supplied visual or transition providers. Effects of an unknown type are logged and skipped, and
 * the class keeps no state between calls.
 */
package com.fenriro.sdk.ve.data.autocut

import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

internal class AutoCutThemesJsonParser {

    private fun findTransitionEffect(
        type: String,
        startTime: Int,
        endTime: Int,
        transitions: List<TransitionEffectProvider<EffectDrawable>>,
        durationHelper: DurationHelper
    ): VisualTimedEffect {
        // The type must equal the id of one supplied transition provider; with no match, the null
        // result fails the non-null cast and the call throws.
        val effect = transitions.firstOrNull { it.id == type }?.provide() as VisualEffectDrawable

        // startTime and endTime are positions in ms on the whole trimmed timeline; the helper
        // converts each one against the ranges set in parseEffects.
        val startPosition = durationHelper.getTimeBundleFromTotalPosition(startTime)
        val endPosition = durationHelper.getTimeBundleFromTotalPosition(endTime)

        return VisualTimedEffect(effect, startPosition, startTime, endPosition, endTime)
    }

    private fun findVisualEffect(
        type: String,
        startTime: Int,
        endTime: Int,
        visualEffects: List<VideoEffectProvider<EffectDrawable>>,
        durationHelper: DurationHelper
    ): VisualTimedEffect {
        // As with transitions, a name that no visual provider matches makes the cast throw, and
        // nothing is returned.
        val effect =
            visualEffects.find { it.id == type }?.provide() as VisualEffectDrawable

        val startPosition = durationHelper.getTimeBundleFromTotalPosition(startTime)
        val endPosition = durationHelper.getTimeBundleFromTotalPosition(endTime)

        return VisualTimedEffect(effect, startPosition, startTime, endPosition, endTime)
    }

    private fun parseEffects(
        trackTag: Int,
        trackName: String,
        trackStartPosition: Long,
        trackEndPosition: Long,
        templateName: String,
        intervalsJsonArray: JSONArray,
        videos: List<VideoRecordRange>,
        supportedVisualEffects: List<VideoEffectProvider<EffectDrawable>>,
        supportedTransitionEffects: List<TransitionEffectProvider<EffectDrawable>>
    ): AutoCutTrackTheme {
        // The helper must get the trimmed ranges before any lookup, because every effect position
        // is resolved against them.
        val durationHelper = DurationHelper()
        durationHelper.setVideoRanges(videos)
        val result = mutableListOf<VisualTimedEffect>()
        SdkLogger.debug("AutoCut", "=== $trackTag theme with = $templateName; track = $trackName")

        // Each interval carries one time window, and every effect in its "effects" array shares
        // that window.
        for (i in 0 until intervalsJsonArray.length()) {
            val intervalJsonObj = intervalsJsonArray.get(i) as JSONObject

            // Seconds become whole milliseconds by truncation, so 1.2345 becomes 1234.
            val startMs = transformToMs(intervalJsonObj.getDouble(KEY_EFFECT_TIME_FROM))
            val endMs = transformToMs(intervalJsonObj.getDouble(KEY_EFFECT_TIME_TO))

            val effects = intervalJsonObj.getJSONArray(KEY_EFFECTS)

            for (j in 0 until effects.length()) {
                val effectJsonObj = effects.get(j) as JSONObject
                val effectName = effectJsonObj.getString(KEY_NAME)
                val effectType = effectJsonObj.getString(KEY_EFFECT_TYPE)

                // Stays null for an unsupported type, and only non-null effects reach the result.
                var effect: VisualTimedEffect? = null
                when (effectType) {
                    EFFECT_TYPE_VISUAL -> {
                        effect = findVisualEffect(
                            type = effectName,
                            startTime = startMs,
                            endTime = endMs,
                            visualEffects = supportedVisualEffects,
                            durationHelper = durationHelper
                        )
                    }

                    EFFECT_TYPE_TRANSITION -> {
                        effect = findTransitionEffect(
                            type = effectName,
                            startTime = startMs,
                            endTime = endMs,
                            transitions = supportedTransitionEffects,
                            durationHelper = durationHelper
                        )
                    }

                    else -> SdkLogger.warning(
                        "AutoCut", "Unsupported type = $effectType"
                    )
                }

                effect?.let {
                    val durationMs = endMs - startMs
                    // Effects shorter than 500 ms only trigger a warning; they are still added
                    // below.
                    if (durationMs < 500) {
                        SdkLogger.warning(
                            "AutoCut",
                            "$i - $effectName($effectType) - [$startMs .. $endMs] ms -> $durationMs ms. Short auto cut effect duration"
                        )
                    } else {
                        SdkLogger.debug(
                            "AutoCut",
                            "$i - $effectName($effectType) - [$startMs .. $endMs] ms -> $durationMs ms"
                        )
                    }
                    result.add(it)
                }
            }
        }

        // trackTag is used only in the log line above, and the theme keeps the trimmed ranges, not
        // the source ranges.
        return AutoCutTrackTheme(
            trackId = trackName,
            trackStart = trackStartPosition,
            trackEnd = trackEndPosition,
            videos = videos,
            effects = result
        )
    }

    /**
     * Function transforms seconds (s) to milliseconds (ms)
     */
    private fun transformToMs(gmPosition: Double): Int = (gmPosition * 1000).toInt()

    /**
     * rootJson must hold "segments", "track", "template" and "intervals"; a missing key makes the
     * org.json getter throw a JSONException.
     */
    fun parse(
        rootJson: JSONObject,
        position: Int,
        sourceVideoRanges: List<VideoRecordRange>,
        supportedVisualEffects: List<VideoEffectProvider<EffectDrawable>>,
        supportedTransitionsEffects: List<TransitionEffectProvider<EffectDrawable>>
    ): AutoCutTrackTheme {
        SdkLogger.debug("AutoCut", "Parse. Source video = ${sourceVideoRanges}")
        val segments = rootJson.getJSONArray(KEY_SEGMENTS)
        val result = mutableListOf<VideoRecordRange>()

        SdkLogger.debug("AutoCut", "Parse. Segments = ${segments}")
        // Segments are handled in order, so their trimmed pieces appear in the result in segment
        // order and then in video order.
        for (i in 0 until segments.length()) {
            val segment = segments.get(i) as JSONObject
            val start = transformToMs(segment.getDouble(KEY_START)).toLong()
            val end = transformToMs(segment.getDouble(KEY_END)).toLong()

            // The running offsets restart at zero for each segment, so segment times are measured
            // from the start of the combined source timeline.
            var currentVideoStartTime = 0L
            var currentVideoEndTime = 0L
            for (video in sourceVideoRanges) {
                currentVideoEndTime += video.providePlaybackDurationMs()

                // startVideoTime <= startSegmentTime < endVideoTime
                val startPointInThisVideo =
                    currentVideoStartTime <= start && start < currentVideoEndTime

                // startVideoTime <= endSegmentTime < endVideoTime
                val endPointInThisVideo =
                    !(currentVideoStartTime > end || end >= currentVideoEndTime)

                // Example: video A lasts 3000 ms with playFromMs 1000, followed by B lasting 2000
                // ms, and the segment is 2000..4000. A covers 0..3000 and holds only the start, so
                // the second branch sets A's playFromMs to 3000. B covers 3000..5000 and holds
                // only the end, so the third branch sets playToMs to B.playFromMs + 1000.
                if (startPointInThisVideo && endPointInThisVideo) {
                    result.add(
                        video.copy(
                            playFromMs = video.playFromMs + start - currentVideoStartTime,
                            playToMs = video.playFromMs + end - currentVideoStartTime,
                            mediaId = ParcelUuid(UUID.randomUUID())
                        )
                    )
                } else if (startPointInThisVideo && !endPointInThisVideo) {
                    result.add(
                        video.copy(
                            playFromMs = video.playFromMs + (start - currentVideoStartTime),
                            mediaId = ParcelUuid(UUID.randomUUID())
                        )
                    )
                } else if (!startPointInThisVideo && endPointInThisVideo) {
                    // The offset of the segment end inside this video; when the segment ends
                    // exactly where this video begins, it is 0 and no empty piece is added.
                    val correctPlaytoMs = end - currentVideoStartTime
                    if (correctPlaytoMs != 0L) {
                        result.add(
                            video.copy(
                                playToMs = video.playFromMs + correctPlaytoMs,
                                mediaId = ParcelUuid(UUID.randomUUID())
                            )
                        )
                    }
                } else if (start < currentVideoStartTime && end >= currentVideoEndTime) {
                    // The segment starts before this video and ends at or after its end, so the
                    // whole video is kept and only its media id changes.
                    result.add(
                        video.copy(
                            mediaId = ParcelUuid(UUID.randomUUID())
                        )
                    )
                }
                // The offset advances by the same duration used for the end bound, so the next
                // video's window begins where this one ended.
                currentVideoStartTime += video.providePlaybackDurationMs()
            }

        }

        // Track data is read only after every segment is mapped; its start and end are converted
        // from seconds like the segment times.
        val trackObj = rootJson.getJSONObject(KEY_TRACK)
        val templateName = rootJson.getString(KEY_TEMPLATE)
        val trackName = trackObj.getString(KEY_NAME)
        val startMs = transformToMs(trackObj.getDouble(KEY_START)).toLong()
        val endMs = transformToMs(trackObj.getDouble(KEY_END)).toLong()

        SdkLogger.debug("AutoCut", "Parse. Result = ${result}")
        // position is passed on as the trackTag that appears in the debug log.
        return parseEffects(
            position,
            trackName,
            startMs,
            endMs,
            templateName,
            rootJson.getJSONArray(KEY_INTERVALS),
            result,
            supportedVisualEffects,
            supportedTransitionsEffects
        )
    }

    /**
     * JSON keys and effect type values; the values under start, end, from and to are seconds.
     */
    companion object {
        private const val KEY_SEGMENTS = "segments"
        private const val KEY_START = "start"
        private const val KEY_END = "end"
        private const val KEY_TRACK = "track"
        private const val KEY_TEMPLATE = "template"
        private const val KEY_INTERVALS = "intervals"
        private const val KEY_EFFECTS = "effects"
        private const val KEY_NAME = "name"
        private const val KEY_EFFECT_TIME_FROM = "from"
        private const val KEY_EFFECT_TIME_TO = "to"
        private const val KEY_EFFECT_TYPE = "type"
        private const val EFFECT_TYPE_VISUAL = "visual"
        private const val EFFECT_TYPE_TRANSITION = "transition"
    }
}
