/*
 * Kotlin extension functions and properties that expose CameraViewModel state and a few camera
 * collaborators under get/set names, so callers use method calls instead of property syntax. Each
 * get function only reads the matching property and each set function only assigns it, with no
 * logic, checks or caching of their own. The getters use expression bodies, so their return types
 * are inferred from the properties: changing a property's type changes these signatures too. All
 * of them are internal, so they are visible only within this module. The last two go the other way
 * and turn collaborators' getter methods into read-only properties.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraFacingManager
import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.data.CheckableGalleryThumbsHolder
import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.core.data.BaseArEffectHandler

// Java-style accessors of the view model's properties, in the form the camera screen reads them.
internal fun CameraViewModel.getActiveAudioTrack() = activeAudioTrack
/**
 * Each call needs an existing CameraViewModel instance as receiver; none of these creates or
 * initializes one.
 */
internal fun CameraViewModel.getArEffectActionProvider() = arEffectActionProvider
internal fun CameraViewModel.getAvailableDurationMs() = availableDurationMs
internal fun CameraViewModel.getBeautificationAppliedData() = beautificationAppliedData
internal fun CameraViewModel.getCameraConfig() = cameraConfig
internal fun CameraViewModel.getCameraError() = cameraError
internal fun CameraViewModel.getCameraFpsData() = cameraFpsData
internal fun CameraViewModel.getCameraRecordMode() = cameraRecordMode
internal fun CameraViewModel.getCameraRecordingFinishedData() = cameraRecordingFinishedData
internal fun CameraViewModel.getCaptureInfoData() = captureInfoData
internal fun CameraViewModel.getCheckableLutsData() = checkableLutsData
internal fun CameraViewModel.getCheckableMasksData() = checkableMasksData
internal fun CameraViewModel.getConfirmationDialogProvider() = confirmationDialogProvider
internal fun CameraViewModel.getCurrentSessionData() = currentSessionData
internal fun CameraViewModel.getDebugMessageInfoData() = debugMessageInfoData
internal fun CameraViewModel.getErrorToastData() = errorToastData
internal fun CameraViewModel.getFinishedVideoRecord() = finishedVideoRecord
internal fun CameraViewModel.getGalleryThumbs() = galleryThumbs
internal fun CameraViewModel.getGeneratedVideoData() = generatedVideoData
internal fun CameraViewModel.getKeepScreenOnData() = keepScreenOnData
internal fun CameraViewModel.getLastGalleryResourceData() = lastGalleryResourceData
internal fun CameraViewModel.getListOfMedias() = listOfMedias
internal fun CameraViewModel.getMaskEffectAppliedData() = maskEffectAppliedData
internal fun CameraViewModel.getMaxRecordedTotalVideoDurationsMs() = maxRecordedTotalVideoDurationsMs
internal fun CameraViewModel.getMinRecordedChunkVideoDurationMs() = minRecordedChunkVideoDurationMs
internal fun CameraViewModel.getMusicTrackData() = musicTrackData
internal fun CameraViewModel.getNewRecordedVideos() = newRecordedVideos
internal fun CameraViewModel.getPhotoCapturingState() = photoCapturingState
internal fun CameraViewModel.getPipApplied() = pipApplied
internal fun CameraViewModel.getPipRecorded() = pipRecorded
internal fun CameraViewModel.getRecordingLengthLimitReached() = recordingLengthLimitReached
internal fun CameraViewModel.getRecordingWithoutMaskError() = recordingWithoutMaskError
internal fun CameraViewModel.getRenderFpsData() = renderFpsData
internal fun CameraViewModel.getResetDialogProvider() = resetDialogProvider
internal fun CameraViewModel.getScreenSizeParams() = screenSizeParams
internal fun CameraViewModel.getShowPipHeadphonesAlertData() = showPipHeadphonesAlertData
internal fun CameraViewModel.getSupportsAllRecordingMode() = supportsAllRecordingMode
internal fun CameraViewModel.getSupportsAudioForPhoto() = supportsAudioForPhoto
internal fun CameraViewModel.getSupportsAudioSelection() = supportsAudioSelection
internal fun CameraViewModel.getSupportsTrimRecordedVideo() = supportsTrimRecordedVideo
internal fun CameraViewModel.getTakePhotoAlertReason() = takePhotoAlertReason
internal fun CameraViewModel.getTakenPhotoData() = takenPhotoData
internal fun CameraViewModel.getTimerActionProvider() = timerActionProvider
internal fun CameraViewModel.getTimerStateData() = timerStateData
internal fun CameraViewModel.getTimerStateProvider() = timerStateProvider
internal fun CameraViewModel.getVideoRecordingChangedData() = videoRecordingChangedData
internal fun CameraViewModel.getVideoRecordingLengthData() = videoRecordingLengthData
internal fun CameraViewModel.getVideoRecordingSpeedValue() = videoRecordingSpeedValue
internal fun CameraViewModel.getVideoRecordingState() = videoRecordingState
internal fun CameraViewModel.getVideoRecordingTimeline() = videoRecordingTimeline
internal fun CameraViewModel.getVideoTimeIntervalValue() = videoTimeIntervalValue
/**
 * This is the only view model setter here: it assigns screenSizeParams directly, so every other
 * view model property can only be read through these accessors.
 */
internal fun CameraViewModel.setScreenSizeParams(value: ScreenSizeParams) { screenSizeParams = value }

/**
 * From here on the receivers are camera collaborators, not the view model, so these calls never
 * touch CameraViewModel.
 */
internal fun CameraRecordingModesProvider.getAvailableModes() = availableModes
internal fun CameraFacingManager.getLastFacing() = lastFacing
/**
 * The write side of lastFacing, which getLastFacing reads back.
 */
internal fun CameraFacingManager.setLastFacing(facing: CameraFacing) { lastFacing = facing }
/**
 * Extension properties have no backing field, so every read calls getLastChecked() again rather
 * than keeping an earlier result.
 */
internal val CheckableGalleryThumbsHolder.lastChecked get() = getLastChecked()
/**
 * Declared on BaseArEffectHandler, so it also works on every subtype of that class.
 */
internal fun BaseArEffectHandler.getLastLutEffect() = lastLutEffect
/**
 * Assigns the callback that takes an ArEffect; a later call assigns over the callback set by an
 * earlier one.
 */
internal fun CameraAREffectHandler.setOnApplyEffectCallback(callback: (ArEffect) -> Unit) { onApplyEffectCallback = callback }
/**
 * Each read calls getSlideshowVideoDuration() again, so it always gives the provider's current
 * value in milliseconds.
 */
internal val SlideshowVideoDurationProvider.slideshowVideoDuration get() = getSlideshowVideoDuration()
