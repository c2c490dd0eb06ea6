/*
 * Describes one audio track to mix into an export as a MusicEffect, taking its source range,
 * timeline position, speed-free duration, volume and fade as plain constructor values.
 */
package com.fenriro.sdk.export.internal

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

internal data class ExportAudioSource(
    override val uuid: ParcelUuid,
    override val sourceUri: Uri,
    override val startOnSourceMs: Long,
    override val effectDurationMs: Long,
    override val startOnTimelineMs: Long,
    override val normalSpeedEffectDurationMs: Long,
    override val volume: Float,
    override val fadeEffect: FadeEffect
) : MusicEffect {
    /**
     * No equalizer is applied to export sources.
     */
    override val equalizerEffect: EqualizerEffect? = null
    /**
     * Playback reads straight from the source URI.
     */
    override val playUri: Uri
        get() = sourceUri
}
