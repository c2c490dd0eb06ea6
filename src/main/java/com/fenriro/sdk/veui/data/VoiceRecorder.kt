/*
 * Contract for a voice recorder that exposes its progress state, the captured bytes, the output
 * file and the audio format. prepare takes an error listener, and startRecording takes a maximum
 * duration plus a callback for when that duration is reached.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.domain.SoundRawData
import java.io.File

interface VoiceRecorder {
    val isRecordingInProgress: Boolean
    val recordedBytesArray: ByteArray
    val recordingFile: File
    val channels: Int
    val sampleRate: Int
    val soundRawData: SoundRawData?

    fun prepare(errorListener: VoiceRecorderErrorListener)
    fun startRecording(maxDurationMs: Long, doOnMaxDurationReached: () -> Unit)
    fun stopRecording()
    fun release()
}
