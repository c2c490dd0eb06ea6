/*
 * Carries the result of an export: durations, output size, aspect ratio, applied effects, music
 * and the source ranges that make up the video. Its filter methods pick speed or visual effects by
 * their drawable's type, and pick sources by type name. The list extensions gather those filtered
 * effects across several VideoInfo objects and count them once per drawable uuid.
 */
package com.fenriro.sdk.ve.data

import android.util.Size
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.util.ArrayList

data class VideoInfo(

    val exportTaskDurationMs: Long,

    val exportedVideoDurationMs: Long,

    val size: Size,

    val aspectRatio: Double,

    val effects: Effects,

    val musicEffects: List<MusicEffect>,

    val sources: List<VideoInfoRange>,

    ) {

    /**
     * One source segment; its type is a plain string that the filterSources overloads match
     * against a VideoSourceType.
     */
    data class VideoInfoRange(

        val title: String?,

        val type: String,

        val duration: Long,

        val startMs: Int,

        val endMs: Int
    )

    fun filterSpeedEffects() : List<SpeedTimedEffect> {
        // Keeps only effects whose drawable is of the speed type (3)
        return effects.speedStack.filter { it.drawable.type == 3 }
    }

    /**
     * Returns the visualStack entries whose drawable type equals the argument, or an empty list if
     * none match.
     */
    fun filterVisualEffects(type: Int): List<VisualTimedEffect> {
        return effects.visualStack.filter { it.drawable.type == type };
    }

    fun filterSources(type: VideoSourceType): List<VideoInfo.VideoInfoRange> {
        return sources.filter {
            // Compares against the enum's toString ignoring case, so a range whose type differs
            // only in letter case still matches.
            type.toString().equals(it.type, ignoreCase = true)
        }
    }

    /**
     * Keeps a range that matches either type; passing the same type twice acts like the
     * single-type overload.
     */
    fun filterSources(firstType: VideoSourceType, secondType: VideoSourceType): List<VideoInfo.VideoInfoRange> {
        return sources.filter {
            firstType.toString().equals(it.type, ignoreCase = true)
                    ||
                    secondType.toString().equals(it.type, ignoreCase = true)
        }
    }
}

/**
 * Effects are counted by distinct drawable uuid, so uuids [a, b] in one video and [b] in another
 * give 2; an empty list gives 0.
 */
fun List<VideoInfo>.countUniqueSpeedEffects() : Int {
    val result = ArrayList<SpeedTimedEffect>()
    for (videoInfo in this) {
        result.addAll(videoInfo.filterSpeedEffects())
    }

    return result.distinctBy { it.drawable.uuid }.size
}

/**
 * Same as countUniqueSpeedEffects, limited to visual effects of the given drawable type.
 */
fun List<VideoInfo>.countUniqueVisualEffectsByType(type: Int): Int {
    val result = ArrayList<VisualTimedEffect>()
    for (videoInfo in this) {
        result.addAll(videoInfo.filterVisualEffects(type))
    }
    return result.distinctBy { it.drawable.uuid }.size
}
