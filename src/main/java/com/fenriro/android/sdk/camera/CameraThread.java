/*
 * Runs the camera on its own worker thread. CameraHandler messages arrive as CameraThreadCommands
 * calls, and most of them pass straight through to a Camera2 instance. preRunInit creates an EGL
 * context that shares the render thread's context, makes a small offscreen surface current, and
 * only then initialises the camera. postRunClear releases the camera and then that context, and
 * shutdownAndNotify ends the thread and reports back through the callback.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.threads.BaseWorkThread;

public class CameraThread
    extends BaseWorkThread<CameraHandler> implements CameraThreadCommands {
    /**
     * Built in the constructor as a Camera2; the command methods here forward to it.
     */
    public final CameraController camera;
    /**
     * The render thread's EGL core; only its EGL context is used, as the share context for
     * threadCore.
     */
    public final EglCore sharedCore;
    /**
     * Null until preRunInit runs, which is why postRunClear checks it.
     */
    @Nullable
    public EglCore threadCore;

    public CameraThread(@NonNull final EglCore renderThreadCore,
                        @NonNull final CameraListener cameraListener,
                        @NonNull final FrameClock clock, @NonNull final Context context,
                        @NonNull final EditorEffectPlayer effectPlayer,
                        @NonNull final Size screenResolution,
                        @Nullable final HardwareClass hardwareClass,
                        @NonNull CameraConfigListener configListener,
                        @NonNull final CameraParams params) {
        super("CameraThread");
        sharedCore = renderThreadCore;

        camera = new Camera2(cameraListener, clock, context, effectPlayer, screenResolution, hardwareClass, configListener, params);
    }

    @Override
    public void preRunInit() {
        // Shares the render thread's context, so GL objects created here are visible there.
        threadCore = new EglCore(sharedCore.getEGLContext(), EglCore.FLAG_TRY_GLES3);
        // A 128x128 offscreen surface only gives the context something to be current on; it is a
        // local and is not kept.
        final OffscreenSurface outputSurface = new OffscreenSurface(threadCore, 128, 128);
        outputSurface.makeCurrent();

        // the camera is initialized while this thread's GL context is current
        camera.init();
        // A single check covers both the context creation and camera.init.
        BnBGLUtils.checkGlError("Context Create and Camera Init");
    }

    @Override
    public void postRunClear() {
        // The camera is released first, while the thread's GL context still exists.
        camera.release();

        if (threadCore != null) {
            threadCore.release();
        }
    }

    @Override
    public CameraHandler constructHandler() {
        return new CameraHandler(this);
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {

    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        camera.setAudioEnabled(enabled);
    }

    @Override
    public void disposeCamera() {
        camera.disposeCamera();
    }

    @Override
    public void setZoom(final int step) {
        camera.setZoom(step);
    }

    @Override
    public void setFlash(final boolean flashOn) {
        camera.setFlash(flashOn);
    }

    @Override
    public void shutdownAndNotify(final CameraCommands.DoneCallback doneCall) {
        // doneCall runs on this thread right after shutdown() returns, and it must not be null.
        super.shutdown();
        doneCall.done();
    }

    @Override
    public void setFocusArea(final float focusX, final float focusY, final int viewWidth,
                             final int viewHeight, final boolean isFullScreen) {
        camera.setFocusArea(focusX, focusY, viewWidth, viewHeight, isFullScreen);
    }

    @Override
    public void setPaused(boolean pause) {
        camera.setPaused(pause);
    }

    @Override
    public void stopPreview() {
        // Same action as closeCamera.
        camera.stopPreviewAndCloseCamera();
    }

    @Override
    public void requestHighResPhoto() {
        camera.requestHighResPhoto();
    }

    @Override
    public void closeCamera() {
        camera.stopPreviewAndCloseCamera();
    }

    @Override
    public void openCamera(@NonNull final CameraFacing facing, final int zoomLevel, final boolean flashEnabled) {
        camera.openCamera(facing, zoomLevel, flashEnabled);
    }

    @Override
    public void setPreviewListener(CameraParams params) {
        camera.setPreviewListener(params);
    }
}
