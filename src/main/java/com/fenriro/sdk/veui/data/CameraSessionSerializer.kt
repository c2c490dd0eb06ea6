/*
 * Persists camera-session state through SessionJsonSerializer, always on the sessionParamsFile of
 * the injected EditorSessionHelper, so every save, read and removal here works on that one file.
 * Each override only resolves that file and delegates. Recordings are keyed by the last path
 * segment of their URI, and effect names can come back with or without their type prefix.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType

internal class CameraSessionSerializer(private val editorSessionHelper: EditorSessionHelper) :
    SessionSerializer {
    /**
     * A null value is passed to the serializer unchanged, so how null is stored is decided there.
     */
    override fun serializeCameraTrack(value: SerializableCameraTrackParams?) {
        SessionJsonSerializer.serialize(editorSessionHelper.sessionParamsFile, value)
    }

    override fun deserializeCameraTrack(): SerializableCameraTrackParams? {
        return SessionJsonSerializer.deserializeCameraTrack(editorSessionHelper.sessionParamsFile)
    }

    override fun saveMaxCameraVideoDuration(maxCameraVideoDuration: Long) {
        SessionJsonSerializer.serialize(editorSessionHelper.sessionParamsFile, maxCameraVideoDuration)
    }

    override fun getMaxCameraVideoDuration(): Long? {
        return SessionJsonSerializer.deserializeMaxCameraVideoDuration(editorSessionHelper.sessionParamsFile)
    }

    override fun saveRecording(
        uri: Uri,
        effects: List<String>,
        isPipApplied: Boolean,
        type: VideoSourceType,
        containsAudio: Boolean,
        additionalAudioSourceUri: Uri,
    ) {
        // Only the last path segment is stored. A URI ending in /camera/clip_1.mp4 is saved as
        // clip_1.mp4, and a URI with no path segment saves nothing and raises no error. The extra
        // audio URI is passed whole.
        uri.lastPathSegment?.apply {
            SessionJsonSerializer.serialize(
                editorSessionHelper.sessionParamsFile, SerializableCameraRecording(
                    this,
                    effects,
                    isPipApplied,
                    type,
                    containsAudio,
                    additionalAudioSourceUri
                )
            )
        }
    }

    override fun removeRecording(uri: Uri) {
        // Uses the same last-segment form that saveRecording stores, and does nothing when the URI
        // has no path segment.
        uri.lastPathSegment?.apply {
            SessionJsonSerializer.removeCameraRecording(
                editorSessionHelper.sessionParamsFile,
                this
            )
        }
    }

    override fun clearRecordings() {
        SessionJsonSerializer.clearCameraRecordings(editorSessionHelper.sessionParamsFile)
    }

    override fun deserializeCameraEffects(withTypes: Boolean): List<String> {
        return SessionJsonSerializer
            .deserializeCameraEffects(editorSessionHelper.sessionParamsFile)
            .let { effects ->
                // Without types only the part after the last ":" is kept
                if (withTypes) effects else effects.map { item -> item.substringAfterLast(":") }
            }
    }
}
