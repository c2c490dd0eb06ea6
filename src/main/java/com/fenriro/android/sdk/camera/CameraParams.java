package com.fenriro.android.sdk.camera;

/**
 * How the camera chooses its frame rate: ADAPTIVE takes the widest range with the highest
 * maximum the device offers, FIXED asks for 30 fps.
 */
public enum CameraParams {
    ADAPTIVE,
    FIXED;

    public static CameraParams createDefault() {
        return ADAPTIVE;
    }
}
