/*
 * Checks the gallery item at a Uri and returns its validation result.
 */
package com.fenriro.sdk.core.data

import android.net.Uri

interface MediaDataGalleryValidator {
    fun getValidationResult(uri: Uri): MediaValidationResultType
}
