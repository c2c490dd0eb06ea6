/*
 * Carries one music track placed on the timeline: its timeline start and duration (from
 * SerializableEffectParams), its offset into the source, volume, fade and track details.
 */
package com.fenriro.sdk.veui.domain

import android.net.Uri
import android.os.ParcelUuid
import androidx.annotation.Keep
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType

@Keep
data class SerializableMusicEffectParams(
    val uuid: ParcelUuid,
    val sourceUri: Uri,
    val playUri: Uri,
    val equalizerEffectFilter: String?,
    override val effectDurationMs: Long,
    val startOnSourceMs: Long,
    override val startOnTimelineMs: Long,
    val volume: Float,
    val timelineIndex: Int,
    val sourceTitle: String,
    val sourceDurationMs: Long,
    val type: MusicEffectType,
    val normalSpeedEffectDurationMs: Long,
    val initialUri: Uri,
    val sourceArtist: String? = null,
    val fadeEffect: FadeEffect,
    val coverUrl: String,
    val sourceTrackUrl: String,
    val subtitle: String,
) : SerializableEffectParams
