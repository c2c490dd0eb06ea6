/*
 * Converts camera recording records to and from org.json structures kept under the
 * cameraRecordings key of a session root object. Writes build each entry with toJsonObject and
 * either start a new one-element array or append to an existing one. Reads pass each entry through
 * extractCameraRecording, which fills defaults for missing fields and drops entries without a uri.
 * The add and remove methods change the array they are given and return that same array.
 */
package com.fenriro.sdk.core.domain

import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

object CoreSessionJsonSerializer {

    object CameraRecordings {

        /**
         * Key under which deserializeList looks for the recordings array in the root object.
         */
        const val KEY = "cameraRecordings"

        /**
         * These field names are shared by toJsonObject and extractCameraRecording, so renaming one
         * makes entries written before the change lose that field when read.
         */
        private const val FIELD_RECORDING_URI = "uri"
        private const val FIELD_EFFECTS = "effects"
        private const val FIELD_PIP_APPLIED = "pipApplied"
        private const val FIELD_TYPE = "type"
        private const val FIELD_CONTAINS_AUDIO = "containsAudio"
        private const val FIELD_ADDITIONAL_AUDIO_SOURCE_URI = "additionalAudioSourceUri"

        /**
         * JSONArray.put appends in place and returns the same array, so the caller's array is
         * modified.
         */
        fun addCameraRecordingToJsonArray(
            recordings: JSONArray,
            params: SerializableCameraRecording
        ): JSONArray =
            recordings.put(
                toJsonObject(params)
            )

        /**
         * Removes only the first entry whose uri field equals uri, in place; with no match the
         * array is returned unchanged.
         */
        fun removeCameraRecordingFromJsonArray(
            recordings: JSONArray,
            uri: String
        ): JSONArray {
            for (index in 0 until recordings.length()) {
                val recordingUri = recordings
                    .getJSONObject(index)
                    .optString(FIELD_RECORDING_URI)
                if (recordingUri == uri) {
                    recordings.remove(index)
                    // Stopping right after the removal matters because the later indices shift
                    // once an element is removed.
                    break
                }
            }
            return recordings
        }

        fun createCameraRecordingsJsonArray(params: SerializableCameraRecording): JSONArray = JSONArray(
            listOf(
                toJsonObject(params)
            )
        )

        /**
         * Returns an empty list when the key is absent; entries rejected by extractCameraRecording
         * are skipped, so the list can be shorter than the array.
         */
        fun deserializeList(rootJson: JSONObject): List<SerializableCameraRecording> =
            rootJson.optJSONArray(KEY)?.let { cameraRecordingsJsonArray ->
                val recordings = mutableListOf<SerializableCameraRecording>()
                for (index in 0 until cameraRecordingsJsonArray.length()) {
                    extractCameraRecording(
                        cameraRecordingsJsonArray.getJSONObject(index)
                    )?.let {
                        recordings.add(it)
                    }
                }
                recordings
            } ?: emptyList()

        /**
         * Flattens the effects of all recordings into one list in array order, keeping duplicates;
         * a recording without an effects array adds nothing.
         */
        fun getCameraEffects(recordings: JSONArray): List<String> {
            val cameraEffects = mutableListOf<String>()

            for (index in 0 until recordings.length()) {
                recordings
                    .getJSONObject(index)
                    .optJSONArray(FIELD_EFFECTS)?.let { effects ->
                        for (effectIndex in 0 until effects.length()) {
                            cameraEffects.add(
                                effects.getString(effectIndex)
                            )
                        }
                    }
            }

            return cameraEffects
        }

        private fun extractCameraRecording(cameraRecordingJsonObject: JSONObject): SerializableCameraRecording? {
            val uri = cameraRecordingJsonObject.optString(
                FIELD_RECORDING_URI,
                ""
            )
            val pipApplied = cameraRecordingJsonObject.optBoolean(FIELD_PIP_APPLIED, false)
            // The stored enum name is mapped back with VideoSourceType.fromName, and a missing or
            // unmatched name falls back to CAMERA.
            val type = cameraRecordingJsonObject
                .optString(FIELD_TYPE, "")
                .let {
                    VideoSourceType.fromName(it)
                } ?: VideoSourceType.CAMERA

            // Non-string elements become empty strings and are then filtered out, so ["x", 5, ""]
            // yields ["x"].
            val effects =
                cameraRecordingJsonObject
                    .optJSONArray(FIELD_EFFECTS)
                    ?.let { effectsJsonArray ->
                        (0 until effectsJsonArray.length()).map { index ->
                            effectsJsonArray.get(index) as? String ?: ""
                        }
                    }?.filter {
                        it.isNotEmpty()
                    } ?: emptyList()
            // A missing containsAudio defaults to true, while a missing pipApplied defaults to
            // false.
            val containsAudio = cameraRecordingJsonObject.optBoolean(FIELD_CONTAINS_AUDIO, true)
            val additionalAudioSourceUri = cameraRecordingJsonObject.optString(
                FIELD_ADDITIONAL_AUDIO_SOURCE_URI,
                ""
            ).let {
                if (it.isEmpty()) Uri.EMPTY else Uri.parse(it)
            }

            // An entry with an empty or missing uri counts as invalid and yields null.
            return if (uri.isNotEmpty()) {
                SerializableCameraRecording(
                    uri = uri,
                    effects = effects,
                    pipApplied = pipApplied,
                    type = type,
                    containsAudio = containsAudio,
                    additionalAudioSourceUri = additionalAudioSourceUri
                )
            } else null
        }


        /**
         * The type is stored by enum name, and the effects List is wrapped by JSONObject into a
         * JSON array that the readers above parse back.
         */
        private fun toJsonObject(cameraRecording: SerializableCameraRecording): JSONObject = JSONObject(
            mapOf(
                FIELD_RECORDING_URI to cameraRecording.uri,
                FIELD_EFFECTS to cameraRecording.effects,
                FIELD_PIP_APPLIED to cameraRecording.pipApplied,
                FIELD_TYPE to cameraRecording.type.name,
                FIELD_CONTAINS_AUDIO to cameraRecording.containsAudio,
                FIELD_ADDITIONAL_AUDIO_SOURCE_URI to cameraRecording.additionalAudioSourceUri.toString()
            )
        )
    }
}
