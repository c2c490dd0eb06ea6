package com.fenriro.android.sdk.camera;

import android.hardware.camera2.CameraMetadata;

/**
 * Which camera to use. NONE stands for a closed camera and opens nothing.
 */
public enum CameraFacing {
    BACK(CameraMetadata.LENS_FACING_BACK),
    FRONT(CameraMetadata.LENS_FACING_FRONT),
    NONE(-1);

    private final int lensFacing;

    CameraFacing(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    /**
     * The matching CameraCharacteristics.LENS_FACING value.
     */
    public int getLensFacing() {
        return lensFacing;
    }

    /**
     * FRONT for BACK and BACK for FRONT; NONE stays NONE.
     */
    public CameraFacing opposite() {
        return this == BACK ? FRONT : this == FRONT ? BACK : NONE;
    }
}
