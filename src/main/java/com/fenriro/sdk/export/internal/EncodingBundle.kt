package com.fenriro.sdk.export.internal

import android.media.MediaFormat
import androidx.core.net.toFile
import com.fenriro.sdk.core.encoding.AudioEncodeData
import com.fenriro.sdk.core.encoding.AudioEncoderThreadFactory
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper
import com.fenriro.sdk.core.encoding.sync.EncoderVideoSync
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.WindowSurface
import com.fenriro.sdk.export.data.ExportParams
import java.io.File

/**
 * The encoder side of an export: the muxer with its video and audio encoders, and the window
 * surface over the video encoder's input that frames are drawn into.
 */
internal class EncodingBundle(
    resultFilePath: String,
    audioSource: AudioEncoderThreadFactory,
    audioInput: AudioEncodeData,
    eglCore: EglCore,
    format: MediaFormat,
    private val params: ExportParams,
    private val onAudioEncoded: (file: File, durationMs: Long, success: Boolean) -> Unit
) {
    private val encodingSync = EncoderVideoSync()

    private val muxer = MediaMuxerWrapper(
        context = null,
        audioSenderThreadFactory = audioSource,
        outputPath = resultFilePath,
        audioEncodeData = audioInput,
        encodingSync = encodingSync,
        totalDurationNs = 0L,
        speedRatio = 1f,
        videoFormat = format,
        videoSize = params.size,
        isUsingHevcCodec = params.useHevcIfPossible
    ).also { it.prepare() }

    private val surface = WindowSurface(eglCore, muxer.inputSurface, false)

    private var started = false

    /**
     * Draws one frame into the encoder at presentationTimeNs and waits until the encoder takes it.
     */
    fun drawFrame(presentationTimeNs: Long, draw: () -> Unit) {
        if (!started) {
            muxer.startRecording()
            started = true
        }
        surface.makeCurrent()
        encodingSync.setEncodingStarted()
        draw()
        muxer.frameAvailableSoon()
        surface.setPresentationTime(presentationTimeNs)
        surface.swapBuffers()
        encodingSync.waitForEncodingReady()
    }

    /**
     * Ends encoding and waits for the file to be written.
     */
    fun finish() {
        if (started) {
            muxer.stopRecording()
            muxer.waitForFinish()
        }
        surface.release()
        val audio = params.extraAudioFile.toFile()
        onAudioEncoded(audio, 0L, audio.exists())
    }
}
