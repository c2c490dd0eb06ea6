package com.fenriro.sdk.cameraui.session

/**
 * The camera keeps no session parameters of its own; its recordings live in the camera storage.
 */
class CameraSession
