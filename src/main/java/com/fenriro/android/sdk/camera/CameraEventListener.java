/*
 * Callbacks the app receives from the camera SDK: camera open state and errors, camera and draw
 * frame rates, rendered texture frames, recording state, progress and result, photos and debug
 * text. MainThreadEventListener delivers each of them on the main thread.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.util.Size;

import java.nio.ByteBuffer;

/**
 * Everything the camera SDK reports to the app.
 */
public interface CameraEventListener {
    void onCameraStatus(boolean opened);

    void onCaptureInfo(int cameraDescriptionIndex, int height);

    void onCameraOpenError(String errorMsg);

    void onCameraError(Throwable throwable);

    void onFirstFrameAcquired();

    void onCameraFPSChanged(int fps);

    void onDrawFPSChanged(int fps);

    /**
     * When MainThreadEventListener wraps this listener, the matrix array is handed over by
     * reference and read on the main thread later.
     */
    void onTextureFrameRendered(int textureName, Size size, long timestampNs, float[] transformMatrix);

    void onVideoRecordingChanged(boolean isRecording);

    /**
     * How long the recording plays so far, in milliseconds.
     */
    void onVideoRecordingInProgress(int recordedMs);

    void onVideoRecordingFinished(VideoRecordingResult result);

    void onPictureTaken(Bitmap photo);

    void onProcessCameraPhoto(ByteBuffer data, int width, int height);

    void onDebugMessageInfoAvailable(String message);
}
