package com.fenriro.sdk.cameraui.session

/**
 * How the camera screen was opened.
 */
enum class CameraSessionType {
    NEW_SESSION,
    RESTORED_SESSION,
    GALLERY_SESSION
}
