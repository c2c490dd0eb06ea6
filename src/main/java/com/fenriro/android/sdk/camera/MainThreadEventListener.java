/*
 * Wraps the app's CameraEventListener so that each callback runs on the main thread. Every method
 * posts a call to a Handler on the main looper and returns at once, before the listener runs.
 * Messages posted to one Handler run in the order they were posted, so reports from one thread
 * reach the app in that order.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import java.nio.ByteBuffer;

/**
 * Hands every camera event to the app's listener on the main thread, in the order they happen.
 */
final class MainThreadEventListener implements CameraEventListener {
    private final CameraEventListener listener;
    /**
     * Created in the constructor. getMainLooper needs no looper on the constructing thread, so the
     * wrapper can be built on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    MainThreadEventListener(CameraEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCameraStatus(boolean opened) {
        // A caller already on the main thread sees the callback only after its current work
        // returns.
        mainHandler.post(() -> listener.onCameraStatus(opened));
    }

    @Override
    public void onCaptureInfo(int cameraDescriptionIndex, int height) {
        mainHandler.post(() -> listener.onCaptureInfo(cameraDescriptionIndex, height));
    }

    @Override
    public void onCameraOpenError(String errorMsg) {
        mainHandler.post(() -> listener.onCameraOpenError(errorMsg));
    }

    @Override
    public void onCameraError(Throwable throwable) {
        mainHandler.post(() -> listener.onCameraError(throwable));
    }

    @Override
    public void onFirstFrameAcquired() {
        // The method reference reads listener when the call is posted, while the lambdas read it
        // when they run; the field is final, so both use the same object.
        mainHandler.post(listener::onFirstFrameAcquired);
    }

    @Override
    public void onCameraFPSChanged(int fps) {
        mainHandler.post(() -> listener.onCameraFPSChanged(fps));
    }

    @Override
    public void onDrawFPSChanged(int fps) {
        mainHandler.post(() -> listener.onDrawFPSChanged(fps));
    }

    @Override
    public void onTextureFrameRendered(int textureName, Size size, long timestampNs, float[] transformMatrix) {
        // The matrix array is captured, not copied: the main thread reads whatever the array holds
        // when the post runs.
        mainHandler.post(() -> listener.onTextureFrameRendered(textureName, size, timestampNs, transformMatrix));
    }

    @Override
    public void onVideoRecordingChanged(boolean isRecording) {
        mainHandler.post(() -> listener.onVideoRecordingChanged(isRecording));
    }

    @Override
    public void onVideoRecordingInProgress(int recordedMs) {
        // Each progress report is posted on its own, and none are merged or dropped.
        mainHandler.post(() -> listener.onVideoRecordingInProgress(recordedMs));
    }

    @Override
    public void onVideoRecordingFinished(VideoRecordingResult result) {
        mainHandler.post(() -> listener.onVideoRecordingFinished(result));
    }

    @Override
    public void onPictureTaken(Bitmap photo) {
        mainHandler.post(() -> listener.onPictureTaken(photo));
    }

    @Override
    public void onProcessCameraPhoto(ByteBuffer data, int width, int height) {
        // The buffer goes over as is, so its position and contents are those at the time the post
        // runs.
        mainHandler.post(() -> listener.onProcessCameraPhoto(data, width, height));
    }

    @Override
    public void onDebugMessageInfoAvailable(String message) {
        mainHandler.post(() -> listener.onDebugMessageInfoAvailable(message));
    }
}
