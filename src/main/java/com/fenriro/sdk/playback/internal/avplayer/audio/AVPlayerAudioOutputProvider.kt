/*
 * Two providers pick the audio backend. Each provide() call constructs a new output.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

/**
 * Makes the audio output a player writes to.
 */
interface AVPlayerAudioOutputProvider {
    fun provide(): AVPlayerAudioOutput
}

class OboeAudioOutputProvider : AVPlayerAudioOutputProvider {
    override fun provide(): AVPlayerAudioOutput = OboeAudioOutput()
}

class AudioTrackOutputProvider : AVPlayerAudioOutputProvider {
    override fun provide(): AVPlayerAudioOutput = AudioTrackOutput()
}
