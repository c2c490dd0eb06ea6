/*
 * Optional parameters for effect actions: none, or a gallery resource used as a background.
 */
package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource

sealed class ArEffectActionParams {
    object Empty : ArEffectActionParams()
    data class BackgroundFile(val resource: SimpleGalleryResource) : ArEffectActionParams()
}
