package com.fenriro.sdk.ve.pip

import android.content.Context
import com.fenriro.sdk.core.media.RecordingParams
import unnamed.ht
import unnamed.jt
import unnamed.k68
import unnamed.lt1
import unnamed.o56
import unnamed.qp1
import unnamed.sr7

/**
 * Supplies the audio processors and the audio sink; audio passing through them is handed to the
 * given listener.
 */
internal class AudioListenerRendererFactory(
    context: Context,
    listener: k68.a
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
            f(RecordingParams.getAudioSampleRate())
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
        enableAudioTrackPlaybackParams: Boolean
    ): qp1 {
        return qp1
            .f(context)
            .l(enableFloatOutput)
            .j(this)
            .k(enableAudioTrackPlaybackParams)
            .i()
    }

}
