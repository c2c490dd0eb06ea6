/*
 * Builds one audio track from a list of video ranges, uploads it for captioning and turns the
 * loader's transcription response into parsed caption results. prepareAudioFile is the entry
 * point. It keeps the last ranges and the resulting file in fields and reuses the file while the
 * ranges are unchanged. Otherwise it extracts audio straight from a single clip, or per clip with
 * silent fills and then combines the pieces. upload sends whatever prepareAudioFile left in
 * audioFile, so it must follow a successful prepare; transcribe does not touch that state.
 */
package com.fenriro.sdk.veui.data.captions

import android.content.Context
import android.os.SystemClock
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getFilePath
import com.fenriro.sdk.core.ext.getTitle
import com.fenriro.sdk.core.ext.waitAccessOrNull
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.domain.isSlideshow
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import java.io.File
import java.util.UUID

class CaptionsProcessor(
    private val context: Context,
    private val audioProcessor: FFmpegAudioProcessor,
    private val loader: CaptionsLoader,
    private val parser: CaptionResultsParser
) {
    /**
     * Thrown only from prepareAudioFile, when the single-range path yields no audio file.
     */
    class NoAudioException : IllegalStateException()

    /**
     * Mirrors LoadCaptionsResult case for case, except that Success carries the parsed result list
     * instead of the raw response.
     */
    sealed class TranscribeResult {
        data class Success(val resultList: List<CaptionResultsParser.Result>) : TranscribeResult()
        object NotFound : TranscribeResult() {
            override fun toString(): String = "TranscribeResult.NotFound"
        }

        object NoInternetConnection : TranscribeResult() {
            override fun toString(): String = "TranscribeResult.NoInternetConnection"
        }

        object NoContent : TranscribeResult() {
            override fun toString(): String = "TranscribeResult.NoContent"
        }

        data class Failure(val throwable: Throwable) : TranscribeResult()
    }

    companion object {
        /**
         * Milliseconds passed to each waitAccessOrNull call, so a clip may wait up to twice this
         * when extraction is followed by the silent fallback.
         */
        private const val MAX_FILE_ACCESS_TIMEOUT = 5000L // 5s
        /**
         * Used only by the validation check: ranges may come from at most this many distinct
         * sourceUri values.
         */
        private const val MAX_UNIQUE_VIDEO_SOURCES = 1
        /**
         * Shared by generated upload names and findLastCreated, which recognises earlier upload
         * files by this prefix.
         */
        const val CAPTION_FILE_PREFIX = "caption_"
        const val LOG_TAG = "CaptionsProcessor"
        private val PARAMS = CaptionResultsParser.Params(3000L, 1000L, 32)
    }

    private val audioParams = FFmpegAudioProcessor.Params(64)
    /**
     * Holds the file prepared for videoRanges; both fields are updated together in
     * prepareAudioFile and read by upload.
     */
    private var audioFile: File? = null
    private val videoRanges = mutableListOf<VideoRecordRange>()

    private fun findLastCreated(storage: File): File? {
        val files = storage.listFiles() ?: return null
        // Takes the first matching file in listFiles order, with no comparison of timestamps; null
        // when the directory cannot be listed or nothing matches.
        return files.firstOrNull { it.toString().contains(CAPTION_FILE_PREFIX) && it.toString().endsWith("m4a") }
    }

    private fun generateCaptionUploadFileName(): String = CAPTION_FILE_PREFIX + UUID.randomUUID() + ".m4a"

    private suspend fun prepareAudioMultipleSources(moviesStorage: File): File? {
        // Extract audio tracks from each video clip INDIVIDUALLY and join them all together
        val audioFiles = videoRanges
            .also { ranges -> SdkLogger.debug(LOG_TAG, "Prepare audio file by sources = ${ranges.map { it.sourceUri }}") }
            .mapNotNull { range ->
                val audioOrCompositeFile = "${range.sourceUri.getTitle(context)}_${UUID.randomUUID()}"
                val audioOrCompositeMediaFile = File(moviesStorage, "$audioOrCompositeFile.m4a")
                val videoFilePath = range.sourceUri.getFilePath(context)
                if (videoFilePath != null) {
                    // A true result is followed by an access wait, and only a file that appears
                    // counts; if it never does, a silent track of the same range is made, so the
                    // clip still adds its duration to the combined audio.
                    if (audioProcessor.extract(audioOrCompositeMediaFile, videoFilePath, toFFmpegRange(range), audioParams)) {
                        // If we can not extract audio it is likely that video source is empty
                        // of audio tracks. Generate a silence audio track in this case
                        audioOrCompositeMediaFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT) ?: run {
                            SdkLogger.warning(LOG_TAG, "Could not extract audio : create silent audio")
                            audioProcessor.createSilentAudio(audioOrCompositeMediaFile, toFFmpegRange(range), audioParams)
                        }
                        audioOrCompositeMediaFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)?.absolutePath
                    } else {
                        SdkLogger.warning(LOG_TAG, "Cannot start extracting audio from video = $videoFilePath")
                        null
                    }
                } else {
                    // An unresolved path cannot be read, so silence stands in for the whole range.
                    SdkLogger.debug(LOG_TAG, "Create silent audio from = ${range.sourceUri}")
                    if (audioProcessor.createSilentAudio(audioOrCompositeMediaFile, toFFmpegRange(range), audioParams)) {
                        audioOrCompositeMediaFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)?.absolutePath
                    } else {
                        SdkLogger.warning(LOG_TAG, "Cannot create silent audio file for = ${range.sourceUri}")
                        null
                    }
                }
            }

        // Ranges that produced no file are dropped by mapNotNull, so this only triggers when every
        // range failed or the list was empty.
        if (audioFiles.isEmpty()) {
            SdkLogger.warning(LOG_TAG, "Cannot generate audio file from ${videoRanges.size} videos")
            return null
        }

        // The intermediate files are deleted whether combine succeeds or not; only the combined
        // upload file is kept.
        return File(moviesStorage, generateCaptionUploadFileName())
            .let { dstAudioOrCompositeMediaFile ->
                if (audioProcessor.combine(dstAudioOrCompositeMediaFile, audioFiles, audioParams)) {
                    dstAudioOrCompositeMediaFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)
                } else {
                    SdkLogger.warning(LOG_TAG, "Cannot generate caption audio file!")
                    null
                }
            }
            .also {
                // Remove partial audio/composite files
                audioFiles.forEach { source ->
                    SdkLogger.debug(LOG_TAG, "Delete temporary audio file = $source")
                    File(source).delete()
                }
            }
    }

    private suspend fun prepareAudioSingleSource(storage: File): File? {
        // For 1 video clip only extract original audio track without doing any media processing
        val audioOrCompositeMediaFile = File(storage, generateCaptionUploadFileName())

        // The caller only takes this path when exactly one range is held, so first() cannot fail
        // here.
        val source = videoRanges.first()

        val filePath = source.sourceUri.getFilePath(context) ?: run {
            SdkLogger.warning(LOG_TAG, "Cannot extract audio : video file path is not resolved")
            return null
        }
        val videoFile = File(filePath)
        SdkLogger.debug(LOG_TAG, "Video source file = ${videoFile.absolutePath}, exists = ${videoFile.exists()}, len = ${videoFile.length()}")

        if (!audioProcessor.extract(
                audioOrCompositeMediaFile,
                videoFile.absolutePath,
                toFFmpegRange(source),
                audioParams
            )
        ) {
            SdkLogger.warning(LOG_TAG, "Cannot start extracting audio from video = $filePath")
            return null
        }
        // Unlike the multi-range path, no silent track is made here; a null result makes
        // prepareAudioFile throw NoAudioException.
        return audioOrCompositeMediaFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)
            ?: run {
                SdkLogger.warning(LOG_TAG, "Cannot extract audio from video = $filePath: video has no audio")
                null
            }
    }

    /**
     * Converts to a start offset and a duration, for example playFromMs 1500 and playToMs 4000
     * give "1500ms" and "2500ms".
     */
    private fun toFFmpegRange(range: VideoRecordRange): FFmpegAudioProcessor.Range = FFmpegAudioProcessor.Range(
        "${range.playFromMs}ms",
        "${range.playToMs - range.playFromMs}ms"
    )

    /**
     * Example: three ranges cut from the same sourceUri collapse to one distinct source and pass;
     * two sources or a slideshow first range give NOT_AVAILABLE.
     */
    fun getCaptionsProcessingValidationType(list: List<VideoRecordRange>): CaptionProcessingValidationType {
        // Can generate captions if (1) there are video clips and
        // (2) clips are from a single video source that is not a slideshow and (3) there is no PIP applied
        return if (list.isEmpty()) {
            CaptionProcessingValidationType.NOT_AVAILABLE
        } else if (list.distinctBy(VideoRecordRange::sourceUri).size > MAX_UNIQUE_VIDEO_SOURCES
            || isSlideshow(list.first().type)
        ) {
            CaptionProcessingValidationType.NOT_AVAILABLE
        } else if (isPipApplied(list)) {
            CaptionProcessingValidationType.NO_SPEECH
        } else {
            CaptionProcessingValidationType.AVAILABLE
        }
    }

    /**
     * Extracts audio from [newVideoRanges] and saves it into [storage]
     */
    suspend fun prepareAudioFile(storage: File, newVideoRanges: List<VideoRecordRange>): Boolean {
        val start = SystemClock.elapsedRealtime()
        // Once ranges are held, only the file prepared for them is a candidate for reuse.
        audioFile = if (videoRanges.isEmpty()) findLastCreated(storage) else audioFile
        SdkLogger.debug(LOG_TAG, "Prepare audio. Previous = ${audioFile?.absolutePath}")

        if (audioFile?.exists() == true
            && videoRanges == newVideoRanges
        ) {
            SdkLogger.debug(LOG_TAG, "Audio exists")
            return true;
        } else {
            // The ranges must be replaced before the prepare helpers run, because both read
            // videoRanges rather than a parameter.
            videoRanges.clear()
            videoRanges.addAll(newVideoRanges)
            // Cleared first so that a failed preparation leaves no earlier file behind for upload
            // to send.
            audioFile = null
            // Zero ranges also take the multi-source path, which returns null for an empty list,
            // so the method returns false.
            if(videoRanges.size != 1) {
                audioFile = prepareAudioMultipleSources(storage)
            } else {
                // When this throws, videoRanges already holds the new list and audioFile stays
                // null.
                audioFile = prepareAudioSingleSource(storage) ?: throw NoAudioException()
            }
        }

        SdkLogger.debug(
            LOG_TAG,
            "Prepared audio file = ${audioFile?.absolutePath}, time = ${SystemClock.elapsedRealtime() - start}"
        )
        return audioFile != null
    }

    suspend fun transcribe(location: String): TranscribeResult {
        // Each loader outcome maps to the TranscribeResult case of the same name; only Success is
        // parsed, with the fixed PARAMS, and only Failure is logged as a warning.
        return loader.transcribe(location)
            .let { loadingResult ->
                when (loadingResult) {
                    is LoadCaptionsResult.Success -> TranscribeResult.Success(parser.parse(loadingResult.response, PARAMS))
                    LoadCaptionsResult.NoInternetConnection -> TranscribeResult.NoInternetConnection
                    LoadCaptionsResult.NotFound -> TranscribeResult.NotFound
                    LoadCaptionsResult.NoContent -> TranscribeResult.NoContent
                    is LoadCaptionsResult.Failure -> {
                        SdkLogger.warning(LOG_TAG, "Error while loading captions!", loadingResult.error)
                        TranscribeResult.Failure(loadingResult.error)
                    }
                }
            }
            .also { SdkLogger.debug(LOG_TAG, "Transcribed results = $it") }
    }

    suspend fun upload(language: CaptionsLanguage): CaptionsUploadResult {
        // Copied to a local so the null check and the upload use the same value.
        val file = audioFile
        if (file == null) {
            SdkLogger.warning(LOG_TAG, "Cannot upload: file does not exist!")
            // A missing file is reported as no recognised speech rather than as an error.
            return CaptionsUploadResult.NoSpeechRecognisedError
        }
        // The file's own generated name is passed along with it.
        return loader.upload(file, language, file.name)
    }

}
