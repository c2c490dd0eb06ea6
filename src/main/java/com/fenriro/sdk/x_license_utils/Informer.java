package com.fenriro.sdk.x_license_utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sends usage events through the native licence library
 */
@Keep
public final class Informer {
    private Informer() {}

    public static native void sendEvent(@Nullable LicenseManager manager, @NonNull String key, @NonNull String value);
}
