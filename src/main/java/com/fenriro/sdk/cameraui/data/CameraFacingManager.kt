/*
 * Picks the camera facing to open. With saving enabled, it reads the stored preference, using the
 * start-front setting as the default. Otherwise it uses the start-front setting alone. The setter
 * always writes the preference.
 */
package com.fenriro.sdk.cameraui.data

import com.fenriro.android.sdk.camera.CameraFacing

class CameraFacingManager(
    private val cameraConfig: CameraConfig,
    private val cameraPreference: CameraPreference
) {

    var lastFacing: CameraFacing
        get() = if (cameraConfig.isSaveLastCameraFacing()) {
            if (cameraPreference.isFacingFront(cameraConfig.isStartFrontFacingFirst())) {
                CameraFacing.FRONT
            } else {
                CameraFacing.BACK
            }
        } else {
            if (cameraConfig.isStartFrontFacingFirst()) {
                CameraFacing.FRONT
            } else {
                CameraFacing.BACK
            }
        }
        set(value) {
            cameraPreference.setFacingFront(value == CameraFacing.FRONT)
        }
}
