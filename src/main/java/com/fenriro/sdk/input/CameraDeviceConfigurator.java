package com.fenriro.sdk.input;

import android.util.Size;

import androidx.annotation.NonNull;

/**
 * Class representing a configurator that is used to configure various aspects of
 * a {@link CameraDevice}.
 */
public abstract class CameraDeviceConfigurator {
    /**
     * Sizes are given in landscape form, width over height. CameraDevice swaps them when the
     * display is in portrait.
     */
    public static final Size SD_CAPTURE_SIZE = new Size(640, 480);
    public static final Size HD_CAPTURE_SIZE = new Size(1280, 720);
    public static final Size FHD_CAPTURE_SIZE = new Size(1920, 1080);
    public static final Size QHD_CAPTURE_SIZE = new Size(2560, 1440);
    /**
     * Default size of captured video frames.
     */
    public static final Size DEFAULT_VIDEO_CAPTURE_SIZE = HD_CAPTURE_SIZE;
    /**
     * Default size of captured image frames.
     */
    public static final Size DEFAULT_IMAGE_CAPTURE_SIZE = QHD_CAPTURE_SIZE;

    /**
     * Camera lens to use.
     */
    public enum LensSelector {
        /**
         * 0 - front camera
         */
        FRONT,
        /**
         * 1 - back camera
         */
        BACK,
    }
    /**
     * Default lens
     */
    public static final LensSelector DEFAULT_LENS = LensSelector.FRONT;

    /**
     * Default value is about wether the torch should be on or off.
     *
     * Default value is off.
     */
    public static final boolean DEAULT_TORCH_ENABLED = false;
    protected LensSelector mLens = DEFAULT_LENS;
    /**
     * Depends on mLens being initialized first, so it must stay below it. The default front lens
     * starts mirrored.
     */
    protected boolean mIsMirroringEnabled = mLens == LensSelector.FRONT;
    protected boolean mTorchEnabled = DEAULT_TORCH_ENABLED;
    /**
     * Only one of linear zoom and zoom ratio is active at a time, because each setter resets the
     * other. A linear zoom of 0 selects the ratio.
     */
    protected float mLinearZoom = 0.0f; // minimum
    protected float mZoomRatio = 1.0f; // default lens scale
    protected IFrameRotationProviderCallback mFrameRotationProviderCallback = null;


    /**
     * Controls the flash mode used for image capturing.
     */
    public enum FlashMode {
        OFF,
        ON,
        AUTO
    }

    /**
     * DEFAULT_FLASH_MODE is static, so it is already set when this instance field is initialized,
     * even though it is declared below.
     */
    protected FlashMode mFlashMode = DEFAULT_FLASH_MODE;
    public static final FlashMode DEFAULT_FLASH_MODE = FlashMode.OFF;


    public static final float DEFAULT_ZOOM_RATIO = 1.0f;
    protected Size mVideoCaptureSize = DEFAULT_VIDEO_CAPTURE_SIZE;
    protected Size mImageCaptureSize = DEFAULT_IMAGE_CAPTURE_SIZE;
    // Linear zoom of 0 means that the zoom ratio is used instead
    public static final float DEFAULT_LINEAR_ZOOM = 0.0f;

    /**
     * A callback used to get frame rotation in degrees.
     * Note, that callback should return one of 0, 90, 180 or 270 values.
     */
    public interface IFrameRotationProviderCallback {
        /**
         * Provides the frame rotation to use.
         * @param rotation original frame rotation in degrees
         * @return rotation in degrees, one of 0, 90, 180 or 270
         */
        int onFrameRotation(int rotation);
    }

    /**
     * Sets an additional callback that provides image rotation in degrees instead of the one reported by the camera.
     *
     * @param callback a function that intercepts real camera rotation and returns a new expected value
     */
    public CameraDeviceConfigurator setFrameRotationProviderCallback(IFrameRotationProviderCallback callback) {
        // Setters only stage values and return this for chaining. Nothing reaches the camera until
        // commit().
        mFrameRotationProviderCallback = callback;
        return this;
    }

    /**
     * Set flash mode
     *
     * @param flashMode flash mode used for image capturing
     * @return CameraDeviceConfigurator object
     */
    public CameraDeviceConfigurator setFlashMode(FlashMode flashMode) {
        mFlashMode = flashMode;
        return this;
    }

    /**
     * Sets the requested image capture resolution. Default frames size is QHD.
     *
     * @param frameSize target resolution to set.
     * @return CameraDeviceConfigurator object
     */
    public CameraDeviceConfigurator setImageCaptureSize(@NonNull Size frameSize) {
        mImageCaptureSize = frameSize;
        return this;
    }

    public CameraDeviceConfigurator setLens(@NonNull LensSelector lens) {
        // The front lens defaults to mirrored output and the back lens to unmirrored.
        return setLens(lens, lens == LensSelector.FRONT);
    }
    public CameraDeviceConfigurator setLens(@NonNull LensSelector lens, boolean isMirroringEnabled) {
        // Switching to a different lens resets zoom and torch to their defaults, while reselecting
        // the same lens keeps them. Mirroring is always overwritten.
        if (mLens != lens) {
            // Reset corresponding properties to default value
            mLinearZoom = DEFAULT_LINEAR_ZOOM;
            mTorchEnabled = DEAULT_TORCH_ENABLED;
            mZoomRatio = DEFAULT_ZOOM_RATIO;
        }
        mLens = lens;
        mIsMirroringEnabled = isMirroringEnabled;
        return this;
    }

    /**
     * Sets the linear zoom and resets the zoom ratio to its default value
     *
     * @param linearZoom linear zoom value
     * @return CameraDeviceConfigurator object
     */
    public CameraDeviceConfigurator setLinearZoom(float linearZoom) {
        // Setting 0 here is the same as having no linear zoom, so the default ratio of 1.0 is
        // used.
        mLinearZoom = linearZoom;
        mZoomRatio = DEFAULT_ZOOM_RATIO;
        return this;
    }

    /**
     * Set whether the torch should be on or off.
     *
     * @param enabled true will turn on the torch, false (default) will turn off the torch.
     * @return CameraDeviceConfigurator object
     */
    public CameraDeviceConfigurator setTorchEnabled(boolean enabled) {
        mTorchEnabled = enabled;
        return this;
    }

    /**
     * Sets the requested video capture resolution. Default frames size is HD.
     *
     * @param frameSize target resolution to set.
     * @return CameraDeviceConfigurator object
     */
    public CameraDeviceConfigurator setVideoCaptureSize(@NonNull Size frameSize) {
        mVideoCaptureSize = frameSize;
        return this;
    }

    /**
     * Sets the zoom ratio and resets the linear zoom to its default value.
     *
     * <p>The default zoom ratio is 1.0f.
     *
     * @param zoomRatio target zoom ratio to set
     * @return CameraDeviceConfigurator object
     */
    public CameraDeviceConfigurator setZoomRatio(float zoomRatio) {
        mLinearZoom = DEFAULT_LINEAR_ZOOM;
        mZoomRatio = zoomRatio;
        return this;
    }

    /**
     * Applies all previously made changes to CameraDeviceConfigurator and reconfigures CameraDevice internals.
     */
    public abstract void commit();
}
