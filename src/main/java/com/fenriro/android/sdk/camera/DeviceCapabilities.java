package com.fenriro.android.sdk.camera;

import android.os.Build;

/**
 * Camera quirks of the device the SDK runs on.
 */
final class DeviceCapabilities {

    /**
     * Emulator cameras give no RGBA preview, so YUV is taken from the start there.
     */
    static boolean isYuvPreviewForced() {
        return "ranchu".equals(Build.HARDWARE) || "goldfish".equals(Build.HARDWARE);
    }

    /**
     * Whether the YUV planes of preview images must be repaired natively before use; no device on
     * record needs it.
     */
    static boolean needsBufferCorrection() {
        return false;
    }

    private DeviceCapabilities() {}
}
