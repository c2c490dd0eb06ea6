/*
 * Collects and formats camera facts for debug output. Static helpers query CameraManager
 * characteristics by camera id, covering facing, stream formats and sizes, field of view, FPS
 * ranges, AE regions, digital zoom and orientation. Other helpers turn camera2, ImageFormat and
 * PixelFormat codes into readable names. CameraInfo is a mutable report that callers fill field by
 * field; its toString joins device build values and those fields into multi-line text, marking
 * each missing value with a "-" line. ImageData and PlaneData copy plain numbers out of an Image,
 * so the report holds numbers rather than the Image.
 */
package com.fenriro.android.sdk.camera;

import static android.hardware.camera2.CameraDevice.StateCallback.ERROR_CAMERA_DEVICE;
import static android.hardware.camera2.CameraDevice.StateCallback.ERROR_CAMERA_DISABLED;
import static android.hardware.camera2.CameraDevice.StateCallback.ERROR_CAMERA_IN_USE;
import static android.hardware.camera2.CameraDevice.StateCallback.ERROR_CAMERA_SERVICE;
import static android.hardware.camera2.CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE;
import static android.hardware.camera2.CameraMetadata.LENS_FACING_BACK;
import static android.hardware.camera2.CameraMetadata.LENS_FACING_EXTERNAL;
import static android.hardware.camera2.CameraMetadata.LENS_FACING_FRONT;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.HardwareClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;


/**
 * helper for debugging camera info
 */
public final class CameraInfoHelper {

    /**
     * Public mutable set, filled once by the static block below when the class loads; as a set, it
     * holds each string only once.
     */
    public static final HashSet<String> vendorKeys = new HashSet<String>();

    static {
        String android_jpeg_gpsLocation = "android.jpeg.gpsLocation";
        vendorKeys.add(android_jpeg_gpsLocation);
        String samsungAndroidVendor = "samsung.android";
        vendorKeys.add(samsungAndroidVendor);
    }

    /**
     * Mutable report. Every field has a default that toString renders as an "undefined" or "no
     * ..." line, so a partly filled report still prints.
     */
    public static class CameraInfo {
        public boolean supportsFront = false;
        public boolean supportsBack = false;

        /**
         * Empty by default, which toString reports as no available camera.
         */
        public String[] cameraIds = {};

        public String previewFormat = "";
        public @Nullable
        ImageData previewImage;

        public @NonNull
        String extraInfo = "";
        public @NonNull
        String openedCameraId = "";
        public @Nullable
        Size screenResolution = null;
        public @Nullable
        Size previewSize = null;
        @Nullable
        public HardwareClass hardwareClass = null;

        /**
         * Builds the report in a fixed order: build values and hardware class, then camera list,
         * format, image, opened id, screen and preview sizes, and extraInfo. With cameraIds
         * {"0","1"} the camera block reads "+ number of available camera = 2" and "+ available
         * camera ids = [0, 1]".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("information\n");

            sb.append("Hardware.BOARD = ").append(Build.BOARD).append("\n");
            sb.append("Hardware.HARDWARE = ").append(Build.HARDWARE).append("\n");
            sb.append("Hardware.DEVICE = ").append(Build.DEVICE).append("\n");
            sb.append("Hardware.MODEL = ").append(Build.MODEL).append("\n");
            sb.append("Hardware.MANUFACTURER = ").append(Build.MANUFACTURER).append("\n");
            sb.append("Hardware.BRAND = ").append(Build.BRAND).append("\n");

            // hardwareClass may be null, which StringBuilder prints as "null".
            sb.append("HardwareClass = ").append(hardwareClass).append("\n\n");

            sb.append("Camera information\n");
            if (cameraIds.length > 0) {
                sb.append("\n+ number of available camera = ").append(cameraIds.length);
                sb.append("\n+ available camera ids = ").append(Arrays.toString(cameraIds));
                sb.append("\n+ supports front camera = ").append(supportsFront);
                sb.append("\n+ supports back camera = ").append(supportsBack);
            } else {
                sb.append("\n- no available camera!").append(cameraIds.length);
            }
            sb.append("\n");

            // TextUtils.isEmpty treats null and an empty string alike, so either one prints the
            // undefined line.
            if (TextUtils.isEmpty(previewFormat)) {
                sb.append("\n- preview format is undefined");
            } else {
                sb.append("\n+ preview format = ").append(previewFormat);
            }

            if (previewImage != null) {
                sb.append("\n+ Preview image = ").append(previewImage);
            } else {
                sb.append("\n- Preview image = null");
            }

            if (TextUtils.isEmpty(openedCameraId)) {
                sb.append("\n- no opened camera");
            } else {
                sb.append("\n+ opened camera id = [").append(openedCameraId).append("]");
            }

            if (screenResolution == null) {
                sb.append("\n- screen resolution is undefined");
            } else {
                sb.append("\n+ screen resolution = ").append(screenResolution);
            }

            if (previewSize == null) {
                sb.append("\n- preview size is undefined");
            } else {
                sb.append("\n+ preview resolution = ").append(previewSize);
            }

            if (TextUtils.isEmpty(extraInfo)) {
                sb.append("\n- no available camera info");
            } else {
                // extraInfo is appended as is, with no leading newline, so callers supply their
                // own separators.
                sb.append(extraInfo);
            }

            return sb.toString();
        }

        /**
         * Copies the image's metadata at once through ImageData; the Image itself is not stored.
         */
        public void setPreviewImage(@NonNull final Image image) {
            previewImage = new ImageData(image);
        }
    }

    /**
     * Snapshot of an Image: its format code, plane count, and per-plane strides and buffer
     * capacity.
     */
    public static class ImageData {

        public final int format;
        public final @Nullable Integer planesCount;
        public final List<PlaneData> planes = new ArrayList<>();

        public ImageData(@NonNull final Image image) {
            format = image.getFormat();
            // planesCount stays null when getPlanes() returns null, and the planes list then stays
            // empty, so toString shows "planesNum=null".
            planesCount = image.getPlanes() != null ? image.getPlanes().length : null;
            final Image.Plane[] planesInImage = image.getPlanes();
            if (planesInImage != null) {
                for (Image.Plane plane : planesInImage) {
                    planes.add(new PlaneData(plane));
                }
            }
        }

        @Override
        public String toString() {
            return "ImageData{ format=" + formatToString(format) + ", planesNum=" + planesCount +
                ", planes=" + planes + "}";
        }
    }

    /**
     * Per-plane numbers. bufferSize is the buffer's capacity, or null when the plane has no
     * buffer.
     */
    public static class PlaneData {

        public @Nullable Integer bufferSize;
        public int rowStride;
        public int pixelStride;

        public PlaneData(@NonNull final Image.Plane plane) {
            rowStride = plane.getRowStride();
            pixelStride = plane.getPixelStride();
            // Uses capacity(), not remaining(), so the size ignores the buffer's position and
            // limit.
            bufferSize = plane.getBuffer() != null ? plane.getBuffer().capacity() : null;
        }

        @Override
        public String toString() {
            return "Plane{size=" + bufferSize + ", rowS=" + rowStride + ", pixelS=" + pixelStride + "}";
        }
    }

    /**
     * Linear scan for PixelFormat.RGBA_8888. An empty array returns false, and the array must not
     * be null because the for-each loop dereferences it.
     */
    public static boolean containsRgbaFormat(int[] formats) {
        for (int format : formats) {
            if (format == PixelFormat.RGBA_8888) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names camera2 device error codes; any other value returns "UnknownError[n]" with n in
     * decimal.
     */
    public static String errorToString(final int error) {
        switch (error) {
            case ERROR_CAMERA_IN_USE:
                return "ERROR_CAMERA_IN_USE";
            case ERROR_MAX_CAMERAS_IN_USE:
                return "ERROR_MAX_CAMERAS_IN_USE";
            case ERROR_CAMERA_DISABLED:
                return "CameraDevice.StateCallback.ERROR_CAMERA_DISABLED";
            case ERROR_CAMERA_DEVICE:
                return "CameraDevice.StateCallback.ERROR_CAMERA_DEVICE";
            case ERROR_CAMERA_SERVICE:
                return "CameraDevice.StateCallback.ERROR_CAMERA_SERVICE";
            default:
                return "UnknownError[" + error + "]";
        }
    }

    /**
     * Null and unrecognised values both fall through to the final return, so null yields
     * "UNKNOWN_FACING = null".
     */
    public static String lensFacingToString(@Nullable final Integer lensFacing) {
        if (lensFacing != null) {
            switch (lensFacing) {
                case LENS_FACING_FRONT:
                    return "LENS_FACING_FRONT";
                case LENS_FACING_BACK:
                    return "LENS_FACING_BACK";
                case LENS_FACING_EXTERNAL:
                    return "LENS_FACING_EXTERNAL";
                default:
            }
        }
        return "UNKNOWN_FACING = " + lensFacing;
    }

    /**
     * Joins format names with ", " only between items. {ImageFormat.JPEG, ImageFormat.YUV_420_888}
     * gives "Image.JPEG, Image.YUV_420_888", an empty array gives an empty string, and formats
     * must not be null.
     */
    @NotNull
    public static String formatsToString(int[] formats) {
        final StringBuilder str = new StringBuilder("");
        boolean comma = false;
        for (int format : formats) {
            str.append(comma ? ", " : "").append(formatToString(format));
            comma = true;
        }
        return str.toString();
    }

    /**
     * All ImageFormat and PixelFormat labels share one switch, so their values must be pairwise
     * distinct or the class would not compile. Unmatched values print in lower-case hex; for
     * example, an unmatched 4099 gives "UNKNOWN[0x1003]".
     */
    public static String formatToString(int format) {
        switch (format) {
            case ImageFormat.YV12:
                return "Image.YV12";
            case ImageFormat.YUV_420_888:
                return "Image.YUV_420_888";
            case ImageFormat.NV16:
                return "Image.NV16";
            case ImageFormat.NV21:
                return "Image.NV21";
            case ImageFormat.YUY2:
                return "Image.YUY2";
            case ImageFormat.JPEG:
                return "Image.JPEG";
            case ImageFormat.FLEX_RGB_888:
                return "Image.FLEX_RGB_888";
            case ImageFormat.FLEX_RGBA_8888:
                return "Image.FLEX_RGBA_8888";
            case ImageFormat.PRIVATE:
                return "Image.PRIVATE";
            case ImageFormat.YUV_422_888:
                return "Image.YUV_422_888";
            case ImageFormat.YUV_444_888:
                return "Image.YUV_444_888";
            case ImageFormat.DEPTH16:
                return "Image.DEPTH16";
            case ImageFormat.DEPTH_POINT_CLOUD:
                return "Image.DEPTH_POINT_CLOUD";
            case ImageFormat.DEPTH_JPEG:
                return "Image.DEPTH_JPEG";
            case ImageFormat.HEIC:
                return "Image.HEIC";
            case ImageFormat.RAW_SENSOR:
                return "Image.RAW_SENSOR";
            case ImageFormat.RAW10:
                return "Image.RAW10";
            case ImageFormat.RAW12:
                return "Image.RAW12";
            case ImageFormat.RAW_PRIVATE:
                return "Image.RAW_PRIVATE";
            case 4098:
                return "Image.RAW_DEPTH";
            case ImageFormat.Y8:
                return "Image.Y8";
            case 540422489:
                return "Image.Y16";
            case PixelFormat.RGBA_8888:
                return "Pixel.RGBA_8888";
            case PixelFormat.RGBX_8888:
                return "Pixel.RGBX_8888";
            case PixelFormat.RGB_888:
                return "Pixel.RGB_888";
            case PixelFormat.RGB_565:
                return "Pixel.RGB_565";
            case PixelFormat.RGBA_5551:
                return "Pixel.RGBA_5551";
            case PixelFormat.RGBA_4444:
                return "Pixel.RGBA_4444";
            case PixelFormat.A_8:
                return "Pixel.A_8";
            case PixelFormat.L_8:
                return "Pixel.L_8";
            case PixelFormat.LA_88:
                return "Pixel.LA_88";
            case PixelFormat.RGB_332:
                return "Pixel.RGB_332";
            default:
                return "UNKNOWN[0x" + Integer.toHexString(format) + "]";
        }
    }

    /**
     * Recognises only YUV_420_888 and RGBA_8888; anything else prints in decimal as
     * "UnknownFormat[n]", unlike the hex used by formatToString.
     */
    public static String previewFormatToString(int format) {
        switch (format) {
            case ImageFormat.YUV_420_888: return "ImageFormat.YUV_420_888";
            case PixelFormat.RGBA_8888: return "PixelFormatType.RGBA_8888";
            default:
                return "UnknownFormat[" + format + "]";
        }
    }

    /**
     * Returns one angle per available focal length, computed as 2 * atan((sensorWidth / 2) / f) in
     * degrees and formatted to two decimals. A 6.4 mm wide sensor with f = 4.0 mm gives atan(0.8)
     * = 38.66, doubled to "77.32". Only the sensor width is used. If the size or the focal lengths
     * are missing or empty, the result is an empty string.
     */
    public static String getFieldOfViewDegrees(@NonNull final CameraManager manager,
                                               @NonNull String id) throws CameraAccessException {
        final CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);
        float[] foci;
        foci = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        StringBuilder sb = new StringBuilder();
        SizeF sensorSize;
        sensorSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        if (sensorSize != null && foci != null && foci.length > 0) {
            boolean comma = false;
            for (float f : foci) {
                final float halfSensorWidth = sensorSize.getWidth() / 2.0f;
                final double degrees = 2.0 * Math.toDegrees(Math.atan(halfSensorWidth / f));
                // Locale.ENGLISH fixes the decimal separator as "." whatever the device locale, so
                // output reads the same across devices.
                sb.append(comma ? ", " : "").append(String.format(Locale.ENGLISH, "%.2f", degrees));
                comma = true;
            }
        }
        return sb.toString();
    }

    /**
     * Reads the scaler stream map that the format and size helpers below query; each call fetches
     * the characteristics again.
     */
    public static @NonNull StreamConfigurationMap getStreamConfigurationMap(
        @NonNull final CameraManager manager,
        @NonNull final String cameraId) throws CameraAccessException {
        return manager.getCameraCharacteristics(cameraId)
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    }

    public static @Nullable
    Integer getLensFacing(@NonNull final CameraManager manager,
                           @NonNull String id) throws CameraAccessException {
        // Null when the camera does not report LENS_FACING; compare the result against the camera2
        // LENS_FACING_* constants.
        return manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
    }

    public static String getTargetFpsRanges(@NonNull final CameraManager manager,
                                             @NonNull String id) throws CameraAccessException {
        final CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);
        final Range<Integer>[] ranges =
            cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        // Null when the key is missing; otherwise Arrays.toString of the ranges, for example
        // "[[15, 30], [30, 30]]".
        return ranges == null ? null : Arrays.toString(ranges);
    }

    /**
     * Annotated for API level M, so lint accepts the call inside without a version check; callers
     * must guard the level themselves.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static @Nullable
    String getInputFormatsString(@NonNull final CameraManager manager,
                                  @NonNull String id) throws CameraAccessException {
        final StreamConfigurationMap configs = getStreamConfigurationMap(manager, id);
        int[] formats = configs.getInputFormats();
        return formatsToString(formats);
    }

    public static int getMaxAeRegions(@NonNull final CameraManager manager,
                                       @NonNull String id) throws CameraAccessException {
        final Integer maxRegions = manager.getCameraCharacteristics(id)
            .get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        // Defaults to 0 when the camera omits the key.
        return maxRegions != null ? maxRegions : 0;
    }

    public static float getMaxDigitalZoom(@NonNull final CameraManager manager,
                                           @NonNull String id) throws CameraAccessException {
        final Float maxZoom = manager.getCameraCharacteristics(id)
            .get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // Defaults to 1.0 when the key is missing, that is, a zoom factor of one.
        return maxZoom != null ? maxZoom : 1.0f;
    }

    public static @Nullable
    int[] getOutputFormats(@NonNull final CameraManager manager,
                             @NonNull String id) throws CameraAccessException {
        final StreamConfigurationMap configs = getStreamConfigurationMap(manager, id);
        // Returns the map's array as is; no names are applied.
        return configs.getOutputFormats();
    }

    public static @Nullable
    String getOutputFormatsString(@NonNull final CameraManager manager,
                                   @NonNull String id) throws CameraAccessException {
        final StreamConfigurationMap configs = getStreamConfigurationMap(manager, id);
        int[] formats = configs.getOutputFormats();
        return formatsToString(formats);
    }

    /**
     * Sizes for one format code, summarised by sizesToString.
     */
    public static @NonNull
    String getOutputSizesString(@NonNull final CameraManager manager,
                                 @NonNull String id, final int imageFormat) throws CameraAccessException {
        final StreamConfigurationMap configs = getStreamConfigurationMap(manager, id);
        final Size[] sizes = configs.getOutputSizes(imageFormat);
        return sizesToString(sizes);
    }

    /**
     * Unlike getOutputSizesString, this asks for sizes usable with ImageReader as a target class
     * rather than for a format code.
     */
    public static @NonNull
    String getReaderSizesString(@NonNull final CameraManager manager,
                                @NonNull String id) throws CameraAccessException {
        final StreamConfigurationMap configs = getStreamConfigurationMap(manager, id);
        final Size[] sizes = configs.getOutputSizes(ImageReader.class);
        return sizesToString(sizes);
    }

    /**
     * Summarises the sizes instead of listing them: the largest and smallest by
     * Camera2.SIZE_AREA_COMPARATOR, and whether 640x480, 1280x720 and 1920x1080 are present. A
     * null or empty array yields "[ ]".
     */
    @NotNull
    public static String sizesToString(Size[] sizes) {
        StringBuilder sb = new StringBuilder("[");
        if (sizes != null && sizes.length > 0) {
            final List<Size> sizesList = Arrays.asList(sizes);
            final Size maxSize = Collections.max(sizesList, Camera2.SIZE_AREA_COMPARATOR);
            final Size minSize = Collections.min(sizesList, Camera2.SIZE_AREA_COMPARATOR);
            // Size.equals compares width and height, so a freshly built Size matches an equal one
            // in the list.
            final boolean hasVGA = sizesList.contains(new Size(640, 480));
            final boolean hasHD = sizesList.contains(new Size(1280, 720));
            final boolean hasFullHD = sizesList.contains(new Size(1920, 1080));
            sb.append(" Max=").append(maxSize).append(", Min=").append(minSize);
            sb.append(", VGA(640x480)=").append(hasVGA);
            sb.append(", HD(1280x720)=").append(hasHD);
            sb.append(", FHD(1920x1080)=").append(hasFullHD);
        }
        sb.append(" ]");
        return sb.toString();
    }

    public static @Nullable
    String getSensorOrientation(@NonNull final CameraManager manager,
                                 @NonNull String id) throws CameraAccessException {
        final Integer orientation =
            manager.getCameraCharacteristics(id).get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Null when the key is missing; otherwise the orientation as a decimal string.
        return orientation != null ? orientation.toString() : null;
    }

    /**
     * Returns true at the first id whose LENS_FACING equals lookForFacing.getLensFacing(). Ids
     * with no reported facing are skipped, an empty ids array returns false, and each id costs one
     * characteristics query.
     */
    public static boolean hasCameraWithFacing(@NonNull final CameraManager manager,
                                               @NonNull String[] ids, final CameraFacing lookForFacing)
        throws CameraAccessException {
        for (String id : ids) {
            final Integer lensFacing = getLensFacing(manager, id);
            if (lensFacing != null && lensFacing == lookForFacing.getLensFacing()) {
                return true;
            }
        }
        return false;
    }
}
