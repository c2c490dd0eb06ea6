/*
 * Implements ImageLoader on a Glide RequestManager taken from a fragment, view or context, so
 * requests follow that owner's lifecycle. Each load builds a request and applies shared options
 * through the private decorate and skipCache extensions. It then puts the result into an ImageView
 * or, in getImageBitmap, waits for it on the calling thread. Callbacks come through a
 * RequestListener that reports success or failure and returns false, leaving Glide to set the
 * image or error drawable itself.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.fenriro.sdk.core.domain.ImageLoader

/**
 * ImageLoader on Glide, tied to the lifecycle of the fragment, view or context it is made for.
 */
internal class GlideImageLoader private constructor(
    private val requestManager: RequestManager
) : ImageLoader {

    /**
     * The primary constructor is private, so the RequestManager always comes from Glide.with for
     * one of these owners.
     */
    constructor(fragment: Fragment) : this(Glide.with(fragment))
    constructor(view: View) : this(Glide.with(view))
    constructor(context: Context) : this(Glide.with(context))

    override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) {
        // The failure callback here is empty, so only success is reported.
        requestManager.asGif().load(uri).listener(listener(onResourceReady, {})).into(view)
    }

    override fun loadSticker(view: ImageView, uri: Uri, isHiRes: Boolean, width: Int, height: Int) {
        // The hi-res file replaces the preview at the same uri, so the signature tells them apart.
        requestManager.asGif().load(uri).signature(ObjectKey(isHiRes)).override(width, height).into(view)
    }

    override fun loadThumbnail(
        view: ImageView,
        uri: Uri,
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int,
        allowSizeMultiplier: Boolean,
        onResourceReady: (Drawable) -> Unit,
        onFailed: () -> Unit
    ) {
        // Options apply in order: placeholders, circle crop, rounded corners, then the optional
        // size multiplier.
        requestManager.load(uri)
            .decorate(placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx)
            .let { if (allowSizeMultiplier) it.sizeMultiplier(THUMBNAIL_SIZE_MULTIPLIER) else it }
            .listener(listener(onResourceReady, onFailed))
            .into(view)
    }

    override fun loadImage(
        view: ImageView,
        uri: Uri,
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int,
        skipCache: Boolean,
        timeoutMs: Int
    ) {
        requestManager.load(uri)
            .decorate(placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx)
            .skipCache(skipCache)
            .let { if (timeoutMs > 0) it.timeout(timeoutMs) else it }
            .into(view)
    }

    /**
     * submit().get() blocks until the bitmap is loaded and throws if loading fails, so this must
     * run off the main thread.
     */
    override fun getImageBitmap(uri: Uri, skipCache: Boolean): Bitmap =
        requestManager.asBitmap().load(uri).skipCache(skipCache).submit().get()

    /**
     * Each option is added only when set: null resources, isCircle false and a radius of 0 or less
     * leave the builder unchanged.
     */
    private fun <T> RequestBuilder<T>.decorate(
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int
    ): RequestBuilder<T> = this
        .let { builder -> placeholderRes?.let { builder.placeholder(it) } ?: builder }
        .let { builder -> errorPlaceholderRes?.let { builder.error(it) } ?: builder }
        .let { if (isCircle) it.circleCrop() else it }
        .let { if (cornerRadiusPx > 0) it.transform(RoundedCorners(cornerRadiusPx)) else it }

    /**
     * Both the memory cache and the disk cache are bypassed, for this request only.
     */
    private fun <T> RequestBuilder<T>.skipCache(skipCache: Boolean): RequestBuilder<T> =
        if (skipCache) skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE) else this

    /**
     * Returning false from both methods lets Glide go on with its normal handling, so the target
     * still gets the image or the error drawable.
     */
    private fun <T : Drawable> listener(onResourceReady: (Drawable) -> Unit, onFailed: () -> Unit) =
        object : RequestListener<T> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
                onFailed()
                return false
            }

            override fun onResourceReady(resource: T, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                onResourceReady(resource)
                return false
            }
        }

    private companion object {
        /**
         * With allowSizeMultiplier, thumbnails load at half the target size.
         */
        const val THUMBNAIL_SIZE_MULTIPLIER = 0.5f
    }
}
