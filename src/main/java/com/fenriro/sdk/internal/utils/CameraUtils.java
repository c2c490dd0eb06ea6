/*
 * Maps rotations, given either in degrees or as an Orientation, onto the effect player's
 * CameraOrientation values.
 */
package com.fenriro.sdk.internal.utils;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.FullImageData;

public final class CameraUtils {

    /**
     * Only 0, 90, 180 and 270 are accepted; any other value throws.
     */
    @NonNull
    public static CameraOrientation degreesToCameraOrientation(int degrees) {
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
                // Values are not normalized, so 360 or -90 throws rather than mapping to 0 or 270.
                throw new IllegalArgumentException("Unsupported rotation degrees = " + degrees);
        }
    }

    /**
     * UP, RIGHT, DOWN and LEFT are 0, 90, 180 and 270 degrees.
     */
    @NonNull
    public static FullImageData.Orientation makeFullImageDataOrientation(@NonNull Orientation orientation, boolean mirrored) {
        // Indexes CameraOrientation.values() by the Orientation ordinal. The mapping holds only
        // while both enums keep matching constant order; for example, LEFT at ordinal 3 takes the
        // fourth CameraOrientation.
        return new FullImageData.Orientation(CameraOrientation.values()[orientation.ordinal()], mirrored, 0);
    }

    private CameraUtils() {}
}
