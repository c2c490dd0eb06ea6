/*
 * Runs an Android camera2 device end to end. It picks a camera by lens facing, reads that camera's
 * characteristics into shared fields (metering support, maximum digital zoom, active array, fps
 * ranges, preview and JPEG sizes), opens it on backgroundHandler, and streams preview frames
 * through an ImageReader into the effect player, with timestamps moved onto the System.nanoTime
 * base. Control runs openCamera → openCameraWithFacing → cameraStateCallback.onOpened →
 * createPreviewSession → onConfigured, which starts a repeating request built by buildRequest from
 * the current zoom crop, metering rect, flash and fps mode; zoom, flash, fps and tap changes
 * rebuild and resubmit that request. The preview format is a static value that starts as RGBA and
 * switches to YUV, persisted per app version, when the RGBA reader, session, frame push or a
 * capture fails. A still photo swaps in a JPEG-only session and then recreates the preview
 * session.
 */
package com.fenriro.android.sdk.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;


class Camera2 implements CameraController {
    static {
        System.loadLibrary("native-camera-sdk");
    }

    /**
     * Once AE and AF are first seen locked together, AutoLockCallback waits more than 3 s from
     * that moment and then drops the metering rect.
     */
    private static final long aeTimeoutNanos = TimeUnit.SECONDS.toNanos(3);
    /**
     * Measured from the first result an AutoLockCallback sees, or from the joint lock once it
     * happens, so a lock attempt ends after more than 6 s even if AE never converges.
     */
    private static final long afTimeoutNanos = TimeUnit.SECONDS.toNanos(6);

    // format priority: first worked one
    private static int previewFormat;

    /**
     * Null while maxDigitalZoom is unknown (via zoomLevelToRatio); otherwise 1 + (max − 1) · level
     * / 1000, the input to computeZoomCropRect.
     */
    @Nullable
    private Float zoomRatio;

    /**
     * Orders sizes by pixel area. The products are taken in long so large sizes cannot overflow
     * int, and signum reduces the difference to −1, 0 or 1; 1920x1080 against 1280x720 gives
     * 2073600 − 921600 > 0, so 1.
     */
    static final class FrameSizeComparator implements Comparator<Size> {

        @Override
        public int compare(Size left, Size right) {
            return Long.signum((long) left.getWidth() * left.getHeight() - (long) right.getWidth() * right.getHeight());
        }
    }

    /**
     * Default still size. applyCharacteristics resets to it first and keeps it when the camera has
     * no stream configuration map.
     */
    private static final Size FULL_HD_SIZE = new Size(1920, 1080);

    /**
     * Second choice for the preview when the preferred size is unsupported, and the preview size
     * outright when no stream map exists.
     */
    private static final Size HD_SIZE = new Size(1280, 720);

    /**
     * Last-resort preview size, returned without a support check, and the substitute for a
     * portrait 360x640 request.
     */
    private static final Size VGA_SIZE = new Size(640, 480);

    /**
     * Only compared in the constructor, in swapped (portrait) order.
     */
    private static final Size VGA_WIDE_SIZE = new Size(640, 360);

    /**
     * Shared instance used with Collections.max to pick the largest allowed JPEG size.
     */
    static final FrameSizeComparator SIZE_AREA_COMPARATOR = new FrameSizeComparator();

    /**
     * Return fps range to be send as {@link CaptureRequest#CONTROL_AE_TARGET_FPS_RANGE}.
     */
    @NonNull
    private static Range<Integer> selectFpsRange(@NonNull Range<Integer>[] possibleRanges, @NonNull CameraParams fpsMode) {
        // In ADAPTIVE mode it scans every range, keeping the highest upper bound and, on a tie,
        // the lowest lower bound: [15,30], [30,30], [7,30] gives [7,30], and [24,24] against
        // [15,30] gives [15,30]. possibleRanges must be non-null and non-empty, because element 0
        // seeds the search.
        Range<Integer> range;
        switch (fpsMode) {
            case ADAPTIVE:
                range = possibleRanges[0];
                for (Range<Integer> r : possibleRanges) {
                    // firstly prefer higher upper(max) range bound
                    if (range.getUpper() < r.getUpper()) {
                        range = r;
                    } else if (range.getUpper().equals(r.getUpper())) {
                        // if both range upper values are the same
                        if (range.getLower() > r.getLower()) {
                            // select range with lower minimum value
                            range = r;
                        }
                    }
                }
                break;
            case FIXED:
                // FIXED ignores the device's ranges and always asks for a constant 30 fps.
                range = Range.create(30, 30);
                break;
            default:
                // createRequestBuilder catches only camera access and state errors, so this
                // exception reaches whoever asked buildRequest for a request.
                throw new IllegalArgumentException("Not supported mode: " + fpsMode);
        }
        return range;
    }

    /**
     * Handles the JPEG delivered by the still reader. Plane 0 holds the whole compressed file,
     * which is copied out, decoded to a Bitmap and sent to the listener together with the
     * orientation, mirroring and screen values held at that moment. A null image or a decode
     * problem surfaces as an exception that is logged. The finally block closes the image and the
     * reader in separate guards, so a failure in one close still lets the trace section end.
     */
    private void processLatestImage(@NonNull ImageReader imageReader) {
        Trace.beginSection("CameraThreadIteration");
        Image image = null;
        try {
            image = imageReader.acquireLatestImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // remaining() is the byte length of the compressed data in the plane, so the array
            // exactly fits the JPEG.
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The photo carries the orientation, mirroring and screen orientation values current at
            // capture time.
            FullImageDataParams photo = new FullImageDataParams(bitmap, sensorOrientation, mirrorFrames, screenOrientation);
            cameraListener.onPhotoTaken(photo);
        } catch (Exception e) {
            SdkLogger.INSTANCE.error(TAG, "Error while processing the latest image!", e);
        } finally {
            try {
                if (image != null) {
                    image.close();
                }
            } catch (Exception ignore) {
            }
            try {
                if (imageReader != null) {
                    imageReader.close();
                }
            } catch (Exception ignore) {
            }

            Trace.endSection();
            // Also releases the reader held in the field. It logs any error instead of throwing,
            // so the finally block finishes.
            closeHighResReader();
        }
    }

    @Nullable
    private static MeteringRectangle[] toMeteringRectangles(@Nullable Rect rect) {
        // Wraps the rect as the only metering region with weight 1000, the camera2 maximum. Null
        // in gives null out, which leaves the regions unset.
        return rect != null ? new MeteringRectangle[] { new MeteringRectangle(rect.left, rect.top, rect.width(), rect.height(), 1000) } : null;
    }

    /**
     * Create camera request according parameters.
     */
    @Nullable
    private static CaptureRequest.Builder createRequestBuilder(@Nullable CameraDevice cameraDevice, boolean cameraOpening,
                                                               @Nullable ImageReader previewImageReader, @Nullable Rect activeArraySize,
                                                               @Nullable Float maxZoom, boolean supportsAe, boolean supportsAf,
                                                               @Nullable Rect zoomCropRegion, @Nullable Rect aeRegions, boolean flashEnabled,
                                                               @Nullable Integer afTrigger,
                                                               Range<Integer>[] fpsRanges, @NonNull CameraParams fpsMode) {
        // Returns null until a device is open, a preview reader exists and cameraOpening is still
        // set. closeCamera clears that flag first, so nothing is built during or after teardown.
        // Every caller treats null as "skip this request".
        if (cameraDevice == null || previewImageReader == null || !cameraOpening) {
            // not initialised
            return null;
        }

        try {
            // Starts from the preview template, and the only target is the preview reader surface,
            // so every result frame reaches ImageFrameListener.
            CaptureRequest.Builder previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(previewImageReader.getSurface());
            // A trigger switches AF to AUTO so that a START or IDLE trigger drives a one-shot
            // focus scan. Without a trigger the request uses continuous-video AF, which is what
            // ends a tap lock.
            if (afTrigger != null) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, afTrigger);
            } else {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            }
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
            // Recomputed on every request, so a new fpsMode takes effect with the next request
            // built.
            Range<Integer> fpsRange = selectFpsRange(fpsRanges, fpsMode);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
            // Torch mode keeps the light on for every preview frame. When flashEnabled is false,
            // the template's own flash mode stays in place.
            if (flashEnabled) {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            }
            // The crop is set only when zoom is possible and differs from the full active array.
            // computeZoomCropRect returns null at ratio 1 or below, so unzoomed requests keep the
            // template crop.
            if (maxZoom != null && maxZoom > 1 && activeArraySize != null && zoomCropRegion != null && !activeArraySize.equals(zoomCropRegion)) {
                previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomCropRegion);
            }

            // The same tap rectangle feeds both the AE and AF regions, and each is gated by its
            // own support flag from applyCharacteristics.
            if (supportsAe && aeRegions != null) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, toMeteringRectangles(aeRegions));
            }

            if (supportsAf && aeRegions != null) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, toMeteringRectangles(aeRegions));
            }

            return previewRequestBuilder;
        } catch (CameraAccessException e) {
            SdkLogger.INSTANCE.error(TAG, "Cannot create camera capture request", e);
        } catch (IllegalStateException e) {
            SdkLogger.INSTANCE.error(TAG, "Cannot create camera capture request", e);
        }
        return null;
    }

    /**
     * Shared base for AutoLockCallback and FailureCaptureCallback. Its override only passes the
     * result to super.
     */
    private abstract class BaseCaptureCallback extends CameraCaptureSession.CaptureCallback {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }
    }

    /**
     * Watches the results of the tap-to-meter repeating request. setAePoint creates a new instance
     * for each tap, so the timers start from scratch. A timer value of −1 means not yet set. When
     * a timeout fires, it submits the default request once, which replaces this repeating request.
     * lockTriggered then ignores any results still in flight.
     */
    private class AutoLockCallback extends BaseCaptureCallback {

        /**
         * Stays −1 until AE converged and AF locked are seen in the same result, so the AE timeout
         * is disarmed until then.
         */
        private long aeStableNanos = -1;
        /**
         * Seeded with the time of the first result, so the AF timeout counts from the start of the
         * lock attempt.
         */
        private long afStableNanos = -1;
        private boolean lockTriggered;

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            long now = SystemClock.elapsedRealtimeNanos();
            if (afStableNanos == -1) {
                afStableNanos = now;
            }
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            // AE counts as settled only when CONVERGED. AF counts in either locked state,
            // including NOT_FOCUSED_LOCKED, where the scan ended without focus.
            boolean aeLocked = aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED;
            boolean afLocked = afState != null && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED);
            // Both clocks restart at the first joint lock. Example: tap at t=0 s and lock at t=1 s
            // gives an AE timeout after t=4 s, before AF's t=7 s; if no lock ever happens, the AF
            // timeout fires after t=6 s.
            if (aeLocked && afLocked && aeStableNanos == -1) {
                aeStableNanos = now;
                afStableNanos = now;
            }
            // With timeoutDisabled set, no timeout fires and the tap regions stay in the repeating
            // request until another request replaces it.
            boolean timeout = !timeoutDisabled && ((aeStableNanos != -1 && now - aeStableNanos > aeTimeoutNanos) || now - afStableNanos > afTimeoutNanos);
            if (timeout && !lockTriggered) {
                // reset to auto focus
                lockTriggered = true;
                // The metering rect is cleared before the default request is built, so that
                // request carries no AE/AF regions and uses continuous AF over the whole frame.
                aeMeteringRect = null;
                CaptureRequest.Builder defaultRequest = buildDefaultRequest();
                if (defaultRequest != null) {
                    startRepeatingRequest(defaultRequest, failureCallback);
                }
            }
        }
    }

    /**
     * Handles preview frames for one preview session; createPreviewSession creates a new one for
     * each session. Orientation, mirroring, screen orientation and the YUV copy flag are taken at
     * construction and stay fixed for that session. It is static and reaches back to the camera
     * only through fallbackListener. It keeps per-session frame, timing and fps state.
     */
    private static final class ImageFrameListener implements ImageReader.OnImageAvailableListener {

        /**
         * Cleared at the end of the first callback even when that callback had no image, so the
         * first-frame notifications are attempted only once.
         */
        private boolean firstFrame = true;
        private int framesPerSecond;
        /**
         * Offset from the frame's hardware timestamp to the System.nanoTime base, computed once
         * from the first non-null frame. A value of 0 means not yet computed.
         */
        private long timestampOffset;
        /**
         * Second-of-minute (0..59) of the last fps report.
         */
        private int lastSecond;
        private final CameraInfoHelper.CameraInfo cameraInfo;
        private final FrameClock frameClock;
        private final CameraListener cameraListener;
        private final boolean yuvCopyEnabled;
        private final CameraOrientation orientation;
        private final boolean mirrored;
        private final int screenOrientation;
        private final FallbackListener fallbackListener;
        private final EditorEffectPlayer effectPlayer;
        private final Size previewSize;

        ImageFrameListener(CameraInfoHelper.CameraInfo cameraInfo,
                           FrameClock frameClock,
                           CameraListener cameraListener,
                           boolean yuvCopyEnabled,
                           CameraOrientation orientation,
                           boolean mirrored,
                           int screenOrientation,
                           FallbackListener fallbackListener,
                           EditorEffectPlayer effectPlayer,
                           Size previewSize) {
            this.cameraInfo = cameraInfo;
            this.frameClock = frameClock;
            this.cameraListener = cameraListener;
            this.yuvCopyEnabled = yuvCopyEnabled;
            this.orientation = orientation;
            this.mirrored = mirrored;
            this.screenOrientation = screenOrientation;
            this.fallbackListener = fallbackListener;
            this.effectPlayer = effectPlayer;
            this.previewSize = previewSize;
        }

        /**
         * The image is closed when the try block exits, right after pushFrameWithNumber returns.
         * Any exception other than the unsupported-format case is logged, and the frame is
         * dropped.
         */
        private void processImage(@NonNull ImageReader imageReader, long systemNanos, long realtimeNanos, Size previewSize) {
            try (Image image = imageReader.acquireLatestImage()) {
                // in some cases we have null image, see if this is the case, just go ahead and wait for next frame
                if (image != null) {
                    if (firstFrame) {
                        // The first image's details go into cameraInfo before the listener gets
                        // the info text and the first-frame signal.
                        cameraInfo.setPreviewImage(image);
                        cameraListener.onCameraInfo(cameraInfo.toString());
                        cameraListener.onFirstFrame();
                    }
                    // get hw timestamp
                    long hwTimestampNanos = image.getTimestamp();
                    // Example: system clock 5,000,000,000, hardware timestamp 4,990,000,000,
                    // realtime 4,995,000,000. Then delta = 5,000,000 and offset = 10,000,000 +
                    // 5,000,000 = 15,000,000. A delta that is negative or 1 s or more is dropped,
                    // and an offset that works out to exactly 0 is recomputed on the next frame.
                    if (timestampOffset == 0) {
                        // system to hw clocks delta in nanos
                        long delta = realtimeNanos - hwTimestampNanos;
                        // calculate offset for system clock in order to sync it with preview frames
                        timestampOffset = systemNanos - hwTimestampNanos +
                                // ignore big system HW timestamp jump as it is wrong values
                                (delta > 0 && delta < TimeUnit.SECONDS.toNanos(1) ? delta : 0);
                    }
                    long frameTimestamp = hwTimestampNanos + timestampOffset;
                    frameClock.sendDoFrame(frameTimestamp);
                    // Runs only when the copy flag is set and the image has at least three planes,
                    // as YUV_420_888 does; a single-plane RGBA image skips it.
                    if (yuvCopyEnabled &&
                            image.getPlanes().length >= 3) {
                        // For YUV_420_888, planes 0, 1 and 2 are Y, U (Cb) and V (Cr). Each is
                        // passed with its row and pixel stride, because the chroma planes can be
                        // interleaved or padded.
                        Image.Plane Y = image.getPlanes()[0];
                        Image.Plane Cb = image.getPlanes()[1];
                        Image.Plane Cr = image.getPlanes()[2];
                        processBufferBug(
                                image.getWidth(),
                                image.getHeight(),
                                Y.getBuffer(),
                                Cb.getBuffer(),
                                Cr.getBuffer(),
                                Y.getRowStride(),
                                Cb.getRowStride(),
                                Cr.getRowStride(),
                                Y.getPixelStride(),
                                Cb.getPixelStride(),
                                Cr.getPixelStride()
                        );
                    }
                    FullImageDataParams imageParams = new FullImageDataParams(
                            image,
                            orientation,
                            mirrored,
                            screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0
                    );
                    effectPlayer.pushFrameWithNumber(imageParams, frameTimestamp);
                }
            } catch (UnsupportedOperationException ex) {
                // as frame format is not yet supported, then we can fallback to already
                // properly working format
                fallbackListener.onFallback();
            } catch (Exception ex) {
                SdkLogger.INSTANCE.error(TAG, "Cannot push frame", ex);
            }
        }

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // Both clocks are sampled on arrival, before processing, so the one-time offset
            // computed from them matches the frame as closely as possible.
            long systemClockNanos = System.nanoTime();
            long realtimeClockNanos = SystemClock.elapsedRealtimeNanos();
            Trace.beginSection("CameraThreadIteration");
            processImage(imageReader, systemClockNanos, realtimeClockNanos, previewSize);
            Trace.endSection();

            // A change in the second-of-minute publishes the count of frames since the last
            // change, then resets it. Example: 30 frames during second 12, then a frame in second
            // 13, reports 30. The counter is incremented after the check, so the frame that
            // crossed the boundary counts toward the new second.
            final int currentSecond = (int) (SystemClock.elapsedRealtimeNanos() / TimeUnit.SECONDS.toNanos(1) % 60);
            if (currentSecond != lastSecond) {
                cameraListener.onFpsUpdated(framesPerSecond);
                lastSecond = currentSecond;
                framesPerSecond = 0;
            }
            firstFrame = false;
            ++framesPerSecond;
        }
    }

    /**
     * A failure of any capture sent with this callback (default, zoom, flash or fps repeating
     * requests, or the AF start capture) triggers the format fallback.
     */
    private class FailureCaptureCallback extends BaseCaptureCallback {

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            fallbackListener.onFallback();
        }
    }

    /**
     * Lets the static ImageFrameListener ask for a format change without holding the camera
     * object.
     */
    private interface FallbackListener {
        void onFallback();
    }

    private static final String TAG = "CameraFenriro";
    @NonNull
    private final CameraInfoHelper.CameraInfo cameraInfo = new CameraInfoHelper.CameraInfo();
    /**
     * Only RGBA to YUV is a change. It is persisted so later instances under the same app version
     * start in YUV, and it is followed by a full close and reopen with the current facing. Called
     * in YUV it does nothing.
     */
    private final FallbackListener fallbackListener = new FallbackListener() {
        @Override
        public void onFallback() {
            if (previewFormat == PixelFormat.RGBA_8888) {
                previewFormat = ImageFormat.YUV_420_888;
                saveFormatPreference(previewFormat);
                closeCamera();
                openCameraWithFacing(cameraFacing);
            }
        }
    };

    private final CameraListener cameraListener;

    @NonNull
    private Size highResSize = FULL_HD_SIZE;
    /**
     * Set to NONE by stopPreviewAndCloseCamera, after which openCameraWithFacing refuses to open;
     * fallback reopens are blocked as well.
     */
    @NonNull
    private CameraFacing cameraFacing = CameraFacing.BACK;

    /**
     * Created with the no-argument Handler, so it is bound to the constructing thread's Looper.
     * Device callbacks, session callbacks and capture results arrive there, and closeCamera clears
     * its queue.
     */
    private final Handler backgroundHandler;
    /**
     * Set by applyCharacteristics; createPreviewSession refuses to run while it is null.
     */
    private Size previewSize;
    @Nullable
    private CameraDevice cameraDevice;
    @Nullable
    private final CameraManager cameraManager;
    @Nullable
    private ImageReader previewImageReader;
    @Nullable
    private ImageReader highResImageReader;
    @Nullable
    private CameraCaptureSession captureSession;
    /**
     * Set when openCamera is called and kept after the device opens, so it means "open or
     * opening". It blocks a second open and is required by createRequestBuilder.
     */
    private boolean cameraOpening;
    private boolean timeoutDisabled;
    private boolean mirrorFrames;
    /**
     * Configuration orientation read on every openCameraWithFacing and frozen into the next
     * ImageFrameListener.
     */
    private int screenOrientation;
    /**
     * Sensor active array, the base for the zoom crop and the default metering area.
     */
    private Rect activeArrayRect;
    @Nullable
    private ImageFrameListener frameProcessor;
    private Rect zoomCropRect;
    /**
     * Tap rectangle in sensor coordinates, or null for whole-frame metering. It is cleared on
     * zoom, fps change, open and AF/AE timeout.
     */
    @Nullable
    private Rect aeMeteringRect;
    private boolean aeRegionsSupported;
    private boolean afRegionsSupported;
    /**
     * Null until characteristics are read. Meanwhile zoomLevelToRatio returns null and
     * zoomLevelToFactor returns 1, so no crop is applied.
     */
    private Float maxDigitalZoom;
    /**
     * Target fps ranges read from the characteristics; selectFpsRange needs a non-empty array in
     * ADAPTIVE mode.
     */
    private Range<Integer>[] fpsRanges;
    private final FrameClock frameDispatcher;
    private final Context context;
    private final EditorEffectPlayer effectPlayer;
    private boolean flashEnabled;
    private CameraParams fpsMode;
    private final HardwareClass hardwareClass;
    private final Size preferredSize;
    /**
     * CameraOrientation value chosen by the sensor degrees / 90.
     */
    @Nullable
    private CameraOrientation sensorOrientation;
    @NonNull
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            SdkLogger.INSTANCE.debug(TAG, "Camera opened successfully with id = " + cameraDevice.getId());
            // This method is called when the camera is opened.  We start camera preview here.
            Camera2.this.cameraDevice = cameraDevice;
            cameraListener.sendCameraStatus(true);

            // we have to read camera params here
            try {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
                applyCharacteristics(cameraCharacteristics);
                createPreviewSession();
            } catch (CameraAccessException e) {
                SdkLogger.INSTANCE.warning(TAG, "Cannot read camera characteristics", e);
            }
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            SdkLogger.INSTANCE.debug(TAG, "Close camera with id = " + camera.getId());
            // Also fires after closeCamera has closed the device; by then the field is null, so
            // closeCameraDevice only repeats the close and sends no status.
            closeCameraDevice(camera);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            SdkLogger.INSTANCE.debug(TAG, "Camera disconnected with id = " + cameraDevice.getId());
            closeCameraDevice(cameraDevice);
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            // The numeric error is only logged; the listener gets a generic message.
            SdkLogger.INSTANCE.error(TAG, "Cannot open camera, reason = " + error + ", error = " + CameraInfoHelper.errorToString(error), null);
            closeCameraDevice(cameraDevice);
            cameraListener.onCameraError("Cannot open camera due to some reason");
        }
    };

    /**
     * The identity check stops a late callback from an older device from clearing the field,
     * status or opening flag that now belong to a newer device.
     */
    private void closeCameraDevice(@NonNull CameraDevice cameraDevice) {
        cameraDevice.close();
        if (Camera2.this.cameraDevice == cameraDevice) {
            cameraListener.sendCameraStatus(false);
            Camera2.this.cameraDevice = null;
            cameraOpening = false;
        }
    }

    /**
     * Reads captureSession once into a local. With no session the request is dropped silently. A
     * repeating submit replaces the session's current repeating request; a single capture is
     * queued beside it. An IllegalStateException drops the session reference, so later requests
     * are dropped until onConfigured stores a new session.
     */
    private void submitCaptureRequest(boolean repeat, CaptureRequest.Builder request, CameraCaptureSession.CaptureCallback callback) {
        SdkLogger.INSTANCE.debug(TAG, "Start camera request. Repeat = " + repeat);
        try {
            CameraCaptureSession session = captureSession;
            if (session != null) {
                CaptureRequest captureRequest = request.build();
                if (repeat) {
                    session.setRepeatingRequest(captureRequest, callback, backgroundHandler);
                } else {
                    session.capture(captureRequest, callback, backgroundHandler);
                }
            }
        } catch (CameraAccessException e) {
            SdkLogger.INSTANCE.error(TAG, "Cannot access to camera!", e);
        } catch (IllegalStateException ex) {
            // Can throw this, if session is uninitialized or closed or released
            captureSession = null;
        }
    }

    private void startRepeatingRequest(CaptureRequest.Builder request, CameraCaptureSession.CaptureCallback callback) {
        submitCaptureRequest(true, request, callback);
    }

    /**
     * Once the still capture completes, the preview session is rebuilt, which replaces the
     * JPEG-only session. The JPEG itself arrives separately at processLatestImage.
     */
    private final CameraCaptureSession.CaptureCallback stillCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            Camera2.this.createPreviewSession();
        }
    };

    @NonNull
    private final CameraCaptureSession.CaptureCallback failureCallback = new FailureCaptureCallback();

    /**
     * Errors are logged rather than thrown, so callers inside finally blocks continue.
     */
    private void closeHighResReader() {
        if (highResImageReader != null) {
            try {
                highResImageReader.close();
            } catch (Exception e) {
                SdkLogger.INSTANCE.error(TAG, "Error while closing HI RES image reader", e);
            }
        }
    }

    /**
     * Teardown clears cameraOpening first, so any request built concurrently returns null. It then
     * drops pending handler work, stops and closes the session, closes the device, detaches and
     * closes the preview reader, and closes the still reader. The fields are nulled, which lets
     * openCameraWithFacing open again.
     */
    private void closeCamera() {
        SdkLogger.INSTANCE.debug(TAG, "Close camera");
        cameraListener.resetCameraState();
        cameraOpening = false;
        backgroundHandler.removeCallbacksAndMessages(null);
        CameraCaptureSession session = captureSession;
        if (session != null) {
            try {
                session.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                SdkLogger.INSTANCE.error(TAG, "Error while stopping repeating session!", e);
            }
            session.close();
            captureSession = null;
        }
        CameraDevice device = cameraDevice;
        if (device != null) {
            device.close();
            cameraDevice = null;
        }
        ImageReader previewReader = previewImageReader;
        if (previewReader != null) {
            // The listener is detached before the close so no further frames reach the old
            // ImageFrameListener.
            previewReader.setOnImageAvailableListener(null, null);
            previewReader.close();
            frameProcessor = null;
            previewImageReader = null;
        }
        closeHighResReader();
    }

    /**
     * Chooses the preview size: the preferred one if supported, otherwise HD or VGA.
     *
     * @param map possible output sizes
     */
    @NonNull
    private Size chooseOutputSize(@NonNull StreamConfigurationMap map) {
        // Tries the preferred size, then HD, then VGA unchecked. Example: preferred 1920x1080
        // unsupported and 1280x720 supported gives HD.
        if (SensorUtils.isSizeSupported(map, preferredSize)) {
            SdkLogger.INSTANCE.debug(TAG, "Camera preview supports preferred size = " + preferredSize);
            return preferredSize;
        } else {
            SdkLogger.INSTANCE.warning(TAG, "Camera preview does not support preferred size. Downgrade size!", null);
        }

        // support HD only
        if (SensorUtils.isSizeSupported(map, HD_SIZE)) {
            return HD_SIZE;
        }

        return VGA_SIZE;
    }

    /**
     * Starts camera preview
     */
    private void createPreviewSession() {
        // Needs previewSize, a supported hardware class and an open device; a null device fails
        // inside the try and is logged. It rebuilds the preview reader and listener and a
        // single-surface session. onConfigured stores the session and starts the default repeating
        // request. A configure failure in RGBA switches to YUV and retries once; the retry runs in
        // YUV, so recursion stops there. It is also reached after each still capture.
        SdkLogger.INSTANCE.debug(TAG, "Create camera preview session");

        if (previewSize == null) {
            SdkLogger.INSTANCE.error(TAG, "Cannot create camera preview session: 'preview size' is unknown!", null);
            return;
        }

        if (hardwareClass == HardwareClass.PERF_C0_NOT_SUPPORTED) {
            SdkLogger.INSTANCE.error(TAG, "Cannot create camera preview session: device is not supported!", null);
            return;
        }

        try {
            // The previous reader is closed before replacement, so its old listener stops
            // receiving frames.
            if (previewImageReader != null) {
                previewImageReader.close();
            }

            try {
                // At most 3 images held at once; processImage's acquireLatestImage discards older
                // queued frames.
                previewImageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), previewFormat, 3);
            } catch (UnsupportedOperationException ex) {
                // fallback
                previewFormat = ImageFormat.YUV_420_888;
                saveFormatPreference(previewFormat);
                previewImageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), previewFormat, 3);
            }

            // Save all information about camera to the CameraInfo which will be available on demand
            cameraInfo.previewFormat = CameraInfoHelper.previewFormatToString(previewFormat);
            cameraInfo.previewSize = previewSize;
            // Snapshots the current orientation, mirroring and screen values. mUseNativeBuffers
            // becomes the listener's YUV copy flag.
            frameProcessor = new ImageFrameListener(
                    cameraInfo,
                    frameDispatcher,
                    cameraListener,
                    mUseNativeBuffers,
                    sensorOrientation,
                    mirrorFrames,
                    screenOrientation,
                    fallbackListener,
                    effectPlayer,
                    previewSize
            );
            previewImageReader.setOnImageAvailableListener(frameProcessor, null);

            List<Surface> sessionSurfaces = Collections.singletonList(previewImageReader.getSurface());

            cameraDevice.createCaptureSession(sessionSurfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // A session configured after the camera closed is ignored, so no request
                    // reaches a dead device.
                    if (cameraDevice == null) {
                        return;
                    }

                    captureSession = session;
                    CaptureRequest.Builder builder = buildDefaultRequest();
                    if (builder != null) {
                        startRepeatingRequest(builder, failureCallback);
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    SdkLogger.INSTANCE.warning(TAG, "Cannot configure preview session = " + session, null);
                    if (previewFormat == PixelFormat.RGBA_8888) {
                        previewFormat = ImageFormat.YUV_420_888;
                        saveFormatPreference(previewFormat);
                        createPreviewSession();
                    } else {
                        cameraListener.onCameraError("Cannot configure session for preview.");
                    }
                }
            }, backgroundHandler);
        } catch (Exception e) {
            SdkLogger.INSTANCE.error(TAG, "Error while requesting preview session!", e);
        }
        // Also runs after a caught setup error, so the listener always gets the latest info text.
        logCameraInfo();
    }

    /**
     * Assembles information about camera and sends it to listener
     */
    private void logCameraInfo() {
        cameraListener.onCameraInfo(cameraInfo.toString());
    }

    /**
     * Builds a multi-line description for every camera id along with facing support and screen
     * size. Called once from the constructor. A CameraAccessException leaves the fields it had not
     * yet filled unchanged.
     */
    private void collectCameraInfo() {
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            cameraInfo.cameraIds = cameraIds;
            cameraInfo.supportsFront = CameraInfoHelper.hasCameraWithFacing(cameraManager, cameraIds, CameraFacing.FRONT);
            cameraInfo.supportsBack = CameraInfoHelper.hasCameraWithFacing(cameraManager, cameraIds, CameraFacing.BACK);

            StringBuilder builder = new StringBuilder();

            for (String cameraId : cameraIds) {
                String fpsRanges = CameraInfoHelper.getTargetFpsRanges(cameraManager, cameraId);
                builder.append("\n\n camera id = [")
                    .append(cameraId)
                    .append(", ")
                    .append(CameraInfoHelper.lensFacingToString(CameraInfoHelper.getLensFacing(cameraManager, cameraId)))
                    .append("]");
                String sensorOrientation = CameraInfoHelper.getSensorOrientation(cameraManager, cameraId);
                if (TextUtils.isEmpty(sensorOrientation)) {
                    builder.append("\n+ sensor orientation = null");
                } else {
                    builder.append("\n+ sensor orientation = ").append(sensorOrientation);
                }
                String fieldsOfView = CameraInfoHelper.getFieldOfViewDegrees(cameraManager, cameraId);
                if (TextUtils.isEmpty(fieldsOfView)) {
                    builder.append("\n- can't get FoVs ");
                } else {
                    builder.append("\n+ FoVs = ").append(fieldsOfView);
                }
                builder.append("\n+ Max AutoExposure Regions = ").append(CameraInfoHelper.getMaxAeRegions(cameraManager, cameraId));
                builder.append("\n+ Max Zoom = ").append(CameraInfoHelper.getMaxDigitalZoom(cameraManager, cameraId));
                if (TextUtils.isEmpty(fpsRanges)) {
                    builder.append("\n- does not support fps ranges");
                } else {
                    builder.append("\n+ fps ranges = ").append(fpsRanges);
                }
                builder.append("\n+ input formats = ").append(CameraInfoHelper.getInputFormatsString(cameraManager, cameraId));
                builder.append("\n+ output formats = ").append(CameraInfoHelper.getOutputFormatsString(cameraManager, cameraId));
                builder.append("\n+ output size for ImageReader = ").append(CameraInfoHelper.getReaderSizesString(cameraManager, cameraId));

                for (int format : CameraInfoHelper.getOutputFormats(cameraManager, cameraId)) {
                    builder.append("\n+ output sizes by ").append(CameraInfoHelper.formatToString(format)).append(" = ").append(CameraInfoHelper.getOutputSizesString(cameraManager, cameraId, format));
                }
            }
            // collect extra camera info
            cameraInfo.extraInfo = builder.toString();
            // Get screen resolution.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            cameraInfo.screenResolution = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } catch (CameraAccessException e) {
            SdkLogger.INSTANCE.warning(TAG, "Cannot read camera info!", null);
        }
    }

    /**
     * Moves a start position so the span [start, start + size] lies within [min, max], applying
     * the lower clamp first and the upper clamp second. Example: bounds 0..1000 and size 100 give
     * −20 → 0 and 950 → 900. When size exceeds the bound span, the upper clamp wins and the result
     * falls below minBound.
     */
    private int clampToBounds(int axisValue, int requestedSize, int minBound, int maxBound) {
        int corrected = axisValue < minBound ? minBound : axisValue;
        return corrected + requestedSize > maxBound ? maxBound - requestedSize : corrected;
    }

    /**
     * Computes {@link #zoomCropRect} according zoom level {@link #zoomRatio}.
     */
    @Nullable
    private Rect computeZoomCropRect(@Nullable Float zoomRatio) {
        // Example: active array 4000x3000, max 4, ratio 2 gives a 2000x1500 crop at (1000,750), so
        // Rect(1000,750,3000,2250). Ratio 8 is capped at 4, giving a 1000x750 crop at (1500,1125).
        // Offsets are measured from the array's origin.
        if (maxDigitalZoom == null || activeArrayRect == null || zoomRatio == null || zoomRatio <= 1) {
            // disable zoom if other parameters are not known
            return null;
        }
        // compute the zoom rectangle and apply center crop around it
        float safeValue = Math.min(zoomRatio, maxDigitalZoom);
        int cropWidth = (int) (activeArrayRect.width() / safeValue);
        int cropHeight = (int) (activeArrayRect.height() / safeValue);
        int cropLeft = (activeArrayRect.width() - cropWidth) / 2;
        int cropTop = (activeArrayRect.height() - cropHeight) / 2;
        return new Rect(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);
    }

    /**
     * Computes {@link #aeMeteringRect} according to x and y coordinates ([0, 1] range) projecting
     * point on crop region at bounds.
     */
    @Nullable
    private Rect computeMeteringRect(float normalizedX, float normalizedY, @Nullable Rect zoomCropRect) {
        // Example: crop Rect(1000,750,3000,2250) and point (0.5,0.5) give center (1000,750), width
        // 200 and height round(150·16/9)=267, so Rect(1900,1367,2100,1634). At (1,1), left 2900
        // would overrun 3000 and is clamped to 2800. With no crop and no active array the result
        // is null.
        Rect crop = zoomCropRect != null ? zoomCropRect : activeArrayRect;
        if (crop != null) {
            int centerX = Math.round(normalizedX * crop.width());
            int centerY = Math.round(normalizedY * crop.height());
            int rectWidth = Math.round(crop.width() / 10.f); // 10% of the crop width
            int rectHeight = Math.round(crop.height() / 10.f * 16f / 9f);
            int rectLeft = clampToBounds(centerX + crop.left - rectWidth / 2, rectWidth, crop.left, crop.right);
            int rectTop = clampToBounds(centerY + crop.top - rectHeight / 2, rectHeight, crop.top, crop.bottom);
            return new Rect(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight);
        } else {
            return null;
        }
    }

    @Nullable
    private Float zoomLevelToRatio(int zoomLevel) {
        // Maps a 0..1000 level linearly onto 1..maxDigitalZoom; max 4 at level 500 gives 2.5. The
        // level is not clamped here, and computeZoomCropRect caps the ratio at the maximum.
        return maxDigitalZoom != null ? (maxDigitalZoom - 1f) * zoomLevel / 1000f + 1f : null;
    }

    private float zoomLevelToFactor(int zoomLevel) {
        // Same mapping as zoomLevelToRatio but returns 1 when the maximum is unknown, which
        // computeZoomCropRect treats as no zoom.
        return maxDigitalZoom != null ? 1f + (maxDigitalZoom - 1) * zoomLevel / 1000f : 1f;
    }

    private int loadPreviewFormat() {
        // Devices that force YUV skip the stored preference. Otherwise a stored value counts only
        // if it is one of the two supported formats, and RGBA is the default when none is stored.
        if (DeviceCapabilities.isYuvPreviewForced()) {
            return ImageFormat.YUV_420_888;
        } else {
            int pref = PreferenceManager.getDefaultSharedPreferences(context).getInt(buildFormatPreferenceKey(context), PixelFormat.RGBA_8888);
            // we only support 2 formats: a. RGBA, b. YUV
            if (pref == PixelFormat.RGBA_8888 || pref == ImageFormat.YUV_420_888) {
                return pref;
            }
        }
        // safe fallback to the default format
        return PixelFormat.RGBA_8888;
    }

    private void saveFormatPreference(int format) {
        String key = buildFormatPreferenceKey(context);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, format);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    private String buildFormatPreferenceKey(Context ctx) {
        // The key includes the version code, so a new app version starts again from RGBA. A failed
        // package lookup leaves the version at 0.
        long versionCode = 0;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                //noinspection deprecation
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            SdkLogger.INSTANCE.warning(TAG, "Cannot get preview key", e);
        }
        return "CAMERA" + versionCode;
    }

    public native static void setCameraRGBA2YUVBuffer(
            int w,
            int h,
            int lineWidth,
            @NonNull ByteBuffer yBuffer,
            @NonNull ByteBuffer uBuffer,
            @NonNull ByteBuffer vBuffer
    );

    public native static void setCameraRGBATo420(
            int w,
            int h,
            int stride,
            @NonNull ByteBuffer buffer01,
            @NonNull ByteBuffer buffer02,
            @NonNull ByteBuffer buffer03,
            @NonNull ByteBuffer buffer04
    );

    public native static void rotate420(
            int w,
            int h,
            @NonNull ByteBuffer buffer01,
            @NonNull ByteBuffer buffer02,
            @NonNull ByteBuffer buffer03,
            @NonNull ByteBuffer buffer04,
            @NonNull ByteBuffer buffer05,
            @NonNull ByteBuffer buffer06
    );

    /**
     * Called from processImage with the three YUV planes and their row and pixel strides, only
     * while yuvCopyEnabled is set.
     */
    private native static void processBufferBug(
            int w,
            int h,
            @NonNull ByteBuffer yBuffer,
            @NonNull ByteBuffer uBuffer,
            @NonNull ByteBuffer vBuffer,
            int yStride,
            int uStride,
            int vStride,
            int yPStride,
            int uPStride,
            int vPStride
    );

    /**
     * Decided once from DeviceCapabilities at construction and passed to every ImageFrameListener
     * as its YUV copy flag.
     */
    private final boolean mUseNativeBuffers;

    public Camera2(
            @NonNull CameraListener cameraListener,
            @NonNull FrameClock frameClock,
            @NonNull Context context,
            @NonNull EditorEffectPlayer effectPlayer,
            @NonNull Size preferredResolution,
            @NonNull HardwareClass hardwareClass,
            @NonNull CameraConfigListener configListener,
            @NonNull CameraParams fpsMode
    ) {
        this.context = context;
        this.effectPlayer = effectPlayer;
        this.hardwareClass = hardwareClass;
        cameraInfo.hardwareClass = hardwareClass;
        // a portrait VGA wide request is served with VGA, others are swapped to landscape
        preferredSize = preferredResolution.getWidth() == VGA_WIDE_SIZE.getHeight() && preferredResolution.getHeight() == VGA_WIDE_SIZE.getWidth()
                ? VGA_SIZE
                : new Size(preferredResolution.getHeight(), preferredResolution.getWidth());
        // Examples: 360x640 becomes VGA 640x480, 1080x1920 becomes 1920x1080, and 1920x1080 is
        // swapped to 1080x1920.
        SdkLogger.INSTANCE.debug(TAG, "Received preferred size = " + preferredSize);
        mUseNativeBuffers = DeviceCapabilities.needsBufferCorrection();
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.cameraListener = cameraListener;
        this.frameDispatcher = frameClock;
        // The no-argument Handler needs a Looper on the constructing thread.
        backgroundHandler = new Handler();
        cameraListener.resetCameraState();
        cameraListener.sendCameraStatus(false);
        // previewFormat is static, so each new instance overwrites the format for all instances.
        previewFormat = loadPreviewFormat();
        SdkLogger.INSTANCE.debug(TAG, "Camera created with preview format = " + CameraInfoHelper.previewFormatToString(previewFormat));
        this.fpsMode = fpsMode;
        collectCameraInfo();
    }

    @Override
    public void applyZoom(int zoomLevel) {
        SdkLogger.INSTANCE.debug(TAG, "applyZoom = " + zoomLevel);
        this.zoomLevel = zoomLevel;
        zoomRatio = zoomLevelToRatio(zoomLevel);
        // reset auto exposure and focus
        aeMeteringRect = null;
        zoomCropRect = computeZoomCropRect(zoomRatio);
        CaptureRequest.Builder request = buildDefaultRequest();
        if (request != null) {
            startRepeatingRequest(request, failureCallback);
        }
    }

    /**
     * Our camera do not have stabilization.
     */
    @Override
    public void setStabilizationEnabled(boolean isOn) {
    }

    /**
     * Turns the flash on or off; it is applied only for the back camera.
     */
    @Override
    public void setFlashEnabled(boolean isOn) {
        // The flag is always stored. Only for the back camera is a request rebuilt or the camera
        // reopened now; for other facings the stored flag is used by whatever request is built
        // next.
        SdkLogger.INSTANCE.debug(TAG, "setFlashEnable = " + isOn);
        flashEnabled = isOn;
        if (cameraFacing == CameraFacing.BACK) {
            if (captureSession != null) {
                CaptureRequest.Builder request = buildDefaultRequest();
                if (request != null) {
                    startRepeatingRequest(request, failureCallback);
                }
            } else {
                // no session yet: reopen camera to apply the flash
                closeCamera();
                openCameraWithFacing(cameraFacing);
            }
        }
    }

    /**
     * Runs both in openCameraWithFacing and in onOpened. It derives metering support, zoom limits,
     * active array, fps ranges, preview size, mirroring, sensor orientation and still size. AF
     * region support also requires a check on the available AF modes.
     */
    private void applyCharacteristics(@NonNull CameraCharacteristics characteristics) {
        highResSize = FULL_HD_SIZE;
        // detect AutoExposure metering region support
        Integer supportedAeRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        aeRegionsSupported = supportedAeRegions != null && supportedAeRegions > 0;
        // detect AutoFocus metering region support
        Integer supportedAfRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        boolean hasAfRegions = supportedAfRegions != null && supportedAfRegions > 0;
        int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        boolean hasAfMode = modes != null && CameraInfoHelper.containsRgbaFormat(modes);
        afRegionsSupported = hasAfRegions && hasAfMode;
        // detect max possible zoom
        maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        activeArrayRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // zoomRatio is recomputed from the stored zoomLevel now that this camera's maximum zoom is
        // known.
        zoomCropRect = computeZoomCropRect(zoomRatio = zoomLevelToFactor(zoomLevel));
        // get supported fps rates
        fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Without a map, mirroring and sensor orientation keep their previous values, and the
        // still size stays at the Full HD default set above.
        if (map == null) {
            previewSize = HD_SIZE;
            SdkLogger.INSTANCE.warning(TAG, "Cannot get camera configuration map. Preview size = " + previewSize, null);
        } else {
            final int degrees = SensorUtils.getSensorOrientation(characteristics);
            final int facing = SensorUtils.getLensFacing(characteristics);
            mirrorFrames = facing == CameraCharacteristics.LENS_FACING_FRONT;
            // Sensor degrees 0, 90, 180 and 270 give indices 0..3 into CameraOrientation values.
            sensorOrientation = CameraOrientation.values()[degrees / 90];
            previewSize = chooseOutputSize(map);
            SdkLogger.INSTANCE.debug(TAG, "Found the best preview size = " + previewSize);
            Size[] rawSizes = map.getOutputSizes(ImageFormat.JPEG);
            List<Size> candidates = new ArrayList<>();
            // Keeps JPEG sizes under 8·1024·1024 pixels: 4000x3000 (12,000,000) is dropped and
            // 3264x2448 (7,990,272) is kept. If nothing qualifies, Collections.max throws
            // NoSuchElementException.
            for (Size rawSize : rawSizes) {
                // keep sizes below 8 * 1024 * 1024 pixels
                if (rawSize.getWidth() * rawSize.getHeight() < 8388608) {
                    candidates.add(rawSize);
                }
            }
            highResSize = Collections.max(candidates, SIZE_AREA_COMPARATOR);
        }
    }

    /**
     * Starts the camera preview.
     */
    @Override
    public void openCamera(CameraFacing facing, int zoomLevel, boolean flashEnabled) {
        // Stores facing, zoom and flash, computes the crop with whatever maxDigitalZoom is
        // current, and clears the tap rect. applyCharacteristics recomputes the crop for the
        // chosen camera.
        SdkLogger.INSTANCE.debug(TAG, "Open camera and start preview");
        this.zoomLevel = zoomLevel;
        this.cameraFacing = facing;
        this.flashEnabled = flashEnabled;
        zoomCropRect = computeZoomCropRect(zoomRatio = zoomLevelToFactor(zoomLevel));
        aeMeteringRect = null;
        openCameraWithFacing(cameraFacing);
    }

    @SuppressLint("MissingPermission")
    private void openCameraWithFacing(@NonNull CameraFacing facing) {
        // Does nothing beyond refreshing orientation and info while a device is open or opening.
        // The first camera id with matching facing wins and its characteristics are applied. A
        // listing or open error is reported once to the listener; if no camera matches and nothing
        // fails, no error is sent and openedCameraId stays null.
        SdkLogger.INSTANCE.debug(TAG, "Open camera with facing = " + facing);
        cameraFacing = facing;
        if (facing == CameraFacing.NONE) {
            SdkLogger.INSTANCE.error(TAG, "Cannot open camera with unknown facing!", null);
            return;
        }

        if (cameraDevice == null && !cameraOpening) {
            String desiredCameraId = null;
            Exception error = null;
            try {
                if (cameraManager != null) {
                    for (String cameraId : cameraManager.getCameraIdList()) {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                        Integer facingVal = characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (facingVal != null && facingVal == facing.getLensFacing()) {
                            desiredCameraId = cameraId;
                            this.applyCharacteristics(characteristics);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                error = e;
                SdkLogger.INSTANCE.error(TAG, "Cannot read camera characteristics", e);
            }

            if (desiredCameraId != null) {
                try {
                    cameraOpening = true;
                    SdkLogger.INSTANCE.debug(TAG, "Open camera with id = " + desiredCameraId);
                    // The result arrives later through cameraStateCallback on backgroundHandler;
                    // cameraOpening blocks a second open meanwhile.
                    cameraManager.openCamera(desiredCameraId, cameraStateCallback, backgroundHandler);
                } catch (Exception e) {
                    cameraOpening = false;
                    error = e;
                    SdkLogger.INSTANCE.error(TAG, "Cannot open camera", e);
                }
            }
            cameraInfo.openedCameraId = desiredCameraId;
            if (error != null) {
                this.cameraListener.onCameraError("Cannot open camera.");
            }
        }
        // Refreshed even when no new open happens; the next createPreviewSession uses it.
        this.screenOrientation = context.getResources().getConfiguration().orientation;
        logCameraInfo();
    }

    /**
     * Stops the camera preview and releases the resources of the camera.
     */
    @Override
    public void stopPreviewAndCloseCamera() {
        SdkLogger.INSTANCE.debug(TAG, "Stop preview and close camera");
        // Setting facing to NONE afterwards makes later reopen attempts from the fallback return
        // without opening.
        closeCamera();
        cameraFacing = CameraFacing.NONE;
    }

    @Override
    public void release() {
        // nothing
    }

    @Override
    public void onResumed() {
        // nothing
    }

    @Override
    public void onPaused() {
        // nothing
    }

    @Override
    public void setAePoint(float px, float py, int previewImageWidth, int previewImageHeight, boolean lockAE) {
        // Swaps axes to sensor order. Example: back camera, preview 1080x1920, tap (270,480) gives
        // x=480/1920=0.25 and y=(1080−270)/1080=0.75; the front camera mirrors x to 0.75. lockAE
        // is only logged. The default request with the new regions goes first, then the
        // idle-trigger repeating request with an AutoLockCallback, then one START capture that
        // starts the scan.
        SdkLogger.INSTANCE.debug(TAG, "setAEPoint x:y  = " + px + ":" + py + " w:h = " + previewImageWidth + ":" + previewImageHeight + " lockAE = " + lockAE);
        // Compute normalized coordinates in the range [0, 1].
        // Compensate for any rotation between the resolution of the view and the resolution of our
        // camera sensor.
        float focusx = this.cameraFacing == CameraFacing.BACK ? py : previewImageHeight - py;
        focusx /= previewImageHeight;

        float focusy = previewImageWidth - px;
        focusy /= previewImageWidth;

        // reverse upright image point to zoom crop mapping
        aeMeteringRect = computeMeteringRect(focusx, focusy, zoomCropRect);

        // send preview request first to update metering rects metering
        CaptureRequest.Builder defaults = buildDefaultRequest();
        if (defaults != null) {
            startRepeatingRequest(defaults, failureCallback);
        }

        // repeat with idle AF trigger and watch AE/AF state until lock or timeout
        CaptureRequest.Builder idleAf = buildRequest(CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        if (idleAf != null) {
            startRepeatingRequest(idleAf, new AutoLockCallback());
        }
        // start AF session. Will send simple request
        CaptureRequest.Builder request = buildRequest(CaptureRequest.CONTROL_AF_TRIGGER_START);
        if (request != null) {
            submitCaptureRequest(false, request, failureCallback);
        }
    }

    @Nullable
    private CaptureRequest.Builder buildDefaultRequest() {
        // Without a trigger, the request uses continuous-video AF.
        return buildRequest(null);
    }

    @Nullable
    private CaptureRequest.Builder buildRequest(@Nullable Integer afTrigger) {
        return createRequestBuilder(
                cameraDevice,
                cameraOpening,
                previewImageReader,
                activeArrayRect,
                maxDigitalZoom,
                aeRegionsSupported,
                afRegionsSupported,
                zoomCropRect,
                aeMeteringRect,
                flashEnabled,
                afTrigger,
                fpsRanges,
                fpsMode
        );
    }

    /**
     * Level on a 0..1000 scale, kept across opens and converted with maxDigitalZoom.
     */
    private int zoomLevel;

    @Override
    public void requestHighResPhoto() {
        try {
            captureSession.stopRepeating();
            closeHighResReader();

            // Creates a new reference-counted ImageReader instance with the desired dimensions,
            // image format, and maximum size of the image queue.
            highResImageReader = ImageReader.newInstance(highResSize.getWidth(), highResSize.getHeight(), ImageFormat.JPEG, 2);
            highResImageReader.setOnImageAvailableListener(imageReader -> {
                processLatestImage(imageReader);
            }, null);

            // The zoom crop and torch are copied from the preview rules so the photo frames the
            // same area as the preview.
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            if (maxDigitalZoom != null && maxDigitalZoom > 1 && activeArrayRect != null && zoomCropRect != null && !activeArrayRect.equals(zoomCropRect)) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, zoomCropRect);
            }

            if (flashEnabled) {
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            }

            // target taken picture handler
            builder.addTarget(highResImageReader.getSurface());
            // create capture session
            cameraDevice.createCaptureSession(
                    Collections.singletonList(highResImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                            // The camera is already closed
                            if (Camera2.this.cameraDevice == null) {
                                return;
                            }

                            try {
                                // shot photo according configured parameters and current state of hw
                                cameraCaptureSession.capture(builder.build(), stillCaptureCallback, backgroundHandler);
                            } catch (CameraAccessException e) {
                                SdkLogger.INSTANCE.error(TAG, "Cannot access to camera while capturing!", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                            SdkLogger.INSTANCE.warning(TAG, "Failed to configure camera to take photo with cameraCaptureSession = " + cameraCaptureSession, null);
                            cameraListener.onCameraError("Cannot create session to take photo");
                        }
                    },
                    backgroundHandler);
        } catch (Exception e) {
            SdkLogger.INSTANCE.error(TAG, "Error while requesting HI RES photo", e);
        }
    }

    @Override
    public void setTimeoutDisabled(boolean timeoutDisabled) {
        // Every AutoLockCallback reads this on each result, so a change applies from the next
        // result onward.
        this.timeoutDisabled = timeoutDisabled;
    }

    @Override
    public void setFpsMode(@NonNull CameraParams fpsMode) {
        SdkLogger.INSTANCE.debug(TAG, "setFpsMode = " + fpsMode.name());
        // Clears the tap rect and resubmits the default request, so the new fps range applies at
        // once when a session exists.
        this.fpsMode = fpsMode;
        aeMeteringRect = null;
        CaptureRequest.Builder request = buildDefaultRequest();
        if (request != null) {
            startRepeatingRequest(request, failureCallback);
        }
    }
}
