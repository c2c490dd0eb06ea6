package com.fenriro.sdk.ve.flow.session.serializer

private const val META_FILE_NAME = "exported_draft_meta.json"

/**
 * This is stored in exported folders. Key strings below are part of that file format, so changing
 * one stops earlier exports from being read.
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
/**
 * The same string is also used for the music volume key. The two only work if they sit in
 * different JSON objects.
 */
private const val KEY_EDITOR_VOLUME = "volume"

private const val KEY_EDITOR_TIMED_INFO = "info"
private const val KEY_EDITOR_TIMED_EFFECT_ID = "id"

private const val KEY_EDITOR_EFFECT_COORDINATES = "coordinates"
/**
 * The stored key is "order" despite the constant's name. Keep the string for compatibility.
 */
private const val KEY_EDITOR_EFFECT_TIMESTAMP = "order"
private const val KEY_EDITOR_EFFECT_START_ON_TIMELINE_MS = "startOnTimelineMs"
private const val KEY_EDITOR_EFFECT_TIMELINE_INDEX = "timelineIndex"
private const val KEY_EDITOR_COORDINATES_SCALE = "scale"
/**
 * The four corner keys are x1, y1, x2 and y2. These strings, not the constant names, define the
 * format.
 */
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
/**
 * "type" and "rotation" repeat keys used elsewhere, so each record must be its own JSON object.
 */
private const val KEY_VIDEO_RECORD_TYPE = "type"
private const val KEY_VIDEO_RECORD_SPEED = "speed"
private const val KEY_VIDEO_RECORD_ROTATION = "rotation"
private const val KEY_VIDEO_RECORD_FROM_MS = "fromMs"
private const val KEY_VIDEO_RECORD_TO_MS = "toMs"

private const val KEY_DURATION_MS = "durationMs"
private const val KEY_CONTAINS_AUDIO = "containsAudio"

private const val EDITOR_MASK_EFFECT_ID = 100L
// Editor ends
