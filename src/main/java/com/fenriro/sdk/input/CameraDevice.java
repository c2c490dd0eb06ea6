package com.fenriro.sdk.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.player.VerifyCloseable;
import com.fenriro.sdk.types.FullImageData;

import java.util.ArrayList;

/**
 * Provides quick access to the library-provided predefined routines of handling camera device hardware. In
 * case custom/special processing is required a given implementation of the class can be just a reference for custom
 * implementation.
 */
public class CameraDevice extends VerifyCloseable {
    /**
     * Exceptions and messages from this class are tagged with "CameraDevice".
     */
    private static final String TAG = "CameraDevice";

    private final Context mContext;
    private final LifecycleOwner mLifecycleOwner;
    private ProcessCameraProvider mCameraProvider;
    private final CameraDeviceConfiguratorImpl mConfigurator;
    /**
     * Listeners are kept unique and guarded by synchronizing on the list itself. Frames reach them
     * in the order they were added.
     */
    private final ArrayList<ICapturedFrameInput> mListeners = new ArrayList<>();
    /**
     * Snapshot of the last committed settings. It is replaced by a clone on each commit and is
     * never the live mConfigurator.
     */
    private CameraDeviceConfiguratorImpl mCurrentConfiguration;
    private Camera mCamera;
    private ImageAnalysis mVideoCapturer;
    private ImageCapture mImageCapturer;
    /**
     * Starts true, so the constructor's commit only prepares the use cases. Nothing is bound to
     * the camera until start() is called.
     */
    private boolean mIsStopped = true;

    private final LifecycleEventObserver mLifecycleObserver;

    /**
     * User-defined handler for a result callbacks
     *
     * @see #takePhoto(ICapturedFrameInput, IErrorOccurred)
     */
    public interface IErrorOccurred {
        /**
         * Handles an error that happened during image capturing.
         * @param exception error's details
         */
        void onError(Exception exception);
    }

    /**
     * Facade class used to describe some image or video capturing details
     */
    public static class FrameProvider {
        private final ImageProxy mImageProxy;
        private final boolean mRequireMirroring;
        private final int mFrameRotationDegrees;
        /**
         * Built on first request and then cached, so all listeners of one frame share a single
         * FullImageData.
         */
        private FullImageData mFullImageData = null;

        public FrameProvider(@NonNull ImageProxy imageProxy, int frameRotationDegrees, boolean requireMirroring) {
            mImageProxy = imageProxy;
            mRequireMirroring = requireMirroring;
            mFrameRotationDegrees = frameRotationDegrees;
        }

        /**
         * Returns frame rotation in degrees
         * @return 0, 90, 180 or 270 value
         */
        public int getFrameRotationDegrees() {
            return mFrameRotationDegrees;
        }

        /**
         * Returns {@link FullImageData} object that contains all image or video frame details
         * @return image details
         */
        @NonNull
        public FullImageData getFullImageData() {
            if (mFullImageData == null) {
                mFullImageData = createFullImageDataFromImageProxy(
                    mImageProxy,
                    mFrameRotationDegrees,
                    mRequireMirroring
                );
            }
            return mFullImageData;
        }

        /**
         * Returns {@link ImageProxy} object that contains image or video frame
         * @return image data
         */
        public ImageProxy getImageProxy() {
            return mImageProxy;
        }

    }

    /**
     * User-defined handler for a result callbacks
     *
     * @see #addVideoCaptureListener(ICapturedFrameInput)
     * @see #takePhoto(ICapturedFrameInput, IErrorOccurred)
     */
    public interface ICapturedFrameInput {
        /**
         * Handles capturing result
         * @param data frame provider
         */
        void onFrame(@NonNull FrameProvider data);
    }

    /**
     * Class used to set and apply all required configuration properties
     */
    public static class CameraDeviceConfiguratorImpl extends CameraDeviceConfigurator implements Cloneable {
        private final CameraDevice mCameraDevice;

        public CameraDeviceConfiguratorImpl(@NonNull CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
        }

        @NonNull
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void commit() {
            try {
                // Passing a clone keeps the applied snapshot separate from this editable object.
                // Without it, old and new would be the same instance and applyNewConfiguration
                // would detect no changes. The clone is shallow, so the sizes and the rotation
                // callback are shared.
                mCameraDevice.applyNewConfiguration((CameraDeviceConfiguratorImpl)clone());
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        // Maps the flash mode to the value expected by the image capture builder
        public int getCameraXFlashMode() {
            switch (mFlashMode) {
                case OFF:
                    return ImageCapture.FLASH_MODE_OFF;
                case ON:
                    return ImageCapture.FLASH_MODE_ON;
                case AUTO:
                    return ImageCapture.FLASH_MODE_AUTO;

                default:
                    return ImageCapture.FLASH_MODE_OFF;
            }
        }
    }

    public CameraDevice(@NonNull Context context, @NonNull LifecycleOwner lifecycleOwner) {
        super(TAG);
        mContext = context;
        mLifecycleOwner = lifecycleOwner;
        // Re-applies the committed zoom and torch each time the owner resumes while a camera is
        // bound. rebindUseCases registers this observer only while the device is started.
        mLifecycleObserver = (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME && mCamera != null) {
                updateZoomAndTorch();
            }
        };

        try {
            mCameraProvider = ProcessCameraProvider.getInstance(context).get();
        } catch (Exception e) {
            // The device cannot work without a camera provider
            throw new RuntimeException("CameraDevice: camera provider is unavailable", e);
        }

        mConfigurator = new CameraDeviceConfiguratorImpl(this);
        // The first commit has no previous configuration, so every change flag is true and both
        // use cases are built here. This is what makes mCurrentConfiguration and mImageCapturer
        // non-null for later calls.
        mConfigurator.commit();
    }

    /**
     * Adds new video frame capture listener
     * @param callback the listener that will receive a frame
     */
    public void addVideoCaptureListener(@NonNull ICapturedFrameInput callback) {
        synchronized (mListeners) {
            // Adding the same listener twice is ignored, so it still receives each frame once.
            if (!mListeners.contains(callback)) {
                mListeners.add(callback);
            }
        }
    }

    /**
     * Performs {@link #stop()} and calls parent's close() method
     */
    @Override
    public void close() {
        // Unbinds the camera before the base class closes. stop() does nothing if the device is
        // already stopped.
        stop();
        super.close();
    }

    /**
     * Returns an object allowing to set configuration options
     * @return CameraDeviceConfigurator object
     */
    @NonNull
    public CameraDeviceConfigurator getConfigurator() {
        return mConfigurator;
    }

    /**
     * Returns maximum zoom ratio if it is available, returns 1 otherwise
     * @return maximum zoom ratio
     */
    public float getMaxZoomRatio() {
        // No camera is bound before start() or after stop(), and the zoom state may be null. Both
        // cases fall back to 1.
        if (mCamera != null) {
            final ZoomState zoomState = mCamera.getCameraInfo().getZoomState().getValue();
            if (zoomState != null) {
                return zoomState.getMaxZoomRatio();
            }
        }
        return 1.0f;
    }

    /**
     * Returns minimum zoom ratio if it is available, returns 1 otherwise
     * @return minimum zoom ratio
     */
    public float getMinZoomRatio() {
        if (mCamera != null) {
            final ZoomState zoomState = mCamera.getCameraInfo().getZoomState().getValue();
            if (zoomState != null) {
                return zoomState.getMinZoomRatio();
            }
        }
        return 1.0f;
    }

    /**
     * Checks if the current camera has a flash unit. Returns false if the camera is not yet initialized
     *
     * @return true if camera is initialized and there is a flash unit in the camera, false otherwise.
     */
    public boolean hasFlashUnit() {
        if (mCamera != null) {
            return mCamera.getCameraInfo().hasFlashUnit();
        }

        return false;
    }

    /**
     * de-registers image or video capture listener
     * @param callback the listener that no more will receive a frame
     */
    public void removeVideoCaptureListener(@NonNull ICapturedFrameInput callback) {
        synchronized (mListeners) {
            mListeners.remove(callback);
        }
    }

    /**
     * Starts video frames capturing if it was stopped previously, does nothing otherwise
     */
    public void start() {
        // The flag is set before rebinding because rebindUseCases reads it to choose between
        // binding and unbinding. Repeated calls do nothing.
        if (mIsStopped) {
            mIsStopped = false;
            rebindUseCases();
        }
    }

    /**
     * Stops video frames capturing if it was started previously, does nothing otherwise
     */
    public void stop() {
        if (!mIsStopped) {
            mIsStopped = true;
            rebindUseCases();
        }
    }

    /**
     * Takes a picture
     * @param callback callback called after successful capturing
     * @param errorCallback callback to receive error
     */
    public void takePhoto(@NonNull ICapturedFrameInput callback, @Nullable IErrorOccurred errorCallback) {
        // Uses the capturer built by the latest commit. Results and errors are delivered on the
        // main thread.
        mImageCapturer.takePicture(
            ContextCompat.getMainExecutor(mContext),
            new ImageCapture.OnImageCapturedCallback() {
                @Override
                public void onCaptureSuccess(@NonNull ImageProxy imageProxy) {
                    try {
                        // Mirroring is read from the configuration current when the capture
                        // completes, not when it was requested.
                        final boolean requireMirroring = mCurrentConfiguration.mIsMirroringEnabled;
                        final int rotationDegrees = getFrameRotationDegrees(imageProxy);
                        final FrameProvider frameProvider = new FrameProvider(
                            imageProxy,
                            rotationDegrees,
                            requireMirroring
                        );

                        // The proxy is closed in finally as soon as onFrame returns or throws. The
                        // callback must read what it needs, for example through
                        // getFullImageData(), before returning.
                        callback.onFrame(frameProvider);
                    } finally {
                        if (imageProxy != null) imageProxy.close();
                    }
                    super.onCaptureSuccess(imageProxy);
                }

                @Override
                public void onError(@NonNull ImageCaptureException exception) {
                    if (errorCallback != null) {
                        errorCallback.onError(exception);
                    }
                }
            }
        );
    }

    /**
     * Builds FullImageData from the given ImageProxy object
     */
    @NonNull
    private static FullImageData createFullImageDataFromImageProxy(@NonNull ImageProxy imageProxy, int rotation, boolean requireMirroring) {
        // The rotation must be 0, 90, 180 or 270. Any other value throws from
        // degreesToCameraOrientation.
        final FullImageData.Orientation orientation = new FullImageData.Orientation(
            degreesToCameraOrientation(rotation),
            requireMirroring,
            0
        );

        final int imageFormat = imageProxy.getFormat();

        // Only YUV_420_888 is handled, and its planes are passed in Y, U, V order. Any other
        // format throws with its code in hex; for example, a format of 256 appears as 0x100.
        switch (imageFormat) {
            case ImageFormat.YUV_420_888: {
                final ImageProxy.PlaneProxy[] planes = imageProxy.getPlanes();
                return new FullImageData(
                    new Size(imageProxy.getWidth(), imageProxy.getHeight()),
                    planes[0].getBuffer(),
                    planes[1].getBuffer(),
                    planes[2].getBuffer(),
                    planes[0].getRowStride(),
                    planes[1].getRowStride(),
                    planes[2].getRowStride(),
                    planes[0].getPixelStride(),
                    planes[1].getPixelStride(),
                    planes[2].getPixelStride(),
                    orientation
                );
            }

            default:
                throw new RuntimeException("CameraDevice: Unknown image format = " + String.format("0x%X", imageFormat));
        }
    }

    /**
     * Converts integer representation of the degrees into CameraOrientation enum
     *
     * @param degrees rotation in degrees
     * @return corresponding CameraOrientation enum value
     */
    @NonNull
    private static CameraOrientation degreesToCameraOrientation(int degrees) {
        // Only exact values match. For example, -90 or 360 throw instead of being normalized.
        switch (degrees) {
            case 0:
                return CameraOrientation.DEG_0;
            case 90:
                return CameraOrientation.DEG_90;
            case 180:
                return CameraOrientation.DEG_180;
            case 270:
                return CameraOrientation.DEG_270;
            default:
                throw new RuntimeException("CameraDevice: Unknown degrees value " + degrees);
        }
    }

    private Size getCaptureSizeWithRotation(Size configurationSize) {
        // Configured sizes are treated as landscape and swapped in portrait, so 1280x720 becomes
        // 720x1280. The display rotation is read only when a use case is rebuilt.
        return isLandscape() ? configurationSize : new Size(configurationSize.getHeight(), configurationSize.getWidth());
    }

    private int getFrameRotationDegrees(ImageProxy imageProxy) {
        // A rotation callback, if set, receives the camera-reported rotation and replaces it. Its
        // result must be 0, 90, 180 or 270, or building FullImageData throws.
        final CameraDeviceConfigurator.IFrameRotationProviderCallback frameRotationCallback =
                mCurrentConfiguration.mFrameRotationProviderCallback;
        final int rotation = imageProxy.getImageInfo().getRotationDegrees();
        return frameRotationCallback != null ?
                frameRotationCallback.onFrameRotation(rotation) :
                rotation;
    }

    private boolean isLandscape() {
        WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final int rotation = window.getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 ||
                rotation == Surface.ROTATION_270;
    }

    @SuppressLint("RestrictedApi")
    private void applyNewConfiguration(@NonNull CameraDeviceConfiguratorImpl newConfiguration) {
        // All change flags are computed against the old snapshot, so they must stay before
        // mCurrentConfiguration is replaced below.
        final boolean isFirstConfiguration = mCurrentConfiguration == null;

        final CameraDeviceConfigurator oldConfiguration = mCurrentConfiguration;
        final boolean lensChanged = isFirstConfiguration ||
                oldConfiguration.mLens != newConfiguration.mLens;
        final boolean mirroringModeChanged = isFirstConfiguration ||
                oldConfiguration.mIsMirroringEnabled != newConfiguration.mIsMirroringEnabled;
        // Sizes are compared by reference. Committing a new Size with the same dimensions still
        // counts as a change and rebuilds the capturer.
        final boolean videoCaptureSizeChanged = isFirstConfiguration ||
                oldConfiguration.mVideoCaptureSize != newConfiguration.mVideoCaptureSize;
        final boolean imageCaptureSizeChanged = isFirstConfiguration ||
                oldConfiguration.mImageCaptureSize != newConfiguration.mImageCaptureSize;
        final boolean zoomChanged = isFirstConfiguration ||
                oldConfiguration.mLinearZoom != newConfiguration.mLinearZoom ||
                oldConfiguration.mZoomRatio != newConfiguration.mZoomRatio;
        final boolean torchChanged = isFirstConfiguration ||
                oldConfiguration.mTorchEnabled != newConfiguration.mTorchEnabled;
        final boolean flashModeChanged = isFirstConfiguration ||
                oldConfiguration.mFlashMode != newConfiguration.mFlashMode;

        mCurrentConfiguration = newConfiguration;

        // A lens change rebuilds the analyzer. The image capturer is not rebuilt for it, but the
        // lens change still forces a rebind below.
        final boolean needRebindVideoCapturer = videoCaptureSizeChanged || mirroringModeChanged || lensChanged;
        final boolean needRebindImageCapturer = imageCaptureSizeChanged || mirroringModeChanged || flashModeChanged;

        if (needRebindVideoCapturer) {
            mVideoCapturer = new ImageAnalysis.Builder()
                .setTargetResolution(getCaptureSizeWithRotation(mCurrentConfiguration.mVideoCaptureSize))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();

            // The chosen analyzer method fixes the mirroring flag at build time, which is why a
            // mirroring change rebuilds the video capturer.
            mVideoCapturer.setAnalyzer(
                    ContextCompat.getMainExecutor(mContext),
                    mCurrentConfiguration.mIsMirroringEnabled ?
                            this::pushVideoFrameWithMirroring :
                            this::pushVideoFrameWithoutMirroring
            );
        }

        if (needRebindImageCapturer) {
            mImageCapturer = new ImageCapture.Builder()
                .setTargetResolution(getCaptureSizeWithRotation(mCurrentConfiguration.mImageCaptureSize))
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setBufferFormat(ImageFormat.YUV_420_888)
                .setFlashMode(mCurrentConfiguration.getCameraXFlashMode())
                .build();
        }

        final boolean needRebindUseCases = lensChanged || needRebindVideoCapturer || needRebindImageCapturer;
        if (needRebindUseCases) {
            rebindUseCases();
        }

        boolean zoomOrTorchNeedsUpdate = zoomChanged || torchChanged;
        // rebindUseCases already applies zoom and torch after binding, so they are applied
        // directly only when no rebind happened and a camera is bound. While stopped, the values
        // wait for the next start().
        if (zoomOrTorchNeedsUpdate && mCamera != null && !needRebindUseCases) {
            updateZoomAndTorch();
        }
    }

    /**
     * A callback called when one of the video frames is captured
     * @param imageProxy ImageProxy object with data
     */
    private void pushVideoFrameWithMirroring(@NonNull ImageProxy imageProxy) {
        pushVideoFrame(imageProxy, /* requireMirroring = */ true);
    }
    /**
     * A callback called when one of the video frames is captured
     * @param imageProxy ImageProxy object with data
     */
    private void pushVideoFrameWithoutMirroring(@NonNull ImageProxy imageProxy) {
        pushVideoFrame(imageProxy, /* requireMirroring = */ false);
    }

    private void pushVideoFrame(@NonNull ImageProxy imageProxy, boolean requireMirroring) {
        try {
            // With no listeners, the frame is only closed and no FrameProvider is built.
            if (!mListeners.isEmpty()) {
                final int rotationDegrees = getFrameRotationDegrees(imageProxy);
                final FrameProvider frameProvider = new FrameProvider(
                    imageProxy,
                    rotationDegrees,
                    requireMirroring
                );

                // Guards the listener list against concurrent changes from other threads
                synchronized (mListeners) {
                    // Listeners run while the lock is held, so add and remove calls from other
                    // threads wait until every listener has returned.
                    for (ICapturedFrameInput inputListener : mListeners) {
                        inputListener.onFrame(frameProvider);
                    }
                }
            }
        } finally {
            // Every analyzed frame is closed here, even if a listener throws. Listeners must not
            // keep the proxy after onFrame returns.
            if (imageProxy != null) imageProxy.close();
        }
    }

    /**
     * Binds the current use cases to the camera or unbinds them when stopped.
     */
    private void rebindUseCases() {
        // Stopping drops the camera reference and the lifecycle observer, so zoom and torch are
        // not touched until the next bind.
        if (mIsStopped) {
            mCamera = null;
            mCameraProvider.unbindAll();
            mLifecycleOwner.getLifecycle().removeObserver(mLifecycleObserver);
        } else {
            final int lensFacing = mCurrentConfiguration.mLens == CameraDeviceConfigurator.LensSelector.FRONT ?
                    CameraSelector.LENS_FACING_FRONT :
                    CameraSelector.LENS_FACING_BACK;

            CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();

            mCameraProvider.unbindAll();
            // mCamera stays non-null across rebinds while running, so the observer is registered
            // only on the first bind after a stop.
            if (mCamera == null) {
                mLifecycleOwner.getLifecycle().addObserver(mLifecycleObserver);
            }
            mCamera = mCameraProvider.bindToLifecycle(
                mLifecycleOwner,
                cameraSelector,
                mImageCapturer,
                mVideoCapturer
            );

            // Update an existing zoom and torch settings and apply them to the newly bound device.
            updateZoomAndTorch();
        }
    }

    private void updateZoomAndTorch() {
        // A non-zero linear zoom takes priority. 0 means unset, so the zoom ratio (default 1.0) is
        // applied instead. Requires a bound camera.
        if (mCurrentConfiguration.mLinearZoom != 0) {
            mCamera.getCameraControl().setLinearZoom(mCurrentConfiguration.mLinearZoom);
        } else {
            mCamera.getCameraControl().setZoomRatio(mCurrentConfiguration.mZoomRatio);
        }
        mCamera.getCameraControl().enableTorch(mCurrentConfiguration.mTorchEnabled);
    }

}
