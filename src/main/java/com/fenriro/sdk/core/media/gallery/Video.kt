/*
 * Gallery entry variant for video clips, which adds a duration field to the fields it shares with
 * the other entries.
 */
package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

data class Video(
    override val sourceUri: Uri,
    override val displayName: String?,
    override val albumName: String,
    val duration: Long,
    override val validationResultType: MediaValidationResultType?,
) : SimpleGalleryResource()
