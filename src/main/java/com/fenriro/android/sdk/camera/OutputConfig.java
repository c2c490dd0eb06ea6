package com.fenriro.android.sdk.camera;

import java.nio.ByteBuffer;

/**
 * Where the render thread's output goes: rendered frames, processed photos and recordings.
 */
public interface OutputConfig {
    void onTextureFrame(int textureName, int width, int height, long timestampNs, float[] transformMatrix);

    void onPreviewFrame(ByteBuffer luminance);

    void onDrawFPSChanged(int fps);

    void onProcessCameraPhoto(ByteBuffer data, int width, int height);

    void onVideoRecordingStarted();

    /**
     * How long the recording plays so far, in milliseconds.
     */
    void onVideoRecordingInProgress(int recordedMs);

    void onNoRecordingInProgress();

    void onRecordingSaved(String filePath);

    void onVideoRecordingFinished(VideoRecordingResult videoRecordingResult);
}
