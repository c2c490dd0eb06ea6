/*
 * Gallery entry variant for still images, in which every field must be passed in because none has
 * a default.
 */
package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

data class Picture(
    override val sourceUri: Uri,
    override val displayName: String?,
    override val albumName: String,
    override val validationResultType: MediaValidationResultType?,
) : SimpleGalleryResource()
