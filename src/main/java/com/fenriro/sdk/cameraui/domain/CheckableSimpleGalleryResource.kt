/*
 * Wraps a gallery resource with selection flags, unchecked by default and with uncheckable
 * defaulting to true.
 */
package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource

data class CheckableSimpleGalleryResource(
    val data : SimpleGalleryResource,
    val checked : Boolean = false,
    val uncheckable : Boolean = true
)
