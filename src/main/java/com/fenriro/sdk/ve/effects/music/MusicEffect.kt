package com.fenriro.sdk.ve.effects.music

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect

/**
 * A piece of audio placed on the video timeline: effectDurationMs of playUri, read from
 * startOnSourceMs, played from startOnTimelineMs. normalSpeedEffectDurationMs is the length of
 * source it covers at normal speed.
 */
interface MusicEffect {
    val uuid: ParcelUuid
    val sourceUri: Uri
    val playUri: Uri
    val effectDurationMs: Long
    val normalSpeedEffectDurationMs: Long
    val startOnSourceMs: Long
    val startOnTimelineMs: Long
    val volume: Float
    val fadeEffect: FadeEffect
    val equalizerEffect: EqualizerEffect?
    val timelineIndex: Int get() = 0
}

/**
 * Timeline milliseconds the effect occupies.
 */
fun MusicEffect.getAsTimelineRange(): LongRange =
    startOnTimelineMs until startOnTimelineMs + effectDurationMs

/**
 * Volume at a timeline position, with the fade in and fade out applied.
 */
fun MusicEffect.obtainVolume(positionMs: Int): Float = obtainVolume(
    range = getAsTimelineRange(),
    maxVolume = volume,
    fadeEffect = fadeEffect,
    progressToDurationMs = positionMs
)

/**
 * Volume at progressToDurationMs within range: rises linearly over the fade in from its start and
 * falls over the fade out to its end; maxVolume elsewhere inside the range.
 */
fun obtainVolume(range: LongRange, maxVolume: Float, fadeEffect: FadeEffect, progressToDurationMs: Int): Float {
    val position = progressToDurationMs.toLong().coerceIn(range.first, range.last + 1)
    val fromStart = position - range.first
    val toEnd = range.last + 1 - position
    val fadeIn = if (fadeEffect.fadeInDurationMs > 0 && fromStart < fadeEffect.fadeInDurationMs) {
        fromStart.toFloat() / fadeEffect.fadeInDurationMs
    } else 1f
    val fadeOut = if (fadeEffect.fadeOutDurationMs > 0 && toEnd < fadeEffect.fadeOutDurationMs) {
        toEnd.toFloat() / fadeEffect.fadeOutDurationMs
    } else 1f
    return maxVolume * minOf(fadeIn, fadeOut)
}
