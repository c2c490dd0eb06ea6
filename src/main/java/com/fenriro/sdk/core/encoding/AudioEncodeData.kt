/*
 * Bundles the audio sources to encode with a URI for an extra audio source. Construction throws
 * IllegalArgumentException if more than one source is a microphone, so micAudioSource can safely
 * take the first match.
 */
package com.fenriro.sdk.core.encoding

import android.net.Uri

data class AudioEncodeData(
    val sources: List<AudioEncodeSourceParams>,
    val extraAudioSourceUri: Uri
) {
    init {
        require(sources.count { it.isMicUsed } <= 1)
    }

    val micAudioSource: AudioEncodeSourceParams.Mic?
        get() = sources.firstOrNull { it.isMicUsed } as? AudioEncodeSourceParams.Mic

    val isEmpty: Boolean
        get() = sources.isEmpty()

    companion object {
        // Each access builds a new instance with no sources.
        @JvmStatic
        val empty: AudioEncodeData
            get() = AudioEncodeData(emptyList(), Uri.EMPTY)

        @JvmStatic
        fun getSingleBufferSource(extraAudioSourceUri: Uri): AudioEncodeData {
            return AudioEncodeData(
                listOf(AudioEncodeSourceParams.BufferAudio()),
                extraAudioSourceUri
            )
        }
    }
}
