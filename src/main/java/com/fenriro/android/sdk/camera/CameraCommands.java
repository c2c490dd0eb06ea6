/*
 * Commands a caller posts to the camera worker: open, stop, zoom, flash, focus and pause requests,
 * plus shutdown with a DoneCallback; CameraHandler implements them by queuing messages.
 */
package com.fenriro.android.sdk.camera;

import androidx.annotation.NonNull;


public interface CameraCommands {
    void shutdownAndNotify(DoneCallback doneCall);

    void openCamera(@NonNull CameraFacing facing, int zoomLevel, boolean flashEnabled);

    void stopPreview();

    void setZoom(int step);

    void setFlash(boolean flashOn);

    void setFocusArea(float focusX, float focusY, int viewWidth, int viewHeight, boolean isFullScreen);

    void setPreviewListener(CameraParams params);

    void sendPause();

    interface DoneCallback {
        void done();
    }
}
