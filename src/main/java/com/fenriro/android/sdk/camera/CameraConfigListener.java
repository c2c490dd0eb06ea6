package com.fenriro.android.sdk.camera;

/**
 * Passed to the camera with its configuration; the camera reports nothing to it yet.
 */
public interface CameraConfigListener {
}
