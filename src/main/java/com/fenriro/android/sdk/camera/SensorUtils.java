/*
 * Static helpers that read camera2 characteristics and stream configuration maps. Absent values
 * are replaced with fixed defaults, so callers get plain ints and booleans.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

final class SensorUtils {

    /**
     * Whether the camera can output YUV frames of exactly this size.
     */
    static boolean isSizeSupported(StreamConfigurationMap map, Size size) {
        // getOutputSizes gives null when the map has no YUV_420_888 output, and that case falls
        // through to false.
        final Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        if (sizes != null) {
            for (Size candidate : sizes) {
                // Size equality compares width and height in order, so 1920x1080 does not match
                // 1080x1920.
                if (candidate.equals(size)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 0, 90, 180 or 270; 0 when unknown.
     */
    static int getSensorOrientation(CameraCharacteristics characteristics) {
        final Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // A missing key reads as null, and unboxing null directly would throw. The default avoids
        // that.
        return orientation != null ? orientation : 0;
    }

    /**
     * A CameraCharacteristics.LENS_FACING value; -1 when unknown.
     */
    static int getLensFacing(CameraCharacteristics characteristics) {
        final Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        return facing != null ? facing : -1;
    }

    private SensorUtils() {}
}
