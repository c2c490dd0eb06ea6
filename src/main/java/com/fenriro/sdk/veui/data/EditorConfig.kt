package com.fenriro.sdk.veui.data

import androidx.annotation.IntRange

/**
 * These defaults are private to this file; only the effect limits and the symbol constant are
 * visible outside it.
 */
private const val SUPPORTS_EDITOR_TEXT_ON_VIDEO: Boolean = true
private const val SUPPORTS_EDITOR_TIME_EFFECTS: Boolean = true
private const val SUPPORTS_EDITOR_MUSIC_MIXER: Boolean = true
private const val SUPPORTS_EDITOR_VISUAL_EFFECTS: Boolean = true
private const val SUPPORTS_EDITOR_MASK_EFFECTS: Boolean = true
/**
 * 10000 ms means one screen width of the trimmer timeline spans 10 seconds.
 */
private const val TRIMMER_TIMELINE_ONE_SCREEN_DURATION_MS = 10000L
private const val TRIMMER_ACTION_VIBRATION_DURATION_MS = 3L
private const val COLOR_EFFECTS_ASSETS_PATH: String = "luts"
private const val SUPPORTS_GALLERY_ON_TRIMMER = true
private const val SUPPORTS_GALLERY_ON_COVER = true
private const val GALLERY_SUPPORTS_IMAGE: Boolean = true
private const val GALLERY_SUPPORTS_VIDEO: Boolean = true
/**
 * This per-source minimum of 300 ms is separate from the 1000 ms total minimum below.
 */
private const val MIN_SOURCE_VIDEO_DURATION_MS = 300L
private const val MAX_MEDIA_SOURCES = 50
private const val SLIDESHOW_FROM_GALLERY_ANIMATION_ENABLED: Boolean = true
private const val SLIDESHOW_FROM_PHOTO_ANIMATION_ENABLED: Boolean = true

private const val SLIDESHOW_MULTIPLE_IMAGE_DURATION_MS = 3000L
private const val MIN_TOTAL_VIDEO_DURATION_MS = 1000L

private const val SUPPORTS_TRANSITIONS: Boolean = true
private const val SUPPORTS_TRIM_RECORDED_VIDEO: Boolean = true

/**
 * All interaction kinds are off by default.
 */
private const val SUPPORTS_INTERACTION_POLL: Boolean = false
private const val SUPPORTS_INTERACTION_QUIZ: Boolean = false
private const val SUPPORTS_INTERACTION_INTEREST: Boolean = false
private const val SUPPORTS_INTERACTION_QUESTION: Boolean = false

/**
 * The trim minimum of 100 is lower than the 500 required to add an effect.
 */
internal const val MIN_EFFECT_DURATION_TO_TRIM: Long = 100
internal const val MIN_EFFECT_DURATION_TO_ADD: Long = 500

/**
 * 120_000 ms is a 2 minute total limit.
 */
private const val MAX_TOTAL_VIDEO_DURATION_MS = 120_000L

private const val SHOW_EDITOR_CONFIG: Boolean = false

@IntRange(from = -1)
public const val TEXT_ON_VIDEO_MAX_SYMBOLS_UNSPECIFIED = -1
