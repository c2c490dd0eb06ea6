/*
 * Decodes the given audio effects on a dedicated thread and pushes each decoded chunk into the
 * encoder. Inside run, decoding, encoder shutdown and the finish callback happen strictly in that
 * order, while requestStop asks the decode work to end early.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.os.ParcelUuid
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncoderThread
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.media.ContinuousAudioDecodeWork
import com.fenriro.sdk.ve.media.TrackAudioFormatter

internal class ExportAudioThread(
    context: Context,
    audios: List<MusicEffect>,
    private val encoder: AudioEncoderThread.Encoder,
    private val listener: AudioEncoderThread.EncoderListener,
    private val audioFormatters: Map<ParcelUuid, TrackAudioFormatter> = emptyMap(),
) : Thread("ExportAudioThread"), AudioEncoderThread {

    private val decodeWork: ContinuousAudioDecodeWork by lazy {
        // Created lazily on first access. Each chunk's buffer is rewound so the encoder reads it
        // from the start, and the chunk is released once processBuffer returns.
        ContinuousAudioDecodeWork(context, audios, { samplesHolder ->
                samplesHolder.buffer.rewind()
                encoder.processBuffer(samplesHolder.buffer, CoreTimeUtils.second2micro(samplesHolder.timestampSec.toDouble()))
                samplesHolder.release()
            },
            audioFormatters
        )
    }

    /**
     * Returns null, because audio reaches the encoder only through the decode callback.
     */
    override fun getSender(): AudioDataSender? {
        return null
    }

    override fun requestStop() = decodeWork.requestStop()

    override fun run() {
        decodeWork.decode()
        // Runs only after decode() returns, so the encoder is not closed while chunks are still
        // arriving.
        encoder.stopEncoding()
        listener.onAudioEncodingFinished()
    }
}
