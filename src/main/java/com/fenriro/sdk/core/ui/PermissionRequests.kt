package com.fenriro.sdk.core.ui

/**
 * Implemented by the host activity, which asks the user for the gallery (media storage)
 * permissions.
 */
interface GalleryPermissionRequestHandler {
    fun onGalleryPermissionsRequest()
}

/**
 * Implemented by the host activity, which asks the user for the camera and microphone permissions.
 */
interface CameraPermissionRequestHandler {
    fun onCameraPermissionsRequest()
}

/**
 * A screen told whether the gallery permissions were granted.
 */
interface GalleryPermissionRequestConsumer {
    fun onGalleryPermissionsGranted(granted: Boolean)
}

/**
 * A screen told whether the camera permissions were granted.
 */
interface CameraPermissionRequestConsumer {
    fun onCameraPermissionsGranted(granted: Boolean)
}
