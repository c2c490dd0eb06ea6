/*
 * Holds one music track placed on the editor timeline as an immutable data class that serves as
 * both a MusicEffect and a TimedEffect. It pairs playback timing, volume, equalizer and fade with
 * display data such as title, artist, waveform and cover.
 */
package com.fenriro.sdk.veui.domain.effects

import android.net.Uri
import android.os.ParcelUuid

import androidx.annotation.Keep

import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Changes are made through copy, and initialUri defaults to sourceUri unless it is given
 * explicitly.
 */
@Keep
data class EditorMusicEffect(
    override val uuid: ParcelUuid,
    override val sourceUri: Uri,
    override val effectDurationMs: Long,
    override val startOnSourceMs: Long,
    override val startOnTimelineMs: Long,
    override val volume: Float,
    override val timelineIndex: Int,
    override val playUri: Uri,
    override val normalSpeedEffectDurationMs: Long,
    override val equalizerEffect: EqualizerEffect?,
    override val fadeEffect: FadeEffect,
    val sourceTitle: String,
    val sourceDurationMs: Long,
    val waveData: SoundRawData?,
    val type: MusicEffectType,
    val sourceArtist: String? = null,
    val initialUri: Uri = sourceUri,
    val coverUrl: String = "",
    val sourceTrackUrl: String = "",
    val subtitle: String = "",
) : MusicEffect, TimedEffect
