/*
 * Turns the camera thread's CameraListener reports, and the errors and photos of the other SDK
 * threads, into RecordingListener calls. Two volatile flags are kept because calls arrive from
 * more than one thread. recording is set from outside through setRecording, and cameraOpened
 * filters the open state so only changes go out.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;

import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.params.FullImageDataParams;

/**
 * Passes what the camera and the render thread report on to the RecordingListener. An error while
 * recording also ends the recording state.
 */
class ErrorReporter implements CameraListener {
    private static final String TAG = "ErrorReporter";

    private final RecordingListener listener;
    private volatile boolean recording;
    private volatile boolean cameraOpened;

    ErrorReporter(RecordingListener listener) {
        this.listener = listener;
    }

    void setRecording(boolean recording) {
        this.recording = recording;
    }

    void reportError(Exception e) {
        SdkLogger.INSTANCE.error(TAG, "Camera error", e);
        // During a recording, the listener first hears onRecordingChanged(false) and then
        // onCameraError, and the flag is cleared so a later error does not repeat it.
        if (recording) {
            recording = false;
            listener.onRecordingChanged(false);
        }
        listener.onCameraError(e);
    }

    void saveBitmap(Bitmap bitmap) {
        listener.onPictureTaken(bitmap);
    }

    @Override
    public void resetCameraState() {
        // Cleared without a report, so the next sendCameraStatus(true) is reported even if the
        // last report was also true.
        cameraOpened = false;
    }

    /**
     * Only a change of the state is reported.
     */
    @Override
    public void sendCameraStatus(boolean opened) {
        // Example: calls with true, true, false report only true and then false.
        if (cameraOpened != opened) {
            cameraOpened = opened;
            listener.onCameraStatus(opened);
        }
    }

    @Override
    public void onCameraError(String message) {
        listener.onCameraOpenError(message);
    }

    @Override
    public void onCameraInfo(String info) {
        listener.onDebugMessageInfoAvailable(info);
    }

    @Override
    public void onFirstFrame() {
        listener.onFirstFrameAcquired();
    }

    @Override
    public void onFpsUpdated(int fps) {
        listener.onCameraFPSChanged(fps);
    }

    @Override
    public void onPhotoTaken(FullImageDataParams photo) {
        listener.onFullImageData(photo);
    }
}
