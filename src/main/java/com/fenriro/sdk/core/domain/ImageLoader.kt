/*
 * Declares how images are shown in an ImageView: GIFs with a ready callback, stickers at a given
 * size and resolution, and thumbnails or full images with optional placeholders, circle cropping
 * or rounded corners. Thumbnails can also take success and failure callbacks; full images can skip
 * the cache or set a timeout. getImageBitmap returns a non-null Bitmap directly instead of through
 * a callback.
 */
package com.fenriro.sdk.core.domain

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

interface ImageLoader {

    fun loadGif(
        view: ImageView,
        uri: Uri,
        onResourceReady: (Drawable) -> Unit,
    )

    fun loadSticker(
        view: ImageView,
        uri: Uri,
        isHiRes: Boolean,
        width: Int,
        height: Int
    )

    fun loadThumbnail(
        view: ImageView,
        uri: Uri,
        placeholderRes: Int? = null,
        errorPlaceholderRes: Int? = null,
        isCircle: Boolean = false,
        cornerRadiusPx: Int = 0,
        allowSizeMultiplier: Boolean = true,
        onResourceReady: (Drawable) -> Unit = {},
        onFailed: () -> Unit = {}
    )

    fun loadImage(
        view: ImageView,
        uri: Uri,
        placeholderRes: Int? = null,
        errorPlaceholderRes: Int? = null,
        isCircle: Boolean = false,
        cornerRadiusPx: Int = 0,
        skipCache : Boolean = false,
        timeoutMs : Int = 0,
    )

    fun getImageBitmap(uri: Uri, skipCache: Boolean = false): Bitmap
}
