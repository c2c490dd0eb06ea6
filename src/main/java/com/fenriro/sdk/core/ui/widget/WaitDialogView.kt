/*
 * Full-size overlay that shows a blurred backdrop, optionally with an image on top taken from a
 * Bitmap or loaded from a Uri as a circle through an injected ImageLoader. Being clickable and
 * focusable, it takes touches and focus so the views beneath don't receive them while it is shown.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.isNullOrEmpty
import com.fenriro.sdk.core.ui.databinding.LayoutWaitDialogBinding

/**
 * Wait dialog view component
 */
class WaitDialogView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(
    context,
    attr,
    defStyle
) {

    private val binding = LayoutWaitDialogBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    /**
     * Set through setImageLoader; if it is missing, showBlurredImage(uri) shows the image view
     * without loading anything into it.
     */
    private var imageLoader: ImageLoader? = null

    init {
        isClickable = true
        isFocusable = true
    }

    private fun showBlurredImageView() {
        binding.waitDialogBlurView.visibility = View.VISIBLE
        binding.waitDialogImageView.visibility = View.VISIBLE
    }

    fun setImageLoader(loader: ImageLoader) {
        imageLoader = loader
    }

    override fun setVisibility(visibility: Int) {
        if (visibility == View.GONE) {
            // Dropping the bitmap when hidden keeps the overlay from holding the last image.
            binding.waitDialogImageView.setImageBitmap(null)
        }
        super.setVisibility(visibility)
    }

    fun showBlurredBackground() {
        binding.waitDialogBlurView.visibility = View.VISIBLE
        binding.waitDialogImageView.visibility = View.GONE
    }

    fun showBlurredImage(picture: Bitmap) {
        binding.waitDialogImageView.setImageBitmap(picture)
        showBlurredImageView()
    }

    fun showBlurredImage(uri: Uri) {
        // An empty Uri falls back to the backdrop alone.
        if (uri.isNullOrEmpty()) {
            showBlurredBackground()
        } else {
            imageLoader?.run {
                loadImage(
                    binding.waitDialogImageView,
                    uri,
                    isCircle = true
                )
            }
            showBlurredImageView()
        }
    }

}
