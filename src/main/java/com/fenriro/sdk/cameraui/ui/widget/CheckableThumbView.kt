/*
 * A thumbnail container that inflates the gallery item layout, reads its scale factors and image
 * margin from CheckableEffectView attributes, and shows a border and scale-up when its resource is
 * checked. setResource must run before animateScale, because both read the lateinit
 * galleryResource. setResource snaps the scale back to the unchecked value, and animateScale then
 * animates toward the checked or unchecked target.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.cameraui.databinding.ViewCheckableGalleryItemBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.updateMargin

class CheckableThumbView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    companion object {
        private const val ANIMATION_DURATION_MS = 200L
        private const val DEFAULT_CHECKED_SCALE = 1.2f
        private const val DEFAULT_UNCHECKED_SCALE = 1f
    }

    /**
     * Reading this before setResource throws UninitializedPropertyAccessException.
     */
    private lateinit var galleryResource: CheckableSimpleGalleryResource
    private val scaleFactorAnimationChecked: Float
    private val scaleFactorAnimationUnchecked: Float
    val checkableGalleryItemBinding: ViewCheckableGalleryItemBinding

    init {
        checkableGalleryItemBinding =
            ViewCheckableGalleryItemBinding.inflate(LayoutInflater.from(context), this)
        val attributes = context.obtainStyledAttributes(attr, R.styleable.CheckableEffectView)
        // With the default 1.2, a checked thumbnail grows by 20%.
        scaleFactorAnimationChecked = attributes.getFloat(R.styleable.CheckableEffectView_scale_checked, DEFAULT_CHECKED_SCALE)
        scaleFactorAnimationUnchecked = attributes.getFloat(R.styleable.CheckableEffectView_scale_unchecked, DEFAULT_UNCHECKED_SCALE)
        val margin = attributes.getDimensionPixelOffset(R.styleable.CheckableEffectView_item_margin, 0)
        checkableGalleryItemBinding.thumbImageView.apply {
            updateMargin(margin, margin, margin, margin)
        }
        // Recycled only after every attribute has been read, since the TypedArray can't be used
        // afterwards.
        attributes.recycle()
        // Lets child views draw outside this layout's bounds.
        clipChildren = false
    }

    private fun prepareView() {
        checkableGalleryItemBinding.thumbImageView.drawBorder = galleryResource.checked

        // Always starts from the unchecked scale, so a rebound checked item jumps to 1.0 and then
        // animates up to 1.2 over 200 ms.
        scaleX = scaleFactorAnimationUnchecked
        scaleY = scaleFactorAnimationUnchecked
    }

    fun animateScale() {
        val dstScale =
            if (galleryResource.checked) scaleFactorAnimationChecked else scaleFactorAnimationUnchecked
        animate().apply {
            scaleX(dstScale)
            scaleY(dstScale)
            duration = ANIMATION_DURATION_MS
        }.start()
    }

    fun setResource(newResource: CheckableSimpleGalleryResource) {
        this.galleryResource = newResource
        prepareView()
    }
}
