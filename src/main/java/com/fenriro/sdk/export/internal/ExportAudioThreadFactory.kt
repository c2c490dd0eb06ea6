/*
 * Builds and starts the export audio thread, mixing music effects with audio taken from video
 * clips. Video clip sources get their formatters from copies whose timeline start is mapped by
 * getNormalPosition, together with the speed effects. Music effects get formatters without speed
 * effects.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import com.fenriro.sdk.core.encoding.AudioEncoderThread
import com.fenriro.sdk.core.encoding.AudioEncoderThreadFactory
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.getNormalPosition
import com.fenriro.sdk.ve.media.getFormatters

internal class ExportAudioThreadFactory(
    private val context: Context,
    private val audioEffects: List<MusicEffect>,
    private val videoAudios: List<ExportAudioSource>,
    private val speedEffects: Iterable<SpeedTimedEffect>,
) : AudioEncoderThreadFactory {

    /**
     * The formatter maps are joined with +, so if a ParcelUuid appears in both, the music effect's
     * formatter replaces the video one. The audios list still carries the unmapped timeline
     * starts.
     */
    override fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener
    ): AudioEncoderThread =
        ExportAudioThread(
            context = context,
            audios = audioEffects + videoAudios,
            encoder = encoder,
            listener = listener,
            audioFormatters = videoAudios.map { effect ->
                effect.copy(startOnTimelineMs = speedEffects.getNormalPosition(effect.startOnTimelineMs))
            }
                .getFormatters(speedEffects) + audioEffects.getFormatters(),
        ).apply {
            // The thread is already running when it is returned to the caller.
            start()
        }

}
