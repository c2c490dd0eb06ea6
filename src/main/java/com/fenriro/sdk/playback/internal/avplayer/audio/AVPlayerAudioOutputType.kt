package com.fenriro.sdk.playback.internal.avplayer.audio

/**
 * Audio output of the AV player: Oboe (native) or Android's AudioTrack.
 */
enum class AVPlayerAudioOutputType {
    OBOE,
    AUDIO_TRACK
}
