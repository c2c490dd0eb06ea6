package com.fenriro.sdk.core.data

import android.net.Uri
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType

/**
 * Persists camera state between runs: max duration, recordings, and the camera track. Effects are
 * kept in the Serialization "key:name" form, e.g. "fx:tv" or "speed:1";
 * deserializeCameraEffects(withTypes = false) returns them without that prefix.
 * getMaxCameraVideoDuration and deserializeCameraTrack return null when nothing was saved.
 */
interface SessionSerializer {

    /**
     * Get previously saved max camera video duration.
     *
     * @return max camera video duration
     */
    fun getMaxCameraVideoDuration(): Long?

    /**
     * Save the max camera video duration.
     *
     * @param maxCameraVideoDuration max camera video duration
     */
    fun saveMaxCameraVideoDuration(maxCameraVideoDuration: Long)

    /**
     * Save a recording together with its enabled effects.
     *
     * @param uri uri of the video
     * @param effects are stored as strings with type prefix, e.g. ["fx:tv", "fx:vinyl", "speed:1", ...]
     * @param isPipApplied whether camera PIP was applied in the recording.
     * @param type type of the video source
     * @param containsAudio whether recorded video contains audio
     * @param additionalAudioSourceUri Additional audio file to change audio in video source
     */
    fun saveRecording(
        uri: Uri,
        effects: List<String>,
        isPipApplied: Boolean,
        type: VideoSourceType,
        containsAudio: Boolean,
        additionalAudioSourceUri: Uri,
    )

    /**
     * Remove persisted recording matching [uri]
     */
    fun removeRecording(uri: Uri)

    /**
     * Remove all recordings persisted in the storage.
     */
    fun clearRecordings()

    /**
     * Persist passed [value].
     */
    fun serializeCameraTrack(value: SerializableCameraTrackParams?)

    /**
     * Get previously persisted track params, if any.
     */
    fun deserializeCameraTrack(): SerializableCameraTrackParams?

    /**
     * Get previously persisted camera effects, if any.
     *
     * @param withTypes whether returned effects will have prefix
     */
    fun deserializeCameraEffects(withTypes: Boolean = true): List<String>
}
