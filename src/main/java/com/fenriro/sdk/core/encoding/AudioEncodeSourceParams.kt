/*
 * Models the two kinds of audio source, buffer and microphone, with labels derived from the
 * subclass.
 */
package com.fenriro.sdk.core.encoding

import android.os.ParcelUuid
import java.util.UUID

sealed class AudioEncodeSourceParams {
    /**
     * Each instance gets a fresh random id, which Mic equality ignores.
     */
    val id: ParcelUuid = ParcelUuid(UUID.randomUUID())

    val type: String
        get() = when (this) {
            is BufferAudio -> "buffer"
            is Mic -> "mic"
        }

    val isMicUsed: Boolean
        get() = this is Mic

    class BufferAudio : AudioEncodeSourceParams()

    data class Mic(val enableEchoCanceler: Boolean) : AudioEncodeSourceParams()
}
