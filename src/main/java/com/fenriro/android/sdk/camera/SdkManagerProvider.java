package com.fenriro.android.sdk.camera;

/**
 * Holds the one CameraSdkManager of the camera screen.
 */
public interface SdkManagerProvider {
    CameraSdkManager provide();

    /**
     * Releases the manager; the next provide creates a new one.
     */
    void clear();
}
