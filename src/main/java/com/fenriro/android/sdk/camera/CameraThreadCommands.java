/*
 * Operations the camera thread performs when CameraHandler dispatches a message; CameraThread
 * implements them. Beyond CameraCommands, this adds pause, audio, high-resolution photo, dispose,
 * close and surface-change operations.
 */
package com.fenriro.android.sdk.camera;


public interface CameraThreadCommands {
    void shutdownAndNotify(CameraCommands.DoneCallback doneCall);

    void openCamera(CameraFacing facing, int zoomLevel, boolean flashEnabled);

    void stopPreview();

    void setZoom(int step);

    void setFlash(boolean flashOn);

    void setFocusArea(float focusX, float focusY, int viewWidth, int viewHeight, boolean isFullScreen);

    void setPaused(boolean pause);

    void requestHighResPhoto();

    void closeCamera();

    void disposeCamera();

    void setPreviewListener(CameraParams params);

    void onSurfaceChanged(int width, int height);

    void setAudioEnabled(boolean enabled);
}
