/*
 * Each startAndGet makes and starts a thread that is also the AudioDataSender. Producers call
 * sendAudioData, which only enqueues. This thread moves each queued buffer into a mixer that feeds
 * the encoder. After requestStop, the thread empties the queue, flushes the mixer, ends the
 * encoding and tells the listener.
 */
package com.fenriro.sdk.core.encoding

import android.os.ParcelUuid
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.AudioSourcesMixer
import java.util.concurrent.LinkedBlockingQueue

/**
 * Encodes the audio that [sources] send through the thread's [AudioDataSender] (e.g. a
 * picture-in-picture video), mixed into one stream.
 */
class EncoderAudioSenderThreadFactory(
    private val sources: List<AudioEncodeSourceParams>
) : AudioEncoderThreadFactory {

    override fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener
    ): AudioEncoderThread = SenderThread(sources, encoder, listener).apply { start() }

    private class SenderThread(
        sources: List<AudioEncodeSourceParams>,
        private val encoder: AudioEncoderThread.Encoder,
        private val listener: AudioEncoderThread.EncoderListener
    ) : Thread("EncoderAudioSenderThread"), AudioEncoderThread, AudioDataSender {

        /**
         * Unbounded, so put from a producer thread never waits.
         */
        private val queue = LinkedBlockingQueue<Pair<ParcelUuid, AudioSamplesHolder>>()

        @Volatile
        private var stopRequested = false

        /**
         * One mixer input per source id, all at full volume. The mixed time goes from seconds to
         * microseconds, e.g. 1.5 s becomes 1,500,000 µs.
         */
        private val mixer = AudioSourcesMixer(
            sources.map { AudioSourcesMixer.Source(uuid = it.id, volume = 1f) }
        ) { mixed ->
            encoder.processBuffer(mixed.buffer, CoreTimeUtils.second2micro(mixed.timestampSec.toDouble()))
            mixed.release()
        }

        override fun getSender(): AudioDataSender = this

        override fun sendAudioData(sourceId: ParcelUuid, samples: AudioSamplesHolder) {
            queue.put(sourceId to samples.createNewReference())
        }

        override fun requestStop() {
            // The flag is set before the interrupt. The interrupt wakes a blocked take, and the
            // flag ends the loop if the thread was busy mixing instead.
            stopRequested = true
            interrupt()
        }

        override fun run() {
            try {
                while (!stopRequested) {
                    val (id, samples) = queue.take()
                    mixer.addSamples(id, samples)
                }
            } catch (e: InterruptedException) {
                // stop requested
            }
            // Buffers sent before the stop but not yet taken are still mixed; poll returns null
            // once the queue is empty.
            generateSequence { queue.poll() }.forEach { (id, samples) -> mixer.addSamples(id, samples) }
            mixer.flush()
            mixer.releaseSamples()
            // stopEncoding comes after flush so the mixed audio reaches the encoder before end of
            // stream. The listener is told last.
            encoder.stopEncoding()
            listener.onAudioEncodingFinished()
        }
    }
}
