/*
 * Shows a CheckableEffect as a bordered image with an optional title, and scales the whole view
 * between two factors. The init block reads the styled attributes once: scale factors, corner
 * radius, border, margins, icon size, label position and text appearances. It then rewires the
 * constraints to suit the label position. Assigning effect sets the title text and appearance and
 * snaps the scale to the unchecked factor; animateScale then animates toward the checked or
 * unchecked factor. An effect must be assigned before reading effect or calling animateScale,
 * because checkableEffect is lateinit.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewCheckableEffectBinding
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.core.ui.ext.withTextAppearance

/**
 * UI component to represent checkable effect with various look and make it animated.
 * It supports displaying effect as image and optional title.
 */
class CheckableEffectView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Inflated with this layout as parent before the init block runs, so init and
     * updateConstraints can already reach the children and their constraints.
     */
    private val binding: ViewCheckableEffectBinding =
        ViewCheckableEffectBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Reading it before the first assignment to effect throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var checkableEffect: CheckableEffect

    @get:JvmName("getEffect")
    var effect: CheckableEffect
        get() = checkableEffect
        set(newEffect) {
            checkableEffect = newEffect
            // Each assignment resets the scale to scaleFactorAnimationUnchecked without animation,
            // even for a checked effect, so call animateScale afterwards to reach the checked
            // scale.
            invalidateState()
        }

    /**
     * @return effect image view
     */
    @get:JvmName("getEffectImage")
    val effectImage: BorderedImageView
        get() = binding.effectImageView

    /**
     * Show/hide effect title.
     */
    var isTitleVisible: Boolean
        get() = binding.effectTitleView.isVisible
        set(visibility) {
            // With labelPosition NONE the title stays hidden even when true is passed.
            binding.effectTitleView.isVisible = visibility && labelPosition != LabelPosition.NONE
        }

    /**
     * Scale targets used by animateScale; they default to 1.2 when checked and 1 when unchecked,
     * so a checked item grows by 20 percent.
     */
    private val scaleFactorAnimationChecked: Float
    private val scaleFactorAnimationUnchecked: Float
    private val labelPosition: LabelPosition
    @StyleRes
    private val normalAppearance: Int
    @StyleRes
    private val activeAppearance: Int

    init {
        // Every styled attribute must be read before typedArray.recycle() below.
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.CheckableEffectView)

        scaleFactorAnimationChecked = typedArray.getFloat(
            R.styleable.CheckableEffectView_scale_checked,
            DEFAULT_CHECKED_SCALE
        )
        scaleFactorAnimationUnchecked = typedArray.getFloat(
            R.styleable.CheckableEffectView_scale_unchecked,
            DEFAULT_UNCHECKED_SCALE
        )

        binding.effectImageView.setCornerRadius(
            typedArray.getDimension(R.styleable.CheckableEffectView_corner_radius, DEFAULT_RADIUS)
        )
        binding.effectImageView.setBorderDrawable(
            typedArray.getResourceId(R.styleable.CheckableEffectView_border_drawable, 0)
        )
        // Both offsets default to 0 when the attribute is absent; imageMargin is passed for three
        // sides here and reused as the parent gap or title padding in updateConstraints.
        val imageMargin = typedArray.getDimensionPixelOffset(R.styleable.CheckableEffectView_item_margin, 0)
        val labelMargin = typedArray.getDimensionPixelOffset(R.styleable.CheckableEffectView_label_margin, 0)
        binding.effectImageView.updateMargin(imageMargin, imageMargin, imageMargin)

        val iconSize = typedArray.getDimensionPixelSize(R.styleable.CheckableEffectView_iconSize, 0)
        // A size of 0, or no attribute, keeps the image size from the inflated layout.
        if (iconSize > 0) {
            binding.effectImageView.updateLayoutParams<ConstraintLayout.LayoutParams> {
                width = iconSize
                height = iconSize
            }
        }

        // Defaults to NONE; getFromId throws NoSuchElementException for an id outside 0, 1 and 2.
        labelPosition = LabelPosition.getFromId(
            typedArray.getInt(R.styleable.CheckableEffectView_label_position, LabelPosition.NONE.id)
        )
        updateConstraints(labelPosition, imageMargin, labelMargin)
        // The title is hidden here for NONE, and isTitleVisible keeps that rule later.
        binding.effectTitleView.isVisible = labelPosition != LabelPosition.NONE

        normalAppearance = typedArray.getResourceId(
            R.styleable.CheckableEffectView_normal_appearance,
            R.style.TextEffectItemNormal
        )
        activeAppearance = typedArray.getResourceId(
            R.styleable.CheckableEffectView_active_appearance,
            R.style.TextEffectItemActive
        )

        typedArray.recycle()

        setClipChildren(false)
    }

    /**
     * Picks activeAppearance for a checked effect and normalAppearance otherwise, so with no
     * attributes a checked effect gets TextEffectItemActive.
     */
    private fun invalidateState() {
        with(binding.effectTitleView) {
            text = checkableEffect.effect.title
            withTextAppearance(
                if (checkableEffect.checked) {
                    activeAppearance
                } else {
                    normalAppearance
                }
            )
        }
        scaleX = scaleFactorAnimationUnchecked
        scaleY = scaleFactorAnimationUnchecked
    }

    private fun updateConstraints(
        labelPosition: LabelPosition,
        itemMargin: Int,
        labelMargin: Int,
    ) {
        with(binding) {
            // Cloned from the current children so that, when applied back, only the links changed
            // below differ.
            val set = ConstraintSet().apply {
                clone(this@CheckableEffectView)
            }
            when (labelPosition) {
                // Ties the image to the parent with itemMargin and places the title over the
                // image, offset by labelMargin.
                LabelPosition.ON_PREVIEW -> {
                    set.run {
                        connect(effectImageView.id, 4, 0, 4, itemMargin)
                        connect(
                            effectTitleView.id,
                            4,
                            effectImageView.id,
                            4,
                            labelMargin
                        )
                    }
                }
                // Attaches the image to the title with labelMargin and the title to the parent;
                // itemMargin becomes the title's bottom padding instead of a constraint margin.
                LabelPosition.BELOW_PREVIEW -> {
                    set.run {
                        connect(
                            effectImageView.id,
                            4,
                            effectTitleView.id,
                            3,
                            labelMargin
                        )
                        connect(effectTitleView.id, 4, 0, 4)
                        binding.effectTitleView.updatePadding(bottom = itemMargin)
                        setMargin(effectImageView.id, 4, labelMargin)
                    }
                }
                LabelPosition.NONE -> {
                    set.connect(effectImageView.id, 4, 0, 4, itemMargin)
                }
            }
            set.applyTo(this@CheckableEffectView)
        }
    }

    /**
     * Animate effect item scale from small to big or vice versa depending on checked attribute.
     */
    fun animateScale() {
        // A checked effect animates to scaleFactorAnimationChecked and any other to the unchecked
        // factor, over 200 ms; a new call replaces the targets of a running scale animation.
        animate()
            .scaleX(if (checkableEffect.checked) scaleFactorAnimationChecked else scaleFactorAnimationUnchecked)
            .scaleY(if (checkableEffect.checked) scaleFactorAnimationChecked else scaleFactorAnimationUnchecked)
            .setDuration(ANIMATION_DURATION_MS)
            .start()
    }

    /**
     * Custom position of effect name
     */
    enum class LabelPosition(val id: Int) {
        ON_PREVIEW(0),
        BELOW_PREVIEW(1),
        NONE(2);

        companion object {
            /**
             * Scans the three entries; first throws when no id matches.
             */
            fun getFromId(id: Int): LabelPosition {
                return values().first { it.id == id }
            }
        }
    }

    companion object {
        private const val DEFAULT_RADIUS = 0f
        private const val DEFAULT_CHECKED_SCALE = 1.2f
        private const val DEFAULT_UNCHECKED_SCALE = 1f
        private const val ANIMATION_DURATION_MS = 200L
    }
}
