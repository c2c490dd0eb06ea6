/*
 * Persists a video-editing session as one JSON object in a file, with top-level keys for effects,
 * volumes, camera recordings, camera track, captions, aspect, trimmer and editor state. Every
 * write is a read-modify-write: invokeSynchronized loads the whole object, a block changes some
 * top-level keys, and writeIntoFile truncates the file and writes the full object back. Reads go
 * through syncConvertToJsonObject. Both paths take the same single-permit semaphore, so no read
 * overlaps a write. Most failures are logged and swallowed rather than rethrown, and a missing,
 * empty or unparseable file reads as an empty object.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.domain.CoreSessionJsonSerializer
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.convertToJsonObject
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.core.ui.ext.tryToWriteBytes
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.StandardCharsets
import java.util.concurrent.Semaphore
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton, so every caller in the process shares one lock no matter which session file it
 * touches. Unrelated files still wait on each other.
 */
object SessionJsonSerializer {

    const val TAG = "SessionJsonSerializer"

    /**
     * Synchronization for serialization to edit the JSON file atomically
     */
    private val jsonFileSemaphore = Semaphore(1)

    /**
     * Upserts one effect into the array for its own subtype, keyed by uuid, and leaves the other
     * effect arrays as they are.
     */
    fun serializeObjectEffect(dest: File, effect: SerializableObjectEffectParams) {
        invokeSynchronized(dest) {
            when (effect) {
                is SerializableObjectEffectParams.Text -> {
                    it.updateObjectEffect<SerializableObjectEffectParams.Text>(effect, "textOnVideo", SerializableObjectEffect.Text::createTextEffectJsonObject, SerializableObjectEffect.Text::extractTextEffects)
                }
                is SerializableObjectEffectParams.Sticker -> {
                    it.updateObjectEffect<SerializableObjectEffectParams.Sticker>(effect, "gifOnVideo", SerializableObjectEffect.Sticker::createStickerEffectJsonObject, SerializableObjectEffect.Sticker::extractStickerEffects)
                }
                is SerializableObjectEffectParams.Blur -> {
                    it.updateObjectEffect<SerializableObjectEffectParams.Blur>(effect, "pixelateOnVideo", SerializableObjectEffect.Blur::createBlurEffectJsonObject, SerializableObjectEffect.Blur::extractBlurEffects)
                }
            }
            // Runs after whichever branch matched, so each call rewrites the file exactly once.
            writeIntoFile(dest, it)
        }
    }

    /**
     * dataBuilder runs while the semaphore is held. Because the semaphore is not reentrant, a
     * builder that calls any other method of this object will block forever.
     */
    fun serializeEditorEffects(dest: File, dataBuilder: () -> SerializedEditorEffects) {
        invokeSynchronized(dest) {
            val data = dataBuilder()

            // A null color leaves any stored colorOnVideo untouched rather than clearing it.
            data.color?.let { color ->
                it.putValue("colorOnVideo", JsonParamFieldNames.Color.createColorJsonObject(color))
            }

            // Both volumes are always overwritten, unlike the color.
            it.putValue("volume", JsonParamFieldNames.VideoVolume.createJsonObject(data.videoVolume))
            it.putValue("additionalVolume", JsonParamFieldNames.AdditionalSourceVolume.createJsonObject(data.additionalSourceVolume))

            with(it) {
                // Each key gets a fresh array built only from elements of its own subtype. For
                // example, objectEffects holding only Text items writes gifOnVideo and
                // pixelateOnVideo as empty arrays, which wipes stored stickers and blurs.
                putTypedEffect<SerializableMusicEffectParams>(data.musicEffects, "musicOnVideo", SerializableObjectEffect.Music::createMusicEffectJsonObject)
                putTypedEffect<SerializableObjectEffectParams.Text>(data.objectEffects, "textOnVideo", SerializableObjectEffect.Text::createTextEffectJsonObject)
                putTypedEffect<SerializableObjectEffectParams.Sticker>(data.objectEffects, "gifOnVideo", SerializableObjectEffect.Sticker::createStickerEffectJsonObject)
                putTypedEffect<SerializableObjectEffectParams.Blur>(data.objectEffects, "pixelateOnVideo", SerializableObjectEffect.Blur::createBlurEffectJsonObject)
                putTypedEffect<SerializableTimedEffectParams>(data.visualEffects, "timedEffectsOnVideo", SerializableObjectEffect.TimedEffect::createTimedEffectJsonObject)
                // autocut is always written, so a later deserializeEditorEffects takes the extract
                // branch, not the default.
                putValue("autocut", SerializableObjectEffect.AutoCut.createAutoCutEffectsJsonObject(data.autoCutEffects))
            }

            writeIntoFile(dest, it)
        }
    }

    /**
     * Replaces the three object-effect arrays wholesale. Given [Text, Blur], it stores one text
     * entry, an empty gifOnVideo array and one pixelate entry.
     */
    fun serializeObjectEffects(dest: File, effects: Iterable<SerializableObjectEffectParams>) {
        invokeSynchronized(dest) {
            with(it) {
                putTypedEffect<SerializableObjectEffectParams.Text>(effects, "textOnVideo", SerializableObjectEffect.Text::createTextEffectJsonObject)
                putTypedEffect<SerializableObjectEffectParams.Sticker>(effects, "gifOnVideo", SerializableObjectEffect.Sticker::createStickerEffectJsonObject)
                putTypedEffect<SerializableObjectEffectParams.Blur>(effects, "pixelateOnVideo", SerializableObjectEffect.Blur::createBlurEffectJsonObject)
            }
            writeIntoFile(dest, it)
        }
    }

    /**
     * Overwrites timedEffectsOnVideo with exactly the given effects. An empty iterable stores an
     * empty array.
     */
    fun serializeTimedEffects(dest: File, effects: Iterable<SerializableTimedEffectParams>) {
        invokeSynchronized(dest) {
            it.putTypedEffect<SerializableTimedEffectParams>(
                effects,
                "timedEffectsOnVideo",
                SerializableObjectEffect.TimedEffect::createTimedEffectJsonObject
            )
            writeIntoFile(dest, it)
        }
    }

    /**
     * The result is grouped by kind in a fixed order: text, sticker, music, timed, then blur. A
     * missing array contributes nothing.
     */
    fun deserializeTypedEffects(source: File): List<SerializableEffectParams> {
        val result = mutableListOf<SerializableEffectParams>()
        with(source.syncConvertToJsonObject()) {
            result += SerializableObjectEffect.Text.extractTextEffects(optJSONArray("textOnVideo") ?: JSONArray())
            result += SerializableObjectEffect.Sticker.extractStickerEffects(optJSONArray("gifOnVideo") ?: JSONArray())
            result += SerializableObjectEffect.Music.extractMusicEffects(optJSONArray("musicOnVideo") ?: JSONArray())
            result += SerializableObjectEffect.TimedEffect.extractTimedEffects(optJSONArray("timedEffectsOnVideo") ?: JSONArray())
            result += SerializableObjectEffect.Blur.extractBlurEffects(optJSONArray("pixelateOnVideo") ?: JSONArray())
        }
        return result
    }

    /**
     * Reads the file once, then builds every field from that single snapshot.
     */
    fun deserializeEditorEffects(source: File): SerializedEditorEffects {
        val json = source.syncConvertToJsonObject()
        val color = json.optJSONObject("colorOnVideo")
        val volume = json.optJSONObject("volume")
        val additionalVolume = json.optJSONObject("additionalVolume")
        val textEffects = SerializableObjectEffect.Text.extractTextEffects(json.optJSONArray("textOnVideo") ?: JSONArray())
        val stickerEffects = SerializableObjectEffect.Sticker.extractStickerEffects(json.optJSONArray("gifOnVideo") ?: JSONArray())
        val blurEffects = SerializableObjectEffect.Blur.extractBlurEffects(json.optJSONArray("pixelateOnVideo") ?: JSONArray())
        val musicEffects = SerializableObjectEffect.Music.extractMusicEffects(json.optJSONArray("musicOnVideo") ?: JSONArray())
        val timedEffects = SerializableObjectEffect.TimedEffect.extractTimedEffects(json.optJSONArray("timedEffectsOnVideo") ?: JSONArray())
        val autoCutJson = json.optJSONObject("autocut")
        // With no autocut key stored, the defaults of SerializableAutoCutEffectsParams are
        // returned.
        val autoCutEffects = if (autoCutJson == null) {
            SerializableAutoCutEffectsParams()
        } else {
            SerializableObjectEffect.AutoCut.extractAutoCutEffects(autoCutJson)
        }
        // A missing volume object yields 1f. objectEffects concatenates text, then sticker, then
        // blur effects, so stored order is kept only within each kind.
        return SerializedEditorEffects(
            color = color?.let { JsonParamFieldNames.Color.extractColorFromJson(it) },
            videoVolume = volume?.let { JsonParamFieldNames.VideoVolume.extractFromJson(it) } ?: 1f,
            additionalSourceVolume = additionalVolume?.let { JsonParamFieldNames.AdditionalSourceVolume.extractFromJson(it) } ?: 1f,
            musicEffects = musicEffects,
            objectEffects = textEffects + stickerEffects + blurEffects,
            visualEffects = timedEffects,
            autoCutEffects = autoCutEffects
        )
    }

    /**
     * When no cameraRecordings array exists, nothing is written and the file stays byte-for-byte
     * the same.
     */
    fun removeCameraRecording(dest: File, uri: String) {
        invokeSynchronized(dest) {
            it.optJSONArray("cameraRecordings")?.let { json ->
                it.putValue("cameraRecordings", CoreSessionJsonSerializer.CameraRecordings.removeCameraRecordingFromJsonArray(json, uri))
                writeIntoFile(dest, it)
            }
        }
    }

    /**
     * Putting null removes the key through org.json put semantics, rather than storing a JSON
     * null.
     */
    fun clearCameraRecordings(dest: File) {
        invokeSynchronized(dest) {
            it.putValue("cameraRecordings", null)
            writeIntoFile(dest, it)
        }
    }

    fun deserializeCameraRecordings(source: File): List<SerializableCameraRecording> {
        return CoreSessionJsonSerializer.CameraRecordings.deserializeList(source.syncConvertToJsonObject())
    }

    /**
     * Appends to the existing array, or creates a one-element array when the key is absent.
     */
    fun serialize(dest: File, cameraRecording: SerializableCameraRecording) {
        invokeSynchronized(dest) {
            val cameraRecordingsJsonArray = it.optJSONArray("cameraRecordings")?.let { array ->
                CoreSessionJsonSerializer.CameraRecordings.addCameraRecordingToJsonArray(array, cameraRecording)
            } ?: CoreSessionJsonSerializer.CameraRecordings.createCameraRecordingsJsonArray(cameraRecording)

            it.putValue("cameraRecordings", cameraRecordingsJsonArray)
            writeIntoFile(dest, it)
        }
    }

    /**
     * Each recording takes the lock, reads and rewrites the file separately. Three recordings mean
     * three full rewrites, and other callers can interleave between them. An empty list does
     * nothing.
     */
    fun serializeCameraRecordings(dest: File, recordings: List<SerializableCameraRecording>) {
        recordings.forEach {
            serialize(dest, it)
        }
    }

    /**
     * A missing cameraRecordings array yields an empty list.
     */
    @Throws(JSONException::class)
    fun deserializeCameraEffects(source: File): List<String> = source
        .syncConvertToJsonObject()
        .optJSONArray("cameraRecordings")
        ?.let { CoreSessionJsonSerializer.CameraRecordings.getCameraEffects(it) }
        ?: listOf()

    fun serialize(dest: File, videoVolume: Float) {
        syncSerialize(dest, "volume", JsonParamFieldNames.VideoVolume.createJsonObject(videoVolume))
    }

    fun serializeAdditionalSourceVolume(dest: File, volume: Float) {
        syncSerialize(
            dest,
            "additionalVolume",
            JsonParamFieldNames.AdditionalSourceVolume.createJsonObject(volume)
        )
    }

    fun deserializeMusicEffects(source: File): List<SerializableMusicEffectParams> {
        return SerializableObjectEffect.Music.extractMusicEffects(
            source.syncConvertToJsonObject()
                .optJSONArray("musicOnVideo") ?: JSONArray()
        )
    }

    /**
     * effectsBuilder is evaluated under the lock, so the same non-reentrancy rule as
     * serializeEditorEffects applies.
     */
    fun serializeMusicEffects(dest: File, effectsBuilder: () -> Iterable<SerializableMusicEffectParams>) =
        invokeSynchronized(dest) { json ->
            val effects = effectsBuilder()
            json.putTypedEffect<SerializableMusicEffectParams>(
                effects,
                "musicOnVideo",
                SerializableObjectEffect.Music::createMusicEffectJsonObject
            )
            writeIntoFile(dest, json)
        }

    /**
     * Same as the builder overload, except that the effects are computed before the lock is taken.
     */
    fun serializeMusicEffects(dest: File, effects: Iterable<SerializableMusicEffectParams>) =
        invokeSynchronized(dest) { json ->
            json.putTypedEffect<SerializableMusicEffectParams>(
                effects,
                "musicOnVideo",
                SerializableObjectEffect.Music::createMusicEffectJsonObject
            )
            writeIntoFile(dest, json)
        }

    fun deserializeAutoCutThemes(source: File): SerializableAutoCutThemeParams? {
        return source.syncConvertToJsonObject()
            .optJSONObject("autocutThemes")
            ?.let { json -> SerializableObjectEffect.AutoCutThemes.extractAutoCutThemeParams(json) }
    }

    fun serializeAutoCutThemes(
        dest: File,
        serializableAutoCutThemeParams: SerializableAutoCutThemeParams,
    ) =
        invokeSynchronized(dest) { json ->
            json.putValue(
                "autocutThemes",
                SerializableObjectEffect.AutoCutThemes.createAutoCutThemesJsonObject(
                    serializableAutoCutThemeParams
                )
            )
            writeIntoFile(dest, json)
        }

    fun deserializeBlurEffects(source: File): List<SerializableObjectEffectParams.Blur> {
        return SerializableObjectEffect.Blur.extractBlurEffects(
            source.syncConvertToJsonObject().optJSONArray("pixelateOnVideo") ?: JSONArray()
        )
    }

    /**
     * The file is rewritten even when neither key was present.
     */
    fun clearVolumes(dest: File) = invokeSynchronized(dest) { json ->
            json.remove("volume")
            json.remove("additionalVolume")
            writeIntoFile(dest, json)
        }

    fun serialize(dest: File, captionsLanguage: CaptionsLanguage) {
        syncSerialize(dest, "captionsMetadata", JsonParamFieldNames.CaptionsMetadata.createCaptionsMetadataJsonObject(captionsLanguage))
    }

    fun deserializeCaptionsLanguage(source: File, defaultLanguage: CaptionsLanguage): CaptionsLanguage =
        source
            .syncConvertToJsonObject()
            .optJSONObject("captionsMetadata")
            ?.let { JsonParamFieldNames.CaptionsMetadata.extractFromJson(it) }
            ?: defaultLanguage

    /**
     * A null trackData removes cameraTrack, and only rewrites the file when the key existed. A
     * non-null value always replaces the stored track and rewrites.
     */
    fun serialize(dest: File, trackData: SerializableCameraTrackParams?) = invokeSynchronized(dest) { json ->
        if (trackData == null) {
            if (json.has("cameraTrack")) {
                json.remove("cameraTrack")
                writeIntoFile(dest, json)
            }
        } else {
            val trackJson = JsonParamFieldNames.CameraTrack.createCameraTrackObject(trackData)
            json.putValue("cameraTrack", trackJson)
            writeIntoFile(dest, json)
        }
    }

    fun deserializeCameraTrack(source: File): SerializableCameraTrackParams? {
        return source
            .syncConvertToJsonObject()
            .optJSONObject("cameraTrack")
            ?.let { JsonParamFieldNames.CameraTrack.extractCameraTrackFromJson(it) }
    }

    fun serialize(dest: File, maxCameraVideoDuration: Long) {
        syncSerialize(dest, "maxCameraVideoDuration", JsonParamFieldNames.MaxCameraVideoDuration.createJsonObject(maxCameraVideoDuration))
    }

    fun deserializeMaxCameraVideoDuration(source: File): Long? {
        return source
            .syncConvertToJsonObject()
            .optJSONObject("maxCameraVideoDuration")
            ?.let { JsonParamFieldNames.MaxCameraVideoDuration.extractFromJson(it) }
    }

    /**
     * Replaces the whole editor object. A captionsLocation stored earlier by
     * serializeCaptionsLocation survives only if the created object carries it too.
     */
    fun serializeEditorSession(dest: File, editorParams: SerializableVideoParams) {
        syncSerialize(dest, "editor", JsonParamFieldNames.Editor.createEditorSessionJsonObject(editorParams))
    }

    fun deserializeEditorSession(source: File): SerializableVideoParams? {
        return source
            .syncConvertToJsonObject()
            .optJSONObject("editor")
            ?.let { JsonParamFieldNames.Editor.extractEditorSessionFromJson(it) }
    }

    fun serializeTrimmerSession(dest: File, trimmerParams: SerializableVideoParams) {
        syncSerialize(dest, "trimmer", JsonParamFieldNames.Trimmer.createTrimmerSessionJsonObject(trimmerParams))
    }

    fun deserializeTrimmerSession(source: File): SerializableVideoParams? {
        return source
            .syncConvertToJsonObject()
            .optJSONObject("trimmer")
            ?.let { JsonParamFieldNames.Trimmer.extractTrimmerSessionFromJson(it) }
    }

    /**
     * Drops the trimmer key and rewrites the file, even when the key was absent.
     */
    fun clearTrimmerSession(dest: File) = invokeSynchronized(dest) { json ->
        json.remove("trimmer")
        writeIntoFile(dest, json)
    }

    fun serialize(dest: File, aspect: AspectSettings?) {
        syncSerialize(dest, "aspect", JsonParamFieldNames.Aspect.createAspectJsonObject(aspect))
    }

    fun deserializeAspect(source: File): AspectSettings? {
        return source
            .syncConvertToJsonObject()
            .optJSONObject("aspect")
            ?.let { JsonParamFieldNames.Aspect.extractAspectFromJson(it) }
    }

    /**
     * captionsLocation is nested inside the editor object, not kept at the top level. So it is
     * absent whenever no editor session is stored.
     */
    fun deserializeCaptionsLocation(source: File): String? {
        return source
            .syncConvertToJsonObject()
            .optJSONObject("editor")
            ?.getStringOrNull("captionsLocation")
    }

    /**
     * The editor object is read and written under one semaphore acquisition. When no editor object
     * is stored, json is null and putting it removes the editor key.
     */
    fun serializeCaptionsLocation(dest: File, captionsLocation: String) = invokeSynchronized(dest) { root ->
        val json = root.optJSONObject("editor")
        if (json != null) {
            json.putValue("captionsLocation", captionsLocation)
        }
        root.putValue("editor", json)
        writeIntoFile(dest, root)
    }

    fun deserializeEntryPoint(source: File): String? {
        return source
            .syncConvertToJsonObject()
            .optJSONObject("entryPoint")
            ?.let { JsonParamFieldNames.EntryPoint.extractEntryPointFromJson(it) }
    }

    fun serializeEntryPoint(dest: File, entryPoint: String) {
        syncSerialize(
            dest,
            "entryPoint",
            JsonParamFieldNames.EntryPoint.createEntryPointJsonObject(entryPoint)
        )
    }

    fun deserializeColorEffect(source: File): SerializableColorParams? {
        return source
            .syncConvertToJsonObject()
            .optJSONObject("colorOnVideo")
            ?.let { JsonParamFieldNames.Color.extractColorFromJson(it) }
    }

    /**
     * Reads under the same semaphore as writes, so a reader never sees a half-truncated file.
     * Parse errors are logged and give an empty object. Exceptions other than JSONException, such
     * as an IOException from readText, still propagate after the permit is released.
     */
    private fun File.syncConvertToJsonObject(): JSONObject {
        return try {
            jsonFileSemaphore.acquire()
            // A missing file or a zero-length file is treated as an empty session. This avoids a
            // JSONException on empty text.
            if (!exists() || length() <= 0) {
                JSONObject()
            } else JSONObject(readText())
        } catch (e: JSONException) {
            SdkLogger.warning(TAG, "syncConvertToJsonObject", e)
            JSONObject()
        } finally {
            jsonFileSemaphore.release()
        }
    }

    /**
     * Sets or replaces one top-level key. A null value removes it, and the whole file is
     * rewritten.
     */
    private fun syncSerialize(dest: File, key: String, value: Any?) = invokeSynchronized(dest) { json ->
        json.putValue(key, value)
        writeIntoFile(dest, json)
    }

    /**
     * Catches every Exception, including JSONException from the helpers and ClassCastException,
     * logs it and returns normally. Callers get no sign of failure. The permit is always released
     * in finally.
     */
    private fun invokeSynchronized(dest: File, block: (json: JSONObject) -> Unit) {
        try {
            jsonFileSemaphore.acquire()
            // The block runs only after the file has been read, so a read failure skips the block
            // and no write happens.
            block(dest.convertToJsonObject())
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "invokeSynchronized", e)
        } finally {
            jsonFileSemaphore.release()
        }
    }

    private fun writeIntoFile(dest: File, jsonObject: JSONObject) {
        // The file is truncated first so the whole JSON is rewritten
        try {
            // Mode "rw" creates the file when absent. Without setLength(0), a shorter new JSON
            // would leave trailing bytes of the old content and break parsing.
            RandomAccessFile(dest, "rw").use { file ->
                file.setLength(0)
                // Pretty-printed with an indent of 2 and encoded as UTF-8.
                file.tryToWriteBytes(jsonObject.toString(2).toByteArray(StandardCharsets.UTF_8))
            }
        } catch (e: IOException) {
            // Only IOException is handled here. Other exceptions reach invokeSynchronized's catch,
            // and a write that failed midway can leave the file truncated.
            SdkLogger.error(TAG, "Can not serialize session", e)
        }
    }

    /**
     * Helper for situations with dynamically typed values
     */
    private fun JSONObject.putValue(key: String, value: Any?) {
        // With org.json, a null value removes the key instead of storing null.
        // serializeCaptionsLocation relies on this when no editor object exists.
        put(key, value)
    }

    /**
     * Decodes the stored array, replaces the first element whose uuid matches or appends
     * otherwise, and re-encodes the whole list. For stored uuids [A, B], an effect with uuid B
     * replaces index 1, while uuid C makes the list [A, B, C].
     */
    @Throws(JSONException::class)
    private inline fun <reified T : SerializableObjectEffectParams> JSONObject.updateObjectEffect(
        effect: SerializableObjectEffectParams,
        key: String,
        jsonObjectCreator: (T) -> JSONObject,
        listExtractor: (JSONArray) -> List<T>
    ) {
        // A missing key starts from an empty list, so the first upsert creates the array.
        val effectsList = listExtractor(optJSONArray(key) ?: JSONArray()).toMutableList()
        val index = effectsList.indexOfFirst { it.uuid == effect.uuid }
        if (index >= 0) {
            effectsList[index] = effect as T
        } else {
            effectsList.add(effect as T)
        }
        putTypedEffect<T>(effectsList, key, jsonObjectCreator)
    }

    /**
     * Because T is reified, filterIsInstance keeps only elements of that exact type. The key is
     * always overwritten, even when no element matches.
     */
    @Throws(JSONException::class)
    private inline fun <reified T> JSONObject.putTypedEffect(
        effects: Iterable<SerializableEffectParams>,
        key: String,
        jsonObjectCreator: (T) -> JSONObject
    ) {
        put(key, JSONArray().apply {
            effects.filterIsInstance<T>().forEach { params ->
                put(jsonObjectCreator(params))
            }
        })
    }

    /**
     * Holds everything serializeEditorEffects writes and deserializeEditorEffects reads back.
     * objectEffects mixes Text, Sticker and Blur, and those are split by type when stored.
     */
    data class SerializedEditorEffects(
        val color: SerializableColorParams?,
        val videoVolume: Float,
        val additionalSourceVolume: Float,
        val musicEffects: List<SerializableMusicEffectParams>,
        val objectEffects: List<SerializableObjectEffectParams>,
        val visualEffects: List<SerializableTimedEffectParams>,
        val autoCutEffects: SerializableAutoCutEffectsParams
    )
}
