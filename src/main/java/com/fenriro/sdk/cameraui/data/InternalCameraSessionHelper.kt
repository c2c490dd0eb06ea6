/*
 * Rebuilds the camera recording session from mp4 files in the draft camera directory, joined with
 * per-clip metadata from the session file. Writes and deletes go through the session serializer,
 * and deleteRecording also removes the clip's files so disk and metadata stay in step.
 * getCurrentSession and getLastSession rebuild from disk on every call rather than caching.
 * hasEnoughSpace estimates how much can still be recorded from free bytes and an expected bit
 * rate.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.net.Uri
import android.os.StatFs
import androidx.core.net.toFile
import androidx.core.net.toUri
import com.fenriro.sdk.cameraui.ext.buildCameraVideoRecord
import com.fenriro.sdk.cameraui.ext.checkFileEmpty
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.LastSessionProvider
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.CoreSessionJsonSerializer
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.convertToJsonObject
import com.fenriro.sdk.core.ext.isFileUrl
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.ext.deleteDir
import com.fenriro.sdk.core.ui.ext.deleteIf
import java.io.File
import java.util.Stack
import java.util.concurrent.TimeUnit
import kotlin.math.floor

internal class InternalCameraSessionHelper(
    private val draftManager: DraftManager,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val lastSessionProvider: LastSessionProvider,
    private val audioTrackHolder: AudioTrackHolder,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val sessionSerializer: SessionSerializer,
    private val context: Context,
    private val videoDurationExtractor: DurationExtractor,
    private val aspectRatioProvider: AspectRatioProvider
) : CameraSessionHelper {

    /**
     * The clips come from the files on disk, and the session file only supplies metadata. A file
     * with no matching entry gets defaults: camera source, audio present, no PiP and an empty
     * extra audio URI.
     */
    private fun getLastCameraSession(): Session {
        val sessionFile = lastSessionProvider.sessionFile

        var cameraRecordings = sessionFile.convertToJsonObject().let { sessionJsonObject ->
            CoreSessionJsonSerializer.CameraRecordings.deserializeList(sessionJsonObject)
        }

        // A null listFiles result becomes an empty array, so a missing directory yields a session
        // with no clips instead of failing.
        val cameraVideoFiles = (cameraRecordingsStorage
            .listFiles()?.filter { it.path.endsWith("mp4") }
            ?.toTypedArray()
            ?: emptyArray<File>())
            .deleteIf(checkFileEmpty)
            .map(File::toUri).toTypedArray()

        // mapNotNull drops any clip for which buildCameraVideoRecord returns null, so the session
        // can hold fewer clips than there are files.
        val cameraSources = mediaFileNameHelper.sortInHistoricalOrder(*cameraVideoFiles)
            .mapNotNull {
                // Matching uses the file name only: a URI ending in ".../clip1.mp4" pairs with an
                // entry whose uri is "clip1.mp4".
                val cameraRecording = cameraRecordings.find { recording -> it.lastPathSegment == recording.uri }
                val sourceType = cameraRecording?.type ?: VideoSourceType.CAMERA
                val containsAudio = cameraRecording?.containsAudio ?: true
                val pipApplied = cameraRecording?.pipApplied ?: false
                val additionalAudioSourceUri = cameraRecording?.additionalAudioSourceUri ?: Uri.EMPTY

                it.buildCameraVideoRecord(
                    context,
                    videoDurationExtractor,
                    sourceType,
                    containsAudio,
                    pipApplied,
                    additionalAudioSourceUri
                )
            }

        return Session(
            type = SessionType.CAMERA,
            videoRecords = cameraSources,
            musicTrack = audioTrackHolder.audioTrack
        )
    }

    override fun getCurrentSession(): Session = getLastCameraSession()

    override fun saveRecording(
        uri: Uri,
        effects: List<String>,
        pipApplied: Boolean,
        type: VideoSourceType,
        containsAudio: Boolean,
        additionalAudioSourceUri: Uri
    ) {
        SdkLogger.debug("Session", "Camera: Save recording = $uri")
        sessionSerializer.saveRecording(
            uri,
            effects,
            pipApplied,
            type,
            containsAudio,
            additionalAudioSourceUri
        )
    }

    /**
     * The camera session sits at the bottom of the stack. The trimmer session is pushed only when
     * supportsV2 is false, and the editor session, if present, is pushed last, so pop returns the
     * latest stage found.
     */
    override fun getLastSession(supportsV2: Boolean): Stack<Session> {
        SdkLogger.debug("Session", "Camera: Get last session. Supports V2 = $supportsV2")

        val sessionStack = Stack<Session>()

        sessionStack.push(getLastCameraSession())

        if (!supportsV2) {
            lastSessionProvider.lastTrimmerSession?.let {
                sessionStack.push(it)
            }
        }

        lastSessionProvider.getLastEditorSession(supportsV2)?.let {
            sessionStack.push(it)
        }

        return sessionStack
    }

    override fun deleteRecording(videoDetails: VideoDetails) {
        SdkLogger.debug("Session", "Camera: Delete recording = ${videoDetails.sourceUri}")

        // Only file-scheme URIs are removed from disk. A failed delete is only logged, and the
        // serializer entry is removed either way.
        if (videoDetails.sourceUri.isFileUrl() && videoDetails.sourceUri.toFile().delete().not()) {
            SdkLogger.warning("Session", "Camera: Cannot delete source recording!")
        }
        sessionSerializer.removeRecording(videoDetails.sourceUri)

        val imageSourceUri = videoDetails.imageSourceUri
        // The image source is optional and is deleted only when it is non-null and a file URI.
        if (imageSourceUri != null && imageSourceUri.isFileUrl() && imageSourceUri.toFile().delete().not()) {
            SdkLogger.warning("Session", "Camera: Cannot delete image source recording!")
        }
    }

    /**
     * Metadata is cleared before the directory is deleted. The result reflects only deleteDir, not
     * the serializer call.
     */
    override fun clearAllRecordings(): Boolean {
        SdkLogger.debug("Session", "Camera: Clear all recordings")
        sessionSerializer.clearRecordings()
        return draftManager.getStorageProvider().cameraDir.deleteDir()
    }

    /**
     * Worked example: 100,000,000 free bytes is 800,000,000 bits. At a bit rate of 8,000,000, that
     * gives 100 s, halved to 50 s, which is 50,000 ms. A request of 60,000 ms then returns false.
     */
    override fun hasEnoughSpace(totalDurationMs: Long, speed: Float): Boolean {
        // Free space is measured on the file system that holds the camera directory.
        val availableBytes = StatFs(getCameraRecordingsStorage().path).availableBytes

        val optimalSize = mediaSizeResolver.resolveSize(
            resolution = mediaResolutionProvider.provideOptimalCameraPreviewSize(),
            aspectRatio = aspectRatioProvider.provide()
        )

        val commonBitRate = RecordingParams.getCommonBitRate(
            optimalSize.width,
            optimalSize.height,
            speed
        )
        val availableBits = availableBytes * 8F

        val availableDurationF = availableBits / commonBitRate * AVAILABLE_DURATION_MULTIPLIER
        // The fraction is dropped before conversion, so 50.9 s counts as 50,000 ms.
        val availableDuration = floor(availableDurationF).toLong()
        val availableDurationInMs = TimeUnit.MILLISECONDS.convert(availableDuration, TimeUnit.SECONDS)
        return totalDurationMs <= availableDurationInMs
    }

    /**
     * Resolved through draftManager on every access rather than stored.
     */
    override val cameraRecordingsStorage: File
        get() = draftManager.getStorageProvider().cameraDir

    override fun getMaxCameraVideoDuration(): Long? {
        return sessionSerializer.getMaxCameraVideoDuration()
    }

    override fun saveMaxCameraVideoDuration(maxCameraVideoDuration: Long) {
        sessionSerializer.saveMaxCameraVideoDuration(maxCameraVideoDuration)
    }

    companion object {
        // Only this share of the free storage is counted as available for recording
        private const val AVAILABLE_DURATION_MULTIPLIER = 0.5F
    }
}

/**
 * File-private shorthands used by getLastCameraSession and getLastSession.
 */
private val LastSessionProvider.sessionFile get() = getSessionFile()

private val LastSessionProvider.lastTrimmerSession get() = getLastTrimmerSession()
