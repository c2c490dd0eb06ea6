/*
 * Picks a validator for a gallery uri by the mime type from the content resolver. Videos and
 * pictures go to their own validators, and audio is rejected as unsupported. Any other type falls
 * back to a guess based on the uri text.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.SupportedMediaResourceType

class MediaDataGalleryValidationWrapper(
    private val context: Context,
    private val videoValidator: MediaDataGalleryValidator,
    private val imageValidator: MediaDataGalleryValidator
) {
    fun validate(uri: Uri): MediaValidationResultType? {
        // Only Uri.EMPTY gives a null type here, and so a null result. A null type from the
        // resolver becomes an empty string, so the uri is still classified.
        val mimeType = if (uri != Uri.EMPTY) {
            context.contentResolver.getType(uri).orEmpty()
        } else {
            null
        }

        return if (mimeType != null) {
            when (SupportedMediaResourceType.findTypeByMimeType(mimeType)) {
                SupportedMediaResourceType.VIDEO -> videoValidator.getValidationResult(uri)
                SupportedMediaResourceType.PICTURE -> imageValidator.getValidationResult(uri)
                SupportedMediaResourceType.AUDIO -> MediaValidationResultType.UNSUPPORTED_FORMAT
                else -> {
                    // Unknown mime type: guess the media kind from the uri itself
                    if (uri.toString().contains("video")) {
                        videoValidator.getValidationResult(uri)
                    } else {
                        imageValidator.getValidationResult(uri)
                    }
                }
            }
        } else null
    }
}
