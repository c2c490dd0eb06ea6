/*
 * Runs a camera preview through a render thread and an effect player behind the CameraSdk
 * interface. Every setting (facing, flash, zoom, intensity, background, effect,
 * picture-in-picture, playback position) is stored in a field and also sent to the render thread's
 * handler or camera commands when a thread exists. Without a thread the value is only stored. The
 * thread is created once a valid Surface is present, either from the SurfaceHolder callback or
 * from setPreviewView, and startRenderThread then replays the stored state into it.
 * stopRenderThread ends it by sending stop, destroy and shutdown messages and joining; camera and
 * recording callbacks reach the caller through CameraListener and a MainThreadEventListener
 * wrapper.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.AREffectPlayerProvider;
import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.EffectConfigParser;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.OnEffectActivatedListener;
import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormatType;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.params.TextOnMaskInfo;
import com.fenriro.sdk.core.pip.PictureInPictureProvider;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;

import java.io.File;
import java.nio.ByteBuffer;


/**
 * Instances are built only through create, because the constructor is private.
 */
public final class CameraSdkManager implements CameraSdk {
    private static final String TAG = "FenriroCameraSdkManager";
    private static final String VIDEO_EXTENSION = ".mp4";

    @NonNull
    private final Context context;

    /**
     * Volatile because it is written by setEventListener and releaseSurface but read by
     * CameraListener, which is handed to the RenderThread; a null value makes every forwarding
     * callback drop its event.
     */
    private volatile CameraEventListener listener;
    /**
     * Replayed as handler.loadEffect when a thread starts, but only when non-null.
     */
    private String backgroundPath;

    /**
     * Starts at full intensity 1 and is sent to every new thread's handler during startup.
     */
    private float intensity = 1f;

    /**
     * Holds the effect set aside by suspendEffect until restoreEffect puts it back.
     */
    private String savedEffectName;

    private SurfaceHolder surfaceHolder;

    /**
     * Passed to each new RenderThread and replaced by setCameraParams.
     */
    private CameraParams renderConfig = CameraParams.createDefault();
    private final SurfaceHolderCallback surfaceHolderCallback = new SurfaceHolderCallback();
    private final CameraListener cameraListener = new CameraListener();
    private RenderThread renderThread;

    /**
     * Facing, flash and zoom are the three arguments every openCamera call sends, so they survive
     * thread restarts.
     */
    private CameraFacing cameraFacing = CameraFacing.BACK;
    private boolean flashOn = false;
    private Size previewSize;
    /**
     * Read only in startRenderThread, where it decides whether the camera opens as soon as the
     * thread is ready.
     */
    private boolean shouldOpenCamera;
    /**
     * Kept within 0..1000 by setZoomLevel and reset to 0 whenever the facing changes.
     */
    private int zoomLevel;
    @NonNull
    private final EditorEffectPlayer effectPlayer;
    /**
     * Asked of the provider once in the constructor and returned unchanged afterwards.
     */
    private final boolean canApplyEffects;
    @NonNull
    private final EffectConfigParser effectConfigParser = new EffectConfigParser();
    /**
     * Effect path and listener reloaded through the player on every thread start; unloadEffect and
     * suspendEffect clear the path so it is not reloaded.
     */
    private String effectName;
    private OnEffectActivatedListener effectListener;
    /**
     * Must be non-null and valid before startRenderThread will build a thread.
     */
    private Surface surface;
    private HardwareClass hardwareClass;
    /**
     * Passed unchanged, together with pixelFormat, to handler.processImage for every full image
     * the camera delivers.
     */
    @Nullable
    private ProcessImageParams processImageParams;
    private PixelFormatType pixelFormat;

    /**
     * Defaults to EMPTY and DEFAULT_2 so that a new thread always receives a defined source and
     * composition.
     */
    private PictureInPictureSourceParams pipSourceParams = PictureInPictureSourceParams.EMPTY;
    @NonNull
    private final PictureInPictureProvider pipProvider;
    private PiPParamsComposition pipComposition = PiPParamsComposition.DEFAULT_2;
    /**
     * Position in milliseconds that each new thread seeks to when it starts.
     */
    private long playbackPosition = 0;

    private CameraSdkManager(@NonNull Context context,
        @NonNull AREffectPlayerProvider arEffectPlayerProvider,
        @NonNull PictureInPictureProvider pipProvider) {
        this.context = context;
        this.pipProvider = pipProvider;
        // The player comes from the provider before setup runs; canApplyEffects is then read from
        // the same provider.
        this.effectPlayer = arEffectPlayerProvider.provideCameraEffectPlayer();
        setup();
        this.canApplyEffects = arEffectPlayerProvider.canApplyEffects();
    }

    @NonNull
    public static CameraSdkManager create(@NonNull Context context,
        @NonNull AREffectPlayerProvider arEffectPlayerProvider,
        @NonNull PictureInPictureProvider pipProvider) {
        return new CameraSdkManager(context, arEffectPlayerProvider, pipProvider);
    }

    @NonNull
    public EditorEffectPlayer getEffectPlayer() {
        return effectPlayer;
    }

    /**
     * Both accessors return null while no thread runs, and each caller checks for null, so
     * commands sent then are dropped unless a field keeps the value.
     */
    @Nullable
    private CameraCommands getCameraCommands() {
        return renderThread != null ? renderThread.getCameraCommands() : null;
    }

    @Nullable
    private FrameClock getHandler() {
        return renderThread != null ? renderThread.getHandler() : null;
    }

    private void setup() {}

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Ties the render thread's lifetime to the surface's lifetime. surfaceCreated uses the Surface
     * stored by setSurface, not the holder it is given.
     */
    class SurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            startRenderThread();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder,
                                   int format, int width, int height) {
            notifySurfaceChanged(format, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopRenderThread();
        }
    }

    /**
     * The format argument is ignored; only the new width and height go to the thread, and nothing
     * happens without one.
     */
    private void notifySurfaceChanged(int format, int width, int height) {
        final FrameClock handler = getHandler();
        if (handler != null) handler.sendSurfaceChanged(width, height);
    }

    /**
     * Starts the render thread on the current Surface and restores the saved state.
     */
    private void startRenderThread() {

        // Without a usable surface no thread is made, so the later setters keep caching values
        // until a start succeeds.
        if (surface == null || !surface.isValid()) {
            SdkLogger.INSTANCE.warning(TAG, "Cannot create RenderThread: invalid surface", null);
            return;
        }

        // previewSize and hardwareClass are read only here, so changing them affects only the next
        // thread. cameraListener is passed twice, once as the recording listener and once as the
        // output config.
        renderThread = new RenderThread(
                context,
                this.surface,
                effectPlayer,
                cameraListener,
                cameraListener,
                previewSize,
                hardwareClass,
                null,
                renderConfig,
                pipProvider);
        final RenderHandler handler = renderThread.startAndGetHandler();
        // prepare runs before any replayed command, so the thread is set up before the camera
        // opens or effects load.
        handler.prepare();
        if (shouldOpenCamera) {
            // openCamera finds the new thread's camera commands because renderThread has already
            // been assigned.
            openCamera();
        }
        if (backgroundPath != null) {
            handler.loadEffect(backgroundPath);
        }
        handler.setIntensity(intensity);
        // The remembered effect is loaded straight through the player, not through the handler.
        if (effectName != null) {
            effectPlayer.loadEffectAsync(effectName, effectListener);
        }
        // The last three calls restore the PiP source, the composition and the playback position,
        // so a recreated surface resumes where the previous one stopped.
        handler.setPipSource(pipSourceParams);
        handler.setPipComposition(pipComposition);
        handler.seekToTime(playbackPosition);
    }

    /**
     * Stops the render thread and waits for it to finish.
     */
    private void stopRenderThread() {

        if (renderThread == null) return;

        FrameClock handler = getHandler();
        if (handler != null) {
            // Messages are queued in this order: stop recording, surface destroyed, then shutdown,
            // which ends the thread that join then waits for.
            handler.sendStopRecording();
            handler.sendSurfaceDestroyed();
            handler.sendShutdown();
        }

        try {
            // Blocks the caller until the thread exits; an interruption is rethrown as an
            // unchecked RuntimeException carrying the cause.
            renderThread.join();
        } catch (InterruptedException ie) {
            throw new RuntimeException("join was interrupted", ie);
        }

        // From here on getCameraCommands and getHandler return null, and setters only cache their
        // values.
        renderThread = null;
    }

    /**
     * Forwards thread events to the current listener and drops them when there is none.
     * onVideoRecordingStarted, onRecordingSaved and onPreviewFrame do nothing, and
     * onNoRecordingInProgress only logs.
     */
    class CameraListener implements RecordingListener, OutputConfig {
        @Override public void onCameraStatus(boolean openCameraStatus) {
            if (listener != null) {
                listener.onCameraStatus(openCameraStatus);
            }
        }

        @Override public void onCaptureInfo(int cameraDescriptionIndex, int height) {
            if (listener != null) {
                listener.onCaptureInfo(cameraDescriptionIndex, height);
            }
        }

        @Override public void onTextureFrame(
            int textureName, int width, int height, long timestampNs, float[] transformMatrix) {
            if (listener != null) {
                // Width and height are combined into a Size before reaching the listener.
                listener.onTextureFrameRendered(textureName, new Size(width, height), timestampNs, transformMatrix);
            }
        }

        @Override public void onCameraOpenError(String errorMsg) {
            if (listener != null) {
                listener.onCameraOpenError(errorMsg);
            }
        }

        @Override public void onCameraError(Throwable throwable) {
            if (listener != null) {
                listener.onCameraError(throwable);
            }
        }

        @Override public void onCameraError(Exception e) {
            if (listener != null) {
                listener.onCameraError(e);
            }
        }

        @Override public void onVideoRecordingStarted() {
        }

        @Override public void onNoRecordingInProgress() {
            SdkLogger.INSTANCE.debug(TAG, "No video recording currently in progress");
        }

        @Override public void onVideoRecordingFinished(@Nullable final VideoRecordingResult videoRecordingResult) {
            if (listener != null) {
                listener.onVideoRecordingFinished(videoRecordingResult);
            }
        }

        @Override public void onRecordingChanged(boolean isRecording) {
            SdkLogger.INSTANCE.debug(TAG, "Video recording status: " + (isRecording ? "started" : "finished"));
            if (listener != null) {
                listener.onVideoRecordingChanged(isRecording);
            }
        }

        @Override public void onDrawFPSChanged(int fps) {
            if (listener != null) {
                listener.onDrawFPSChanged(fps);
            }
        }

        @Override public void onCameraFPSChanged(int fps) {
            if (listener != null) {
                listener.onCameraFPSChanged(fps);
            }
        }

        @Override public void onVideoRecordingInProgress(final int recordedMs) {
            if (listener != null) {
                listener.onVideoRecordingInProgress(recordedMs);
            }
        }

        @Override public void onPictureTaken(final Bitmap photo) {
            if (listener != null) {
                listener.onPictureTaken(photo);
            }
        }

        @Override public void onProcessCameraPhoto(ByteBuffer data, int width, int height) {
            if (listener != null) {
                listener.onProcessCameraPhoto(data, width, height);
            }
        }

        @Override public void onFirstFrameAcquired() {
            if (listener != null) {
                listener.onFirstFrameAcquired();
            }
        }

        @Override public void onRecordingSaved(final String filePath) {
        }

        @Override public void onDebugMessageInfoAvailable(String message) {
            if (listener != null) {
                listener.onDebugMessageInfoAvailable(message);
            }
        }

        @Override
        public void onPreviewFrame(ByteBuffer luminance) {}

        @Override
        public void onFullImageData(@NonNull FullImageDataParams fullImageDataParams) {
            // Full images go back to the render thread's handler for processing instead of to the
            // event listener.
            FrameClock handler = getHandler();
            if (handler != null) {
                handler.processImage(fullImageDataParams, pixelFormat, processImageParams);
            }
        }
    }
        @Override
        public void loadEffect(String fullPath, final OnEffectActivatedListener listener) {
            // The path and listener are remembered so that the next thread start loads the same
            // effect again.
            effectPlayer.loadEffectAsync(fullPath, listener);
            this.effectName = fullPath;
            this.effectListener = listener;
        }

        @Override
        public void setEffectIntensity(float intensity) {
            // Goes straight to the player and is not cached, unlike setIntensity, which is stored
            // and replayed.
            effectPlayer.setIntensity(intensity);
        }

        @Override
        public boolean canApplyEffects() {
            return canApplyEffects;
        }

        @Override
        public void setHardwareClass(final HardwareClass hardwareClass) {
            // Both values are only stored; they take effect when startRenderThread builds the next
            // thread.
            this.hardwareClass = hardwareClass;
        }

        @Override
        public void setPreviewSize(final Size size) {
            previewSize = size;
        }

        @Override
    public void setCameraParams(@NonNull CameraParams config) {
        // Stored for future threads and applied at once to a running camera through
        // setPreviewListener.
        this.renderConfig = config;
        final CameraCommands cameraCommands = getCameraCommands();
        if (cameraCommands != null) {
            cameraCommands.setPreviewListener(config);
        }
    }

    @Override
    public void setPreviewView(SurfaceView surfaceView) {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this.surfaceHolderCallback);
        // The render thread normally starts when the holder reports surfaceCreated; a surface that
        // already exists gets no such callback, so the thread is started here instead.
        setSurface(surfaceView.getHolder().getSurface());
        if (renderThread == null && surface != null && surface.isValid()) {
            startRenderThread();
            // Format 0 is passed because notifySurfaceChanged ignores it; the surface frame
            // supplies the size.
            notifySurfaceChanged(0, surfaceHolder.getSurfaceFrame().width(),
                    surfaceHolder.getSurfaceFrame().height());
        }
    }

    @Override
    public void setPipSource(@NonNull PictureInPictureSourceParams pipSourceParams) {
        this.pipSourceParams = pipSourceParams;
        final FrameClock handler = getHandler();
        if (handler != null) {
            handler.setPipSource(this.pipSourceParams);
        }
    }

    @Override
    public void setPipComposition(@NonNull PiPParamsComposition pipComposition) {
        this.pipComposition = pipComposition;
        final FrameClock handler = getHandler();
        if (handler != null) {
            handler.setPipComposition(this.pipComposition);
        }
    }

    @Override
    public void releaseSurface() {
        if (surfaceHolder != null) {
            // The callback is removed first so the holder can no longer start or stop threads; the
            // thread is then stopped through the same path as surfaceDestroyed.
            surfaceHolder.removeCallback(this.surfaceHolderCallback);
        }
        if (renderThread != null) {
            surfaceHolderCallback.surfaceDestroyed(surfaceHolder);
        }
        surfaceHolder = null;
        // The listener is cleared too, so events from later threads are dropped until
        // setEventListener is called again.
        listener = null;
    }

    @Override
    public void setEventListener(@Nullable CameraEventListener listener) {
        // The wrapper is what delivers callbacks on the main thread; passing null removes the
        // listener.
        this.listener = listener != null ? new MainThreadEventListener(listener) : null;
    }

    @Override
    public void setCameraFacing(@NonNull CameraFacing cameraFacing) {
        // Reselecting the current facing does nothing. A change resets zoom to 0, stops the
        // preview and reopens the camera with the new facing, the reset zoom and the kept flash
        // state.
        if (this.cameraFacing != cameraFacing) {
            this.cameraFacing = cameraFacing;
            zoomLevel = 0;
            final CameraCommands cameraCommands = getCameraCommands();
            if (cameraCommands != null) {
                cameraCommands.stopPreview();
                cameraCommands.openCamera(this.cameraFacing, zoomLevel, this.flashOn);
            }
        }
    }

    /**
     * The flash state is kept, and openCamera receives it as its third argument.
     */
    @Override
    public void setFlash(boolean flashOn) {
        this.flashOn = flashOn;
        final CameraCommands cameraCommands = getCameraCommands();
        if (cameraCommands != null) {
            cameraCommands.setFlash(this.flashOn);
        }
    }

    @Override
    public void setFocusArea(
        final float focusX, final float focusY, final int viewWidth, final int viewHeight,
        final boolean isFullScreen) {
        // Focus is not stored, so a request made without a running thread is lost.
        final CameraCommands cameraCommands = getCameraCommands();
        if (cameraCommands != null) {
            cameraCommands.setFocusArea(focusX, focusY, viewWidth, viewHeight, isFullScreen);
        }
    }

    @Override
    public void openCamera() {
        // Does nothing without a thread; startRenderThread calls it itself when shouldOpenCamera
        // is set.
        final CameraCommands cameraCommands = getCameraCommands();
        if (cameraCommands != null) {
            cameraCommands.openCamera(this.cameraFacing, this.zoomLevel, this.flashOn);
        }
    }

    @Override
    public void startRecording(
        @NonNull File dir,
        @NonNull String fileName,
        @Nullable RecordOptions recordOptions,
        float speed,
        boolean useHevcIfPossible
    ) {
        // The extension is appended to the name, e.g. directory "videos" and name "clip" become
        // the absolute path of "videos/clip.mp4". Without a thread the request is dropped.
        final File file = new File(dir, fileName + VIDEO_EXTENSION);
        final FrameClock handler = getHandler();
        if (handler != null) {
            handler.startRecording(file.getAbsolutePath(), recordOptions, speed, useHevcIfPossible);
        }
    }

    @Override
    public void stopRecording() {
        final FrameClock handler = getHandler();
        if (handler != null) {
            handler.sendStopRecording();
        }
    }

    @Override
    public void setZoomLevel(int progressValue) {
        // Clamped to 0..1000, e.g. 1500 becomes 1000 and -5 becomes 0. The value is kept for the
        // next openCamera even without a camera thread.
        zoomLevel = Math.max(0, Math.min(progressValue, 1000));
        final CameraCommands cameraCommands = getCameraCommands();
        if (cameraCommands != null) {
            cameraCommands.setZoom(zoomLevel);
        }
    }

    @Override
    public void takeScreenshot() {
        final FrameClock handler = getHandler();
        if (handler != null) {
            handler.takeScreenshot();
        }
    }

    @Override
    public void setBackgroundPath(String path) {
        // Stored even when null; startRenderThread replays it only when it is non-null, but a
        // running handler receives null too.
        backgroundPath = path;
        final FrameClock handler = getHandler();
        if (handler != null) {
            handler.loadEffect(backgroundPath);
        }
    }

    @Override
    public void seekToTime(long positionMs) {
        // Stored so that a later thread seeks to the same position.
        this.playbackPosition = positionMs;
        final FrameClock handler = getHandler();
        if (handler != null) {
            handler.seekToTime(playbackPosition);
        }
    }

    /**
     * With no render thread the player unloads the effect directly. The remembered effect is
     * cleared either way, so the next thread does not reload it.
     */
    @Override
    public void unloadEffect() {
        final FrameClock handler = getHandler();
        if (handler != null) {
            handler.resetEffects();
        } else {
            effectPlayer.unloadEffectAsync();
        }
        effectName = null;
        effectListener = null;
    }

    @Override
    public void setStrength(float paramValue) {
        // Strength is not cached, so it does not survive a thread restart.
        final FrameClock handler = getHandler();
        if (handler != null) {
            handler.setStrength(paramValue);
        }
    }

    // Keeps the current effect aside so that a new render thread does not reload it.
    @Override
    public void suspendEffect() {
        savedEffectName = effectName;
        effectName = null;
    }

    @Override
    public void restoreEffect() {
        // Restores only the name, and only for the next thread start. Without an earlier
        // suspendEffect the saved name is null, which clears the current effect.
        effectName = savedEffectName;
    }

    @Override
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        final FrameClock handler = getHandler();
        if (handler != null) {
            handler.setIntensity(this.intensity);
        }
    }

    @Override
    public void setShouldOpenCamera(boolean shouldOpenCamera) {
        // Read only in startRenderThread, so it must be set before the surface becomes valid to
        // affect that start.
        this.shouldOpenCamera = shouldOpenCamera;
    }

    @Override
    public void enableBlur() {
        effectPlayer.enableBlur();
    }

    @Override
    public boolean supportsTextOnMask(@NonNull Uri effectUri) {
        // True only when the parser finds a non-empty text area name; null or "" give false.
        return !TextUtils.isEmpty(effectConfigParser.getEffectTextArea(effectUri));
    }

    @Override
    public void loadTextOnMaskEffect(@NonNull Uri arMaskUri, @NonNull String text, @ColorInt int textColor) {
        // An effect without a text area is ignored and nothing loads. Otherwise the effect loads
        // with no listener, its text is set, and its path is remembered for reloading.
        String textAreaName = effectConfigParser.getEffectTextArea(arMaskUri);
        if (!TextUtils.isEmpty(textAreaName)) {
            effectPlayer.loadEffectAsync(arMaskUri.toString(), null);
            effectPlayer.setTextOnMask(new TextOnMaskInfo(textAreaName, text, textColor));
            effectName = arMaskUri.toString();
        }
    }

    @Override
    public void release() {
        // Resets facing to back, turns flash off and clears the background, each reaching a
        // running thread, then unloads and destroys the player; the render thread stays until
        // releaseSurface or surfaceDestroyed stops it.
        setCameraFacing(CameraFacing.BACK);
        setFlash(false);
        setBackgroundPath(null);
        getEditorEffectPlayer().unloadEffectAsync();
        getEditorEffectPlayer().destroy();
    }

    @NonNull
    @Override
    public EditorEffectPlayer getEditorEffectPlayer() {
        return getEffectPlayer();
    }

    @Override
    public void onStart() {
        // The camera reopens only on a running thread, while effect playback resumes in every
        // case.
        if (renderThread != null) {
            openCamera();
        }
        effectPlayer.playbackPlay();
    }

    /**
     * The camera thread is kept, not stopped, so onStart can reopen the camera on the same thread.
     */
    @Override
    public void onStop() {
        final CameraCommands cameraCommands = getCameraCommands();
        if (cameraCommands != null) {
            // sendPause goes only to a running camera; player playback is paused either way, and
            // onStart resumes it.
            cameraCommands.sendPause();
        }
        effectPlayer.playbackPause();
    }
}
