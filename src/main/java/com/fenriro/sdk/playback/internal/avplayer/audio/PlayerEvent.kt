/*
 * Requests for the music player's thread: a received audio frame, sources to prepare, a seek
 * carrying a CountDownLatch, new speed effects, a flush and a release. Flush and Release carry no
 * data, so they are single objects.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerMusic.AudioSource
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.util.concurrent.CountDownLatch

/**
 * Events handled one by one on the music player's thread.
 */
internal sealed class PlayerEvent {
    class OnFrameReceived(val frame: AudioFrameParams) : PlayerEvent()
    class Prepare(val audios: List<AudioSource>) : PlayerEvent()
    class SeekTo(val latch: CountDownLatch) : PlayerEvent()
    class SetSpeedEffects(val effects: Iterable<SpeedTimedEffect>) : PlayerEvent()
    object Flush : PlayerEvent()
    object Release : PlayerEvent()
}
