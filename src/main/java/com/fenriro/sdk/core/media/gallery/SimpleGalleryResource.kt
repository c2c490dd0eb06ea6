/*
 * A sealed base for gallery entries, so that a when over its subclasses can be exhaustive without
 * an else branch.
 */
package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

sealed class SimpleGalleryResource {
    abstract val sourceUri: Uri
    abstract val displayName: String?
    abstract val albumName: String
    abstract val validationResultType: MediaValidationResultType?
}
