/*
 * Checks a picture by decoding only its bounds, not its pixels: a positive width and height make
 * it valid, other sizes make it unsupported, and any exception, for example from opening the Uri,
 * makes it broken.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType

/**
 * A picture is valid when its size can be read; unreadable files are broken.
 */
internal class ImageGalleryValidator(private val context: Context) : MediaDataGalleryValidator {

    override fun getValidationResult(uri: Uri): MediaValidationResultType = runCatching {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        if (options.outWidth > 0 && options.outHeight > 0) {
            MediaValidationResultType.VALID_FILE
        } else {
            MediaValidationResultType.UNSUPPORTED_FORMAT
        }
    }.getOrDefault(MediaValidationResultType.BROKEN_FILE)
}
