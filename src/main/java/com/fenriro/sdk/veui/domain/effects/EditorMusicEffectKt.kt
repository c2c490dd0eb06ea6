/*
 * Derives display and timing values from an EditorMusicEffect: a title with optional artist, the
 * used part of the source as percentages, a field-by-field change check, and a copy adjusted for
 * speed effects.
 */
@file:JvmName("EditorMusicEffectKt")

package com.fenriro.sdk.veui.domain.effects

import android.util.Range

import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.getNormalPosition

val EditorMusicEffect.extendedName: String @JvmName("extendedName") get() = if (sourceArtist.isNullOrEmpty()) sourceTitle else "$sourceTitle - $sourceArtist"

val EditorMusicEffect.positionRange: Range<Float>
    get() {
        // Uses the normal-speed duration, so the range shows how much source audio is used; for
        // example start 30000, duration 15000 and source 60000 give 50 to 75.
        val end = startOnSourceMs + normalSpeedEffectDurationMs
        return Range(
            startOnSourceMs.toFloat() / sourceDurationMs * 100f,
            end.toFloat() / sourceDurationMs * 100f
        )
    }

/**
 * Checks only some fields: fadeEffect, waveData, type, artist, initialUri and the metadata strings
 * are ignored, so a change to those alone returns false.
 */
fun EditorMusicEffect.notEqual(other: EditorMusicEffect): Boolean =
    uuid != other.uuid
            || sourceUri != other.sourceUri
            || effectDurationMs != other.effectDurationMs
            || startOnSourceMs != other.startOnSourceMs
            || startOnTimelineMs != other.startOnTimelineMs
            || volume != other.volume
            || timelineIndex != other.timelineIndex
            || playUri != other.playUri
            || normalSpeedEffectDurationMs != other.normalSpeedEffectDurationMs
            || equalizerEffect != other.equalizerEffect
            || sourceTitle != other.sourceTitle
            || sourceDurationMs != other.sourceDurationMs

/**
 * Only effectDurationMs changes, recomputed by getNormalPosition from the normal-speed duration
 * and the timeline start.
 */
fun EditorMusicEffect.recalculateEffect(speedEffects: List<SpeedTimedEffect>): EditorMusicEffect =
    copy(
        effectDurationMs = speedEffects.getNormalPosition(
            normalSpeedEffectDurationMs, startOnTimelineMs
        )
    )

fun EditorMusicEffect.getExtendedName(): String = extendedName
