/*
 * Wraps plain audio timing values as a MusicEffect with no equalizer, no fade and normal speed, so
 * the play URI is the source URI.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.net.Uri
import android.os.ParcelUuid

import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

internal data class ExoPlayerAdditionalAudioSource(
    override val uuid: ParcelUuid,
    override val sourceUri: Uri,
    override val startOnSourceMs: Long,
    override val effectDurationMs: Long,
    override val startOnTimelineMs: Long,
    override val volume: Float
) : MusicEffect {
    override val equalizerEffect: Nothing? = null

    override val playUri: Uri = sourceUri

    /**
     * Equal to effectDurationMs, so timeline-to-source scaling is always 1:1.
     */
    override val normalSpeedEffectDurationMs: Long = effectDurationMs

    override val fadeEffect: FadeEffect = FadeEffect.EMPTY
}
