/*
 * Gallery entry variant in which every field has a default value.
 */
package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

/**
 * Calling Empty() with no arguments gives Uri.EMPTY as the source and null for the display name
 * and validation result.
 */
data class Empty(
    override val sourceUri: Uri = Uri.EMPTY,
    override val displayName: String? = null,
    override val albumName: String = "",
    override val validationResultType: MediaValidationResultType? = null,
) : SimpleGalleryResource()
