/*
 * Writes the camera, trimmer and editor sessions as one JSON metadata file, plus a copy of every
 * media file they reference, all through the writeToOutput callback. serialize(extras) first makes
 * each session provider push its live data. It then builds the JSON from CameraSessionHelper's
 * last sessions, keyed by lowercased session type, and adds the entry point and format version.
 * Each media Uri met while building is copied once under a fresh name, and the JSON refers to that
 * name through filesCache. Object coordinates are stored as fractions of the editor output size
 * rather than as pixels.
 */
package com.fenriro.sdk.ve.flow.session.serializer

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.webkit.MimeTypeMap
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.ext.supportsEditorV2
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.session.EditorSession
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSession
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import java.io.IOException
import java.io.OutputStream
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import androidx.core.content.ContextCompat
import androidx.core.net.toFile


private const val META_FILE_NAME = "exported_draft_meta.json"

/**
 * Written under "version" so a reader can tell which metadata layout it is reading.
 */
private const val CURRENT_VERSION = 1
private const val KEY_VERSION = "version"

private const val KEY_ENTRY_POINT = "entryPoint"
private const val KEY_SOURCE_URI = "sourceUri"
private const val KEY_CAMERA_TRACK = "track"

// Camera ends
// Trimmer begin
private const val KEY_TRIMMER_ASPECT = "aspect"
private const val KEY_TRIMMER_TRANSITIONS = "transitions"
// Trimmer ends
// Editor begin
private const val KEY_EDITOR_VISUAL_EFFECTS = "visualEffects"
private const val KEY_EDITOR_MUSIC_EFFECTS = "musicEffects"
private const val KEY_EDITOR_STICKER_EFFECTS = "stickerEffects"
private const val KEY_EDITOR_TEXT_EFFECTS = "textEffects"
private const val KEY_EDITOR_VOLUME = "volume"

private const val KEY_EDITOR_TIMED_INFO = "info"
private const val KEY_EDITOR_TIMED_EFFECT_ID = "id"

private const val KEY_EDITOR_EFFECT_COORDINATES = "coordinates"
private const val KEY_EDITOR_EFFECT_TIMESTAMP = "order"
private const val KEY_EDITOR_EFFECT_START_ON_TIMELINE_MS = "startOnTimelineMs"
private const val KEY_EDITOR_EFFECT_TIMELINE_INDEX = "timelineIndex"
private const val KEY_EDITOR_COORDINATES_SCALE = "scale"
private const val KEY_EDITOR_COORDINATES_X = "x1"
private const val KEY_EDITOR_COORDINATES_Y = "y1"
private const val KEY_EDITOR_COORDINATES_WIDTH_X = "x2"
private const val KEY_EDITOR_COORDINATES_HEIGHT_Y = "y2"
private const val KEY_EDITOR_COORDINATES_ROTATION = "rotation"

private const val KEY_EDITOR_MUSIC_START_ON_SOURCE_MS = "startOnSourceMs"
private const val KEY_EDITOR_MUSIC_SOURCE_DURATION_MS = "sourceDurationMs"
private const val KEY_EDITOR_MUSIC_EFFECT_DURATION_MS = "effectDurationMs"
private const val KEY_EDITOR_MUSIC_PLAY_URI = "playUri"
private const val KEY_EDITOR_MUSIC_ARTIST = "artist"
private const val KEY_EDITOR_MUSIC_TITLE = "title"
private const val KEY_EDITOR_MUSIC_TYPE = "type"
private const val KEY_EDITOR_MUSIC_VOLUME = "volume"
private const val KEY_EDITOR_MUSIC_EQUALIZER_EFFECT_ID = "equalizerId"
private const val KEY_EDITOR_TEXT_APPEARANCE_TEXT = "text"
private const val KEY_EDITOR_TEXT_APPEARANCE_TEXT_STYLE_ID = "textStyleId"
private const val KEY_EDITOR_TEXT_APPEARANCE_FONT_NAME = "textFontName"
private const val KEY_EDITOR_TEXT_APPEARANCE_TYPEFACE_INDEX = "typefaceIndex"
private const val KEY_EDITOR_TEXT_APPEARANCE_FOREGROUND_COLOR = "foregroundColor"
private const val KEY_EDITOR_TEXT_APPEARANCE_IS_CAPTION_EFFECT = "isCaptionEffect"
private const val KEY_EDITOR_TEXT_APPEARANCE_FILL_BACKGROUND = "isTextFillBackground"
private const val KEY_EDITOR_TEXT_APPEARANCE_BACKGROUND_COLOR = "backgroundColor"
private const val KEY_EDITOR_TEXT_APPEARANCE_ALIGNMENT_TYPE = "alignmentType"
private const val KEY_EDITOR_TEXT_APPEARANCE_TEXT_SEGMENTS = "textSegments"
private const val KEY_EDITOR_TEXT_APPEARANCE_TEXT_FONT_SIZE = "textFontSize"
private const val KEY_EDITOR_TEXT_APPEARANCE_LINK = "link"
private const val KEY_EDITOR_TEXT_PARAMS = "appearanceParams"
private const val KEY_EDITOR_COLOR_EFFECT = "color"

private const val KEY_PIP_APPLIED = "isPIP"

private const val KEY_VIDEO_RECORDS = "records"
private const val KEY_VIDEO_RECORD_TYPE = "type"
private const val KEY_VIDEO_RECORD_SPEED = "speed"
private const val KEY_VIDEO_RECORD_ROTATION = "rotation"
private const val KEY_VIDEO_RECORD_FROM_MS = "fromMs"
private const val KEY_VIDEO_RECORD_TO_MS = "toMs"

private const val KEY_DURATION_MS = "durationMs"
private const val KEY_CONTAINS_AUDIO = "containsAudio"

/**
 * Written as the id of timed effects of type 4 instead of an id looked up from a provider.
 */
private const val EDITOR_MASK_EFFECT_ID = 100L
// Editor ends

class SessionSerializer(
    private val context: Context,
    private val cameraSessionHelper: CameraSessionHelper,
    private val editorSessionHelper: EditorSessionHelper,
    private val sessionProviders: List<SessionProvider<*>>,
    private val editorEffects: EditorEffects,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val writeToOutput: (fileName: String, OutputStream.() -> Unit) -> Unit
) {
    /**
     * Maps each source Uri to the file name it was copied under, so a Uri referenced by several
     * records or effects is copied only once per serializer instance.
     */
    private val filesCache = mutableMapOf<Uri, String>()

    private fun copyFile(uri: Uri): String {
        return filesCache[uri] ?: run {
            // The name is the nanoTime value, a dot and the extension. For example, 123456789 with
            // mp4 gives 123456789.mp4, and an empty extension gives 123456789.
            val name = System.nanoTime().toString() + "." + getExtension(uri)
            // The copy runs inside use, so the input stream is closed afterwards. A null stream
            // makes the elvis throw IOException, so nothing is cached and the whole export fails.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                writeToOutput(name) {
                    inputStream.copyTo(this)
                }
            } ?: throw IOException("Can't copy")
            filesCache[uri] = name
            name
        }
    }

    private fun getExtension(uri: Uri): String {
        // Content Uris get their extension from the resolver's MIME type through MimeTypeMap. Any
        // other Uri goes through androidx toFile, which accepts only file-scheme Uris and throws
        // IllegalArgumentException for others.
        val extension =
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                val mime = context.contentResolver.getType(uri)

                MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(mime)
            } else {
                uri.toFile().extension
            }
        // An unknown MIME type or an unmapped one leaves the extension null, which becomes an
        // empty string here.
        return extension ?: ""
    }

    private fun getJsonMeta(isEditorV2SupportEnabled: Boolean): JSONObject {
        val json = JSONObject()
        // Adds one JSON entry per session, keyed by the lowercased type name; for example,
        // SessionType.EDITOR is stored under "editor". A later session of the same type replaces
        // an earlier one, because put overwrites the key.
        cameraSessionHelper.getLastSession(isEditorV2SupportEnabled).forEach { session ->
            val sessionKey = session.type.name.lowercase()
            json.put(sessionKey, serialize(session))
        }
        // The entry point enum name is stored lowercased next to the sessions.
        val entryPointName = editorSessionHelper.getEntryPoint().name.lowercase()
        json.put("entryPoint", entryPointName)
        json.put("version", CURRENT_VERSION)
        return json
    }

    fun serialize(extras: Bundle) {
        // Providers flush their live state first, because the trimmer and editor branches below
        // read currentSession from these same providers.
        sessionProviders.forEach { it.updateCurrentSessionData() }
        val json = getJsonMeta(extras.supportsEditorV2())
        // The JSON is fully built, and all media copies made, before the metadata file is written.
        writeToOutput("exported_draft_meta.json") {
            write(json.toString().toByteArray())
        }
    }

    /**
     * Every session gets a "records" array of its video records. The type-specific entries are
     * merged in first, so "records" wins any key clash because the right-hand map of plus takes
     * precedence.
     */
    private fun serialize(session: Session): JSONObject {
        val videos = session.videoRecords.map { serialize(it) }.let {
            mapOf("records" to it)
        }
        val entity: Map<String, Any?> = when (session.type) {
            SessionType.CAMERA -> {
                mapOf(
                    "track" to session.musicTrack?.let { serialize(it) }
                )
            }
            SessionType.TRIMMER -> {
                // first throws NoSuchElementException if no provider of that type is in the list,
                // and the cast requires its current session to be a VideoTrimmerSession.
                val trimmer = sessionProviders.first { it is VideoTrimmerSessionProvider }
                    .currentSession as VideoTrimmerSession
                serialize(trimmer)
            }
            SessionType.EDITOR -> {
                val editor = sessionProviders.first { it is EditorSessionProvider }
                    .currentSession as EditorSession
                serialize(editor)
            }
        }
        return JSONObject(entity + videos)
    }

    /**
     * The track file is copied into the export and its new name is stored, so the JSON does not
     * point at the original Uri.
     */
    private fun serialize(trackData: TrackData) = mapOf(
        "title" to trackData.title,
        "artist" to trackData.artist,
        "startOnSourceMs" to trackData.fromMs,
        "effectDurationMs" to trackData.toMs,
        "sourceUri" to copyFile(trackData.localUri)
    )

    private fun serialize(trimmer: VideoTrimmerSession): Map<String, Any?> {
        // Each transition name is matched to an editor transition by class simple name and stored
        // as that class's id. A name with no match is stored as 0.
        val transitions = trimmer.transitions.value.map { effectName ->
            editorEffects.transitions.firstOrNull { it.clazz.simpleName == effectName }
                ?.let { effectProvider ->
                    VideoEffectsHelper.getIdByEffectClass(effectProvider.clazz)
                } ?: 0L
        }

        // The original aspect is stored as 0.0; any other setting is written as its numeric ratio.
        val aspect = when (val aspect = trimmer.aspect.value) {
            is EditorAspectSettings.Original -> 0.0
            else -> (aspect as AspectSettings).aspectRatio.aspect
        }

        return mapOf(
            "transitions" to transitions,
            "aspect" to aspect
        )
    }

    private fun serialize(editor: EditorSession): Map<String, Any?> {
        // The cast requires the session effects to already be in serializable form; any other type
        // throws ClassCastException.
        val params: SessionJsonSerializer.SerializedEditorEffects =
            (editor.effects.value as SessionJsonSerializer.SerializedEditorEffects)

        // The color is stored by its title lowercased with Locale.ROOT, which avoids
        // locale-specific casing rules, or as null when no color is set.
        val colorStringValue: String? = params.color?.title?.lowercase(Locale.ROOT)
        val idEffectList: List<Map<String, Any?>> = params.musicEffects.map { serialize(it) }

        // Timed effects of type 6 are left out of the visual effects list
        val visualList: List<Map<String, Any?>> =
            params.visualEffects.filter { it.type != 6 }
                .map { serialize(it) }

        // Text and sticker effects come from the same objectEffects list and are split by
        // subclass; objects of any other subclass are not written.
        val textList: List<Map<String, Any?>> = params.objectEffects
            .filterIsInstance<SerializableObjectEffectParams.Text>()
            .map { serialize(it) }

        val stickerList: List<Map<String, Any?>> = params.objectEffects
            .filterIsInstance<SerializableObjectEffectParams.Sticker>()
            .map { serialize(it) }

        return mapOf(
            "volume" to params.videoVolume,
            "color" to colorStringValue,
            "musicEffects" to idEffectList,
            "visualEffects" to visualList,
            "textEffects" to textList,
            "stickerEffects" to stickerList,
        )
    }

    private fun serialize(params: SerializableMusicEffectParams): Map<String, Any?> {
        // The equalizer is found by comparing each provider's filterGraph with the effect's,
        // calling provide() on each candidate. The first match gives the class id, and no match
        // gives 0.
        val equalizerEffectId: Long = editorEffects.equalizer.firstOrNull {
            (it.provide() as EqualizerEffect).filterGraph == params.equalizerEffectFilter
        }?.let { equalizerEffectProvider ->
            VideoEffectsHelper.getIdByEffectClass(equalizerEffectProvider.clazz)
        } ?: 0L

        // Both the source Uri and the play Uri are copied; when they are equal, filesCache makes
        // them share one file name.
        return mapOf(
            "sourceUri" to copyFile(params.sourceUri),
            "title" to params.sourceTitle,
            "artist" to params.sourceArtist,
            "timelineIndex" to params.timelineIndex,
            "sourceDurationMs" to params.sourceDurationMs,
            "startOnSourceMs" to params.startOnSourceMs,
            "durationMs" to params.normalSpeedEffectDurationMs,
            "startOnTimelineMs" to params.startOnTimelineMs,
            "volume" to params.volume,
            "playUri" to copyFile(params.playUri),
            "equalizerId" to equalizerEffectId,
            "type" to params.type.name.lowercase()
        )
    }

    /**
     * The id lookup depends on the type: 4 uses the fixed mask id, while 3, 1 and 8 search the
     * time, visual and transition providers by class simple name. A type with no match turns into
     * an empty map, which still becomes an element of the visual list.
     */
    private fun serialize(timedEffectParams: SerializableTimedEffectParams): Map<String, Any?> {
        // Resolves the effect id by the effect type; unknown types yield an empty map
        val id = when (timedEffectParams.type) {
            4 -> {
                EDITOR_MASK_EFFECT_ID
            }
            3 -> {
                editorEffects.time.firstOrNull {
                    it.clazz.simpleName == timedEffectParams.drawableClassName
                }?.let { provider ->
                    VideoEffectsHelper.getIdByEffectClass(provider.clazz)
                }
            }
            1 -> {
                editorEffects.visual.firstOrNull {
                    it.clazz.simpleName == timedEffectParams.drawableClassName
                }?.let { visualEffectProvider ->
                    VideoEffectsHelper.getIdByEffectClass(visualEffectProvider.clazz)
                }
            }
            8 -> {
                editorEffects.transitions.firstOrNull {
                    it.clazz.simpleName == timedEffectParams.drawableClassName
                }?.let { transitionEffectProvider ->
                    VideoEffectsHelper.getIdByEffectClass(transitionEffectProvider.clazz)
                }
            }
            else -> null
        }
        return id?.let {
            val uri = Uri.parse(timedEffectParams.additionalInfo)
            val info = uri.lastPathSegment
                ?: timedEffectParams.additionalInfo
            mapOf(
                "startOnTimelineMs" to timedEffectParams.startOnTimelineMs,
                "durationMs" to timedEffectParams.effectDurationMs,
                "id" to it,
                "info" to info
            )
        } ?: emptyMap()
    }

    /**
     * The rendered text bitmap is copied like other media; the appearance and coordinates are
     * nested as separate objects.
     */
    private fun serialize(text: SerializableObjectEffectParams.Text) = mapOf(
        "sourceUri" to copyFile(text.bitmapUri),
        "startOnTimelineMs" to text.startOnTimelineMs,
        "durationMs" to text.effectDurationMs,
        "appearanceParams" to serialize(text.appearanceParams),
        "coordinates" to serialize(text.coordinatesParams),
        "order" to text.creationTimestampMs
    )

    private fun serialize(sticker: SerializableObjectEffectParams.Sticker) = mapOf(
        "sourceUri" to copyFile(sticker.uri),
        "startOnTimelineMs" to sticker.startOnTimelineMs,
        "durationMs" to sticker.effectDurationMs,
        "coordinates" to serialize(sticker.coordinatesParams),
        "order" to sticker.creationTimestampMs
    )

    /**
     * Each call recomputes the output size from the optimal editor resolution and the editor's
     * aspect, falling back to the provider's aspect when none is set. For example, on a 1080x1920
     * output, x=270 and width=540 give x1=0.25 and x2=0.75, while y=480 and height=960 give
     * y1=0.25 and y2=0.75.
     */
    private fun serialize(coordinates: ObjectEffectCoordinatesParams): Map<String, Float> {
        val targetResolution: VideoResolution.Exact =
            mediaResolutionProvider.provideOptimalEditorVideoSize()
        val aspectSettings: AspectSettings? = editorSessionHelper.getAspectSettings()
        val aspectRatio: AspectRatio = aspectSettings?.aspectRatio
            ?: aspectRatioProvider.provide()
        val outputVideoResolution: Size =
            mediaSizeResolver.resolveSize(targetResolution, aspectRatio)

        return mapOf(
            "x1" to coordinates.x / outputVideoResolution.width,
            "y1" to coordinates.y / outputVideoResolution.height,
            "x2" to (coordinates.x + coordinates.width) / outputVideoResolution.width,
            "y2" to (coordinates.y + coordinates.height) / outputVideoResolution.height,
            "scale" to coordinates.scale,
            "rotation" to coordinates.rotation
        )
    }

    /**
     * Colors are resolved from resource ids to ARGB ints with ContextCompat, so the JSON holds
     * actual color values. typefaceIndex is written as a string, and textSegments is wrapped in a
     * JSONArray.
     */
    private fun serialize(appearance: TextOnVideoAppearanceParams) = mapOf(
        "text" to appearance.text,
        "alignmentType" to appearance.alignmentType,
        "typefaceIndex" to appearance.typefaceIndex.toString(),
        "isTextFillBackground" to appearance.isTextFillBackground,
        "foregroundColor" to ContextCompat.getColor(context, appearance.foregroundColorRes),
        "backgroundColor" to ContextCompat.getColor(context, appearance.backgroundColorRes),
        "textFontName" to appearance.textFontName,
        "isCaptionEffect" to appearance.isCaptionEffect,
        "link" to appearance.link,
        "textStyleId" to appearance.textStyleId,
        "textFontSize" to appearance.textFontSize,
        "textSegments" to JSONArray(appearance.textSegments)
    )

    /**
     * The source video is copied like other media. Rotation is stored as its angle, and the type
     * as its lowercased toString value.
     */
    private fun serialize(video: VideoDetails) = mapOf(
        "sourceUri" to copyFile(video.sourceUri),
        "durationMs" to video.durationMs,
        "fromMs" to video.playFromMs,
        "speed" to video.speed,
        "toMs" to video.playToMs,
        "rotation" to video.rotation.angle,
        "type" to video.type.toString().lowercase(),
        "isPIP" to video.pipApplied,
        "containsAudio" to video.containsAudio
    )
}
