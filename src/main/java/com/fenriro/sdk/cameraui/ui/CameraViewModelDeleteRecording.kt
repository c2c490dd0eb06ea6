/*
 * Delegates deleting one recording to the session helper, returning its result.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.media.VideoDetails

internal suspend fun CameraViewModel.deleteRecordingCoroutine(videoDetails: VideoDetails) = cameraSessionHelper.deleteRecording(videoDetails)
