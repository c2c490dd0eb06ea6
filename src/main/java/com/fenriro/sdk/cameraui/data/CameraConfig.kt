/*
 * Declares the camera screen defaults as file-level constants and bundles them into CameraConfig.
 * Each constructor parameter defaults to one of these constants, so callers override only what
 * they need. Outside the file, only the internal and public constants are visible, and the two
 * facing flags are read through accessor functions. maxRecordedTotalVideoDurationMs is the one
 * mutable setting, so it can change after the config is built.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.android.sdk.camera.CameraParams

private const val MASK_ASSETS_PATH: String = "effects"
private const val COLOR_ASSETS_PATH: String = "luts"
private const val TEXT_ON_MASK_COLOR_COUNT_ON_PAGE_FILL_CONTENT = -1
private const val SHOW_CAMERA_INFO_AND_PERFORMANCE = false
internal const val BEAUTY_MASK = "Beauty"

/**
 * By default the front camera opens first, and the last chosen facing is restored on later
 * openings.
 */
private const val START_FRONT_FACING_FIRST = true
private const val SAVE_LAST_CAMERA_FACING = true

private const val TAKE_PHOTO_ON_TAP = false

internal const val SUPPORTS_CAMERA_EXTERNAL_MUSIC = true

private const val SUPPORTS_GALLERY = true
private const val SUPPORTS_MUTE_MIC = true
private const val SUPPORTS_FLASHLIGHT = true
private const val SUPPORTS_AUDIO_RATE_EQUALS_VIDEO_SPEED = false
private const val SUPPORTS_MULTI_RECORDS = true
private const val SWITCH_FACING_ON_DOUBLE_TAP = true
const val SUPPORTS_SWITCH_FACING = true
private const val SUPPORTS_PREVIEW_ASPECT_FIT = false
const val SUPPORTS_CAMERA_SPEED_RECORDING = true
private const val SHOW_VIDEO_DURATION_SWITCHER = true

/**
 * One second is the shortest recorded fragment, and three seconds is the shortest total video.
 */
private const val MIN_RECORDED_FRAGMENT_DURATION_MS = 1_000L
private const val MIN_TOTAL_VIDEO_DURATION_MS = 3_000L

/**
 * 120 seconds is both the default maximum total and the only entry in the default videoDurations
 * list, so by default there is a single length to choose.
 */
private const val MAX_TOTAL_VIDEO_DURATION_MS = 120_000L

/**
 * Camera screen settings; an app may pass its own. maxRecordedTotalVideoDurationMs follows the
 * length limit picked on the screen, which cycles through videoDurations.
 */
class CameraConfig(
    val fenriroMasksAssetsPath: String? = MASK_ASSETS_PATH,
    val showCameraInfoAndPerformance: Boolean = SHOW_CAMERA_INFO_AND_PERFORMANCE,
    private val startFrontFacingFirst: Boolean = START_FRONT_FACING_FIRST,
    private val saveLastCameraFacing: Boolean = SAVE_LAST_CAMERA_FACING,
    val supportsExternalMusic: Boolean = SUPPORTS_CAMERA_EXTERNAL_MUSIC,
    val supportsGallery: Boolean = SUPPORTS_GALLERY,
    val supportsMuteMic: Boolean = SUPPORTS_MUTE_MIC,
    val supportsFlashlight: Boolean = SUPPORTS_FLASHLIGHT,
    val supportsAudioRateEqualsVideoSpeed: Boolean = SUPPORTS_AUDIO_RATE_EQUALS_VIDEO_SPEED,
    val supportsMultiRecords: Boolean = SUPPORTS_MULTI_RECORDS,
    val switchFacingOnDoubleTap: Boolean = SWITCH_FACING_ON_DOUBLE_TAP,
    val supportsSwitchFacing: Boolean = SUPPORTS_SWITCH_FACING,
    val supportsPreviewAspectFit: Boolean = SUPPORTS_PREVIEW_ASPECT_FIT,
    val supportsSpeedRecording: Boolean = SUPPORTS_CAMERA_SPEED_RECORDING,
    val supportsVideoDurationSwitcher: Boolean = SHOW_VIDEO_DURATION_SWITCHER,
    val supportsMasks: Boolean = true,
    val supportsColorEffects: Boolean = true,
    val supportsBeautificationEffect: Boolean = true,
    val supportsAudioForPhoto: Boolean = true,
    val minRecordedChunkVideoDurationMs: Long = MIN_RECORDED_FRAGMENT_DURATION_MS,
    val minRecordedTotalVideoDurationMs: Long = MIN_TOTAL_VIDEO_DURATION_MS,
    var maxRecordedTotalVideoDurationMs: Long = MAX_TOTAL_VIDEO_DURATION_MS,
    val videoDurations: List<Long> = listOf(MAX_TOTAL_VIDEO_DURATION_MS),
    val cameraFpsMode: CameraParams = CameraParams.ADAPTIVE
) {
    // The facing flags stay private properties read through these functions. CameraFacingManager
    // combines them with the stored preference.
    fun isStartFrontFacingFirst() = startFrontFacingFirst

    fun isSaveLastCameraFacing() = saveLastCameraFacing
}
