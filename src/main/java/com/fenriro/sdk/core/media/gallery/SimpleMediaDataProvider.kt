/*
 * A contract for listing gallery entries by media type and for wrapping a single Uri as one entry.
 */
package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.media.MediaType

interface SimpleMediaDataProvider {
    fun loadImages(mediaTypes: List<MediaType>): List<SimpleGalleryResource>
    fun convertToImageResource(uri: Uri): SimpleGalleryResource
}
