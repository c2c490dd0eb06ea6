package com.fenriro.sdk.core.data;

import android.net.Uri;

import androidx.annotation.Nullable;

public interface LastMediaResourceProvider {
    /**
     * The newest media item of the device, or null when there is none.
     */
    @Nullable
    Uri getLastResourceUri();
}
