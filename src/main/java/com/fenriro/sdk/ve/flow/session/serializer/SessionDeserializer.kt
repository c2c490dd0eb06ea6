/*
 * Restores an exported draft into the local session by reading its meta JSON through the injected
 * readFile callback and writing the result to editorSessionHelper.sessionParamsFile via
 * SessionJsonSerializer. deserialize writes the entry point, then restores the camera, trimmer and
 * editor sections in that fixed order, each only if present. Every referenced media file goes
 * through copyFile, which copies it from the export into a local storage directory and caches the
 * result by name. Copied videos and audio tracks that fail validation are deleted and their item
 * dropped. The cache and firstVideoAspectRatio live on the instance, so records restored earlier
 * affect later steps, such as the trimmer's fallback aspect.
 */
package com.fenriro.sdk.ve.flow.session.serializer

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.webkit.URLUtil
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.core.ASPECT_RATIO_UNKNOWN
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.SessionInitializationException
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getBooleanOrNull
import com.fenriro.sdk.core.ext.getFloat
import com.fenriro.sdk.core.ext.getFloatOrNull
import com.fenriro.sdk.core.ext.getIntArray
import com.fenriro.sdk.core.ext.getJSONArrayOrNull
import com.fenriro.sdk.core.ext.getLongOrNull
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import androidx.core.content.ContextCompat
import androidx.core.net.toFile

/**
 * Deserializer that restores an exported draft session into the local session files
 */
class SessionDeserializer(
    private val context: Context,
    private val editorSessionHelper: EditorSessionHelper,
    private val storageProvider: MediaSessionStorageProvider,
    private val editorEffects: EditorEffects,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val colorProvider: TextOnVideoColorProvider,
    private val arEffectsRepository: ArEffectsRepository,
    private val trackValidator: TrackDataValidator,
    private val videoValidator: MediaDataGalleryValidator,
    private val readFile: (fileName: String, readAction: (InputStream) -> Unit) -> Unit
) {

    /**
     * Maps export file names to the local URIs they were copied to. The key is the name alone, so
     * a name seen before returns the earlier URI even if a later call passes a different
     * directory. The map is never cleared.
     */
    private val filesCache: MutableMap<String, Uri> = mutableMapOf()

    /**
     * Stays ASPECT_RATIO_UNKNOWN until calculateFirstVideoAspectRatio reads metadata from a valid
     * video record. After that it is fixed for the rest of this instance's life.
     */
    private var firstVideoAspectRatio = ASPECT_RATIO_UNKNOWN

    /**
     * Sections are looked up by the lowercased SessionType name, such as "camera". The order
     * camera, trimmer, editor matters because the trimmer falls back to the aspect ratio captured
     * while earlier records were restored. Exceptions from any step propagate, leaving the
     * sections already written in place.
     */
    @Throws(IOException::class, SessionInitializationException::class, JSONException::class)
    suspend fun deserialize() {
        val metaJson = readMetaJson()

        SessionJsonSerializer.serializeEntryPoint(
            editorSessionHelper.sessionParamsFile,
            metaJson.optString("entryPoint").uppercase()
        )
        metaJson.optJSONObject(SessionType.CAMERA.name.lowercase())?.let {
            deserializeCamera(it)
        }

        metaJson.optJSONObject(SessionType.TRIMMER.name.lowercase())?.let {
            deserializeTrimmer(it)
        }

        metaJson.optJSONObject(SessionType.EDITOR.name.lowercase())?.let {
            deserializeEditor(it)
        }
    }

    /**
     * Each camera record is still deserialized, so its video is copied, validated and may set
     * firstVideoAspectRatio. Only the track is serialized, and it is null when "track" is missing
     * or its audio fails validation.
     */
    private fun deserializeCamera(json: JSONObject) {
        val sessionParamsFile = editorSessionHelper.sessionParamsFile
        val recordsJson = json.getJSONArray("records")
        val records = (0 until recordsJson.length())
            .map { deserializeVideoRecord(recordsJson.getJSONObject(it)) }

        val track = json.optJSONObject("track")?.let(::deserializeCameraTrack)

        SessionJsonSerializer.serialize(
            sessionParamsFile,
            track
        )
    }

    /**
     * Recreate trimmer session with video parameters, transitions and aspect settings.
     */
    private fun deserializeTrimmer(json: JSONObject) {
        val sessionParamsFile = editorSessionHelper.sessionParamsFile
        val recordsJson = json.getJSONArray("records")
        // Records that fail validation come back as null and are removed by mapNotNull, so the
        // sources list can be shorter than the JSON array.
        val records = (0 until recordsJson.length())
            .map { deserializeVideoRecord(recordsJson.getJSONObject(it)) }
            .mapNotNull { it?.toSerializableData() }

        val transitionsJson = json.getJSONArray("transitions")
        // Each transition id becomes the simple name of its effect class. An unknown id yields an
        // empty string instead of being dropped, so the list keeps one entry per JSON item.
        val transitions = (0 until transitionsJson.length())
            .map {
                VideoEffectsHelper.getClassByEffectId(transitionsJson.getLong(it))?.simpleName ?: ""
            }

        val sessionParams = SerializableVideoParams(records, transitions)

        SessionJsonSerializer.serializeTrimmerSession(
            sessionParamsFile,
            sessionParams
        )

        // A stored aspect other than the unknown value is turned into matching settings. Otherwise
        // the Original settings use the first valid video's ratio, which can itself still be
        // unknown if no record produced metadata. getDouble throws if "aspect" is missing.
        val aspectSettings = if (json.getDouble("aspect") != ASPECT_RATIO_UNKNOWN.aspect) {
            EditorAspectSettings.detectAspectSettings(json.getDouble("aspect"))
        } else {
            EditorAspectSettings.Original(firstVideoAspectRatio)
        }

        SessionJsonSerializer.serialize(sessionParamsFile, aspectSettings)
    }

    /**
     * Video sources are written first with an empty transitions list, then every kind of effect is
     * collected and written in one serializeEditorEffects call.
     */
    private suspend fun deserializeEditor(json: JSONObject) {
        val sessionParamsFile = editorSessionHelper.sessionParamsFile
        val recordsJson = json.getJSONArray("records")
        val records = (0 until recordsJson.length())
            .map { deserializeVideoRecord(recordsJson.getJSONObject(it)) }

        val sessionVideoParams = SerializableVideoParams(
            sources = records.mapNotNull { it?.toSerializableData() },
            transitions = emptyList()
        )

        SessionJsonSerializer.serializeEditorSession(
            sessionParamsFile,
            sessionVideoParams
        )

        // A music effect whose source or play file fails validation returns null and is filtered
        // out, leaving the rest in place.
        val musicEffectsJson = json.getJSONArray("musicEffects")
        val musicEffects = (0 until musicEffectsJson.length())
            .map { deserializeMusicEffect(musicEffectsJson.getJSONObject(it)) }
            .filterNotNull()

        // Texts and stickers each get their own counter, so both start at zero. For example, three
        // texts get timeline indices 0, 1 and 2, and two stickers get 0 and 1. The values come
        // from array position, not from the JSON.
        val textZIndex = AtomicInteger()
        val textEffectsJson = json.getJSONArray("textEffects")
        val texts = (0 until textEffectsJson.length())
            .map {
                val zIndex = textZIndex.getAndIncrement()
                deserializeTextEffect(textEffectsJson.getJSONObject(it), zIndex)
            }

        val stickerZIndex = AtomicInteger()
        val stickerEffectsJson = json.getJSONArray("stickerEffects")
        val stickers = (0 until stickerEffectsJson.length())
            .map {
                val zIndex = stickerZIndex.getAndIncrement()
                deserializeStickerEffect(stickerEffectsJson.getJSONObject(it), zIndex)
            }
        // Any result other than Success is replaced by an empty list. Any mask effect then fails
        // with IOException "Cant find mask".
        val arEffects =
            arEffectsRepository.getEffects() as? EffectsLoadingResult.Success ?: EffectsLoadingResult.Success(
                emptyList()
            )
        // A JSONException in any single visual effect discards the whole list and is only logged.
        // The IOException thrown for missing or undownloadable masks is not caught here, so it
        // escapes deserialize.
        val visualEffects = try {
            val visualEffectsJson = json.getJSONArray("visualEffects")
            (0 until visualEffectsJson.length())
                .map { deserializeTimedEffect(visualEffectsJson.getJSONObject(it), arEffects.data) }
        } catch (e: JSONException) {
            SdkLogger.warning(TAG, "Cannot parse effect JSON", e)
            listOf()
        }

        // Color is optional, and "volume" is required (getFloat throws if it is absent). The
        // additional source volume is fixed at 1 and auto-cut params use their defaults. Texts
        // come before stickers in objectEffects.
        SessionJsonSerializer.serializeEditorEffects(sessionParamsFile) {
            SessionJsonSerializer.SerializedEditorEffects(
                color = json.getStringOrNull("color")?.let(::SerializableColorParams),
                videoVolume = json.getFloat("volume"),
                additionalSourceVolume = 1f,
                musicEffects = musicEffects,
                objectEffects = texts + stickers,
                visualEffects = visualEffects,
                autoCutEffects = SerializableAutoCutEffectsParams()
            )
        }
    }

    /**
     * The JSON stores corners as fractions of the frame, which are scaled by the size resolved
     * from the optimal editor size and the session aspect, or the provider's default aspect. For
     * example, on a 720x1280 frame, x1=0.25 and x2=0.75 give x=180 and width=360. Scale and
     * rotation are copied unchanged.
     */
    private fun deserializeEffectCoordinates(json: JSONObject): ObjectEffectCoordinatesParams {
        val mediaSize = mediaResolutionProvider.provideOptimalEditorVideoSize()
        val aspectRatio =
            editorSessionHelper.getAspectSettings()?.aspectRatio ?: aspectRatioProvider.provide()
        val size = mediaSizeResolver.resolveSize(mediaSize, aspectRatio)
        return ObjectEffectCoordinatesParams(
            x = json.getFloat("x1") * size.width,
            y = json.getFloat("y1") * size.height,
            width = (json.getFloat("x2") - json.getFloat("x1")) * size.width,
            height = (json.getFloat("y2") - json.getFloat("y1")) * size.height,
            scale = json.getFloat("scale"),
            rotation = json.getFloat("rotation")
        )
    }

    /**
     * The audio is copied into audioDir and validated at position 0. A rejected track has its
     * copied file deleted and returns null. fromMs comes from "startOnSourceMs" and toMs from
     * "effectDurationMs".
     */
    private fun deserializeCameraTrack(json: JSONObject): SerializableCameraTrackParams? {
        val originalSourceUri = json.getString("sourceUri")
        val sourceUri = copyFile(originalSourceUri, storageProvider.audioDir)

        if (trackValidator.validateByUri(sourceUri, 0) != TrackDataValidationResult.ACCEPTABLE) {
            sourceUri.toFile().delete()
            return null
        }

        return SerializableCameraTrackParams(
            id = UUID.randomUUID(),
            localUri = sourceUri,
            title = json.getString("title"),
            artist = json.getStringOrNull("artist"),
            fromMs = json.getLong("startOnSourceMs"),
            toMs = json.getLong("effectDurationMs")
        )
    }

    private fun deserializeMusicEffect(json: JSONObject): SerializableMusicEffectParams? {
        // A missing "equalizerId" is looked up as 0. The equalizer is matched to the editor's
        // providers by class simple name; if nothing matches, the effect keeps a null filter
        // graph.
        val effectClass = VideoEffectsHelper.getClassByEffectId(json.getLongOrNull("equalizerId") ?: 0)
        val equalizer = editorEffects.equalizer
            .map { it as VideoEffectProvider<*> }
            .firstOrNull { it.clazz.simpleName == effectClass?.simpleName }

        val equalizerEffect = (equalizer?.provide() as EqualizerEffect?)
            ?.filterGraph

        // Source and play files are copied and validated separately, and either one failing drops
        // the whole music effect.
        val originalSourceUri = json.getString("sourceUri")
        val sourceUri = copyFile(originalSourceUri, storageProvider.audioDir)

        if (trackValidator.validateByUri(sourceUri, 0) != TrackDataValidationResult.ACCEPTABLE) {
            sourceUri.toFile().delete()
            return null
        }

        val originalPlaySourceUri = json.getString("playUri")
        val playSourceUri = copyFile(originalPlaySourceUri, storageProvider.audioDir)

        if (trackValidator.validateByUri(playSourceUri, 0) != TrackDataValidationResult.ACCEPTABLE) {
            playSourceUri.toFile().delete()
            return null
        }

        // "durationMs" fills both the effect duration and the normal-speed duration. The "type"
        // string is uppercased before valueOf, which throws for unknown names.
        return SerializableMusicEffectParams(
            uuid = ParcelUuid(UUID.randomUUID()),
            sourceUri = sourceUri,
            playUri = playSourceUri,
            equalizerEffectFilter = equalizerEffect,
            effectDurationMs = json.getLong("durationMs"),
            startOnSourceMs = json.getLong("startOnSourceMs"),
            startOnTimelineMs = json.getLong("startOnTimelineMs"),
            volume = json.getFloat("volume"),
            timelineIndex = json.getInt("timelineIndex"),
            sourceTitle = json.getString("title"),
            sourceDurationMs = json.getLong("sourceDurationMs"),
            type = MusicEffectType.valueOf(json.getString("type").uppercase()),
            normalSpeedEffectDurationMs = json.getLong("durationMs"),
            sourceUri,
            sourceArtist = json.getStringOrNull("artist"),
            FadeEffect.EMPTY,
            "",
            "",
            ""
        )
    }

    /**
     * The sticker image is copied into moviesDir without validation. Its creation timestamp is
     * read from "order", and its timeline index is the caller's counter rather than a JSON value.
     */
    private fun deserializeStickerEffect(json: JSONObject, zIndex: Int): SerializableObjectEffectParams.Sticker {
        val originalSourceUri = json.getString("sourceUri")
        val sourceUri = copyFile(originalSourceUri, storageProvider.moviesDir)
        val coordinates = json.getJSONObject("coordinates")
        return SerializableObjectEffectParams.Sticker(
            uuid = ParcelUuid(UUID.randomUUID()),
            coordinatesParams = deserializeEffectCoordinates(coordinates),
            startOnTimelineMs = json.getLong("startOnTimelineMs"),
            effectDurationMs = json.getLong("durationMs"),
            timelineIndex = zIndex,
            creationTimestampMs = json.getLong("order"),
            uri = sourceUri,
            title = "",
            true,
            ""
        )
    }

    /**
     * The rendered text bitmap is copied into moviesDir without validation, and its appearance is
     * rebuilt from the nested "appearanceParams" object.
     */
    private fun deserializeTextEffect(json: JSONObject, zIndex: Int): SerializableObjectEffectParams.Text {
        val coordinates = json.getJSONObject("coordinates")

        val originalSourceUri = json.getString("sourceUri")
        val sourceUri = copyFile(originalSourceUri, storageProvider.moviesDir)

        return SerializableObjectEffectParams.Text(
            uuid = ParcelUuid(UUID.randomUUID()),
            coordinatesParams = deserializeEffectCoordinates(coordinates),
            startOnTimelineMs = json.getLong("startOnTimelineMs"),
            effectDurationMs = json.getLong("durationMs"),
            timelineIndex = zIndex,
            creationTimestampMs = json.getLong("order"),
            bitmapUri = sourceUri,
            appearanceParams = deserializeTextParams(json.getJSONObject("appearanceParams"))
        )
    }

    /**
     * The source type picks the storage directory: CAMERA and PIP share camera storage, and both
     * slideshow kinds share slideshow storage. valueOf throws for an unrecognized type string.
     */
    private fun deserializeVideoRecord(json: JSONObject): VideoRecordRange? {
        val type = VideoSourceType.valueOf(json.getString("type").uppercase())
        val dir = when (type) {
            VideoSourceType.CAMERA -> editorSessionHelper.getCameraStorage()
            VideoSourceType.GALLERY -> editorSessionHelper.getMoviesStorage()
            VideoSourceType.SLIDESHOW -> editorSessionHelper.getSlideshowStorage()
            VideoSourceType.CAMERA_SLIDESHOW -> editorSessionHelper.getSlideshowStorage()
            VideoSourceType.PIP -> editorSessionHelper.getCameraStorage()
        }

        val originalSourceUri = json.getString("sourceUri")
        val sourceUri = copyFile(originalSourceUri, dir)

        // A video that fails gallery validation is deleted right after copying and the record
        // becomes null, so it is skipped by callers.
        if (videoValidator.getValidationResult(sourceUri) != MediaValidationResultType.VALID_FILE) {
            sourceUri.toFile().delete()
            return null
        }

        // save first video AR if it is Unknown
        calculateFirstVideoAspectRatio(sourceUri)

        // Speed defaults to 1.0 and "isPIP" to false when absent. The rotation angle is converted
        // through Rotation.fromAngle.
        return VideoRecordRange(
            durationMs = json.getLong("durationMs"),
            speed = json.optDouble("speed", 1.0).toFloat(),
            sourceUri = sourceUri,
            playFromMs = json.getLong("fromMs"),
            playToMs = json.getLong("toMs"),
            rotation = Rotation.fromAngle(json.getInt("rotation")),
            type = type,
            pipApplied = json.optBoolean("isPIP", false),
            containsAudio = json.optBoolean("containsAudio")
        )
    }

    /**
     * Id 100 is resolved as an AR mask by case-insensitive name match against the loaded effects.
     * A non-network URI is used as is, and a network URI is fetched through the repository,
     * throwing IOException if that fails. Any other id maps to its effect class simple name (empty
     * if unknown) with an empty URI.
     */
    private suspend fun deserializeTimedEffect(json: JSONObject, arEffects: List<ArEffect>): SerializableTimedEffectParams {
        val id = json.getLong("id")
        val effectClass: String
        var uri: String
        when {
            id != 100L -> {
                effectClass = VideoEffectsHelper.getClassByEffectId(id)?.simpleName.orEmpty()
                uri = ""
            }
            else -> {
                val maskName = json.getString("info").lowercase()
                val selectedArEffect = arEffects.firstOrNull { it.name.lowercase() == maskName }
                    ?: throw IOException("Cant find mask")
                effectClass = MaskDrawable::class.java.simpleName
                if (!URLUtil.isNetworkUrl(selectedArEffect.uri)) {
                    uri = selectedArEffect.uri
                } else {
                    val maskData = (arEffectsRepository.getEffectData(selectedArEffect) as? EffectsLoadingResult.Success)?.data
                        ?: throw IOException("Cant download mask")

                    uri = maskData.uri
                }
            }
        }
        return SerializableTimedEffectParams(
            drawableClassName = effectClass,
            startOnTimelineMs = json.getLong("startOnTimelineMs"),
            effectDurationMs = json.getLong("durationMs"),
            type = when (id) {
                in 200..299 -> 3
                in 300..499 -> 8
                // The type is picked by id range. For example, 250 gives 3, 300 gives 8, 100 gives
                // 4, and 150 falls through to 1.
                100L -> 4
                else -> 1
            },
            additionalInfo = uri
        )
    }

    /**
     * Only runs while the ratio is still unknown. If metadata is null the ratio stays unknown and
     * the next valid record tries again.
     */
    private fun calculateFirstVideoAspectRatio(uri: Uri) {
        if (firstVideoAspectRatio == ASPECT_RATIO_UNKNOWN) {
            val rawMetadata = FileMetadataRetriever.getForUri(uri)
            firstVideoAspectRatio = rawMetadata?.getAspectRatio() ?: ASPECT_RATIO_UNKNOWN
        }
    }

    /**
     * Colors are stored as int values and mapped back to resources by comparing each candidate
     * resource's resolved color. An unmatched foreground falls back to the default resource. An
     * unmatched background is derived from the chosen foreground resource.
     */
    private fun deserializeTextParams(json: JSONObject): TextOnVideoAppearanceParams {
        val foregroundColor = json.getInt("foregroundColor")
        val foregroundColorRes = colorProvider.textColorResourcesList.firstOrNull {
            ContextCompat.getColor(context, it) == foregroundColor
        } ?: colorProvider.defaultForegroundColorResource

        val backgroundColor = json.getInt("backgroundColor")
        val backgroundColorRes = colorProvider.textColorResourcesList.firstOrNull {
            ContextCompat.getColor(context, it) == backgroundColor
        } ?: colorProvider.findColorResource(foregroundColorRes, true)

        // Optional fields get fixed defaults when absent: font size 0, empty segments, typeface 0,
        // empty font name, not a caption, and the None text style id. A typeface index that is not
        // numeric also falls back to 0.
        return TextOnVideoAppearanceParams(
            text = json.getString("text"),
            link = json.getStringOrNull("link"),
            alignmentType = json.getInt("alignmentType"),
            textFontSize = json.getFloatOrNull("textFontSize") ?: 0f,
            textSegments = json.getJSONArrayOrNull("textSegments")?.getIntArray() ?: JSONArray().getIntArray(),
            foregroundColorRes = foregroundColorRes,
            backgroundColorRes = backgroundColorRes,
            typefaceIndex = json.getStringOrNull("typefaceIndex")?.toIntOrNull() ?: 0,
            isTextFillBackground = json.getBoolean("isTextFillBackground"),
            textFontName = json.getStringOrNull("textFontName") ?: "",
            isCaptionEffect = json.getBooleanOrNull("isCaptionEffect") ?: false,
            textStyleId = json.getLongOrNull("textStyleId") ?: TextStyleType.None.id
        )
    }

    /**
     * Copies a restored record field by field into the serializable source shape used by the
     * trimmer and editor session writers.
     */
    private fun VideoDetails.toSerializableData() = SerializableVideoParams.SerializableVideoSourceParams(
        sourceUri = sourceUri,
        fromPositionMs = playFromMs,
        toPositionMs = playToMs,
        durationMs = durationMs,
        rotation = rotation,
        type = type,
        pipApplied = pipApplied,
        additionalAudioSourceUri = additionalAudioSourceUri,
        containsAudio = containsAudio
    )

    /**
     * Copies the named export entry into dir unless the name is already cached. The canonical
     * target path must sit strictly under dir's canonical path, so "clip.mp4" is accepted while
     * "../clip.mp4" throws IOException before anything is written. An existing file with that name
     * is overwritten, and the URI is cached only after the copy completes.
     */
    private fun copyFile(name: String, dir: File): Uri {
        return filesCache[name] ?: run {
            val file = File(dir, name)
            val basePath = dir.canonicalFile.path
            if (!file.canonicalFile.path.startsWith(basePath + File.separator)) {
                throw IOException("Invalid file name: $name")
            }
            FileOutputStream(file).use { output ->
                readFile(name) { input -> input.copyTo(output) }
            }
            Uri.fromFile(file).also { filesCache[name] = it }
        }
    }

    /**
     * If readFile never invokes the callback, json stays null and IOException is thrown. The whole
     * entry is decoded as UTF-8 text before parsing.
     */
    private fun readMetaJson(): JSONObject {
        var json: JSONObject? = null
        readFile("exported_draft_meta.json") { input ->
            json = JSONObject(InputStreamReader(input, Charsets.UTF_8).readText())
        }
        return json ?: throw IOException("Cant read meta")
    }

    companion object {
        /**
         * Tag used when logging skipped visual effects.
         */
        private const val TAG = "SessionDeserializer"
    }
}
