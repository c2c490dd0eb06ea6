/*
 * Plays music sources by linking a PlayerInternal to an AudioSink through one callback object. The
 * player gets timestamps from the sync object, passes decoded frames to the sink and asks it to
 * flush on seeks, and its release triggers the sink's release. player is declared after sink, so
 * the sink's onBufferReleased lambda can only reach it once construction has finished.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.avplayer.sync.AVMusicPlayerSync
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.util.UUID
import java.util.concurrent.CountDownLatch

internal class AVPlayerMusic(
    context: Context,
    audioListener: PlayerAudioFrameListener?,
    sync: AVMusicPlayerSync,
    outputProvider: AVPlayerAudioOutputProvider,
) {
    /**
     * The sink takes its output from the provider once, and each buffer it releases causes
     * player.flush().
     */
    private val sink: AudioSink = AudioSink(
        sync,
        audioListener,
        onBufferReleased = {
            player.flush()
        },
        audioOutput = outputProvider.provide(),
    ).apply {
        start()
    }

    private val playerCallback = object : PlayerCallback {
        override fun provideLastPlayedTimestamp(): Rational? {
            // Can be null when the sink has no played timestamp.
            return sink.lastPlayedTimestamp
        }

        override fun provideNextTimestamp(): Rational {
            return sync.retrieveNextTimestamp()
        }

        override fun cancelNextTimestampRetrieving() {
            sync.onRetrieveNextTimestampCanceled()
        }

        override fun onNewFrame(frame: AudioSamplesHolder) {
            sink.write(frame)
        }

        // The latch is handed unchanged to the sink's flush.
        override fun onPreviousFramesCleared(latch: CountDownLatch) {
            sink.flush(latch)
        }

        // The sink is released only when the player reports that it has released, not directly
        // from release().
        override fun onReleased() {
            sink.release()
        }
    }

    private val player = PlayerInternal(context, playerCallback).apply {
        start()
    }

    /**
     * The playing state lives entirely in the sink.
     */
    var isPlaying: Boolean
        get() = sink.isPlaying()
        set(value) {
            sink.setPlaying(value)
        }

    fun release() {
        player.release()
    }

    /**
     * Passes no target position and blocks the calling thread until something reached through
     * player.seekTo counts the latch down.
     */
    fun seekTo() {
        CountDownLatch(1).let { latch ->
            player.seekTo(latch)
            latch.await()
        }
    }

    var audios: List<AudioSource>? = null
        set(value) {
            // Lists that are equal, compared with data class equality, skip re-preparing, and null
            // prepares an empty list.
            if (field == value) return
            field = value
            player.prepare(value.orEmpty())
        }

    fun setSpeedEffects(speedEffects: Iterable<SpeedTimedEffect>) {
        player.setSpeedEffects(speedEffects)
    }

    internal data class AudioSource(
        override val uuid: ParcelUuid,
        override val playUri: Uri,
        override val startOnSourceMs: Long,
        override val effectDurationMs: Long,
        override val startOnTimelineMs: Long,
        override val volume: Float,
        override val fadeEffect: FadeEffect,
        val isSpeedAffected: Boolean,
    ) : MusicEffect {
        /**
         * These derived members are fixed: the normal-speed duration equals effectDurationMs,
         * sourceUri equals playUri, and there is never an equalizer.
         */
        override val normalSpeedEffectDurationMs: Long = effectDurationMs
        override val sourceUri: Uri = playUri
        override val equalizerEffect: EqualizerEffect? = null

        companion object {
            /**
             * Copies normalSpeedEffectDurationMs into effectDurationMs, always sets
             * isSpeedAffected to false and drops any equalizer.
             */
            fun createFrom(source: MusicEffect): AudioSource {
                return AudioSource(
                    uuid = source.uuid,
                    playUri = source.playUri,
                    startOnSourceMs = source.startOnSourceMs,
                    effectDurationMs = source.normalSpeedEffectDurationMs,
                    startOnTimelineMs = source.startOnTimelineMs,
                    volume = source.volume,
                    fadeEffect = source.fadeEffect,
                    isSpeedAffected = false,
                )
            }

            /**
             * A 1 ms source with an empty Uri that starts at Int.MAX_VALUE ms on the timeline. Its
             * random uuid is made once, when the companion object is initialized.
             */
            val END_SOURCE = AudioSource(
                uuid = ParcelUuid(UUID.randomUUID()),
                playUri = Uri.EMPTY,
                startOnSourceMs = 0,
                effectDurationMs = 1,
                startOnTimelineMs = Int.MAX_VALUE.toLong(),
                volume = 1f,
                fadeEffect = FadeEffect.EMPTY,
                isSpeedAffected = false,
            )
        }
    }
}
