package com.fenriro.android.sdk.camera;

import java.nio.ByteBuffer;

/**
 * Hands the render thread's output to the OutputConfig: frames, processed photos, the draw rate
 * and the progress and end of a recording.
 */
class FrameWriter {
    private final OutputConfig output;

    FrameWriter(OutputConfig output) {
        this.output = output;
    }

    void writeFrame(int textureId, int width, int height, long timestampNs, float[] transformMatrix) {
        output.onTextureFrame(textureId, width, height, timestampNs, transformMatrix);
    }

    void writeImage(ByteBuffer image, int width, int height) {
        output.onProcessCameraPhoto(image, width, height);
    }

    void reportFps(int fps) {
        output.onDrawFPSChanged(fps);
    }

    void recordingStarted() {
        output.onVideoRecordingStarted();
    }

    /**
     * Reported for every recorded frame, in milliseconds.
     */
    void updateRecordTime(long recordedMs) {
        output.onVideoRecordingInProgress((int) recordedMs);
    }

    /**
     * The recording ended before any frame was written: nothing is saved.
     */
    void cancel() {
        output.onNoRecordingInProgress();
        output.onVideoRecordingFinished(null);
    }

    void finishRecording(VideoRecordingResult result) {
        output.onRecordingSaved(result.videoFile().getAbsolutePath());
        output.onVideoRecordingFinished(result);
    }
}
