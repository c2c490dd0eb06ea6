/*
 * Turns calls made from other threads into Android Message objects and, in handleMessage, unpacks
 * each one and calls the matching RenderThread method on this handler's looper thread, so
 * rendering, recording and effect changes run one at a time in queue order. Ints travel in
 * arg1/arg2, longs are split across both, and calls with several arguments are bundled into
 * ImageRequest or RecordingRequest in msg.obj. getThread() may return null, in which case the
 * message is logged and dropped. Stop-recording is the one request posted to the front of the
 * queue.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;

import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormatType;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;
import com.fenriro.sdk.core.threads.WeakHandler;

import java.io.File;


public class RenderHandler extends WeakHandler<RenderThread> implements FrameClock {
    /**
     * Bundles the three processImage arguments into one msg.obj, because a Message carries only
     * two ints and one object; unlike RecordingRequest its fields are not final.
     */
    public static class ImageRequest {
        public FullImageDataParams imageParams;
        public PixelFormatType pixelFormat;
        public ProcessImageParams processParams;

        public ImageRequest(FullImageDataParams imageParams, PixelFormatType pixelFormat, ProcessImageParams processParams) {
            this.imageParams = imageParams;
            this.pixelFormat = pixelFormat;
            this.processParams = processParams;
        }

    }

    /**
     * Groups the startRecording arguments into one msg.obj. Final fields keep the request unchanged
     * between posting and handling.
     */
    public static class RecordingRequest {
        public final String path;
        public final RecordOptions recordOptions;
        public final float speed;
        public final boolean useHevcIfPossible;

        public RecordingRequest(final String path, final RecordOptions recordOptions, final float speed, final boolean useHevcIfPossible) {
            this.path = path;
            this.recordOptions = recordOptions;
            this.speed = speed;
            this.useHevcIfPossible = useHevcIfPossible;
        }
    }

    /**
     * Message codes read from msg.what; each must be unique and have a case in handleMessage,
     * which throws for any code it does not recognise.
     */
    private static final int MESSAGE_SHUTDOWN = 0;
    private static final int MESSAGE_SURFACE_CREATED = 1;
    private static final int MESSAGE_SURFACE_CHANGED = 2;
    private static final int MESSAGE_SURFACE_DESTROYED = 3;
    private static final int MESSAGE_DO_FRAME = 4;
    private static final int MESSAGE_READBACK_PIXELS = 5;
    private static final int MESSAGE_TAKE_PHOTO = 6;
    private static final int MESSAGE_START_RECORDING = 8;
    private static final int MESSAGE_STOP_RECORDING = 9;
    private static final int MESSAGE_CHECK_RECORDING_STOP = 10;
    private static final int MESSAGE_RELEASE_BUFFER = 11;
    private static final int MESSAGE_DISABLE_DRAWING = 12;
    private static final int MESSAGE_ENABLE_DRAWING = 13;
    private static final int MESSAGE_PROCESS_IMAGE = 14;
    private static final int MESSAGE_SET_LUT_PATH = 15;
    private static final int MESSAGE_USE_CAMERA = 16;
    private static final int MESSAGE_SET_RECORD_SOURCE = 17;
    private static final int MESSAGE_FORCE_REDRAW = 18;
    private static final int MESSAGE_LOAD_EFFECT = 19;
    private static final int MESSAGE_UNLOAD_EFFECT = 20;
    private static final int MESSAGE_SET_PIP_INPUT = 21;
    private static final int MESSAGE_SEEK_PLAYBACK = 22;
    private static final int MESSAGE_SET_PIP_COMPOSITION = 23;
    private static final int MESSAGE_SET_INTENSITY = 24;
    private static final int MESSAGE_SET_STRENGTH = 25;


    public RenderHandler(RenderThread thread) {
        super(thread);
    }


    @Override
    public void sendDoFrame(long frameTimeNanos) {
        // A Message has only two int arguments, so the 64-bit frame time is split into high and
        // low halves here and rejoined by getLongFromInts in the MESSAGE_DO_FRAME case; both sides
        // must use the same order of halves.
        sendMessage(obtainMessage(MESSAGE_DO_FRAME,
                WeakHandler.getLongHighBits(frameTimeNanos),
                WeakHandler.getLongLowBits(frameTimeNanos)));
    }

    @Override
    public void sendSurfaceChanged(int width, int height) {
        // Width goes in arg1 and height in arg2, the order onSurfaceChanged receives them in.
        sendMessage(obtainMessage(MESSAGE_SURFACE_CHANGED, width, height));
    }

    @Override
    public void sendShutdown() {
        sendMessage(obtainMessage(MESSAGE_SHUTDOWN));
    }

    @Override
    public void sendSurfaceDestroyed() {
        sendMessage(obtainMessage(MESSAGE_SURFACE_DESTROYED));
    }

    @Override
    public void processImage(FullImageDataParams imageParams, PixelFormatType pixelFormat, ProcessImageParams processParams) {
        // A new ImageRequest is built per call, so queued requests do not share one holder.
        sendMessage(obtainMessage(MESSAGE_PROCESS_IMAGE, new ImageRequest(imageParams, pixelFormat, processParams)));
    }

    @Override
    public void sendBuffer(RenderBuffer buffer) {
        // The buffer is handed to RenderThread.releaseBuffer on the looper thread.
        sendMessage(obtainMessage(MESSAGE_RELEASE_BUFFER, buffer));
    }

    @Override
    public void startRecording(String path, RecordOptions recordOptions, float speed, boolean useHevcIfPossible) {
        sendMessage(obtainMessage(MESSAGE_START_RECORDING, new RecordingRequest(path, recordOptions, speed, useHevcIfPossible)));
    }

    @Override
    public void setStrength(float strength) {
        // The float is autoboxed into msg.obj; the MESSAGE_SET_STRENGTH case casts it back to
        // Float and passes it to setPipVolume, so obj must stay a Float or the cast throws
        // ClassCastException.
        sendMessage(obtainMessage(MESSAGE_SET_STRENGTH, strength));

    }

    @Override
    public void loadEffect(String path) {
        // Handled as MESSAGE_SET_LUT_PATH, which passes the path to setLutPath on the render
        // thread.
        sendMessage(obtainMessage(MESSAGE_SET_LUT_PATH, path));
    }

    @Override
    public void resetEffects() {
        // Handled by calling unloadEffect on the render thread.
        sendMessage(obtainMessage(MESSAGE_UNLOAD_EFFECT));
    }

    @Override
    public void setPipSource(PictureInPictureSourceParams pipSourceParams) {
        sendMessage(obtainMessage(MESSAGE_SET_PIP_INPUT, pipSourceParams));
    }

    @Override
    public void onMediaEncodingCompleted(File file, long duration, Throwable error) {
        // The MESSAGE_CHECK_RECORDING_STOP case calls stopSession without reading msg.obj.
        sendMessage(obtainMessage(MESSAGE_CHECK_RECORDING_STOP, file));
    }

    @Override
    public void sendStopRecording() {
        // Front-of-queue posting makes the stop run before frames and requests already waiting; a
        // start that is still queued when this is posted is therefore handled after the stop.
        sendMessageAtFrontOfQueue(obtainMessage(MESSAGE_STOP_RECORDING));
    }

    @Override
    public void seekToTime(long timeNs) {
        // Split into high and low ints like the frame time and rejoined with getLongFromInts
        // before seekPlayback.
        sendMessage(obtainMessage(MESSAGE_SEEK_PLAYBACK, getLongHighBits(timeNs), getLongLowBits(timeNs)));
    }

    @Override
    public void setIntensity(float intensity) {
        sendMessage(obtainMessage(MESSAGE_SET_INTENSITY, intensity));
    }

    @Override
    public void setPipComposition(PiPParamsComposition pipParamsComposition) {
        sendMessage(obtainMessage(MESSAGE_SET_PIP_COMPOSITION, pipParamsComposition));
    }

    @Override
    public void takeScreenshot() {
        sendMessage(obtainMessage(MESSAGE_READBACK_PIXELS));
    }

    public void setSourceParams(RecordingSession source) {
        // The session reaches RenderThread.startSession on the looper thread.
        sendMessage(obtainMessage(MESSAGE_SET_RECORD_SOURCE, source));
    }

    public void prepare() {
        // Handled by calling onSurfaceCreated, so surface setup happens on the looper thread in
        // queue order, ahead of any later-posted surface-change or frame messages.
        sendMessage(obtainMessage(MESSAGE_SURFACE_CREATED));
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;

        // When getThread returns null the message is logged and returned from without dispatch, so
        // requests posted after the RenderThread is gone have no effect.
        final RenderThread renderThread = getThread();
        if (renderThread == null) {
            SdkLogger.INSTANCE.error("RenderHandler", "NO render thread!", null);
            return;
        }

        // Each case casts msg.obj to the type its sender stored; a mismatched obj fails with
        // ClassCastException here, on the looper thread, not at the caller.
        switch (what) {
            case MESSAGE_SHUTDOWN:
                renderThread.shutdown();
                break;
            case MESSAGE_SURFACE_CREATED:
                renderThread.onSurfaceCreated();
                break;
            case MESSAGE_SURFACE_CHANGED:
                renderThread.onSurfaceChanged(msg.arg1, msg.arg2);
                break;
            case MESSAGE_SURFACE_DESTROYED:
                renderThread.onSurfaceDestroyed();
                break;
            case MESSAGE_DO_FRAME:
                renderThread.renderFrame(getLongFromInts(msg.arg1, msg.arg2));
                break;
            case MESSAGE_READBACK_PIXELS:
                renderThread.requestPixelReadback();
                break;
            case MESSAGE_CHECK_RECORDING_STOP:
                renderThread.stopSession();
                break;
            case MESSAGE_RELEASE_BUFFER:
                renderThread.releaseBuffer((RenderBuffer) msg.obj);
                break;
            case MESSAGE_START_RECORDING:
                // Unpacks the request built in startRecording and forwards its four fields
                // unchanged.
                final RecordingRequest recordingRequest = (RecordingRequest) msg.obj;
                renderThread.startRecording(recordingRequest.path, recordingRequest.recordOptions, recordingRequest.speed, recordingRequest.useHevcIfPossible);
                break;
            case MESSAGE_STOP_RECORDING:
                renderThread.stopRecording();
                break;
            case MESSAGE_TAKE_PHOTO:
                renderThread.startPhotoCapture((String) msg.obj);
                break;
            case MESSAGE_ENABLE_DRAWING:
                renderThread.enableDrawing();
                break;
            case MESSAGE_DISABLE_DRAWING:
                renderThread.disableDrawing();
                break;
            case MESSAGE_PROCESS_IMAGE:
                final ImageRequest imageRequest = (ImageRequest) msg.obj;
                renderThread.processImage(imageRequest.imageParams, imageRequest.pixelFormat, imageRequest.processParams);
                break;
            case MESSAGE_SET_LUT_PATH:
                renderThread.setLutPath((String) msg.obj);
                break;
            case MESSAGE_USE_CAMERA:
                // The Boolean cast unboxes msg.obj, so a null obj would throw
                // NullPointerException.
                renderThread.setPreviewEnabled((Boolean) msg.obj);
                break;
            case MESSAGE_SET_RECORD_SOURCE:
                renderThread.startSession((RecordingSession) msg.obj);
                break;
            case MESSAGE_FORCE_REDRAW:
                renderThread.setForceRedraw((Boolean) msg.obj);
                break;
            case MESSAGE_LOAD_EFFECT:
                renderThread.loadEffect((String) msg.obj);
                break;
            case MESSAGE_UNLOAD_EFFECT:
                renderThread.unloadEffect();
                break;
            case MESSAGE_SET_PIP_INPUT:
                renderThread.addPipInput((PictureInPictureSourceParams) msg.obj);
                break;
            case MESSAGE_SEEK_PLAYBACK:
                renderThread.seekPlayback(getLongFromInts(msg.arg1, msg.arg2));
                break;
            case MESSAGE_SET_PIP_COMPOSITION:
                renderThread.setPipComposition((PiPParamsComposition) msg.obj);
                break;
            case MESSAGE_SET_INTENSITY:
                // Unboxed from the Float stored in msg.obj and passed to setLutIntensity.
                renderThread.setLutIntensity((Float) msg.obj);
                break;
            case MESSAGE_SET_STRENGTH:
                renderThread.setPipVolume((Float) msg.obj);
                break;
            default:
                // Unknown codes throw instead of being ignored; the exception leaves handleMessage
                // on the looper thread.
                throw new RuntimeException("unknown message " + what);
        }
    }


}
