package com.fenriro.sdk.cameraui.data

import android.net.Uri
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails
import java.io.File
import java.util.Stack

interface CameraSessionHelper {

    /**
     * Collect and return last recording stack of videos
     * @return Stack<Session>
     */
    fun getLastSession(supportsV2: Boolean): Stack<Session>

    /**
     * The maximum recording duration in milliseconds. null - the duration is not limited.
     * @return Long?
     */
    fun getMaxCameraVideoDuration(): Long?

    /**
     * Updates and stores last recording session in storage. First recording determine current recording and creating session instance, last on update it stored.
     */
    fun saveRecording(uri: Uri, effects: List<String>, pipApplied: Boolean, type: VideoSourceType, containsAudio: Boolean, additionalAudioSourceUri: Uri)

    /**
     * Removes a single recorded fragment. clearAllRecordings removes every one and reports the
     * outcome as a Boolean.
     */
    fun deleteRecording(videoDetails: VideoDetails)

    fun saveMaxCameraVideoDuration(maxCameraVideoDuration: Long)

    fun getCurrentSession(): Session

    /**
     * speed defaults to 1f, so recordings at normal rate may leave it out.
     */
    fun hasEnoughSpace(totalDurationMs: Long, speed: Float = 1f): Boolean

    fun clearAllRecordings(): Boolean

    val cameraRecordingsStorage: File
}

fun CameraSessionHelper.getCameraRecordingsStorage(): File = cameraRecordingsStorage
