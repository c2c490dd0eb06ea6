package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;

import com.fenriro.sdk.core.params.FullImageDataParams;

/**
 * Camera and recording state, reported from the render and camera threads.
 */
public interface RecordingListener {
    void onCameraStatus(boolean openCameraStatus);

    void onCaptureInfo(int cameraDescriptionIndex, int height);

    void onCameraOpenError(String errorMsg);

    void onCameraError(Throwable throwable);

    void onCameraError(Exception e);

    void onCameraFPSChanged(int fps);

    void onFirstFrameAcquired();

    void onDebugMessageInfoAvailable(String message);

    void onRecordingChanged(boolean isRecording);

    void onPictureTaken(Bitmap photo);

    /**
     * A high resolution photo from the camera, to be processed by the effect player.
     */
    void onFullImageData(FullImageDataParams fullImageDataParams);
}
