/*
 * Renders camera and effect frames on a dedicated GL thread and routes each frame to the screen,
 * recordings, photo captures, pixel readbacks and a preview texture surface. preRunInit builds the
 * EGL context, the camera thread, three offscreen framebuffers, the drawers and the
 * picture-in-picture sources; onSurfaceCreated must then run prepareGl before renderFrame, because
 * renderFrame uses windowSurface. Each frame goes from the effect player into intermediateBuffer,
 * through the LUT drawer into lutOutputBuffer, and through the compositor into renderBuffer, which
 * is then drawn to the screen. Recording moves from NO_RECORDING to RECORD_PENDING in
 * startRecording, to RECORD_IN_PROGRESS after the first session frame, and back in stopRecording.
 * processImage is a separate CPU path for still images that applies the LUT in native code.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLES31Ext;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Size;
import android.view.Surface;

import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.gl.WindowSurface;
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB;
import com.fenriro.sdk.core.gl.draw.GLDrawerLUTOrDefault;
import com.fenriro.sdk.core.lut.LutUtils;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormatType;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.pip.PictureInPictureProvider;
import com.fenriro.sdk.core.pip.PictureInPictureSource;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;
import com.fenriro.sdk.core.threads.BaseWorkThread;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.PipCompositor;

/**
 * The handler built in constructHandler is passed as mHandler to the camera thread and to each
 * RecordingSession, and getHandler() receives the SurfaceTexture frame callbacks.
 */
class RenderThread extends BaseWorkThread<RenderHandler> {

    private static final String TAG = "RenderThread";

    public final Context context;
    public final EditorEffectPlayer effectPlayer;
    public final Size surfaceSize;
    /**
     * Starts at 720x1280 and is recomputed from the view size in onSurfaceChanged; renderFrame
     * binds it when drawing renderBuffer to the screen.
     */
    public final GlViewport viewport = new GlViewport(720, 1280);
    public final HardwareClass hardwareInfo;
    public final FrameWriter frameWriter;
    public final CameraParams cameraParams;
    public final Surface outputSurface;
    public final PictureInPictureProvider pipProvider;
    public final RecordingListener recordingListener;
    /**
     * Composites the editor texture (lutOutputBuffer) with pipSource into renderBuffer; both
     * sources are wired in preRunInit.
     */
    public final PipCompositor playbackController;
    /**
     * pending - recording was requested, but no frame has been recorded yet.
     */
    public RecordingState recordingState = RecordingState.NO_RECORDING;
    public CameraThread cameraThread;
    public EglCore eglCore;
    public WindowSurface windowSurface;
    public WindowSurface textureSurface;
    /**
     * Backed by externalTextureId and fed by textureSurface; both are created in prepareGl and are
     * null before it runs.
     */
    public SurfaceTexture cameraTexture;
    public int externalTextureId;
    public GLDrawTextureRGB textureDrawer;
    public GLDrawerLUTOrDefault lutDrawer;
    /**
     * Receives the effect player's output each frame and is the LUT drawer's input.
     */
    public RenderBuffer intermediateBuffer;
    /**
     * Holds the LUT result; its texture id is the editor input given to the compositor, so it must
     * stay allocated as long as the compositor draws.
     */
    public RenderBuffer lutOutputBuffer;
    public PictureInPictureSource pipSource;
    public int viewWidth;
    public int viewHeight;
    public boolean drawEnabled = true;
    public float lutIntensity = 1.f;
    //Start of recording, used to scale presentation times by the recording speed
    public long recordStartNanos;
    /**
     * Equals 1/speed, set in startEncoder; with speed 2 it is 0.5, so a frame 1 s after
     * recordStartNanos is presented 0.5 s after it.
     */
    public double timeScale = 1.0;
    public CameraHandler cameraHandler;
    public String lutPath;
    public RecordingSession currentSession;
    public PhotoCapture photoCapture;
    public boolean capturePending;
    public RenderBuffer photoBuffer;
    public final ErrorReporter errorReporter;
    /**
     * Frames counted in the current wall-clock second; reported and reset when the second changes.
     */
    public int frameCount;
    public int lastSecond;
    /**
     * Final composited frame, used for the screen, session frames and pixel readback.
     */
    public RenderBuffer renderBuffer;
    public boolean readbackPending;

    /**
     * Volatile so a value written on another thread is seen by the next renderFrame.
     */
    public volatile boolean previewEnabled = false;
    public volatile boolean forceRedraw = false;
    /**
     * Handler of a SessionWorkThread started in the constructor; startEncoder submits each new
     * RecordingSession to it.
     */
    public final SessionHandler sessionThread;

    /**
     * Starts the session worker thread at once, while all GL objects wait for preRunInit on this
     * thread.
     */
    public RenderThread(Context context, Surface surface, EditorEffectPlayer editorEffectPlayer,
                        RecordingListener recordingListener, OutputConfig outputConfig, Size surfaceSize,
                        HardwareClass hardwareInfo, CameraConfigListener cameraConfigListener,
                        CameraParams cameraParams, PictureInPictureProvider pipProvider
    ) {
        super("RenderThread");
        this.context = context;
        effectPlayer = editorEffectPlayer;
        this.surfaceSize = surfaceSize;
        this.hardwareInfo = hardwareInfo;
        frameWriter = new FrameWriter(outputConfig);
        this.cameraParams = cameraParams;
        outputSurface = surface;
        this.recordingListener = recordingListener;
        errorReporter = new ErrorReporter(recordingListener);
        sessionThread = new SessionWorkThread().startAndGetHandler();
        this.pipProvider = pipProvider;
        playbackController = new PipCompositor(surfaceSize);
    }

    /**
     * Registered as the SurfaceTexture listener and does nothing; frames are latched by
     * updateTexImage in drawToSurface.
     */
    public static void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }

    /**
     * Native LUT pass used by processImage, which passes the LUT bitmap size, the oriented frame
     * size, the side from LutUtils.getLutSide, the RGBA LUT pixels and direct source and
     * destination buffers.
     */
    public native static void processLut(int lutWidth, int lutHeight,
                                         int frameWidth, int frameHeight,
                                         int lutDataSize, ByteBuffer lutData,
                                         ByteBuffer frameSrc, ByteBuffer outputFrameDst);

    /**
     * The value is kept even when no drawer exists yet; an existing drawer is updated at once.
     */
    public void setLutIntensity(float intensity) {
        lutIntensity = intensity;

        if (lutDrawer != null) {
            lutDrawer.setLutIntensity(lutIntensity);
        }
    }

    public void setPipComposition(PiPParamsComposition composition) {
        playbackController.setComposition(composition);
    }

    public void addPipInput(PictureInPictureSourceParams input) {
        // Ignored until preRunInit has created pipSource, and for an input whose Uri is the
        // Uri.EMPTY constant.
        if (pipSource != null && input.getUri() != Uri.EMPTY) {
            pipSource.input(Collections.singletonList(input));
        }
    }

    public void setPipVolume(float pipVolume) {
        if (pipSource != null) {
            pipSource.setVolume(pipVolume);
        }
    }

    /**
     * Runs the effect player on a still image, swaps width and height for 90 and 270 degree
     * orientations, applies the LUT file at lutPath if one is set and hands the result to
     * frameWriter; a null result from the effect player writes nothing.
     */
    public void processImage(FullImageDataParams imageData,
                             PixelFormatType pixelFormatType,
                             ProcessImageParams processImageParams
    ) {
        long startTs = System.currentTimeMillis();
        ByteBuffer image = effectPlayer.processImage(
                Objects.requireNonNull(imageData),
                Objects.requireNonNull(pixelFormatType),
                Objects.requireNonNull(processImageParams)
        );
        if (image == null) {
            return;
        }

        final int outputWidth;
        final int outputHeight;
        // check orientation
        if (imageData.getCameraOrientation() == CameraOrientation.DEG_90
                || imageData.getCameraOrientation() == CameraOrientation.DEG_270) {
            // Example: a 1280x720 image at DEG_90 is written as 720x1280.
            outputWidth = imageData.getHeight();
            outputHeight = imageData.getWidth();
        } else {
            outputWidth = imageData.getWidth();
            outputHeight = imageData.getHeight();
        }

        if (lutPath != null) {
            try {
                Bitmap bitmap;
                try (InputStream is = new FileInputStream(lutPath)) {
                    // decodeStream returns null for an undecodable file; the next line then throws
                    // and the outer catch logs it, so no image is written.
                    bitmap = BitmapFactory.decodeStream(is);
                }
                int lutDataSize = LutUtils.getLutSide(bitmap.getWidth(), bitmap.getHeight());
                // A side of 0 means the bitmap size is not a usable LUT layout, so the unprocessed
                // image is written instead.
                if (lutDataSize == 0) {
                    SdkLogger.INSTANCE.warning(TAG, "Invalid color effect with path = " + lutPath, null);
                    // put original image;
                    frameWriter.writeImage(image, outputWidth, outputHeight);
                    return;
                }

                // The output is the same size as the input because the LUT changes colours only,
                // not dimensions.
                ByteBuffer outputData = ByteBuffer.allocateDirect(image.capacity());
                // Four bytes per ARGB_8888 pixel; a 512x512 LUT needs 1,048,576 bytes.
                ByteBuffer lutData = ByteBuffer.allocateDirect(4 * bitmap.getWidth() * bitmap.getHeight());
                bitmap.copyPixelsToBuffer(lutData);
                // copyPixelsToBuffer advances the position, so it is reset to let the native code
                // read from the start.
                lutData.rewind();

                long colorProcStartTime = System.currentTimeMillis();
                processLut(bitmap.getWidth(), bitmap.getHeight(),
                        outputWidth, outputHeight,
                        lutDataSize, lutData,
                        image, outputData);

                long colorProcTime = System.currentTimeMillis() - colorProcStartTime;
                SdkLogger.INSTANCE.debug(TAG, "Time to process color effect = " + colorProcTime + "ms, path = " + lutPath);
                outputData.rewind();
                frameWriter.writeImage(outputData, outputWidth, outputHeight);
                SdkLogger.INSTANCE.debug(TAG, "Total time to process color effect = " + (System.currentTimeMillis() - startTs) + "ms, path = " + lutPath);

            } catch (Throwable t) {
                SdkLogger.INSTANCE.error(TAG, "Cannot apply color effect = " + lutPath, t);
            }
        } else {
            SdkLogger.INSTANCE.debug(TAG, "Color effect is not used for an image!");
            frameWriter.writeImage(image, outputWidth, outputHeight);
        }
    }

    public void startSession(RecordingSession session) {
        // A non-null currentSession makes renderFrame call drawSessionFrame on every drawn frame.
        this.currentSession = session;
        playbackController.prepareToPlay();
        if (recordingListener != null) {
            recordingListener.onRecordingChanged(true);
        }
    }

    public void seekPlayback(long timeUs) {
        playbackController.seekTo(timeUs);
    }

    public void unloadEffect() {
        effectPlayer.unloadEffectAsync();
    }

    public void stopSession() {
        // The session is released before the compositor stops, and the field is cleared so
        // renderFrame stops feeding it.
        if (currentSession != null) {
            currentSession.release();
        }
        currentSession = null;
        playbackController.stop();
    }

    /**
     * Sets up the GLES rendering GL context, and sets up various GLES objects.
     */
    public final void prepareGl(Surface surface) {
        SdkLogger.INSTANCE.debug(TAG, "prepareGl = " + surface);

        // Needs eglCore from preRunInit; making the window surface current replaces the 1x1
        // offscreen surface as the draw target.
        windowSurface = new WindowSurface(eglCore, surface, false);
        windowSurface.makeCurrent();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        BnBGLUtils.checkGlError("prepareGl");

        // Created with zero size; onSurfaceChanged later gives the effect player surfaceSize.
        effectPlayer.surfaceCreated(0, 0);

        externalTextureId = BnBGLUtils.createExternalTextureObject();

        // Create a SurfaceTexture, with an external texture, in this EGL context.
        cameraTexture = new SurfaceTexture(externalTextureId);
        cameraTexture.setDefaultBufferSize(surfaceSize.getWidth(), surfaceSize.getHeight());
        // Callbacks are delivered on this thread's handler.
        cameraTexture.setOnFrameAvailableListener(RenderThread::onFrameAvailable, getHandler());

        // EGL surface over cameraTexture: frames drawn to it by drawToSurface become new images of
        // cameraTexture.
        textureSurface = new WindowSurface(eglCore, cameraTexture);
    }

    public final void startEncoder(String path, RecordOptions recordOptions, float speed, boolean useHevcIfPossible) {
        try {
            SdkLogger.INSTANCE.debug(TAG, "startEncoder, filename = " + path + ", recordAudio = " + recordOptions + ", speed = " + speed + ", useHevcIfPossible = " + useHevcIfPossible);
            // Presentation times of later frames are scaled by timeScale in drawToSurface,
            // measured from recordStartNanos.
            timeScale = 1. / speed;
            recordStartNanos = System.nanoTime();
            // The microphone is added only when requested; the compositor supplies its own audio
            // parameters separately.
            final List<AudioEncodeSourceParams> audioEncodeSourceParams = new ArrayList<>();
            if (recordOptions.isRecordAudio()) {
                audioEncodeSourceParams.add(new AudioEncodeSourceParams.Mic(recordOptions.getMicConfig()));
            }

            RecordingSession session = new RecordingSession(
                    path,
                    speed,
                    mHandler,
                    frameWriter,
                    surfaceSize,
                    playbackController.collectAudioEncodeParams(),
                    audioEncodeSourceParams,
                    useHevcIfPossible
            );
            // The session is built here but becomes currentSession only when startSession is
            // called with it.
            sessionThread.submit(session);

        } catch (Exception ioe) {
            errorReporter.reportError(ioe);
        }
    }

    /**
     * Reads from whatever framebuffer is bound; rows arrive bottom-up as GL stores them and are
     * copied unchanged. A 720x1280 read takes 3,686,400 bytes.
     */
    public final void readPixelsToBitmap(int width, int height) {
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        errorReporter.saveBitmap(bmp);
    }

    /**
     * Releases most of the GL resources we currently hold (anything allocated by prepareGl()).
     * <p>
     * Does not release EglCore.
     */
    public final void releaseGl() {
        SdkLogger.INSTANCE.debug(TAG, "releaseGL");

        // The compositor is released first, while the window surface's context is still available.
        playbackController.release();
        if (renderBuffer != null) {
            renderBuffer.release();
            renderBuffer = null;
        }

        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }

        if (textureSurface != null) {
            textureSurface.release();
            textureSurface = null;
        }

        if (cameraTexture != null) {
            cameraTexture.release();
            cameraTexture = null;
        }

        // Runs even when prepareGl never did; GL ignores a texture name of 0.
        GLES20.glDeleteTextures(1, new int[]{externalTextureId}, 0);

        // Leaves no surface current so postRunClear can release eglCore afterwards.
        eglCore.makeNothingCurrent();
    }

    /**
     * Enables rendering and processing
     */
    public void enableDrawing() {
        drawEnabled = true;
    }

    public void setPreviewEnabled(boolean value) {
        previewEnabled = value;
    }

    public void setForceRedraw(boolean value) {
        forceRedraw = value;
    }

    /**
     * Switches to recording
     */
    public void startRecording(String filename, RecordOptions recordOptions, float speed, boolean useHevcIfPossible) {
        // Calls made while a recording is pending or running are ignored.
        if (recordingState == RecordingState.NO_RECORDING) {
            recordingState = RecordingState.RECORD_PENDING;
            startEncoder(filename, recordOptions, speed, useHevcIfPossible);
            // The camera handler stays paused while recording; stopRecording unpauses it.
            cameraHandler.setPaused(true);
        }
    }

    /**
     * Disable rendering and processing
     */
    public void disableDrawing() {
        drawEnabled = false;
    }

    public final void finishSession() {
        // Read once into a local so the null check and finish act on the same session.
        final RecordingSession session = this.currentSession;
        if (session != null) {
            session.finish();
        }
    }


    public void onSurfaceChanged(int width, int height) {
        // The effect player always gets surfaceSize; only the screen viewport follows the view
        // size.
        effectPlayer.surfaceChanged(surfaceSize.getWidth(), surfaceSize.getHeight());
        viewWidth = width;
        viewHeight = height;
        // Fits the surfaceSize frame into the view size; the result is bound as the screen
        // viewport in renderFrame.
        GlViewport.setViewportHeightAlign(viewport, viewWidth, viewHeight, surfaceSize.getWidth(), surfaceSize.getHeight());
    }

    /**
     * Prepares GL objects for the output surface.
     */
    public void onSurfaceCreated() {
        SdkLogger.INSTANCE.debug(TAG, "surfaceCreated");

        prepareGl(outputSurface);
    }

    /**
     * Stops the playback and notifies the effect player that the surface is gone.
     */
    public void onSurfaceDestroyed() {
        SdkLogger.INSTANCE.debug(TAG, "surfaceDestroyed");

        playbackController.stop();
        effectPlayer.surfaceDestroyed();
    }

    /**
     * Make image capture from frame
     */
    public void startPhotoCapture(String photoPath) {
        capturePending = true;
        // Only the first call creates the capture handler, so photoPath of a later call made
        // before the flush is not used.
        if (photoCapture == null) {
            photoCapture = new ImageSaveThread(eglCore, getHandler(), frameWriter, photoPath)
                    .startAndGetHandler();
        }

        if (photoBuffer != null) {
            photoBuffer.release();
        }
        // Each call replaces the buffer; flushPhotoCapture uses it only as a readiness check and
        // then releases it.
        photoBuffer = RenderBuffer.prepareFrameBuffer(720, 1280, false);
    }

    public void requestPixelReadback() {
        readbackPending = true;
    }

    public final void readbackFrame() {
        RenderBuffer buffer = renderBuffer;
        if (buffer == null) return;

        int w = buffer.getWidth();
        int h = buffer.getHeight();

        // Reads renderBuffer at its full size and rebinds the default framebuffer afterwards.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer.getFrameBufferId());
        readPixelsToBitmap(w, h);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public enum RecordingState {
        NO_RECORDING, RECORD_PENDING, RECORD_IN_PROGRESS;

        /**
         * Returns a new array in declaration order on each call.
         */
        public static RecordingState[] allStates() {
            return new RecordingState[]{NO_RECORDING, RECORD_PENDING, RECORD_IN_PROGRESS};
        }
    }

    @Override
    public void preRunInit() {
        // Raised to display priority because this thread draws every preview frame.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

        // Recordable flag so surfaces made from this context can feed an encoder; GLES3 is tried
        // first.
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);
        // A 1x1 offscreen surface gives the GL calls below a current context before any window
        // surface exists.
        OffscreenSurface eglSurface = new OffscreenSurface(eglCore, 1, 1);
        eglSurface.makeCurrent();

        // The camera thread gets this EGL core and this thread's handler.
        cameraThread = new CameraThread(eglCore, errorReporter, mHandler, context, effectPlayer, surfaceSize, hardwareInfo, null, cameraParams);

        // All three framebuffers use surfaceSize, matching the bindFrameBuffer calls in
        // renderFrame.
        renderBuffer = RenderBuffer.prepareFrameBuffer(surfaceSize);
        intermediateBuffer = RenderBuffer.prepareFrameBuffer(surfaceSize);
        lutOutputBuffer = RenderBuffer.prepareFrameBuffer(surfaceSize);

        // Configure drawers
        textureDrawer = new GLDrawTextureRGB(false);
        lutDrawer = new GLDrawerLUTOrDefault();
        cameraHandler = cameraThread.startAndGetHandler();
        // lutOutputBuffer must exist before this line because its texture id becomes the
        // compositor's editor input.
        final TextureInput editorInput = new TextureInput(lutOutputBuffer.getTextureId(), surfaceSize);
        pipSource = pipProvider.providePictureInPictureVideoSource(context, eglCore);

        // setSources comes before init, and both need pipSource from the provider.
        playbackController.setSources(editorInput, pipSource);
        playbackController.init();
    }

    @Override
    public void postRunClear() {
        try {
            // Waits for the camera thread stopped in shutdown; an interrupt is rethrown unchecked
            // and skips the GL release below.
            cameraThread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException("join was interrupted", e);
        }

        try {
            releaseGl();
            eglCore.release();
        } catch (Exception e) {
            SdkLogger.INSTANCE.warning(TAG, "Cannot release GL", e);
        }

    }

    @Override
    public RenderHandler constructHandler() {
        return new RenderHandler(this);
    }

    /**
     * Draws one frame through the effect, LUT and compositor passes, shows it, then serves the
     * optional consumers in a fixed order.
     */
    public void renderFrame(long timestamp) {
        Trace.beginSection("RenderThreadIteration");
        try {
            if (!drawEnabled) {
                return;
            }

            // Second of the minute; example: 30 frames drawn during second 14 are reported at the
            // first frame of second 15.
            long second = (SystemClock.elapsedRealtimeNanos() / TimeUnit.SECONDS.toNanos(1)) % 60;
            if (second != lastSecond) {
                frameWriter.reportFps(frameCount);
                lastSecond = (int) second;
                frameCount = 0;
            }
            ++frameCount;

            windowSurface.makeCurrent();

            //Apply FenriroSDK rendering
            BnBGLUtils.bindFrameBuffer(surfaceSize, intermediateBuffer);

            // -1 ends the frame before any later pass or consumer runs; any other value is passed
            // on to the session.
            long texNamePtr = effectPlayer.draw();
            if (texNamePtr == -1) {
                // Nothing was drawn, skip rendering
                return;
            }

            //apply LUT
            BnBGLUtils.bindFrameBuffer(surfaceSize, lutOutputBuffer);
            // Reads intermediateBuffer, which the effect player has just filled.
            lutDrawer.draw(true, intermediateBuffer.getTextureId());
            // render pip playback.
            BnBGLUtils.bindFrameBuffer(surfaceSize, renderBuffer);
            // The compositor draws into renderBuffer, reading lutOutputBuffer.
            playbackController.draw(timestamp);

            BnBGLUtils.bindScreenFrameBuffer(viewport);
            textureDrawer.draw(false, renderBuffer.getTextureId());

            windowSurface.swapBuffers();

            // Session, capture and readback run after the swap, so they see the frame already
            // shown.
            final RecordingSession session = this.currentSession;
            if (session != null) {
                drawSessionFrame(session, texNamePtr);
            }

            if (capturePending) {
                flushPhotoCapture();
            }

            if (readbackPending) {
                // The flag is cleared only after a readback; a null renderBuffer still clears it.
                readbackFrame();
                readbackPending = false;
            }

            if (previewEnabled) {
                drawTextureFrame(timestamp);
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Draw the current frame using the supplied surface.
     */
    public final void drawToSurface(final WindowSurface surface, final int width, final int height, final long timestamp) {
        // Debug group for GL tools; popped at the end of this method.
        GLES31Ext.glPushDebugGroupKHR(GLES31Ext.GL_DEBUG_SOURCE_APPLICATION_KHR,
                1,
                -1,
                "createExtTextureTum");
        surface.makeCurrent();

        GLES20.glViewport(0, 0, width, height);
        // Draws the effect player's frame into the given surface at the given size.
        effectPlayer.captureBlit(width, height);

        // Set the presentation time scaled by the recording speed and swap the backbuffer.
        final long presentationTimeNanos = recordStartNanos + (long) (timeScale * (timestamp - recordStartNanos));
        surface.setPresentationTime(presentationTimeNanos);
        // Swapping pushes the frame to cameraTexture, which is latched below.
        surface.swapBuffers();

        if (null != cameraTexture) {
            // Latch the frame written to the surface texture.
            cameraTexture.updateTexImage();

            // Transform that maps cameraTexture coordinates onto the latched image.
            float[] matrix = new float[16];
            cameraTexture.getTransformMatrix(matrix);

            // Pass the texture & transform data to the frame writer.
            frameWriter.writeFrame(
                    externalTextureId
                    , 720
                    , 1280
                    , cameraTexture.getTimestamp()
                    , matrix
            );
        }

        GLES31Ext.glPopDebugGroupKHR();
    }

    @Override
    public void shutdown() {
        CountDownLatch shutdownLatch = new CountDownLatch(1);
        SdkLogger.INSTANCE.debug(TAG, "Shutdown");

        // Same object as cameraHandler; null before preRunInit starts the camera thread.
        CameraCommands cameraCommands = getCameraCommands();
        if (cameraCommands != null) {
            cameraCommands.stopPreview();
            cameraCommands.shutdownAndNotify(shutdownLatch::countDown);
        }

        try {
            // This waits for the camera thread's shutdown callback. If no camera handler exists,
            // the latch is never counted down and this call blocks.
            shutdownLatch.await();
        } catch (InterruptedException e) {
            SdkLogger.INSTANCE.warning(TAG, "Cannot shutdown render", e);
        }

        // Stops the session worker started in the constructor.
        sessionThread.quit();

        Handler handler = getHandler();
        if (handler != null) {
            // Removing every pending callback and message means nothing queued runs against the
            // buffers released below.
            handler.removeCallbacksAndMessages(null);
        }

        if (photoCapture != null) {
            photoCapture.quit();
        }
        photoCapture = null;
        if (photoBuffer != null) {
            photoBuffer.release();
        }
        photoBuffer = null;

        // These buffers come from preRunInit and are released here without null checks.
        lutOutputBuffer.release();
        renderBuffer.release();
        intermediateBuffer.release();

        super.shutdown();
    }

    public void stopRecording() {
        // Unpauses the camera handler paused in startRecording, in every case.
        errorReporter.setRecording(false);
        cameraHandler.setPaused(false);

        if (recordingState == RecordingState.RECORD_IN_PROGRESS) {
            // A running recording is finished; a pending one has no recorded frame yet and is
            // cancelled through frameWriter.
            finishSession();
        } else if (recordingState == RecordingState.RECORD_PENDING) {
            frameWriter.cancel();
        }
        recordingState = RecordingState.NO_RECORDING;
    }

    public final void drawSessionFrame(RecordingSession session, long texNamePtr) {
        // Each frame returns here until the compositor can play, so a recording waits for it.
        if (!playbackController.isReadyToPlay()) {
            return;
        }

        try {
            // Called on every session frame; an IllegalStateException is reported and ends the
            // recording through stopRecording.
            session.start();
        } catch (IllegalStateException ex) {
            if (errorReporter != null) {
                errorReporter.reportError(ex);
            }
            stopRecording();
            return;
        }

        // A false result skips the frame without changing the recording state.
        if (!session.advance(eglCore, texNamePtr)) return;

        playbackController.play(session.getPlaybackSource(), texNamePtr);

        BnBGLUtils.bindScreenFrameBuffer(surfaceSize);
        textureDrawer.draw(false, renderBuffer.getTextureId());

        long renderTime = session.getTimestamp(texNamePtr);
        // Record time is passed on in milliseconds.
        frameWriter.updateRecordTime(CoreTimeUtils.nano2milli(renderTime));

        // After the first recorded frame, stopRecording finishes the session instead of cancelling
        // it.
        if (recordingState == RecordingState.RECORD_PENDING) {
            recordingState = RecordingState.RECORD_IN_PROGRESS;
        }

    }

    /**
     * Blits the current frame into a new buffer and hands it
     * to the photo capture thread
     *
     */
    public final void flushPhotoCapture() {
        // While either object is missing, capturePending stays set and the next frame tries again.
        if (photoBuffer == null) return;

        final PhotoCapture capture = photoCapture;
        if (capture == null) return;

        capturePending = false;

        int w = surfaceSize.getWidth();
        int h = surfaceSize.getHeight();

        // Sized to surfaceSize, unlike the fixed 720x1280 photoBuffer.
        RenderBuffer captureBuffer = RenderBuffer.prepareFrameBuffer(w, h, false);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, captureBuffer.getFrameBufferId());
        GLES20.glViewport(0, 0, w, h);
        effectPlayer.captureBlit(w, h);
        // glFinish makes sure the blit into captureBuffer is complete before captureBuffer is handed
        // to the capture thread.
        GLES20.glFinish();

        // captureBuffer goes to the capture handler and is not released here. Clearing photoCapture
        // below means the next startPhotoCapture creates a new handler with its own path.
        capture.capture(captureBuffer);

        // The next startPhotoCapture creates a new handler with its own path.
        photoCapture = null;
        photoBuffer.release();
        photoBuffer = null;
    }

    public final void drawTextureFrame(long timestamp) {
        if (null != textureSurface) {
            // Runs only when previewEnabled is set, always at a fixed 720x1280.
            drawToSurface(textureSurface, 720, 1280, timestamp);
        }
    }


    public void releaseBuffer(RenderBuffer renderBuffer) {
        renderBuffer.release();
    }

    public CameraCommands getCameraCommands() {
        return cameraHandler;
    }

    public void loadEffect(String effectPath) {
        effectPlayer.loadEffectAsync(effectPath, null);
    }

    public void setLutPath(String lutPath) {
        // The path serves both the CPU path in processImage, which rereads the file on each call,
        // and the GPU LUT drawer when it exists.
        this.lutPath = lutPath;
        if (lutDrawer != null) {
            lutDrawer.loadFromPath(lutPath);
        }
    }
}
