/*
 * Drives captions generation for a video timeline. It prepares an audio file from the selected
 * ranges, uploads it or reuses a location cached per language, then asks for the transcription at
 * that location and turns the outcome into CaptionsProcessStatus values. Two state flows, upload
 * and transcribe, are combined into statusFlow, and the combine lambda itself causes side effects:
 * it starts transcription on Requested, restarts on NotFound and stops the animated progress on
 * terminal states, so statusFlow must be collected for work to advance. Callers run upload, then
 * transcribe, which starts a timed progress animation and requests transcription; stop resets the
 * states and cancels the jobs.
 */
package com.fenriro.sdk.veui.data.captions

import android.os.SystemClock
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.data.EditorSessionHelper
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * progressIncrementDelay is the base step of the progress animation, and restartTranscribeDelay is
 * the wait before transcription is requested again after a NoContent answer.
 */
class CaptionsProcess(
    private val sessionHelper: EditorSessionHelper,
    val captionsProcessor: CaptionsProcessor,
    // Emulate captions processing delay
    private val progressIncrementDelay: Long = 200L,
    private val restartTranscribeDelay: Long = 3000L // 3 sec.
) {
    /**
     * Carries only the values 1 to 99 written by startProgressAsync; this class never writes 100
     * or resets it.
     */
    val animatedProgressFlow = MutableStateFlow(0)

    // Current upload flow state, moves from default to success and error, updates itself by users actions
    private val uploadFlow = MutableStateFlow<UploadState>(UploadState.Default)

    // Current transcribe state, moves from default to transcribe results, errors, etc, updates itself by upload flow
    private val transcribeFlow = MutableStateFlow<TranscribeState>(TranscribeState.Default)
    /**
     * Holds the upload location per language, so uploading the same language again skips the
     * network upload. The whole map is cleared when the video ranges change, and the current
     * language's entry is dropped on failures and restarts.
     */
    private val locationsCache = mutableMapOf<CaptionsLanguage, String>()
    private lateinit var selectedLanguage: CaptionsLanguage
    private lateinit var prepareCoroutineScope: CoroutineScope
    private lateinit var selectedVideoRanges: List<VideoRecordRange>
    /**
     * Set from elapsedRealtime when upload starts and to -1 by stop; it is read only for the
     * total-time log line.
     */
    private var totalTimeMs = -1L
    private var uploadJob: Job? = null
    /**
     * Reset to 0 by each upload and incremented on each transcribe call; it appears only in logs.
     */
    private var counterTranscribeRequests = 0
    private var animatedProgressJob: Job? = null

    /**
     * Upload states other than Success map straight to a status and hide the transcribe state.
     * Once the upload succeeds, the transcribe state decides the status.
     */
    val statusFlow = uploadFlow.combine(transcribeFlow) { upload, transcribe ->
        SdkLogger.debug(
            TAG, """---> States received 
                    upload = $upload,
                    transcribe = $transcribe
        """.trimMargin()
        )

        val uploadResult = when (upload) {
            UploadState.Default -> CaptionsProcessStatus.Default
            UploadState.Canceled -> CaptionsProcessStatus.Canceled
            UploadState.InProgress -> CaptionsProcessStatus.InProgress()
            UploadState.Failure -> {
                removeCachedLocation()
                stopProgress()
                CaptionsProcessStatus.NoSpeechRecognized
            }

            UploadState.NoInternetConnectionFailure -> {
                removeCachedLocation()
                stopProgress()
                CaptionsProcessStatus.NoInternetConnection
            }

            else -> null
        }?.also {
            SdkLogger.debug(TAG, "Send state --> $it")
            // Early exit from the lambda, so the transcribe branch below runs only for
            // UploadState.Success.
            return@combine it
        }
        if (upload !is UploadState.Success) return@combine null

        // Stays null except for 1000 on a no-content retry and 2000 after a NotFound restart; both
        // are passed into InProgress.
        var maxProgress: Int? = null
        val processedResult = when (transcribe) {
            TranscribeState.Default -> CaptionsProcessStatus.InProgress()
            TranscribeState.Failure -> {
                removeCachedLocation()
                stopProgress()
                CaptionsProcessStatus.NoSpeechRecognized
            }

            TranscribeState.NoInternetConnection -> {
                removeCachedLocation()
                stopProgress()
                CaptionsProcessStatus.NoInternetConnection
            }

            TranscribeState.InProgress -> {
                CaptionsProcessStatus.InProgress()
            }
            is TranscribeState.Requested -> {
                // Suspends this combine lambda until the transcribe call returns, including the
                // restartTranscribeDelay wait on NoContent. Only then is the InProgress status for
                // Requested emitted.
                handleTranscribeAsync(upload.location)
                if (transcribe.noContent) {
                    maxProgress = 1000
                }
                CaptionsProcessStatus.InProgress(maxProgress)
            }
            TranscribeState.NotFound -> {
                // Re-uploads with the stored scope, language and ranges; the fresh Requested state
                // then triggers transcription again once the new upload succeeds.
                restart()
                maxProgress = 2000
                CaptionsProcessStatus.InProgress(maxProgress)
            }

            is TranscribeState.Success -> {
                stopProgress()
                SdkLogger.debug(
                    TAG,
                    """Captions processing finished:
                        | total time = ${SystemClock.elapsedRealtime() - totalTimeMs} ms""".trimMargin()
                )
                // An empty result list counts as no recognized speech rather than an empty
                // success.
                if (transcribe.resultList.isEmpty()) {
                    CaptionsProcessStatus.NoSpeechRecognized
                } else {
                    CaptionsProcessStatus.Success(
                        transcribe.resultList.map {
                            // Each caption gets a fresh random UUID, so ids differ between runs
                            // even for identical text and times.
                            CaptionsData(
                                UUID.randomUUID(),
                                it.startMs,
                                it.endMs,
                                it.text
                            )
                        }
                    )
                }
            }
        }

        return@combine processedResult.also {
            SdkLogger.debug(TAG, "Send state1 --> $it")
        }
    }.filterNotNull()

    /**
     * Reports its outcome only by emitting into transcribeFlow; statusFlow's combine picks each
     * value up.
     */
    private suspend fun handleTranscribeAsync(location: String) = withContext(Dispatchers.Default) {
        counterTranscribeRequests++
        SdkLogger.debug(TAG, "Transcribe by location = $location")
        transcribeFlow.emit(TranscribeState.InProgress)
        val results = captionsProcessor.transcribe(location)
        when (results) {
            is CaptionsProcessor.TranscribeResult.Failure -> {
                transcribeFlow.emit(TranscribeState.Failure)
            }
            CaptionsProcessor.TranscribeResult.NoInternetConnection -> {
                transcribeFlow.emit(TranscribeState.NoInternetConnection)
            }

            CaptionsProcessor.TranscribeResult.NotFound -> {
                SdkLogger.warning(TAG, "Server could not find transcribed result by location. Restart!")
                transcribeFlow.emit(TranscribeState.NotFound)
            }

            CaptionsProcessor.TranscribeResult.NoContent -> {
                SdkLogger.debug(TAG, "No transcribed results by location = $location, attempt = $counterTranscribeRequests!")
                // Polling step: after the delay, emitting Requested(true) makes combine call this
                // method again. The loop ends once the progress animation has been stopped or was
                // never started.
                delay(restartTranscribeDelay)
                if (!isAnimatedProgressCancelled) {
                    transcribeFlow.emit(TranscribeState.Requested(true))
                }
            }

            is CaptionsProcessor.TranscribeResult.Success -> {
                transcribeFlow.emit(TranscribeState.Success(results.resultList))
            }
        }
    }

    /**
     * The audio file is always prepared first, even when a cached location lets the upload itself
     * be skipped.
     */
    private suspend fun handleUploadAsync() {
        SdkLogger.debug(TAG, "Handle upload captions by language = $selectedLanguage")
        withContext(Dispatchers.Default) {
            val isPrepared = try {
                captionsProcessor.prepareAudioFile(sessionHelper.getMoviesStorage(), selectedVideoRanges)
            } catch (e: CaptionsProcessor.NoAudioException) {
                SdkLogger.warning(TAG, "Cannot prepare audio: video has no audio")
                false
            }
            if (!isPrepared) {
                SdkLogger.warning(TAG, "Cannot upload captions: audio file is not prepared")
                uploadFlow.emit(UploadState.Failure)
                return@withContext
            } else {
                SdkLogger.debug(TAG, "Start uploading audio file")
                uploadFlow.emit(UploadState.InProgress)
            }
            // If location was cached, skip uploading
            val cachedLocation = locationsCache[selectedLanguage]
            // A blank cached location is treated as missing and triggers a real upload.
            val result = if (!cachedLocation.isNullOrBlank()) {
                SdkLogger.debug(TAG, "Use cached location = $cachedLocation")
                CaptionsUploadResult.Success(cachedLocation)
            } else {
                captionsProcessor.upload(selectedLanguage).also {
                    SdkLogger.debug(TAG, "Audio file is uploaded. Received location = $it")
                }
            }

            when {
                result == CaptionsUploadResult.InternetConnectionError -> {
                    uploadFlow.emit(UploadState.NoInternetConnectionFailure)
                }

                result == CaptionsUploadResult.NoSpeechRecognisedError -> {
                    uploadFlow.emit(UploadState.Failure)
                }

                result is CaptionsUploadResult.Success -> {
                    // Caching here lets restarts and repeated uploads for this language skip the
                    // network upload.
                    locationsCache[selectedLanguage] = result.location
                    uploadFlow.emit(UploadState.Success(result.location))
                }
            }
        }
    }

    private fun removeCachedLocation() {
        // Guards the lateinit read, which would throw if no upload has set a language yet.
        if (this::selectedLanguage.isInitialized) {
            locationsCache.remove(selectedLanguage)
        }
    }

    // Resets process and starts a new upload
    private fun restart() {
        SdkLogger.debug(TAG, "Restart caption processing")
        removeCachedLocation()
        uploadFlow.value = UploadState.InProgress
        // Setting Requested before the upload finishes means that when the new upload succeeds,
        // combine sees Requested and starts transcription without a new transcribe call.
        transcribeFlow.value = TranscribeState.Requested()
        // Relies on upload having already set prepareCoroutineScope and the ranges; NotFound can
        // only arise after an upload succeeded.
        upload(prepareCoroutineScope, selectedLanguage, selectedVideoRanges)
    }

    /**
     * With the default 200 ms step, values 1 to 49 take 200 ms each, 50 to 79 take 400 ms, 80 to
     * 89 take 1000 ms and 90 to 99 take 2000 ms, about 51.8 s in total. Each value is emitted
     * after its delay, and the animation stops at 99.
     */
    private suspend fun startProgressAsync() {
        withContext(Dispatchers.Default) {
            for (progress in 1..99) {
                SdkLogger.debug(TAG, "Animated progress = $progress")
                val stepDelay: Long = when {
                    progress < 50 -> progressIncrementDelay
                    progress < 80 -> 2 * progressIncrementDelay
                    progress < 90 -> 5 * progressIncrementDelay
                    else -> 10 * progressIncrementDelay
                }
                delay(stepDelay)
                if (isActive) {
                    animatedProgressFlow.emit(progress)
                }
            }
        }
    }

    private suspend fun stopProgress() {
        SdkLogger.debug(TAG, "Stop animated progress")
        // Waits until the animation coroutine has finished. Nulling the job makes
        // isAnimatedProgressCancelled true, which also ends the NoContent polling.
        animatedProgressJob?.cancelAndJoin()
        animatedProgressJob = null
    }

    internal fun getLocation(language: CaptionsLanguage): String? = locationsCache[language]

    fun isCanceled(): Boolean {
        return uploadFlow.value is UploadState.Canceled
    }

    /**
     * True when no animation job exists or it was cancelled; handleTranscribeAsync reads it to
     * decide whether to poll again.
     */
    internal val isAnimatedProgressCancelled
        get() = animatedProgressJob == null || animatedProgressJob?.isCancelled == true

    /**
     * After a completed transcription the upload state returns to Default, so statusFlow reports
     * Default. Failure states are left as they are, and anything in flight becomes Canceled.
     * Either way transcription resets to Default and the upload and progress jobs are cancelled.
     */
    suspend fun stop() {
        totalTimeMs = -1L
        // Reset process the previous data is reused
        if (uploadFlow.value is UploadState.Failure || uploadFlow.value is UploadState.NoInternetConnectionFailure) {
            SdkLogger.warning(TAG, "Unable to upload file")
        } else {
            if (transcribeFlow.value is TranscribeState.Success) {
                SdkLogger.debug(TAG, "Stop processing: processing was completed -> reset")
                uploadFlow.value = UploadState.Default
            } else if (transcribeFlow.value == TranscribeState.Failure
                || transcribeFlow.value == TranscribeState.NoInternetConnection
            ) {
                SdkLogger.debug(TAG, "Stop processing: error")
            } else if (transcribeFlow.value == TranscribeState.Default) {
                SdkLogger.debug(TAG, "Stop processing: not started")
            } else {
                SdkLogger.debug(TAG, "Stop processing: cancel")
                uploadFlow.value = UploadState.Canceled
            }
        }
        transcribeFlow.value = TranscribeState.Default
        uploadJob?.cancelAndJoin()
        stopProgress()
    }

    /**
     * The Requested state only acts once the upload is Success. If the upload is still running,
     * transcription starts when combine sees the upload succeed.
     */
    fun transcribe(coroutineScope: CoroutineScope) {
        SdkLogger.debug(TAG, "Request transcribe")
        coroutineScope.launch {
            // The previous animation is cancelled before a new one starts, so at most one job
            // writes animatedProgressFlow.
            animatedProgressJob?.cancelAndJoin()
            // Launched directly in the caller's scope as a sibling of this coroutine, not as its
            // child.
            animatedProgressJob = coroutineScope.launch { startProgressAsync() }
            transcribeFlow.emit(TranscribeState.Requested())
        }
    }

    fun upload(
        coroutineScope: CoroutineScope,
        language: CaptionsLanguage,
        videoRanges: List<VideoRecordRange>,
    ) {
        SdkLogger.debug(TAG, "Upload audio by language = $language")
        // The start time is taken here, so the logged total covers preparation, upload and
        // transcription.
        totalTimeMs = SystemClock.elapsedRealtime()
        prepareCoroutineScope = coroutineScope
        // Reset process if new video timeline is used
        if (this::selectedVideoRanges.isInitialized && selectedVideoRanges != videoRanges) {
            // These are different sets of clips. Reset process.
            transcribeFlow.value = TranscribeState.Default
            // New ranges make every cached location stale, for all languages.
            locationsCache.clear()
        }
        selectedVideoRanges = videoRanges
        // Reset process if other language is selected
        if (this::selectedLanguage.isInitialized && selectedLanguage != language) {
            // A language switch resets transcription but keeps cached locations, so switching back
            // can reuse an earlier upload.
            transcribeFlow.value = TranscribeState.Default
        }
        selectedLanguage = language

        // Reset
        uploadFlow.value = UploadState.InProgress
        counterTranscribeRequests = 0

        // Upload audio and locate transcribed results
        uploadJob = coroutineScope.launch { handleUploadAsync() }
    }

    /**
     * Upload side of the process. Only Success carries data: the location later passed to
     * transcribe.
     */
    sealed class UploadState {
        data class Success(val location: String) : UploadState() {
            override fun toString(): String {
                return "UploadState.Success($location)"
            }
        }

        object Default : UploadState() {
            override fun toString(): String {
                return "UploadState.Default"
            }
        }

        object InProgress : UploadState() {
            override fun toString(): String {
                return "UploadState.InProgress"
            }
        }

        object Failure : UploadState() {
            override fun toString(): String {
                return "UploadState.Failure"
            }
        }

        object NoInternetConnectionFailure : UploadState() {
            override fun toString(): String {
                return "UploadState.NoInternetConnectionFailure"
            }
        }

        object Canceled : UploadState() {
            override fun toString(): String {
                return "UploadState.Canceled"
            }
        }
    }

    sealed class TranscribeState {
        /**
         * toString leaves out the result list to keep the logs short.
         */
        data class Success(val resultList: List<CaptionResultsParser.Result>) : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.Success"
            }
        }

        object Default : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.Default"
            }
        }

        object InProgress : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.InProgress"
            }
        }

        object Failure : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.Failure"
            }
        }

        object NoInternetConnection : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.NoInternetConnection"
            }
        }

        object NotFound : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.NotFound"
            }
        }

        /**
         * noContent is true only on the re-request after a NoContent answer, which makes combine
         * report maxProgress 1000.
         */
        data class Requested(val noContent: Boolean = false) : TranscribeState() {
            override fun toString(): String {
                return "TranscribeState.Requested"
            }
        }
    }

    companion object {
        private const val TAG = "CaptionsProcessor"
    }
}
