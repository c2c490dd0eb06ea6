package com.fenriro.android.sdk.camera;

import androidx.annotation.NonNull;

/**
 * The camera device as the camera thread drives it.
 */
public interface CameraController {
    void openCamera(CameraFacing facing, int zoomLevel, boolean flashEnabled);

    void stopPreviewAndCloseCamera();

    void release();

    void onResumed();

    void onPaused();

    /**
     * @param zoomLevel 0 (no zoom) to 1000 (the maximum digital zoom)
     */
    void applyZoom(int zoomLevel);

    void setFlashEnabled(boolean isOn);

    void setStabilizationEnabled(boolean isOn);

    /**
     * Meters exposure and focus on a point of the preview.
     */
    void setAePoint(float px, float py, int previewImageWidth, int previewImageHeight, boolean lockAE);

    /**
     * While disabled, a metering point stays until it is replaced.
     */
    void setTimeoutDisabled(boolean timeoutDisabled);

    void setFpsMode(@NonNull CameraParams fpsMode);

    void requestHighResPhoto();

    /**
     * The camera thread's commands in its own words, each one of the operations above.
     */
    default void init() {
        onResumed();
    }

    default void disposeCamera() {
        stopPreviewAndCloseCamera();
    }

    default void setZoom(int step) {
        applyZoom(step);
    }

    default void setFlash(boolean flashOn) {
        setFlashEnabled(flashOn);
    }

    default void setFocusArea(float focusX, float focusY, int viewWidth, int viewHeight, boolean isFullScreen) {
        setAePoint(focusX, focusY, viewWidth, viewHeight, isFullScreen);
    }

    /**
     * Paused while recording: a metering point then stays until it is replaced.
     */
    default void setPaused(boolean pause) {
        setTimeoutDisabled(pause);
    }

    /**
     * The camera gives pictures only; a recording takes its sound from the microphone itself.
     */
    default void setAudioEnabled(boolean enabled) {}

    default void setPreviewListener(CameraParams params) {
        setFpsMode(params);
    }
}
