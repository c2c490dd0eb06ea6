/*
 * Sizes itself as two columns: the widest ItemPickerView found inside any child container, then a
 * title column as wide as the widest TitledImageView, capped at the picker width. Direct
 * TitledImageView children get a start margin that centres them in the title column. Each other
 * container gets a start margin on its first non-title child, so that child begins under its
 * title's image. All margins come from sizes measured by super.onMeasure, so the helpers must run
 * after it.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.widget.TitledImageView

/**
 * Lines up titled icons and the containers below them next to the widest [ItemPickerView]
 * found among the child containers.
 */
internal class CustomIconsContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The title width is capped by this value, so it is found first.
        val maxPickerWidth = getMaxPickerWidth()

        val maxTitleWidth = getMaxTitleWidth(maxPickerWidth)

        updateTitledImageView(maxPickerWidth, maxTitleWidth)

        updateNotTitledImageView(maxTitleWidth)

        // Height stays as measured by super.onMeasure, and width is the sum of both columns.
        setMeasuredDimension(maxPickerWidth + maxTitleWidth, MeasureSpec.getSize(measuredHeight))
    }

    // throws NoSuchElementException when there is no child container
    private fun getMaxPickerWidth(): Int {
        // A container without an ItemPickerView counts as 0.
        return children.filter { it is ViewGroup }.maxOf {
            (it as ViewGroup).children.find { view ->
                view is ItemPickerView
            }?.measuredWidth ?: 0
        }
    }

    private fun getMaxTitleWidth(maxPickerWidth: Int): Int {
        var maxWidth = 0
        children.forEach {
            // TitledImageView is matched before ViewGroup, so a direct title is used as it is and
            // only containers are searched.
            val width = when (it) {
                is TitledImageView -> {
                    it.measuredWidth
                }

                is ViewGroup -> {
                    it.children.find { view ->
                        view is TitledImageView
                    }?.measuredWidth ?: 0
                }

                else -> 0
            }
            // Once a picker width is known, a wider title is clamped to it, so the result never
            // exceeds maxPickerWidth. For example, picker 200 and title widths 150, 250, 100 give
            // 150, 200, 200.
            maxWidth = if (maxPickerWidth != 0 && width > maxPickerWidth) {
                maxPickerWidth
            } else {
                if (width > maxWidth) {
                    width
                } else {
                    maxWidth
                }
            }
        }
        return maxWidth
    }

    private fun updateNotTitledImageView(maxTitleWidth: Int) {
        // change margin for views container to position them under items
        children.filterNot {
            it is TitledImageView
        }.forEach { view ->
            if (view is ViewGroup) {
                var itemWidth = 0
                var centeredBtnOriginX = 0

                view.children.find {
                    it is TitledImageView
                }?.let { titledImageView ->
                    itemWidth = titledImageView.measuredWidth

                    val titledImage = titledImageView.findViewById<View>(R.id.titledImageImage)
                        ?: throw IllegalArgumentException("Required value was null.")

                    // This is the offset of the image's start from the title view's start: a title
                    // of 80 with an image of 40 gives 20.
                    centeredBtnOriginX = (titledImageView.measuredWidth - titledImage.measuredWidth) / 2
                }

                view.children.firstOrNull {
                    it !is TitledImageView
                }?.let {
                    val layoutParams = it.layoutParams as MarginLayoutParams
                    // Puts the child where the image starts once the title is centred in the title
                    // column: column 120, title 80 and offset 20 give (120 - 80) / 2 + 20 = 40.
                    layoutParams.marginStart = (maxTitleWidth - itemWidth) / 2 + centeredBtnOriginX
                    layoutParams.marginEnd = 0
                    it.layoutParams = layoutParams
                }
            }
        }
    }

    private fun updateTitledImageView(maxPickerWidth: Int, maxTitleWidth: Int) {
        // change margin for views with items to position them correctly according to title length
        children.filter {
            // Zero-width titles are skipped and keep their margin.
            it is TitledImageView && it.measuredWidth > 0
        }.forEach { titledImageView ->
            val layoutParams = titledImageView.layoutParams as MarginLayoutParams
            // Centres the title in the column after the picker: column 120, title 80 and picker
            // 200 give 20 + 200 = 220.
            layoutParams.marginStart = (maxTitleWidth - titledImageView.measuredWidth) / 2 + maxPickerWidth
            titledImageView.layoutParams = layoutParams
        }
    }
}
