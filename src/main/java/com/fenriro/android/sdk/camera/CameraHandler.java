/*
 * Turns CameraCommands calls into Android Message objects on this handler's queue, then
 * handleMessage unpacks each one and forwards it to the owning CameraThread through
 * CameraThreadCommands. Single values travel in arg1 and arg2. Requests with several values are
 * boxed in the final-field holders PreviewRequest and FocusParams and carried in msg.obj. Messages
 * are handled in the order they were posted, except that a new open request replaces any open
 * request still waiting in the queue.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.threads.WeakHandler;


public class CameraHandler extends WeakHandler<CameraThread> implements CameraCommands {
    /**
     * Message codes. Each one must differ from every other, because handleMessage switches on them
     * and duplicate case labels would not compile. MSG_ZOOM and MSG_FLASH_ON are public; the rest
     * are private.
     */
    public static final int MSG_ZOOM = 8;
    public static final int MSG_FLASH_ON = 11;
    private static final int MSG_SHUTDOWN_AND_DONE_NOTIFY = 0;
    private static final int MSG_OPEN_CAMERA = 1;
    private static final int MSG_CLOSE_CAMERA = 6;
    private static final int MSG_SURFACE_CHANGED = 3;
    private static final int MSG_STOP_PREVIEW = 2;
    private static final int MSG_DISPOSE_CAMERA = 9;
    private static final int MSG_PAUSE = 14;
    private static final int MSG_TOUCH_FOCUS_AREA = 12;
    private static final int MSG_ENABLE_AUDIO = 7;
    private static final int MSG_HIGH_RES = 10;
    private static final int MSG_SET_CAMERA_PARAMS = 15;

    /**
     * The handler is built around the given thread, which later receives the decoded commands
     * through getThread() in handleMessage.
     */
    public CameraHandler(final CameraThread cameraThread) {
        super(cameraThread);
    }

    @Override
    public void shutdownAndNotify(final DoneCallback callback) {
        // The callback rides in msg.obj and is cast back to DoneCallback when the message is
        // dispatched.
        sendMessage(obtainMessage(MSG_SHUTDOWN_AND_DONE_NOTIFY, callback));
    }

    @Override
    public void openCamera(@NonNull final CameraFacing facing, final int zoomLevel, final boolean flashEnabled) {
        // Drops any open request still queued, so only the latest facing, zoom level and flash
        // state take effect.
        removeMessages(MSG_OPEN_CAMERA);
        sendMessage(obtainMessage(MSG_OPEN_CAMERA, new PreviewRequest(facing, zoomLevel, flashEnabled)));
    }

    @Override
    public void stopPreview() {
        sendMessage(obtainMessage(MSG_STOP_PREVIEW));
    }

    @Override
    public void setZoom(final int zoom) {
        // The zoom step goes in arg1, so no object is allocated; arg2 is unused and set to 0.
        sendMessage(obtainMessage(MSG_ZOOM, zoom, 0));
    }

    @Override
    public void setFlash(final boolean flashOn) {
        // Flash state is encoded as an int in arg1 and decoded with getBooleanFromInt in
        // handleMessage, so the two helpers must agree.
        sendMessage(obtainMessage(MSG_FLASH_ON, getIntForBoolean(flashOn), 0));
    }

    @Override
    public void handleMessage(final Message msg) {
        // getThread() may return null; the else branch then logs an error and the message is
        // dropped without running.
        final CameraThreadCommands cameraThread = getThread();
        if (cameraThread != null) {
            switch (msg.what) {
                case MSG_SHUTDOWN_AND_DONE_NOTIFY:
                    cameraThread.shutdownAndNotify((DoneCallback) msg.obj);
                    break;
                case MSG_OPEN_CAMERA:
                    final PreviewRequest previewRequest = (PreviewRequest) msg.obj;
                    // PreviewRequest fields are final and set once by openCamera on the posting
                    // side; they are read back here in constructor order.
                    cameraThread.openCamera(PreviewRequest.getFacing(previewRequest), PreviewRequest.getZoomLevel(previewRequest),
                        PreviewRequest.isFlashEnabled(previewRequest));
                    break;
                case MSG_STOP_PREVIEW:
                    cameraThread.stopPreview();
                    break;
                case MSG_CLOSE_CAMERA:
                    cameraThread.closeCamera();
                    break;
                case MSG_SURFACE_CHANGED:
                    cameraThread.onSurfaceChanged(msg.arg1, msg.arg2);
                    break;
                case MSG_ZOOM:
                    cameraThread.setZoom(msg.arg1);
                    break;
                case MSG_FLASH_ON:
                    cameraThread.setFlash(getBooleanFromInt(msg.arg1));
                    break;
                case MSG_TOUCH_FOCUS_AREA:
                    final FocusParams focusParams = (FocusParams) msg.obj;
                    // Unpacks the five values in constructor order: x, y, width, height and the
                    // full-screen flag.
                    cameraThread.setFocusArea(FocusParams.getFocusX(focusParams), FocusParams.getFocusY(focusParams), FocusParams.getViewWidth(focusParams), FocusParams.getViewHeight(focusParams),
                        FocusParams.isFullScreen(focusParams));
                    break;
                case MSG_PAUSE:
                    // Decoded as arg1 == 1, matching the 1 or 0 that setPaused writes.
                    cameraThread.setPaused(msg.arg1 == 1);
                    break;
                case MSG_ENABLE_AUDIO:
                    cameraThread.setAudioEnabled(msg.arg1 == 1);
                    break;
                case MSG_HIGH_RES:
                    cameraThread.requestHighResPhoto();
                    break;
                case MSG_DISPOSE_CAMERA:
                    cameraThread.disposeCamera();
                    break;
                case MSG_SET_CAMERA_PARAMS:
                    cameraThread.setPreviewListener((CameraParams) msg.obj);
                    break;
                default:
                    // A code with no case throws, so every new message constant needs a matching
                    // case here.
                    throw new RuntimeException("unknown message " + msg.what);
            }
        } else {
            SdkLogger.INSTANCE.error("CameraFenriro", "NO camera thread!", null);
        }
    }

    @Override
    public void setPreviewListener(CameraParams params) {
        // The CameraParams reference itself is posted, so the camera thread receives the same
        // instance the caller passed.
        sendMessage(obtainMessage(MSG_SET_CAMERA_PARAMS, params));
    }

    @Override
    public void setFocusArea(final float focusX, final float focusY, final int viewWidth,
                             final int viewHeight, final boolean isFullScreen) {
        sendMessage(obtainMessage(MSG_TOUCH_FOCUS_AREA, new FocusParams(focusX, focusY, viewWidth, viewHeight, isFullScreen)));
    }

    /**
     * Not part of CameraCommands; it encodes the flag as 1 or 0 in arg1.
     */
    public void setPaused(final boolean pause) {
        sendMessage(obtainMessage(MSG_PAUSE, pause ? 1 : 0, 0));
    }

    @Override
    public void sendPause() {
        // Posts MSG_CLOSE_CAMERA, which handleMessage routes to closeCamera, not to setPaused.
        sendMessage((obtainMessage(MSG_CLOSE_CAMERA)));
    }

    /**
     * Holder for one open request, carried in msg.obj so that three values fit in a single
     * message.
     */
    public static class PreviewRequest {
        public final CameraFacing facing;
        public final int zoomLevel;
        public final boolean flashEnabled;

        public PreviewRequest(@NonNull final CameraFacing facing, final int zoomLevel, final boolean flashEnabled) {
            this.facing = facing;
            this.zoomLevel = zoomLevel;
            this.flashEnabled = flashEnabled;
        }

        public static CameraFacing getFacing(final PreviewRequest previewRequest) {
            return previewRequest.facing;
        }

        public static int getZoomLevel(final PreviewRequest previewRequest) {
            return previewRequest.zoomLevel;
        }

        public static boolean isFlashEnabled(final PreviewRequest previewRequest) {
            return previewRequest.flashEnabled;
        }
    }

    /**
     * Holder for one focus request: the point, plus the view width, height and full-screen flag,
     * all final.
     */
    public static class FocusParams {
        public final float focusX;
        public final float focusY;
        public final int viewWidth;
        public final int viewHeight;
        public final boolean fullScreen;

        public FocusParams(final float focusX, final float focusY, final int viewWidth, final int viewHeight,
                           final boolean fullScreen) {
            this.focusX = focusX;
            this.focusY = focusY;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            this.fullScreen = fullScreen;
        }

        public static float getFocusX(final FocusParams touchFocusParams) {
            return touchFocusParams.focusX;
        }

        public static float getFocusY(final FocusParams touchFocusParams) {
            return touchFocusParams.focusY;
        }

        public static int getViewWidth(final FocusParams touchFocusParams) {
            return touchFocusParams.viewWidth;
        }

        public static int getViewHeight(final FocusParams touchFocusParams) {
            return touchFocusParams.viewHeight;
        }

        public static boolean isFullScreen(final FocusParams touchFocusParams) {
            return touchFocusParams.fullScreen;
        }
    }
}
