/*
 * Records microphone audio through AudioRecord on the IO dispatcher and keeps it both as raw bytes
 * and as 16-bit samples in soundRawData. prepare must run first: it sizes the read buffer, builds
 * the AudioRecord and resets soundRawData. startRecording then starts capture, arms a frame marker
 * for the maximum duration and launches a coroutine that reads chunks until cancelled. The read
 * coroutine and the marker callback share recordedBytesArray and soundRawData under a lock on this
 * instance.
 */
package com.fenriro.sdk.veui.ui.voicerecording

import android.media.AudioRecord
import android.media.MediaRecorder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.VoiceRecorderErrorListener
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

internal class AndroidMediaVoiceRecorder(
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val draftManager: DraftManager
) : VoiceRecorder, CoroutineScope {

    /**
     * Launches from this scope run on the IO dispatcher with no parent job, so the read loop runs
     * until job is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    private var audioRecord: AudioRecord? = null

    /**
     * Grows by one read chunk per loop pass; cleared by startRecording and left as is by release.
     */
    override var recordedBytesArray: ByteArray = byteArrayOf()
        private set

    override var soundRawData: SoundRawData? = null
        private set

    /**
     * Byte count for each read, set by prepare; stays 0 until prepare runs.
     */
    private var bufSize: Int = 0

    private var errorListener: VoiceRecorderErrorListener? = null

    private var job: Job? = null

    override fun prepare(errorListener: VoiceRecorderErrorListener) {
        this.errorListener = errorListener
        // TimeUnit.MILLISECONDS.toSeconds(120) truncates to 0, so bufferFrames and bufferSize
        // start at 0 and the minimum size below takes over whenever it is positive.
        var bufferFrames =
            RecordingParams.getAudioSampleRate() * TimeUnit.MILLISECONDS.toSeconds(
                TIMER_INTERVAL_MS
            ).toInt()
        var bufferSize: Int =
            bufferFrames * 2 * RecordingParams.getAudioSampleSize() * RecordingParams.getChannelCount()

        var minBufferSize: Int = AudioRecord.getMinBufferSize(
            RecordingParams.getAudioSampleRate(),
            RecordingParams.getChannelConfig(),
            RecordingParams.getAudioFormatEncoding()
        ) // not ms but bytes size here, think about it

        if (bufferSize < minBufferSize) {
            bufferSize = minBufferSize
            // Example: minBufferSize 3840, sample size 2 and one channel give bufferFrames 3840 /
            // 4 = 960, and bufSize below becomes 960 * 2 * 1 = 1920, half the AudioRecord buffer.
            bufferFrames =
                minBufferSize / (RecordingParams.getAudioSampleSize() * 2 * RecordingParams.getChannelCount())
        }

        val audioRecord = AudioRecord(
            AUDIO_SOURCE,
            RecordingParams.getAudioSampleRate(), RecordingParams.getChannelConfig(), RecordingParams.getAudioFormatEncoding(), bufferSize
        )
        // A failed init is only reported; the object is still stored, and its later start failure
        // reaches the listener through startRecording's catch.
        if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
            errorListener?.onError(RuntimeException("AudioRecord Initialization failed: " + audioRecord.state))
        }

        // important to recalculate `bufSize` since  bufferFrames has been changed
        bufSize =
            (bufferFrames * RecordingParams.getAudioSampleSize() * RecordingParams.getChannelCount())

        this.audioRecord = audioRecord

        // Starts with no samples; the read loop swaps in the whole converted recording after each
        // chunk.
        soundRawData = SoundRawData(
            sampleRate = RecordingParams.getAudioSampleRate(),
            channel = RecordingParams.getChannelCount(),
            samples = listOf()
        )
    }

    override fun release() {
        // Cancels the read loop, then frees the recorder; with audioRecord null, prepare is needed
        // before the next recording.
        job?.cancel()
        audioRecord?.release()
        audioRecord = null
        errorListener = null
        soundRawData = null
    }

    override fun startRecording(maxDurationMs: Long, doOnMaxDurationReached: () -> Unit) {
        // Clears the last take and cancels any earlier loop, which stops appending once it sees
        // the cancellation under the lock.
        recordedBytesArray = byteArrayOf()
        job?.cancel()
        try {
            audioRecord?.apply {
                // The marker counts frames: maxDurationMs times bytes per ms, divided by sample
                // size. Example: 2000 ms at 32 bytes per ms with sample size 2 gives 32000.
                val finishMarker: Int = (maxDurationMs * RecordingParams.getOneMilliSizeBytes()).toInt() / RecordingParams.getAudioSampleSize()

                setNotificationMarkerPosition(finishMarker)
                setRecordPositionUpdateListener(object : AudioRecord.OnRecordPositionUpdateListener {
                    override fun onPeriodicNotification(recorder: AudioRecord?) {}
                    override fun onMarkerReached(recorder: AudioRecord?) {
                        // Stops capture and cancels the loop before the cut below.
                        stopRecording()
                        // Reads arrive in bufSize chunks, so the array can run past the marker. It
                        // is cut to the marker's byte length, capped at the bytes actually held.
                        // The read loop appends under the same lock and only while active, so
                        // nothing is added after this cut.
                        synchronized(this@AndroidMediaVoiceRecorder) {
                            recordedBytesArray = recordedBytesArray.sliceArray(
                                0 until (finishMarker * RecordingParams.getChannelCount() * RecordingParams.getAudioFormatBytes())
                                    .coerceAtMost(recordedBytesArray.size)
                            )
                        }
                        doOnMaxDurationReached()
                    }
                })
                startRecording()
            }
        } catch (e: RuntimeException) {
            errorListener?.onError(e)
        }

        // Launched even if the start above threw; a negative read result then ends the loop.
        job = launch {
            while (isActive) {
                val data = ByteArray(bufSize)
                val bufferReadResult = audioRecord?.read(data, 0, data.size) ?: 0
                // Negative results are AudioRecord error codes; the loop reports one and exits,
                // keeping the bytes already read.
                if (bufferReadResult < 0) {
                    errorListener?.onError(
                        RuntimeException("AudioRecord exception: ${getReadableError(bufferReadResult)}")
                    )
                    break
                }
                synchronized(this@AndroidMediaVoiceRecorder) {
                    if (isActive) {
                        recordedBytesArray += data.copyOf(bufferReadResult)
                        // Rebuilds every sample from the full byte array on each chunk as
                        // little-endian 16-bit values; an odd trailing byte waits for the next
                        // chunk.
                        val shortArray = ShortArray(recordedBytesArray.size / 2)
                        ByteBuffer.wrap(recordedBytesArray).order(ByteOrder.LITTLE_ENDIAN)
                            .asShortBuffer().get(shortArray)
                        soundRawData = soundRawData?.copy(samples = shortArray.asList())
                    }
                }
            }
        }
    }

    override fun stopRecording() {
        // Keeps the recorder, so startRecording can reuse it without a new prepare; a stop failure
        // goes to the listener.
        job?.cancel()
        try {
            audioRecord?.apply {
                stop()
            }
        } catch (e: RuntimeException) {
            errorListener?.onError(e)
        }
    }
    override val isRecordingInProgress: Boolean get() = audioRecord?.recordingState == AudioRecord.RECORDSTATE_RECORDING

    /**
     * Built anew on each access from the session directory and generateVoiceRecordName.
     */
    override val recordingFile: File
        get() = File(draftManager.getStorageProvider().sessionDir, mediaFileNameHelper.generateVoiceRecordName())

    override val channels: Int
        get() = RecordingParams.getChannelCount()

    override val sampleRate: Int
        get() = RecordingParams.getAudioSampleRate()

    /**
     * Turns negative read codes into their constant names for the error message; other values give
     * Unknown error.
     */
    private fun getReadableError(errorCode: Int): String {
        return when(errorCode) {
            AudioRecord.ERROR -> "AudioRecord.ERROR"
            AudioRecord.ERROR_BAD_VALUE -> "AudioRecord.ERROR_BAD_VALUE"
            AudioRecord.ERROR_DEAD_OBJECT -> "AudioRecord.ERROR_DEAD_OBJECT"
            AudioRecord.ERROR_INVALID_OPERATION -> "AudioRecord.ERROR_INVALID_OPERATION"
            else -> "Unknown error"
        }
    }

    companion object {
        private const val AUDIO_SOURCE = MediaRecorder.AudioSource.MIC

        private const val TIMER_INTERVAL_MS: Long = 120
    }
}
