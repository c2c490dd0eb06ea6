/*
 * Turns pieces of editing state into small JSONObjects and reads them back. Each nested object
 * pairs a public KEY with private field names, a create function that builds a JSONObject from a
 * map, and an extract function that reverses it using the same field constants. Changing a
 * constant's string value changes the stored format, and data written before the change can no
 * longer be read. Extraction runs inside runCatching, so a missing, mistyped or malformed field
 * gives null instead of throwing; captions fall back to a default language instead. Trimmer and
 * Editor write the same per-source layout, but only Trimmer also stores transitions.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.getFloat
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import java.util.UUID
import kotlin.jvm.kotlin
import org.json.JSONArray
import org.json.JSONObject

object JsonParamFieldNames {
    object EntryPoint {
        const val KEY = "entryPoint"
        private const val FIELD_ENTRY_POINT = "name"

        fun createEntryPointJsonObject(entryPoint: String) = JSONObject(
            mapOf(FIELD_ENTRY_POINT to entryPoint)
        )

        /**
         * If the "name" field is absent, getString throws a JSONException, which runCatching turns
         * into null.
         */
        fun extractEntryPointFromJson(jsonObject: JSONObject): String? {
            return runCatching {
                jsonObject.getString(FIELD_ENTRY_POINT)
            }.getOrNull()
        }
    }

    object CaptionsMetadata {
        const val KEY = "captionsMetadata"
        private const val CAPTIONS_LANGUAGE = "captions_language"

        fun createCaptionsMetadataJsonObject(captionsLanguage: CaptionsLanguage) = JSONObject(
            mapOf(CAPTIONS_LANGUAGE to captionsLanguage.toString())
        )

        /**
         * The language is written with toString() and read back with valueOf, so the round trip
         * depends on toString() returning the constant's name. A missing field or an unknown name
         * falls back to ENGLISH, so this never returns null.
         */
        fun extractFromJson(jsonObject: JSONObject) = runCatching {
            CaptionsLanguage.valueOf(jsonObject.getString(CAPTIONS_LANGUAGE))
        }.getOrNull() ?: CaptionsLanguage.ENGLISH
    }

    object Aspect {
        const val KEY = "aspect"
        private const val FIELD_ASPECT = "aspect"
        private const val FIELD_CLASS_NAME = "class_name"

        /**
         * Stores the numeric ratio together with the runtime class name of the concrete settings,
         * so extraction can rebuild the same subtype. A null aspect produces an empty object, and
         * reading that object back yields null because class_name is missing.
         */
        fun createAspectJsonObject(aspect: AspectSettings?) = JSONObject(
            aspect?.let {
                mapOf(
                    FIELD_ASPECT to it.aspectRatio.aspect,
                    FIELD_CLASS_NAME to it.javaClass.name,
                )
            } ?: emptyMap<String, Any>() // Return empty JSONObject for null aspect
        )

        /**
         * Lookup is by fully qualified class name, so renaming or moving a settings class makes
         * stored objects unreadable. The order is: a Kotlin object singleton first, then a
         * constructor whose only parameter is AspectRatio, then a no-argument constructor. The
         * aspect field is read only on the single-parameter path, so a stored aspect of 0.5625
         * becomes AspectRatio(0.5625). If nothing matches, the cast yields null. An unknown class
         * or a failing cast also ends up as null through runCatching.
         */
        fun extractAspectFromJson(jsonObject: JSONObject): AspectSettings? = runCatching {
            val clazz = Class.forName(jsonObject.getString(FIELD_CLASS_NAME))
            val kotlinClass = clazz.kotlin
            val objectInstance = kotlinClass.objectInstance
            // Class is an object
            (objectInstance ?: kotlinClass.constructors.firstOrNull {
                // Handle constructor with aspect ratio as only parameter
                it.parameters.singleOrNull()?.type?.classifier == AspectRatio::class
            }?.call(AspectRatio(jsonObject.getDouble(FIELD_ASPECT))) ?:
            kotlinClass.constructors.firstOrNull {
                // Handle no argument constructor
                it.parameters.isEmpty()
            }?.call()) as AspectSettings?
        }.getOrNull()
    }

    object CameraTrack {
        const val KEY = "cameraTrack"
        private const val FIELD_ID = "id"
        private const val FIELD_TITLE = "title"
        private const val FIELD_ARTIST = "artist"
        private const val FIELD_URI = "localUri"
        private const val FIELD_FROM_MS = "fromMS"
        private const val FIELD_TO_MS = "toMs"

        /**
         * Every value is written as a string, including the millisecond bounds. For example,
         * fromMs 1500 is stored as "1500".
         */
        fun createCameraTrackObject(trackData: SerializableCameraTrackParams) = JSONObject(
            mapOf(
                FIELD_ID to trackData.id.toString(),
                FIELD_TITLE to trackData.title,
                FIELD_ARTIST to trackData.artist,
                FIELD_URI to trackData.localUri.toString(),
                FIELD_FROM_MS to trackData.fromMs.toString(),
                FIELD_TO_MS to trackData.toMs.toString(),
            )
        )

        /**
         * id must be a valid UUID, and title and localUri must be present; if any of these fails,
         * the whole track is null. The bounds were stored as strings, and optLong parses a numeric
         * string such as "1500" into 1500L. A missing or unparseable bound becomes 0.
         */
        fun extractCameraTrackFromJson(jsonObject: JSONObject): SerializableCameraTrackParams? = runCatching {
            SerializableCameraTrackParams(
                id = UUID.fromString(jsonObject.getString(FIELD_ID)),
                title = jsonObject.getString(FIELD_TITLE),
                artist = jsonObject.getStringOrNull(FIELD_ARTIST),
                localUri = Uri.parse(jsonObject.getString(FIELD_URI)),
                fromMs = jsonObject.optLong(FIELD_FROM_MS, 0),
                toMs = jsonObject.optLong(FIELD_TO_MS, 0)
            )
        }.getOrNull()
    }

    object Color {
        const val KEY = "colorOnVideo"
        private const val FIELD_TITLE = "title"

        fun createColorJsonObject(color: SerializableColorParams) = JSONObject(
            mapOf(FIELD_TITLE to color.title)
        )

        fun extractColorFromJson(jsonObject: JSONObject): SerializableColorParams? = runCatching {
            SerializableColorParams(
                title = jsonObject.getString(FIELD_TITLE)
            )
        }.getOrNull()
    }

    object Trimmer {
        const val KEY = "trimmer"
        private const val FIELD_SOURCES = "sources"
        private const val FIELD_SOURCE_URI = "uri"
        private const val FIELD_SOURCE_FROM_MS = "from"
        private const val FIELD_SOURCES_TO_MS = "to"
        private const val FIELD_DURATION_MS = "duration"
        private const val FIELD_SOURCES_ROTATION = "rotation"
        private const val FIELD_SOURCES_TYPE = "type"
        private const val FIELD_PIP_APPLIED = "pipApplied"
        private const val FIELD_TRANSITIONS = "transitions"
        private const val FIELD_ADDITIONAL_AUDIO_SOURCE_URI = "additional_audio_source_uri"
        private const val FIELD_CONTAINS_AUDIO = "containsAudio"

        /**
         * Builds a plain map for one source. JSONObject wraps nested maps and arrays, so each
         * entry ends up as a nested JSON object. Enums are stored by name and read back with
         * valueOf, so renaming an enum constant breaks old data.
         */
        private fun SerializableVideoParams.SerializableVideoSourceParams.toJsonObject() = mapOf(
            FIELD_SOURCE_URI to this.sourceUri.toString(),
            FIELD_SOURCE_FROM_MS to this.fromPositionMs,
            FIELD_SOURCES_TO_MS to this.toPositionMs,
            FIELD_DURATION_MS to this.durationMs,
            FIELD_SOURCES_ROTATION to this.rotation.name,
            FIELD_SOURCES_TYPE to this.type.name,
            FIELD_PIP_APPLIED to this.pipApplied,
            FIELD_ADDITIONAL_AUDIO_SOURCE_URI to this.additionalAudioSourceUri.toString(),
            FIELD_CONTAINS_AUDIO to containsAudio,
        )

        /**
         * Both arrays are required on read, so writing a session without transitions would make
         * extraction fail.
         */
        fun createTrimmerSessionJsonObject(params: SerializableVideoParams) = JSONObject(
            mapOf(
                FIELD_SOURCES to params.sources.map { it.toJsonObject() }.toTypedArray(),
                FIELD_TRANSITIONS to params.transitions.toTypedArray(),
            )
        )

        fun extractTrimmerSessionFromJson(trimmerJsonObject: JSONObject) = runCatching {
            val sources = trimmerJsonObject.getJSONArray(FIELD_SOURCES).let { jsonArray ->
                (0 until jsonArray.length()).map { sourcePosition ->
                    jsonArray.getJSONObject(sourcePosition)
                }.map { jsonObject ->
                    SerializableVideoParams.SerializableVideoSourceParams(
                        sourceUri = jsonObject.getString(FIELD_SOURCE_URI).replace("\\", "")
                            .let(Uri::parse)!!,
                        fromPositionMs = jsonObject.getLong(FIELD_SOURCE_FROM_MS),
                        toPositionMs = jsonObject.getLong(FIELD_SOURCES_TO_MS),
                        durationMs = jsonObject.getLong(FIELD_DURATION_MS),
                        rotation = Rotation.valueOf(jsonObject.getString(FIELD_SOURCES_ROTATION)),
                        type = VideoSourceType.valueOf(jsonObject.getString(FIELD_SOURCES_TYPE)),
                        pipApplied = jsonObject.optBoolean(FIELD_PIP_APPLIED, false),
                        additionalAudioSourceUri = jsonObject.optString(FIELD_ADDITIONAL_AUDIO_SOURCE_URI).replace("\\", "").let(Uri::parse)!!,
                        containsAudio = jsonObject.optBoolean(FIELD_CONTAINS_AUDIO),
                    )
                }
            }

            // The transitions array must be present even when it is empty; without it the session
            // is null even if every source parsed. getString coerces non-string elements to text.
            val transitions = trimmerJsonObject.getJSONArray(FIELD_TRANSITIONS).let { jsonArray ->
                (0 until jsonArray.length()).map { transitionPosition ->
                    jsonArray.getString(transitionPosition)
                }
            }

            SerializableVideoParams(sources, transitions)
        }.getOrNull()
    }

    object Editor {
        const val KEY = "editor"
        const val FIELD_CAPTIONS_LOCATION = "captionsLocation"
        private const val FIELD_SOURCES = "sources"
        private const val FIELD_SOURCE_URI = "uri"
        private const val FIELD_SOURCE_FROM_MS = "from"
        private const val FIELD_SOURCES_TO_MS = "to"
        private const val FIELD_DURATION_MS = "duration"
        private const val FIELD_SOURCES_ROTATION = "rotation"
        private const val FIELD_SOURCES_TYPE = "type"
        private const val FIELD_PIP_APPLIED = "pipApplied"
        private const val FIELD_ADDITIONAL_AUDIO_SOURCE_URI = "additional_audio_source_uri"
        private const val FIELD_CONTAINS_AUDIO = "containsAudio"

        /**
         * Copies Trimmer's entry layout key for key. The two copies are separate, so editing one
         * leaves the other unchanged.
         */
        private fun SerializableVideoParams.SerializableVideoSourceParams.toJsonObject() = mapOf(
            FIELD_SOURCE_URI to this.sourceUri.toString(),
            FIELD_SOURCE_FROM_MS to this.fromPositionMs,
            FIELD_SOURCES_TO_MS to this.toPositionMs,
            FIELD_DURATION_MS to this.durationMs,
            FIELD_SOURCES_ROTATION to this.rotation.name,
            FIELD_SOURCES_TYPE to this.type.name,
            FIELD_PIP_APPLIED to this.pipApplied,
            FIELD_ADDITIONAL_AUDIO_SOURCE_URI to this.additionalAudioSourceUri.toString(),
            FIELD_CONTAINS_AUDIO to containsAudio
        )

        /**
         * Writes only sources; no transitions key is produced.
         */
        fun createEditorSessionJsonObject(params: SerializableVideoParams) = JSONObject(
            mapOf(
                FIELD_SOURCES to params.sources.map { it.toJsonObject() }.toTypedArray(),
            )
        )

        /**
         * Parses sources with the same rules and failure behaviour as Trimmer. Any transitions key
         * in the input is ignored, and the result always carries an empty transition list.
         */
        fun extractEditorSessionFromJson(editorJsonObject: JSONObject) = runCatching {
            val sources = editorJsonObject.getJSONArray(FIELD_SOURCES).let { jsonArray ->
                (0 until jsonArray.length()).map { sourcePosition ->
                    jsonArray.getJSONObject(sourcePosition)
                }.map { jsonObject ->
                    SerializableVideoParams.SerializableVideoSourceParams(
                        sourceUri = jsonObject.getString(FIELD_SOURCE_URI).replace("\\", "")
                            .let(Uri::parse)!!,
                        fromPositionMs = jsonObject.getLong(FIELD_SOURCE_FROM_MS),
                        toPositionMs = jsonObject.getLong(FIELD_SOURCES_TO_MS),
                        durationMs = jsonObject.getLong(FIELD_DURATION_MS),
                        rotation = Rotation.valueOf(jsonObject.getString(FIELD_SOURCES_ROTATION)),
                        type = VideoSourceType.valueOf(jsonObject.getString(FIELD_SOURCES_TYPE)),
                        pipApplied = jsonObject.optBoolean(FIELD_PIP_APPLIED, false),
                        additionalAudioSourceUri = jsonObject.optString(FIELD_ADDITIONAL_AUDIO_SOURCE_URI).replace("\\", "").let(Uri::parse)!!,
                        containsAudio = jsonObject.optBoolean(FIELD_CONTAINS_AUDIO)
                    )
                }
            }
            // Editor session stores no transitions
            SerializableVideoParams(sources, emptyList())
        }.getOrNull()
    }

    object VideoVolume {
        const val KEY = "volume"
        private const val FIELD_VOLUME = "volume"

        /**
         * The float is stored under the "volume" field, which has the same name as this object's
         * KEY.
         */
        fun createJsonObject(volume: Float) = JSONObject(
            mapOf(FIELD_VOLUME to volume)
        )

        /**
         * Returns null when the field is missing or getFloat fails on its value.
         */
        fun extractFromJson(jsonObject: JSONObject): Float? = runCatching {
            jsonObject.getFloat(FIELD_VOLUME)
        }.getOrNull()
    }

    /**
     * Writes the same object shape as VideoVolume, so the two can be told apart only by the KEY
     * they are filed under.
     */
    object AdditionalSourceVolume {
        const val KEY = "additionalVolume"
        private const val FIELD_VOLUME = "volume"

        fun createJsonObject(volume: Float) = JSONObject(
            mapOf(FIELD_VOLUME to volume)
        )

        /**
         * Returns null when the field is missing or getFloat fails on its value.
         */
        fun extractFromJson(jsonObject: JSONObject): Float? = runCatching {
            jsonObject.getFloat(FIELD_VOLUME)
        }.getOrNull()
    }

    object MaxCameraVideoDuration {
        const val KEY = "maxCameraVideoDuration"
        private const val FIELD_MAX_CAMERA_VIDEO_DURATION = "maxCameraVideoDuration"

        fun createJsonObject(maxCameraVideoDuration: Long) = JSONObject(
            mapOf(FIELD_MAX_CAMERA_VIDEO_DURATION to maxCameraVideoDuration)
        )

        /**
         * getLong accepts a number or a numeric string, for example "60000" gives 60000L. It
         * returns null when the field is missing or not numeric.
         */
        fun extractFromJson(jsonObject: JSONObject): Long? = runCatching {
            jsonObject.getLong(FIELD_MAX_CAMERA_VIDEO_DURATION)
        }.getOrNull()
    }
}
