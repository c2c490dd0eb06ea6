package com.fenriro.sdk.gallery.data

import androidx.annotation.Keep

/**
 * Settings of the gallery.
 */
@Keep
data class GalleryConfig(
    /**
     * Whether the camera is supported as a source in the gallery.
     */
    var supportsCameraSource: Boolean = false,
)
