/*
 * Converts editor effect parameters into org.json objects and back, with one nested object for
 * each effect kind: text, blur, sticker, timed effects, auto-cut themes, auto-cut effects and
 * music. Each kind pairs a create function, which flattens one parameter object into a JSONObject
 * under fixed string keys, with an extract function that reads a JSONArray back into a list. Each
 * reader wraps every array element in runCatching, so an element with a missing required key, a
 * wrong type or an unparsable value is dropped while the rest still load in order. Text, blur and
 * sticker share the timing keys and the coordinates helpers declared on the outer object, and the
 * auto-cut objects reuse TimedEffect for their effect lists.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import android.os.ParcelUuid
import androidx.core.net.toUri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.getBooleanOrNull
import com.fenriro.sdk.core.ext.getFloat
import com.fenriro.sdk.core.ext.getFloatOrNull
import com.fenriro.sdk.core.ext.getIntArray
import com.fenriro.sdk.core.ext.getJSONArrayOrNull
import com.fenriro.sdk.core.ext.getLongOrNull
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutTheme
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no state: each function builds its output only from its argument, so calls can come in any
 * order.
 */
internal object SerializableObjectEffect {
    /**
     * Timing and position keys shared by the nested objects. AutoCutTheme declares its own
     * "duration" key with the same value, so both write and read the same JSON name.
     */
    private const val FIELD_START_TIME_MS = "start_time"
    private const val FIELD_DURATION_MS = "duration"
    private const val FIELD_CREATION_TIMESTAMP_MS = "creation_timestamp"
    private const val FIELD_TIMELINE_INDEX = "timeline_index"

    /**
     * Text overlays: the top-level object holds identity, timing, bitmap and placement, while all
     * styling goes into a separate nested appearance object with its own keys.
     */
    internal object Text {
        private const val FIELD_APPEARANCE_PARAMS = "appearance_params"
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"
        private const val FIELD_BITMAP_URI = "bitmap_uri"
        private const val FIELD_UUID = "uuid"

        /**
         * Keys inside the nested appearance object only; they never appear at the top level of a
         * text effect.
         */
        private const val FIELD_APPEARANCE_TEXT = "text"
        private const val FIELD_APPEARANCE_ALIGNMENT_TYPE = "alignment_type"
        private const val FIELD_APPEARANCE_TYPEFACE_INDEX = "typeface_index"
        private const val FIELD_APPEARANCE_FOREGROUND_COLOR_RES = "foreground_color"
        private const val FIELD_APPEARANCE_BACKGROUND_COLOR_RES = "background_color"
        private const val FIELD_APPEARANCE_TEXT_FILL_BACKGROUND = "text_fill_background"
        private const val FIELD_APPEARANCE_TEXT_FONT_NAME = "text_font_name"
        private const val FIELD_IS_CAPTION_EFFECT = "is_caption_effect"
        private const val FIELD_TEXT_SEGMENTS = "text_segments"
        private const val FIELD_LINK = "link"
        private const val FIELD_TEXT_STYLE_ID = "text_style_id"
        private const val FIELD_TEXT_FONT_SIZE = "text_font_size"

        const val KEY = "textOnVideo"

        /**
         * Flattens one text effect: uuid and bitmap URI become strings, timing fields stay
         * numbers, and appearance and coordinates become nested objects. For an effect starting at
         * 1500 ms and lasting 3000 ms the result carries "start_time":1500 and "duration":3000
         * next to those nested objects.
         */
        fun createTextEffectJsonObject(textEffect: SerializableObjectEffectParams.Text): JSONObject =
            mapOf(
                FIELD_UUID to textEffect.uuid.toString(),
                FIELD_BITMAP_URI to textEffect.bitmapUri.toString(),
                FIELD_START_TIME_MS to textEffect.startOnTimelineMs,
                FIELD_DURATION_MS to textEffect.effectDurationMs,
                FIELD_TIMELINE_INDEX to textEffect.timelineIndex,
                FIELD_APPEARANCE_PARAMS to textEffect.appearanceParams.toJson(),
                FIELD_COORDINATES_PARAMS to textEffect.coordinatesParams.toJson(),
                FIELD_CREATION_TIMESTAMP_MS to textEffect.creationTimestampMs
            ).let(::JSONObject)

        /**
         * Rebuilds text effects in array order. Every key read here with get* is required: a
         * missing or mistyped one throws inside runCatching and only that element is left out, so
         * the returned list can be shorter than the array but never holds a partly filled effect.
         */
        fun extractTextEffects(sourceJsonArray: JSONArray): List<SerializableObjectEffectParams.Text> {
            val result = mutableListOf<SerializableObjectEffectParams.Text>()
            for (index in 0 until sourceJsonArray.length()) {
                kotlin.runCatching {
                    val sourceJsonObject = sourceJsonArray.getJSONObject(index)
                    // ParcelUuid.fromString throws on a malformed uuid, and the appearance and
                    // coordinates readers throw on their own required keys; any of these failures
                    // drops the whole effect, not just the one field.
                    SerializableObjectEffectParams.Text(
                        uuid = sourceJsonObject.getString(FIELD_UUID).let { ParcelUuid.fromString(it) },
                        appearanceParams = sourceJsonObject.getJSONObject(FIELD_APPEARANCE_PARAMS).toTextOnVideoAppearanceParams(),
                        coordinatesParams = sourceJsonObject.getJSONObject(FIELD_COORDINATES_PARAMS).toObjectEffectCoordinatesParams(),
                        bitmapUri = sourceJsonObject.getString(FIELD_BITMAP_URI).let { Uri.parse(it) },
                        startOnTimelineMs = sourceJsonObject.getLong(FIELD_START_TIME_MS),
                        effectDurationMs = sourceJsonObject.getLong(FIELD_DURATION_MS),
                        timelineIndex = sourceJsonObject.getInt(FIELD_TIMELINE_INDEX),
                        creationTimestampMs = sourceJsonObject.getLong(FIELD_CREATION_TIMESTAMP_MS)
                    )
                }.onSuccess { effect ->
                    result.add(effect)
                }
            }
            return result
        }

        /**
         * Reads the appearance object. Text, alignment, both colors, typeface index and the
         * fill-background flag are required and throw when absent; the remaining keys are optional
         * and fall back to defaults, so objects written without them still load.
         */
        private fun JSONObject.toTextOnVideoAppearanceParams(): TextOnVideoAppearanceParams {
            val textValue = getString(FIELD_APPEARANCE_TEXT)
            val alignmentTypeValue = getInt(FIELD_APPEARANCE_ALIGNMENT_TYPE)
            val foreColor = getInt(FIELD_APPEARANCE_FOREGROUND_COLOR_RES)
            val backColor = getInt(FIELD_APPEARANCE_BACKGROUND_COLOR_RES)
            val typefaceIndexValue = getInt(FIELD_APPEARANCE_TYPEFACE_INDEX)
            val textFillBackgroundValue = getBoolean(FIELD_APPEARANCE_TEXT_FILL_BACKGROUND)
            val textFontNameValue = getStringOrNull(FIELD_APPEARANCE_TEXT_FONT_NAME)

            // An absent caption flag reads as false.
            val isCaptionEffectValue = getBooleanOrNull(FIELD_IS_CAPTION_EFFECT) ?: false
            val linkValue = getStringOrNull(FIELD_LINK)
            // An absent style id falls back to the id of TextStyleType.None.
            val textStyleIdValue = getLongOrNull(FIELD_TEXT_STYLE_ID) ?: TextStyleType.None.id
            // An absent font size becomes 0f.
            val textFontSizeValue = getFloatOrNull(FIELD_TEXT_FONT_SIZE) ?: 0f

            // A missing segments array is replaced by an empty one so getIntArray below always
            // receives an array.
            val textSegmentsValue = getJSONArrayOrNull(
                FIELD_TEXT_SEGMENTS
            ) ?: JSONArray()

            val segmentIndicies = textSegmentsValue.getIntArray()

            // Font name is held non-null: an absent key reads as null and becomes an empty string
            // here, while link stays null when absent.
            return TextOnVideoAppearanceParams(
                text = textValue,
                link = linkValue,
                alignmentType = alignmentTypeValue,
                textFontSize = textFontSizeValue,
                textSegments = segmentIndicies,
                foregroundColorRes = foreColor,
                backgroundColorRes = backColor,
                typefaceIndex = typefaceIndexValue,
                isTextFillBackground = textFillBackgroundValue,
                textFontName = textFontNameValue ?: "",
                isCaptionEffect = isCaptionEffectValue,
                textStyleId = textStyleIdValue
            )
        }

        /**
         * Writes every appearance field, the optional ones included, so the reader's defaults only
         * apply to objects that lack these keys. Segments are wrapped in a JSONArray so the reader
         * can take them back with getJSONArrayOrNull.
         */
        private fun TextOnVideoAppearanceParams.toJson(): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_APPEARANCE_TEXT to text,
                    FIELD_APPEARANCE_ALIGNMENT_TYPE to alignmentType,
                    FIELD_APPEARANCE_TYPEFACE_INDEX to typefaceIndex,
                    FIELD_APPEARANCE_TEXT_FILL_BACKGROUND to isTextFillBackground,
                    FIELD_APPEARANCE_FOREGROUND_COLOR_RES to foregroundColorRes,
                    FIELD_APPEARANCE_BACKGROUND_COLOR_RES to backgroundColorRes,
                    FIELD_APPEARANCE_TEXT_FONT_NAME to textFontName,
                    FIELD_IS_CAPTION_EFFECT to isCaptionEffect,
                    FIELD_LINK to link,
                    FIELD_TEXT_STYLE_ID to textStyleId,
                    FIELD_TEXT_FONT_SIZE to textFontSize,
                    FIELD_TEXT_SEGMENTS to JSONArray(textSegments)
                )
            )
    }

    /**
     * Pixelate overlays: like Text they carry uuid, timing, coordinates and a bitmap URI, plus a
     * title, its index, a type string and a square size.
     */
    internal object Blur {
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"
        private const val FIELD_BITMAP_URI = "bitmap_uri"
        private const val FIELD_UUID = "uuid"
        private const val FIELD_TITLE = "title"
        private const val FIELD_TITLE_INDEX = "title_index"
        private const val FIELD_TYPE = "type"
        private const val FIELD_SQUARE_SIZE = "square_size"

        const val KEY = "pixelateOnVideo"

        /**
         * Flattens a blur effect; type is written as the string it already is and squareSize as an
         * int, matching the getString and getInt reads in extractBlurEffects.
         */
        fun createBlurEffectJsonObject(effect: SerializableObjectEffectParams.Blur): JSONObject =
            mapOf(
                FIELD_UUID to effect.uuid.toString(),
                FIELD_START_TIME_MS to effect.startOnTimelineMs,
                FIELD_DURATION_MS to effect.effectDurationMs,
                FIELD_TIMELINE_INDEX to effect.timelineIndex,
                FIELD_COORDINATES_PARAMS to effect.coordinatesParams.toJson(),
                FIELD_CREATION_TIMESTAMP_MS to effect.creationTimestampMs,
                FIELD_TITLE to effect.title,
                FIELD_TITLE_INDEX to effect.titleIndex,
                FIELD_TYPE to effect.type,
                FIELD_BITMAP_URI to effect.bitmapUri.toString(),
                FIELD_SQUARE_SIZE to effect.squareSize
            ).let(::JSONObject)

        /**
         * Every key is required here. An element that lacks any of them, holds a malformed uuid or
         * isn't a JSON object is skipped, and the others still load in array order.
         */
        fun extractBlurEffects(sourceJsonArray: JSONArray): List<SerializableObjectEffectParams.Blur> {
            val result = mutableListOf<SerializableObjectEffectParams.Blur>()
            for (index in 0 until sourceJsonArray.length()) {
                kotlin.runCatching {
                    val sourceJsonObject = sourceJsonArray.getJSONObject(index)
                    SerializableObjectEffectParams.Blur(
                        uuid = sourceJsonObject.getString(FIELD_UUID).let { ParcelUuid.fromString(it) },
                        coordinatesParams = sourceJsonObject.getJSONObject(FIELD_COORDINATES_PARAMS).toObjectEffectCoordinatesParams(),
                        startOnTimelineMs = sourceJsonObject.getLong(FIELD_START_TIME_MS),
                        effectDurationMs = sourceJsonObject.getLong(FIELD_DURATION_MS),
                        timelineIndex = sourceJsonObject.getInt(FIELD_TIMELINE_INDEX),
                        creationTimestampMs = sourceJsonObject.getLong(FIELD_CREATION_TIMESTAMP_MS),
                        titleIndex = sourceJsonObject.getInt(FIELD_TITLE_INDEX),
                        bitmapUri = sourceJsonObject.getString(FIELD_BITMAP_URI).let { Uri.parse(it) },
                        squareSize = sourceJsonObject.getInt(FIELD_SQUARE_SIZE),
                        title = sourceJsonObject.getString(FIELD_TITLE),
                        type = sourceJsonObject.getString(FIELD_TYPE)
                    )
                }.onSuccess { effect ->
                    result.add(effect)
                }
            }
            return result
        }
    }

    /**
     * Sticker overlays, referenced by a uri, with a hi-res flag and URL stored beside the usual
     * timing and coordinates.
     */
    internal object Sticker {
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"
        private const val FIELD_UUID = "uuid"
        private const val FIELD_URI = "uri"
        private const val FIELD_TITLE = "title"
        private const val FIELD_IS_HI_RES = "is_hi_res"
        private const val FIELD_HI_RES_URL = "hi_res_url"

        const val KEY = "gifOnVideo"

        /**
         * Flattens a sticker; uri becomes its string form, while title and hiResUrl are written as
         * held.
         */
        fun createStickerEffectJsonObject(effect: SerializableObjectEffectParams.Sticker): JSONObject =
            mapOf(
                FIELD_UUID to effect.uuid.toString(),
                FIELD_URI to effect.uri.toString(),
                FIELD_START_TIME_MS to effect.startOnTimelineMs,
                FIELD_DURATION_MS to effect.effectDurationMs,
                FIELD_TIMELINE_INDEX to effect.timelineIndex,
                FIELD_TITLE to effect.title,
                FIELD_COORDINATES_PARAMS to effect.coordinatesParams.toJson(),
                FIELD_CREATION_TIMESTAMP_MS to effect.creationTimestampMs,
                FIELD_IS_HI_RES to effect.isHiRes,
                FIELD_HI_RES_URL to effect.hiResUrl
            ).let(::JSONObject)

        /**
         * hi_res_url is read with getString and so is required like every other key here; a
         * sticker stored without it is dropped from the result.
         */
        fun extractStickerEffects(sourceJsonArray: JSONArray): List<SerializableObjectEffectParams.Sticker> {
            val result = mutableListOf<SerializableObjectEffectParams.Sticker>()
            for (index in 0 until sourceJsonArray.length()) {
                kotlin.runCatching {
                    val sourceJsonObject = sourceJsonArray.getJSONObject(index)
                    SerializableObjectEffectParams.Sticker(
                        uuid = sourceJsonObject.getString(FIELD_UUID).let { ParcelUuid.fromString(it) },
                        coordinatesParams = sourceJsonObject.getJSONObject(FIELD_COORDINATES_PARAMS).toObjectEffectCoordinatesParams(),
                        startOnTimelineMs = sourceJsonObject.getLong(FIELD_START_TIME_MS),
                        effectDurationMs = sourceJsonObject.getLong(FIELD_DURATION_MS),
                        timelineIndex = sourceJsonObject.getInt(FIELD_TIMELINE_INDEX),
                        creationTimestampMs = sourceJsonObject.getLong(FIELD_CREATION_TIMESTAMP_MS),
                        uri = sourceJsonObject.getString(FIELD_URI).let { Uri.parse(it) },
                        title = sourceJsonObject.getString(FIELD_TITLE),
                        isHiRes = sourceJsonObject.getBoolean(FIELD_IS_HI_RES),
                        hiResUrl = sourceJsonObject.getString(FIELD_HI_RES_URL)
                    )
                }.onSuccess { stickerEffect ->
                    result.add(stickerEffect)
                }
            }
            return result
        }
    }

    /**
     * Time-bounded effects with no uuid, timeline index, coordinates or creation timestamp; a
     * class name, an int type and an additional-info string describe them. AutoCutTheme and
     * AutoCut reuse this object for their effect lists.
     */
    internal object TimedEffect {
        private const val FIELD_CLASS_NAME = "class_name"
        private const val FIELD_TYPE = "type"
        private const val FIELD_ADDITIONAL_INFO = "additional_info"

        const val KEY = "timedEffectsOnVideo"

        /**
         * Writes the five fields under fixed keys so extractTimedEffects can read each back with
         * the matching get* call.
         */
        fun createTimedEffectJsonObject(effect: SerializableTimedEffectParams): JSONObject =
            mapOf(
                FIELD_CLASS_NAME to effect.drawableClassName,
                FIELD_START_TIME_MS to effect.startOnTimelineMs,
                FIELD_DURATION_MS to effect.effectDurationMs,
                FIELD_TYPE to effect.type,
                FIELD_ADDITIONAL_INFO to effect.additionalInfo
            ).let(::JSONObject)

        /**
         * All five keys are required. AutoCutTheme and AutoCut pass their effects arrays straight
         * here, so a bad timed effect inside a theme is dropped on its own while the theme still
         * loads.
         */
        fun extractTimedEffects(sourceJsonArray: JSONArray): List<SerializableTimedEffectParams> {
            val result = mutableListOf<SerializableTimedEffectParams>()
            for (index in 0 until sourceJsonArray.length()) {
                kotlin.runCatching {
                    val sourceJsonObject = sourceJsonArray.getJSONObject(index)
                    // type is an int for timed effects, unlike the string type of Blur and the
                    // enum-name type of Music.
                    SerializableTimedEffectParams(
                        drawableClassName = sourceJsonObject.getString(FIELD_CLASS_NAME),
                        startOnTimelineMs = sourceJsonObject.getLong(FIELD_START_TIME_MS),
                        effectDurationMs = sourceJsonObject.getLong(FIELD_DURATION_MS),
                        type = sourceJsonObject.getInt(FIELD_TYPE),
                        additionalInfo = sourceJsonObject.getString(FIELD_ADDITIONAL_INFO),
                    )
                }.onSuccess { timedEffect ->
                    result.add(timedEffect)
                }
            }
            return result
        }
    }

    /**
     * One auto-cut theme: track metadata, a subtitle, a list of timed effects and a list of video
     * sources, each list stored as a nested array. Its track keys use camelCase, unlike the
     * snake_case keys of the overlay objects.
     */
    internal object AutoCutTheme {
        private const val FIELD_SUBTITLE = "subtitle"
        private const val FIELD_TRACK_ID = "trackId"
        private const val FIELD_TRACK_NAME = "trackName"
        private const val FIELD_TRACK_ARTIST = "trackArtist"
        private const val FIELD_TRACK_URL = "trackUrl"
        private const val FIELD_TRACK_COVER_URL = "trackCoverUrl"
        private const val FIELD_TRACK_START = "trackStart"
        private const val FIELD_TRACK_END = "trackEnd"
        private const val FIELD_TRACK_DURATION = "trackDuration"
        private const val FIELD_EFFECTS = "effects"
        private const val FIELD_SOURCES = "sources"
        /**
         * Same key value as the outer duration key; the video source reader and writer below use
         * this one.
         */
        private const val FIELD_DURATION_MS = "duration"

        /**
         * Keys inside each element of the sources array.
         */
        private const val FIELD_SOURCE_URI = "uri"
        private const val FIELD_SOURCE_FROM_MS = "from"
        private const val FIELD_SOURCES_TO_MS = "to"
        private const val FIELD_SOURCES_ROTATION = "rotation"
        private const val FIELD_SOURCES_TYPE = "type"
        private const val FIELD_CONTAINS_AUDIO = "containsAudio"

        /**
         * Reads video sources in array order, dropping any element that fails. The keys uri, from,
         * to, duration, rotation, type and containsAudio are all required; rotation and type must
         * be exact constant names of Rotation and VideoSourceType, since valueOf throws on any
         * other string.
         */
        private fun extractVideoSourceParams(sourceJsonArray: JSONArray): List<SerializableVideoParams.SerializableVideoSourceParams> =
            mutableListOf<SerializableVideoParams.SerializableVideoSourceParams>().apply {
                for (index in 0 until sourceJsonArray.length()) {
                    runCatching {
                        val sourceJsonObject = sourceJsonArray.getJSONObject(index)
                        SerializableVideoParams.SerializableVideoSourceParams(
                            sourceUri = sourceJsonObject.getString(FIELD_SOURCE_URI).replace("\\", "").toUri(),
                            fromPositionMs = sourceJsonObject.getLong(FIELD_SOURCE_FROM_MS),
                            toPositionMs = sourceJsonObject.getLong(FIELD_SOURCES_TO_MS),
                            durationMs = sourceJsonObject.getLong(FIELD_DURATION_MS),
                            rotation = sourceJsonObject.getString(FIELD_SOURCES_ROTATION).let(Rotation::valueOf),
                            type = sourceJsonObject.getString(FIELD_SOURCES_TYPE).let(VideoSourceType::valueOf),
                            pipApplied = false,
                            additionalAudioSourceUri = Uri.EMPTY,
                            containsAudio = sourceJsonObject.getBoolean(FIELD_CONTAINS_AUDIO)
                        )
                    }.onSuccess { videoParam ->
                        add(videoParam)
                    }
                }
            }

        /**
         * Returns a plain map rather than a JSONObject; the JSONArray built from these maps in
         * createAutoCutThemeJsonObject wraps each one as a JSON object. Rotation and type go out
         * as enum names so valueOf can read them back.
         */
        private fun SerializableVideoParams.SerializableVideoSourceParams.toJsonObject(): Map<String, Any> = mapOf(
            FIELD_SOURCE_URI to sourceUri.toString(),
            FIELD_SOURCE_FROM_MS to fromPositionMs,
            FIELD_SOURCES_TO_MS to toPositionMs,
            FIELD_DURATION_MS to durationMs,
            FIELD_SOURCES_ROTATION to rotation.name,
            FIELD_SOURCES_TYPE to type.name,
            FIELD_CONTAINS_AUDIO to containsAudio,
        )

        /**
         * Writes a theme with its sources and effects as nested arrays, the effects going through
         * TimedEffect so themes and AutoCut share one effect format.
         */
        fun createAutoCutThemeJsonObject(autoCutTheme: SerializableAutoCutTheme): JSONObject = mapOf(
            FIELD_TRACK_ID to autoCutTheme.trackId,
            FIELD_TRACK_NAME to autoCutTheme.trackName,
            FIELD_TRACK_ARTIST to autoCutTheme.trackArtist,
            FIELD_TRACK_URL to autoCutTheme.trackUrl,
            FIELD_TRACK_COVER_URL to autoCutTheme.trackCoverUrl,
            FIELD_TRACK_START to autoCutTheme.trackStart,
            FIELD_TRACK_END to autoCutTheme.trackEnd,
            FIELD_TRACK_DURATION to autoCutTheme.trackDuration,
            FIELD_SUBTITLE to autoCutTheme.subtitle,
            FIELD_SOURCES to JSONArray(autoCutTheme.videos.map { it.toJsonObject() }),
            FIELD_EFFECTS to JSONArray(autoCutTheme.effects.map { SerializableObjectEffect.TimedEffect.createTimedEffectJsonObject(it) })
        ).let(::JSONObject)

        /**
         * Reads themes in array order. Top-level theme fields use opt* readers, so a missing
         * string becomes an empty string and a missing number 0. A theme is skipped when its
         * element isn't a JSON object; bad effects or sources inside it are dropped one by one by
         * their own readers instead.
         */
        fun extractAutoCutThemeJsonObject(sourceJsonArray: JSONArray): List<SerializableAutoCutTheme> =
            mutableListOf<SerializableAutoCutTheme>().apply {
                for (index in 0 until sourceJsonArray.length()) {
                    runCatching {
                        val rootJsonObject = sourceJsonArray.getJSONObject(index)

                        // optJSONArray gives null both for a missing key and for a value that
                        // isn't an array; either way an empty array is used and the list comes
                        // back empty.
                        val effectsJsonObject = rootJsonObject.optJSONArray(FIELD_EFFECTS) ?: JSONArray()
                        val effectsParams = SerializableObjectEffect.TimedEffect.extractTimedEffects(effectsJsonObject)

                        val sourceJsonObject = rootJsonObject.optJSONArray(FIELD_SOURCES) ?: JSONArray()
                        val videoParams = extractVideoSourceParams(sourceJsonObject)

                        SerializableAutoCutTheme(
                            trackId = rootJsonObject.optString(FIELD_TRACK_ID),
                            trackName = rootJsonObject.optString(FIELD_TRACK_NAME),
                            trackArtist = rootJsonObject.optString(FIELD_TRACK_ARTIST),
                            trackUrl = rootJsonObject.optString(FIELD_TRACK_URL),
                            trackCoverUrl = rootJsonObject.optString(FIELD_TRACK_COVER_URL),
                            trackStart = rootJsonObject.optLong(FIELD_TRACK_START),
                            trackEnd = rootJsonObject.optLong(FIELD_TRACK_END),
                            trackDuration = rootJsonObject.optLong(FIELD_TRACK_DURATION),
                            subtitle = rootJsonObject.optString(FIELD_SUBTITLE),
                            effects = effectsParams,
                            videos = videoParams
                        )
                    }.onSuccess { params ->
                        add(params)
                    }
                }
            }
    }

    /**
     * The full set of auto-cut themes plus which one is selected, written as selectedIndex and a
     * themes array.
     */
    internal object AutoCutThemes {
        private const val FIELD_SELECTED_INDEX = "selectedIndex"
        private const val FIELD_THEMES = "themes"

        const val KEY = "autocutThemes"

        /**
         * Each theme goes through AutoCutTheme.createAutoCutThemeJsonObject, so the themes array
         * holds the same objects that extractAutoCutThemeJsonObject reads.
         */
        fun createAutoCutThemesJsonObject(autoCutTheme: SerializableAutoCutThemeParams): JSONObject = mapOf(
            FIELD_SELECTED_INDEX to autoCutTheme.selectedThemeIndex,
            FIELD_THEMES to JSONArray(autoCutTheme.themes.map { AutoCutTheme.createAutoCutThemeJsonObject(it) })
        ).let(::JSONObject)

        /**
         * Returns null only when the themes key is absent or isn't an array; an empty themes array
         * still yields params with an empty list.
         */
        fun extractAutoCutThemeParams(rootJsonObject: JSONObject): SerializableAutoCutThemeParams? {
            // A missing selectedIndex reads as 0. The index is passed on as read, without
            // comparing it to the number of themes that parsed.
            val selectedThemeIndex = rootJsonObject.optInt(FIELD_SELECTED_INDEX)
            val themesJsonArray = rootJsonObject.optJSONArray(FIELD_THEMES)
            return if (themesJsonArray != null) {
                val themesParams = SerializableObjectEffect.AutoCutTheme.extractAutoCutThemeJsonObject(
                    sourceJsonArray = themesJsonArray
                )
                SerializableAutoCutThemeParams(
                    selectedThemeIndex = selectedThemeIndex,
                    themes = themesParams
                )
            } else {
                null
            }
        }
    }

    /**
     * Holds only the auto-cut effect list, stored under effects as TimedEffect objects.
     */
    internal object AutoCut {
        private const val FIELD_EFFECTS = "effects"

        const val KEY = "autocut"

        fun createAutoCutEffectsJsonObject(effects: SerializableAutoCutEffectsParams): JSONObject = mapOf(
            FIELD_EFFECTS to JSONArray(effects.effects.map { TimedEffect.createTimedEffectJsonObject(it) })
        ).let(::JSONObject)

        /**
         * Never returns null: a missing or non-array effects key yields params with an empty list.
         */
        fun extractAutoCutEffects(rootJsonObject: JSONObject): SerializableAutoCutEffectsParams {
            val effectsJsonObject = rootJsonObject.optJSONArray(FIELD_EFFECTS) ?: JSONArray()
            return SerializableAutoCutEffectsParams(SerializableObjectEffect.TimedEffect.extractTimedEffects(effectsJsonObject))
        }
    }

    /**
     * Music tracks on the timeline: source, play and initial URIs, timing on both source and
     * timeline, volume, equalizer filter, type and fade durations.
     */
    internal object Music {
        private const val FIELD_UUID = "uuid"
        private const val FIELD_SOURCE_URI = "source_uri"
        private const val FIELD_SOURCE_TRACK_URL = "source_track_url"
        private const val FIELD_SOURCE_TITLE = "source_title"
        private const val FIELD_SOURCE_ARTIST = "source_artist"
        private const val FIELD_SOURCE_DURATION_MS = "source_duration"
        private const val FIELD_START_ON_SOURCE_MS = "start_on_source"
        private const val FIELD_PLAY_URI = "transformed_uri"
        private const val FIELD_EQUALIZER_EFFECT_NAME = "equalizer_effect"
        private const val FIELD_VOLUME = "volume"
        private const val FIELD_SUBTITLE = "subtitle"
        private const val FIELD_COVER_URL = "cover_url"
        private const val FIELD_TYPE = "type"
        private const val FIELD_NORMAL_SPEED_DURATION_MS = "normal_speed_duration"
        private const val FIELD_INITIAL_URI = "initial_uri"
        private const val FIELD_FADE_IN_DURATION = "fade_in_duration"
        private const val FIELD_FADE_OUT_DURATION = "fade_out_duration"

        const val KEY = "musicOnVideo"

        /**
         * Flattens a music effect. type goes out as its enum name, and the fade effect is split
         * into two top-level duration keys that extractMusicEffects rebuilds into one FadeEffect.
         * No creation timestamp is written for music.
         */
        fun createMusicEffectJsonObject(effect: SerializableMusicEffectParams): JSONObject =
            mapOf(
                FIELD_UUID to effect.uuid.toString(),
                FIELD_SOURCE_URI to effect.sourceUri.toString(),
                FIELD_SOURCE_TITLE to effect.sourceTitle,
                FIELD_SOURCE_ARTIST to effect.sourceArtist,
                FIELD_TIMELINE_INDEX to effect.timelineIndex,
                FIELD_SOURCE_DURATION_MS to effect.sourceDurationMs,
                FIELD_START_ON_SOURCE_MS to effect.startOnSourceMs,
                FIELD_DURATION_MS to effect.effectDurationMs,
                FIELD_START_TIME_MS to effect.startOnTimelineMs,
                FIELD_VOLUME to effect.volume,
                FIELD_PLAY_URI to effect.playUri.toString(),
                FIELD_EQUALIZER_EFFECT_NAME to effect.equalizerEffectFilter,
                FIELD_TYPE to effect.type.name,
                FIELD_NORMAL_SPEED_DURATION_MS to effect.normalSpeedEffectDurationMs,
                FIELD_INITIAL_URI to effect.initialUri.toString(),
                FIELD_FADE_IN_DURATION to effect.fadeEffect.fadeInDurationMs,
                FIELD_FADE_OUT_DURATION to effect.fadeEffect.fadeOutDurationMs,
                FIELD_COVER_URL to effect.coverUrl,
                FIELD_SOURCE_TRACK_URL to effect.sourceTrackUrl,
                FIELD_SUBTITLE to effect.subtitle,
            ).let(::JSONObject)

        /**
         * Reads music effects in array order, dropping any element that fails. Artist and
         * equalizer filter may be absent and become null; cover URL, source track URL and subtitle
         * may be absent and become empty strings through optString; every other key is required,
         * and type must match a MusicEffectType constant name exactly.
         */
        fun extractMusicEffects(sourceJsonArray: JSONArray): List<SerializableMusicEffectParams> {
            val result = mutableListOf<SerializableMusicEffectParams>()
            for (index in 0 until sourceJsonArray.length()) {
                runCatching {
                    val sourceJsonObject = sourceJsonArray.getJSONObject(index)
                    // The play URI is read back from the transformed_uri key; source, play and
                    // initial URIs are all rebuilt with Uri.parse from their stored strings.
                    SerializableMusicEffectParams(
                        uuid = sourceJsonObject.getString(FIELD_UUID).let { ParcelUuid.fromString(it) },
                        sourceUri = sourceJsonObject.getString(FIELD_SOURCE_URI).let(Uri::parse),
                        sourceTitle = sourceJsonObject.getString(FIELD_SOURCE_TITLE),
                        sourceArtist = sourceJsonObject.getStringOrNull(FIELD_SOURCE_ARTIST),
                        timelineIndex = sourceJsonObject.getInt(FIELD_TIMELINE_INDEX),
                        sourceDurationMs = sourceJsonObject.getLong(FIELD_SOURCE_DURATION_MS),
                        startOnSourceMs = sourceJsonObject.getLong(FIELD_START_ON_SOURCE_MS),
                        effectDurationMs = sourceJsonObject.getLong(FIELD_DURATION_MS),
                        startOnTimelineMs = sourceJsonObject.getLong(FIELD_START_TIME_MS),
                        volume = sourceJsonObject.getFloat(FIELD_VOLUME),
                        playUri = sourceJsonObject.getString(FIELD_PLAY_URI).let(Uri::parse),
                        equalizerEffectFilter = sourceJsonObject.getStringOrNull(
                            FIELD_EQUALIZER_EFFECT_NAME
                        ),
                        type = sourceJsonObject.getString(FIELD_TYPE).let(MusicEffectType::valueOf),
                        normalSpeedEffectDurationMs = sourceJsonObject.getLong(
                            FIELD_NORMAL_SPEED_DURATION_MS
                        ),
                        initialUri = sourceJsonObject.getString(FIELD_INITIAL_URI).let(Uri::parse),
                        fadeEffect = FadeEffect(
                            fadeInDurationMs = sourceJsonObject.getLong(FIELD_FADE_IN_DURATION),
                            fadeOutDurationMs = sourceJsonObject.getLong(FIELD_FADE_OUT_DURATION)
                        ),
                        coverUrl = sourceJsonObject.optString(FIELD_COVER_URL),
                        sourceTrackUrl = sourceJsonObject.optString(FIELD_SOURCE_TRACK_URL),
                        subtitle = sourceJsonObject.optString(FIELD_SUBTITLE)
                    )
                }.onSuccess { musicEffect ->
                    result.add(musicEffect)
                }
            }
            return result
        }
    }

    /**
     * Writes the six coordinate floats under the constants below. The reader at the end of the
     * object spells the same keys as literals, so changing a constant's value here breaks reading
     * unless the literal changes too.
     */
    private fun ObjectEffectCoordinatesParams.toJson() = JSONObject(
        mapOf(
            FIELD_COORDINATES_X to x,
            FIELD_COORDINATES_Y to y,
            FIELD_COORDINATES_WIDTH to width,
            FIELD_COORDINATES_HEIGHT to height,
            FIELD_COORDINATES_SCAlE to scale,
            FIELD_COORDINATES_ROTATION to rotation
        )
    )

    /**
     * These can sit after their first use because const vals are resolved at compile time.
     */
    private const val FIELD_COORDINATES_X = "x"
    private const val FIELD_COORDINATES_Y = "y"
    private const val FIELD_COORDINATES_WIDTH = "width"
    private const val FIELD_COORDINATES_HEIGHT = "height"
    private const val FIELD_COORDINATES_SCAlE = "scale"
    private const val FIELD_COORDINATES_ROTATION = "rotation"

    /**
     * Reads all six coordinate values as floats and throws if any is missing. It is called only
     * inside the runCatching blocks of the text, blur and sticker readers, so an effect with
     * incomplete coordinates is dropped.
     */
    private fun JSONObject.toObjectEffectCoordinatesParams() = ObjectEffectCoordinatesParams(
        x = getFloat("x"),
        y = getFloat("y"),
        width = getFloat("width"),
        height = getFloat("height"),
        scale = getFloat("scale"),
        rotation = getFloat("rotation")
    )
}
