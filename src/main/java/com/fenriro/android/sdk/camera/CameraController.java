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
}
