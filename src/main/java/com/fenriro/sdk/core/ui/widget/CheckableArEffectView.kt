/*
 * Shows one checkable AR effect as a rounded preview image with an optional title. Styling comes
 * from XML attributes read once in init: scale factors, corner radius, border, download icon,
 * margins, label position and text appearances. Callers must assign effect before animateScale,
 * because invalidateState and animateScale read it. Assigning effect updates the border, the title
 * text and the title appearance. A separate call to animateScale then animates the preview toward
 * the checked or unchecked scale. An effect counts as active only when it is checked and not
 * downloading.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewCheckableEffectBinding
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.core.ui.ext.withTextAppearance

class CheckableArEffectView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Possible position of [ArEffect.name] within the [CheckableArEffectView]
     *
     * @property ON_PREVIEW - a text will be placed at the bottom of the preview
     * @property BELOW_PREVIEW - a text will be placed below the preview
     * @property NONE - a text is not going to be present on the preview
     *
     * @see [binding]
     */
    enum class LabelPosition(val id: Int) {
        ON_PREVIEW(0), BELOW_PREVIEW(1), NONE(2);

        companion object {
            /**
             * first throws if no entry matches. Because of this, the label_position attribute must
             * resolve to 0, 1 or 2, or init fails.
             */
            fun getFromId(id: Int) = values().first { it.id == id }
        }
    }

    /**
     * Backing field for effect. It is lateinit, so reading effect or calling animateScale before
     * any assignment throws.
     */
    private lateinit var checkableArEffect: CheckableArEffect
    var effect: CheckableArEffect
        get() = checkableArEffect
        set(value) {
            checkableArEffect = value
            invalidateState()
        }

    /**
     * On the JVM this function would clash with the property setter for effect, so it is exposed
     * to Java as setCheckableEffect.
     */
    @JvmName("setCheckableEffect")
    fun setEffect(effect: CheckableArEffect) {
        this.effect = effect
    }

    /**
     * [scaleFactorAnimationChecked] is a scale factor of [binding.effectImageView] when the effect is checked
     * and not downloading
     *
     * @see [binding]
     */
    private val scaleFactorAnimationChecked: Float

    /**
     * [scaleFactorAnimationUnchecked] is a scale factor of [binding.effectImageView] when the effect is not checked
     * or is downloading
     *
     * @see [binding]
     */
    private val scaleFactorAnimationUnchecked: Float

    /**
     * [labelPosition] defines the position of [binding.effectTitleView]. E.g. it can be placed on top of the preview,
     * right below it or it can be fully hidden
     *
     * @see [LabelPosition]
     * @see [binding]
     */
    private val labelPosition: LabelPosition

    @StyleRes
    private val normalAppearance: Int

    @StyleRes
    private val activeAppearance: Int

    /**
     * Inflating with this as parent attaches the layout's views to this ConstraintLayout. It must
     * be declared above init, which uses it.
     */
    private val binding = ViewCheckableEffectBinding.inflate(LayoutInflater.from(context), this)

    init {
        context.obtainStyledAttributes(attr, R.styleable.CheckableEffectView).apply {
            // If the attribute is absent, the checked scale defaults to 1.2 and the unchecked
            // scale to 1.0.
            scaleFactorAnimationChecked = getFloat(R.styleable.CheckableEffectView_scale_checked, DEFAULT_CHECKED_SCALE)

            scaleFactorAnimationUnchecked =
                getFloat(R.styleable.CheckableEffectView_scale_unchecked, DEFAULT_UNCHECKED_SCALE)

            getDimension(R.styleable.CheckableEffectView_corner_radius, DEFAULT_RADIUS).let {
                binding.effectImageView.setCornerRadius(it)
            }

            getResourceId(R.styleable.CheckableEffectView_border_drawable, 0).let {
                binding.effectImageView.setBorderDrawable(it)
            }

            // If no download icon is given, R.drawable.ic_default is used.
            getResourceId(R.styleable.CheckableEffectView_download_icon, R.drawable.ic_default).let {
                binding.effectDownloadBtn.setImageResource(it)
            }

            val itemMargin = getDimensionPixelOffset(R.styleable.CheckableEffectView_item_margin, 0)
            val itemTopMargin = getDimensionPixelOffset(R.styleable.CheckableEffectView_item_top_margin, 0)
            val labelMargin = getDimensionPixelOffset(R.styleable.CheckableEffectView_label_margin, 0)

            binding.effectImageView.updateMargin(
                left = itemMargin,
                right = itemMargin,
                top = itemTopMargin
            )

            // Without the attribute the label position is NONE, so the title is hidden. In that
            // case isTitleVisible can never show it.
            val labelPositionAttr = getInt(
                R.styleable.CheckableEffectView_label_position, LabelPosition.NONE.id
            )
            labelPosition = LabelPosition.getFromId(labelPositionAttr)
            // This must run after the margins are set, because updateConstraints clones the
            // current layout, including those margins, before changing it.
            updateConstraints(labelPosition, itemMargin, labelMargin)
            binding.effectTitleView.visibility = if (labelPosition != LabelPosition.NONE) {
                View.VISIBLE
            } else {
                View.GONE
            }

            normalAppearance = getResourceId(
                R.styleable.CheckableEffectView_normal_appearance, R.style.TextEffectItemNormal
            )
            activeAppearance = getResourceId(
                R.styleable.CheckableEffectView_active_appearance, R.style.TextEffectItemActive
            )

            recycle()
        }
        // This lets the preview image draw past this view's bounds when it is scaled up (1.2 by
        // default) instead of being cut off.
        clipChildren = false
    }

    private fun invalidateState() {
        // The border and the active text appearance are both tied to the same rule. For example,
        // checked=true with isDownloading=true shows no border and uses normalAppearance.
        binding.effectImageView.drawBorder = checkableArEffect.checked && !checkableArEffect.isDownloading
        binding.effectTitleView.text = checkableArEffect.arEffect.name
        val appearance = if (checkableArEffect.checked && !checkableArEffect.isDownloading) {
            activeAppearance
        } else {
            normalAppearance
        }
        binding.effectTitleView.withTextAppearance(appearance)
        // This sets the whole view's scale, not the preview's. animateScale separately animates
        // effectImageView's own scale.
        scaleX = scaleFactorAnimationUnchecked
        scaleY = scaleFactorAnimationUnchecked
    }

    /**
     * The getter only reports true for VISIBLE. The setter shows the title only when labelPosition
     * is not NONE; otherwise it uses GONE.
     */
    var isTitleVisible: Boolean
        get() = binding.effectTitleView.visibility == View.VISIBLE
        set(value) {
            binding.effectTitleView.visibility =
                if (value && labelPosition != LabelPosition.NONE) View.VISIBLE else View.GONE
        }

    private fun updateConstraints(labelPosition: LabelPosition, itemMargin: Int, labelMargin: Int) {
        with(binding) {
            val constraint = ConstraintSet()
            // Cloning copies the constraints already inflated, so only the connections set below
            // are changed.
            constraint.clone(this@CheckableArEffectView)
            when (labelPosition) {
                // The title's top sits labelMargin below the preview, and its bottom is tied to
                // the parent. A vertical bias of 0 pushes it to the top of that span, directly
                // under the image.
                LabelPosition.BELOW_PREVIEW -> {
                    constraint.connect(
                        effectTitleView.id, ConstraintSet.TOP, effectImageView.id, ConstraintSet.BOTTOM, labelMargin
                    )
                    constraint.connect(effectTitleView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constraint.setVerticalBias(effectTitleView.id, 0f)
                }

                // The preview ends itemMargin above the parent's bottom. The title's bottom is
                // aligned labelMargin above the preview's bottom, so the title overlaps the lower
                // part of the image.
                LabelPosition.ON_PREVIEW -> {
                    constraint.connect(
                        effectImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, itemMargin
                    )
                    constraint.connect(
                        effectTitleView.id, ConstraintSet.BOTTOM, effectImageView.id, ConstraintSet.BOTTOM, labelMargin
                    )
                }

                // Only the preview's bottom is tied to the parent. The title is left as inflated,
                // and init hides it.
                LabelPosition.NONE -> {
                    constraint.connect(
                        effectImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, itemMargin
                    )
                }
            }
            constraint.applyTo(this@CheckableArEffectView)
        }
    }

    /**
     * This animates toward the checked scale only when the effect is checked and not downloading;
     * otherwise it goes to the unchecked scale. With the defaults, that means 1.2 or 1.0 over 200
     * ms.
     */
    fun animateScale() {
        binding.effectImageView
            .animate()
            .scaleX(if (checkableArEffect.checked && !checkableArEffect.isDownloading) scaleFactorAnimationChecked else scaleFactorAnimationUnchecked)
            .scaleY(if (checkableArEffect.checked && !checkableArEffect.isDownloading) scaleFactorAnimationChecked else scaleFactorAnimationUnchecked)
            .setDuration(ANIMATION_DURATION_MS)
            .start()
    }

    companion object {
        private const val ANIMATION_DURATION_MS = 200L
        private const val DEFAULT_CHECKED_SCALE = 1.2f
        private const val DEFAULT_UNCHECKED_SCALE = 1.0f
        /**
         * A radius of 0 gives the preview square corners.
         */
        private const val DEFAULT_RADIUS = 0f
    }
}
