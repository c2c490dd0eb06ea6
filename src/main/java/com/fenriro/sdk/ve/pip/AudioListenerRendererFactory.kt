package com.fenriro.sdk.ve.pip

import android.content.Context
import com.fenriro.sdk.core.media.RecordingParams
import com.google.android.exoplayer2.audio.AudioProcessor as ht
import com.google.android.exoplayer2.audio.AudioProcessorChain as jt
import com.google.android.exoplayer2.audio.TeeAudioProcessor as k68
import com.google.android.exoplayer2.DefaultRenderersFactory as lt1
import com.google.android.exoplayer2.PlaybackParameters as o56
import com.google.android.exoplayer2.audio.DefaultAudioSink as qp1
import com.google.android.exoplayer2.audio.SonicAudioProcessor as sr7

/**
 * Supplies the audio processors and the audio sink; audio passing through them is handed to the
 * given listener.
 */
internal class AudioListenerRendererFactory(
    context: Context,
    listener: k68.AudioBufferSink
) : lt1(context), jt {

    /**
     * Created once per factory, so every getAudioProcessors call returns this same instance.
     */
    private val teeAudioProcessor = k68(listener)

    /**
     * Playback parameters are passed through unchanged.
     */
    override fun applyPlaybackParameters(playbackParameters: o56): o56{
        return playbackParameters
    }

    override fun applySkipSilenceEnabled(skipSilenceEnabled: Boolean): Boolean {
        return skipSilenceEnabled
    }

    /**
     * sr7 is set to the recording sample rate and placed before the listener processor in the
     * array.
     */
    override fun getAudioProcessors(): Array<ht> {

        val sampleRateProcessor = sr7()
        with(sampleRateProcessor) {
            setOutputSampleRateHz(RecordingParams.getAudioSampleRate())
        }

        return arrayOf(
            sampleRateProcessor,
            teeAudioProcessor
        )
    }

    /**
     * Media duration and playout duration are equal here.
     */
    override fun getMediaDuration(playoutDuration: Long): Long = playoutDuration

    /**
     * Returns the number of frames skipped since the last call to this method.
     */
    override fun getSkippedOutputFrameCount(): Long = 0

    /**
     * This factory is passed into the sink builder alongside the caller's flags.
     */
    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
        enableOffload: Boolean
    ): qp1 {
        return qp1
            .Builder(context)
            .setEnableFloatOutput(enableFloatOutput)
            .setAudioProcessorChain(this)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .build()
    }

}
