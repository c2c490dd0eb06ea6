/*
 * Camera-thread reports of open state, errors, debug text, first frame, frame rate and high
 * resolution photos; ErrorReporter forwards each to a RecordingListener.
 */
package com.fenriro.android.sdk.camera;

import com.fenriro.sdk.core.params.FullImageDataParams;

/**
 * What Camera2 reports from the camera thread.
 */
public interface CameraListener {
    void resetCameraState();

    void sendCameraStatus(boolean opened);

    void onCameraError(String message);

    void onCameraInfo(String info);

    void onFirstFrame();

    void onFpsUpdated(int fps);

    void onPhotoTaken(FullImageDataParams photo);
}
