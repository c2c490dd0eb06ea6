/*
 * Maps the camera screen's operations onto the camera SDK and its manager as one-line extension
 * functions, and adds a routine that resets the SDK.
 */
package com.fenriro.sdk.cameraui.ext

import android.util.Size
import android.view.SurfaceView
import com.fenriro.android.sdk.camera.CameraEventListener
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.android.sdk.camera.CameraParams
import com.fenriro.android.sdk.camera.CameraSdk
import com.fenriro.android.sdk.camera.CameraSdkManager
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams

/**
 * Clearing the LUT passes null through setLut, which sets the background path.
 */
internal fun CameraSdk.cancelLut() = setLut(null)

internal fun CameraSdk.cancelMask() = unloadEffect()

/**
 * Puts the camera back to its defaults, with the back camera, flash off, no LUT and no loaded
 * effect, so later use starts from a known state.
 */
internal fun CameraSdk.release() {
    setCameraFacing(CameraFacing.BACK)
    setFlashEnabled(false)
    setLut(null)
    unloadEffect()
}

// The camera SDK manager's calls under the names the camera screen uses.
internal fun CameraSdk.setLut(path: String?) = setBackgroundPath(path)

internal fun CameraSdk.setFlashEnabled(enabled: Boolean) = setFlash(enabled)

/**
 * This sets flash on the manager, while setFlashEnabled sets it on CameraSdk.
 */
internal fun CameraSdkManager.setFlashlight(enabled: Boolean) = setFlash(enabled)

internal fun CameraSdkManager.setZoom(zoom: Int) = setZoomLevel(zoom)

internal fun CameraSdkManager.setCameraActive(active: Boolean) = setShouldOpenCamera(active)

internal fun CameraSdkManager.setSurfaceView(surfaceView: SurfaceView) = setPreviewView(surfaceView)

internal fun CameraSdkManager.setFpsMode(fpsMode: CameraParams) = setCameraParams(fpsMode)

internal fun CameraSdkManager.setDrawSize(size: Size) = setPreviewSize(size)

internal fun CameraSdkManager.setCameraCallback(callback: CameraEventListener) = setEventListener(callback)

internal fun CameraSdkManager.setPipSourceParams(params: PictureInPictureSourceParams) = setPipSource(params)

/** The PiP video plays from the recorded length on. */
internal fun CameraSdkManager.setVideoLength(lengthMs: Long) = seekToTime(lengthMs)

internal fun CameraSdkManager.setPipVolume(volume: Float) = setStrength(volume)

/**
 * Exposure is applied through the focus-area call, which also takes the flash flag.
 */
internal fun CameraSdkManager.applyExposure(x: Float, y: Float, width: Int, height: Int, flash: Boolean) =
    setFocusArea(x, y, width, height, flash)
