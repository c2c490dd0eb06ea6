package com.fenriro.android.sdk.camera;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Hands the render thread's output to the OutputConfig: frames, processed photos, the draw rate
 * and the progress and end of a recording.
 */
class FrameWriter {
    private final OutputConfig output;
    private int lastReportedSecond = -1;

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
     * Reported once a whole second.
     */
    void updateRecordTime(long recordedMs) {
        final int second = (int) TimeUnit.MILLISECONDS.toSeconds(recordedMs);
        if (second != lastReportedSecond) {
            lastReportedSecond = second;
            output.onVideoRecordingInProgress(second);
        }
    }

    /**
     * The recording ended before any frame was written: nothing is saved.
     */
    void cancel() {
        lastReportedSecond = -1;
        output.onNoRecordingInProgress();
        output.onVideoRecordingFinished(null);
    }

    void finishRecording(VideoRecordingResult result) {
        lastReportedSecond = -1;
        output.onRecordingSaved(result.videoFile().getAbsolutePath());
        output.onVideoRecordingFinished(result);
    }
}
