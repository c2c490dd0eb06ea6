/*
 * Builds an ExoPlayer renderer factory whose audio sink runs decoded audio through a processor
 * chain that this class supplies itself. buildAudioSink passes the factory in as the sink's
 * AudioProcessorChain. The sink then takes its processors from getAudioProcessors: a resampler set
 * to the recording sample rate, followed by a tee that hands the resampled PCM to the listener.
 * Playback parameters and skip-silence flags pass through unchanged, so media duration equals
 * playout duration.
 */
package com.fenriro.sdk.ve.pip

import android.content.Context
import com.fenriro.sdk.core.media.RecordingParams
import com.google.android.exoplayer2.audio.AudioProcessor
import com.google.android.exoplayer2.audio.AudioProcessorChain
import com.google.android.exoplayer2.audio.TeeAudioProcessor
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.SonicAudioProcessor

internal class AudioListenerRendererFactory(
    context: Context,
    listener: TeeAudioProcessor.AudioBufferSink
) : DefaultRenderersFactory(context), AudioProcessorChain {

    /**
     * Kept in a field so that every call to getAudioProcessors returns the same tee, and with it
     * the same listener.
     */
    private val teeAudioProcessor = TeeAudioProcessor(listener)

    /**
     * Returned unchanged because the chain has no speed or pitch stage, so the sink gets back
     * exactly the parameters it asked for.
     */
    override fun applyPlaybackParameters(playbackParameters: PlaybackParameters): PlaybackParameters{
        return playbackParameters
    }

    override fun applySkipSilenceEnabled(skipSilenceEnabled: Boolean): Boolean {
        return skipSilenceEnabled
    }

    /**
     * SonicAudioProcessor is set to the recording sample rate and placed before the listener processor in the
     * array.
     */
    override fun getAudioProcessors(): Array<AudioProcessor> {

        val sampleRateProcessor = SonicAudioProcessor()
        with(sampleRateProcessor) {
            setOutputSampleRateHz(RecordingParams.getAudioSampleRate())
        }

        return arrayOf(
            sampleRateProcessor,
            teeAudioProcessor
        )
    }

    override fun getMediaDuration(playoutDuration: Long): Long = playoutDuration

    /**
     * Returns the number of frames skipped since the last call to this method.
     */
    override fun getSkippedOutputFrameCount(): Long = 0

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
        enableOffload: Boolean
    ): DefaultAudioSink {
        return DefaultAudioSink
            .Builder(context)
            .setEnableFloatOutput(enableFloatOutput)
            .setAudioProcessorChain(this)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .build()
    }

}
