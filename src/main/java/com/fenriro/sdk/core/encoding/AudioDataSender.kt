package com.fenriro.sdk.core.encoding

import android.os.ParcelUuid
import com.fenriro.sdk.core.media.AudioSamplesHolder

/**
 * Receives the PCM samples of the audio source [AudioEncodeSourceParams.id] for encoding.
 */
interface AudioDataSender {
    fun sendAudioData(sourceId: ParcelUuid, samples: AudioSamplesHolder)
}

interface AudioEncoderThreadFactory {
    /**
     * Starts a thread that feeds [encoder] and tells [listener] when it is done.
     */
    fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener
    ): AudioEncoderThread
}
