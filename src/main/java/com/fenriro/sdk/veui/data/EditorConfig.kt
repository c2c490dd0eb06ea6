/*
 * Defines the editor's default feature switches and duration limits as private constants and
 * gathers them into EditorConfig, a data class whose properties are all vars with those defaults.
 * Because the properties are mutable, changes to a shared instance after creation are seen by
 * every holder of it, while copy() gives a separate instance. Two effect-duration thresholds stay
 * outside the class as internal constants.
 */
package com.fenriro.sdk.veui.data

import androidx.annotation.IntRange
import com.fenriro.sdk.veui.captions.CaptionsLanguage

/**
 * Each of these five editor feature defaults is on.
 */
private const val SUPPORTS_EDITOR_TEXT_ON_VIDEO: Boolean = true
private const val SUPPORTS_EDITOR_TIME_EFFECTS: Boolean = true
private const val SUPPORTS_EDITOR_MUSIC_MIXER: Boolean = true
private const val SUPPORTS_EDITOR_VISUAL_EFFECTS: Boolean = true
private const val SUPPORTS_EDITOR_MASK_EFFECTS: Boolean = true
/**
 * Trimmer timing defaults in milliseconds: one timeline screen covers 10000 ms (10 s), and the
 * action vibration lasts 3 ms.
 */
private const val TRIMMER_TIMELINE_ONE_SCREEN_DURATION_MS = 10000L
private const val TRIMMER_ACTION_VIBRATION_DURATION_MS = 3L
private const val COLOR_EFFECTS_ASSETS_PATH: String = "luts"
private const val SUPPORTS_GALLERY_ON_TRIMMER = true
private const val SUPPORTS_GALLERY_ON_COVER = true
private const val GALLERY_SUPPORTS_IMAGE: Boolean = true
private const val GALLERY_SUPPORTS_VIDEO: Boolean = true
/**
 * Defaults for trimmerMinSourceVideoDurationMs (300 ms) and maxMediaSources (50).
 */
private const val MIN_SOURCE_VIDEO_DURATION_MS = 300L
private const val MAX_MEDIA_SOURCES = 50
private const val SLIDESHOW_FROM_GALLERY_ANIMATION_ENABLED: Boolean = true
private const val SLIDESHOW_FROM_PHOTO_ANIMATION_ENABLED: Boolean = true

/**
 * Sets 3000 ms per slideshow image and a 1000 ms minimum total duration. With these defaults a
 * single image (3000 ms) already exceeds the minimum.
 */
private const val SLIDESHOW_MULTIPLE_IMAGE_DURATION_MS = 3000L
private const val MIN_TOTAL_VIDEO_DURATION_MS = 1000L

private const val SUPPORTS_TRANSITIONS: Boolean = true
private const val SUPPORTS_TRIM_RECORDED_VIDEO: Boolean = true

/**
 * All four interaction kinds default to off, as does editorSupportsInteractionEffects.
 */
private const val SUPPORTS_INTERACTION_POLL: Boolean = false
private const val SUPPORTS_INTERACTION_QUIZ: Boolean = false
private const val SUPPORTS_INTERACTION_INTEREST: Boolean = false
private const val SUPPORTS_INTERACTION_QUESTION: Boolean = false

/**
 * These thresholds are shared across the module rather than set per EditorConfig instance: 100 for
 * trimming an effect and 500 for adding one.
 */
internal const val MIN_EFFECT_DURATION_TO_TRIM: Long = 100
internal const val MIN_EFFECT_DURATION_TO_ADD: Long = 500

/**
 * The maximum total duration defaults to 120000 ms, which is two minutes.
 */
private const val MAX_TOTAL_VIDEO_DURATION_MS = 120_000L

/**
 * showEditorConfig stays off unless a caller sets it.
 */
private const val SHOW_EDITOR_CONFIG: Boolean = false

@IntRange(from = -1)
public const val TEXT_ON_VIDEO_MAX_SYMBOLS_UNSPECIFIED = -1

/**
 * Video editor configuration: the features shown and the duration limits of the editing flow.
 */
data class EditorConfig(
    var minTotalVideoDurationMs: Long = MIN_TOTAL_VIDEO_DURATION_MS,
    var maxTotalVideoDurationMs: Long = MAX_TOTAL_VIDEO_DURATION_MS,
    var maxMediaSources: Int = MAX_MEDIA_SOURCES,
    var trimmerMinSourceVideoDurationMs: Long = MIN_SOURCE_VIDEO_DURATION_MS,
    var trimmerTimelineOneScreenDurationMs: Long = TRIMMER_TIMELINE_ONE_SCREEN_DURATION_MS,
    var trimmerActionVibrationDurationMs: Long = TRIMMER_ACTION_VIBRATION_DURATION_MS,
    var slideShowSourceVideoDurationMs: Long = SLIDESHOW_MULTIPLE_IMAGE_DURATION_MS,
    var slideShowFromGalleryAnimationEnabled: Boolean = SLIDESHOW_FROM_GALLERY_ANIMATION_ENABLED,
    var slideShowFromPhotoAnimationEnabled: Boolean = SLIDESHOW_FROM_PHOTO_ANIMATION_ENABLED,
    var supportsGalleryOnTrimmer: Boolean = SUPPORTS_GALLERY_ON_TRIMMER,
    var supportsGalleryOnCover: Boolean = SUPPORTS_GALLERY_ON_COVER,
    var gallerySupportsImage: Boolean = GALLERY_SUPPORTS_IMAGE,
    var gallerySupportsVideo: Boolean = GALLERY_SUPPORTS_VIDEO,
    var supportsTransitions: Boolean = SUPPORTS_TRANSITIONS,
    var supportsTrimRecordedVideo: Boolean = SUPPORTS_TRIM_RECORDED_VIDEO,
    var supportsTextOnVideo: Boolean = SUPPORTS_EDITOR_TEXT_ON_VIDEO,
    var editorSupportsTimeEffects: Boolean = SUPPORTS_EDITOR_TIME_EFFECTS,
    var editorSupportsMusicMixer: Boolean = SUPPORTS_EDITOR_MUSIC_MIXER,
    var editorSupportsVisualEffects: Boolean = SUPPORTS_EDITOR_VISUAL_EFFECTS,
    var editorSupportsMaskEffects: Boolean = SUPPORTS_EDITOR_MASK_EFFECTS,
    var editorSupportsColorEffects: Boolean = true,
    var editorFenriroColorEffectsAssetsPath: String = COLOR_EFFECTS_ASSETS_PATH,
    var editorSupportsInteractionEffects: Boolean = false,
    var supportsInteractionPoll: Boolean = SUPPORTS_INTERACTION_POLL,
    var supportsInteractionQuiz: Boolean = SUPPORTS_INTERACTION_QUIZ,
    var supportsInteractionInterest: Boolean = SUPPORTS_INTERACTION_INTEREST,
    var supportsInteractionQuestion: Boolean = SUPPORTS_INTERACTION_QUESTION,
    var supportsStickersOnVideo: Boolean = true,
    var supportsBlurEffect: Boolean = true,
    var supportsTextStyles: Boolean = true,
    var isTextBackgroundColorAppliedByDefault: Boolean = false,
    @IntRange(from = -1)
    var textOnVideoMaxSymbols: Int = TEXT_ON_VIDEO_MAX_SYMBOLS_UNSPECIFIED,
    var closedCaptionsTranscribeLanguages: List<CaptionsLanguage> = CaptionsLanguage.entries,
    var showEditorConfig: Boolean = SHOW_EDITOR_CONFIG
)
