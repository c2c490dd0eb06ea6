/*
 * Shows one effect as an image tile with a title and a download button, and turns touches on it
 * into start, stop and download calls on an ActionableViewCallback. The layout attributes read in
 * init set the press scales, corner radius, title visibility, border and download icon once at
 * construction. setEffect must run before any touch arrives, because handleTouchEvent reads the
 * lateinit effect. A press on a local effect scales the image up, and the shared listener reports
 * the start only if that animation ends without being cancelled. A release or cancel scales it
 * back and reports the stop.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewPropertyAnimator
import androidx.annotation.AttrRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewActionableEffectBinding
import kotlin.jvm.JvmOverloads
import com.fenriro.sdk.core.ui.R as CoreUiR

class ActionableEffectView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    @AttrRes
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Passing this as the parent makes the inflated layout's views children of this
     * ConstraintLayout.
     */
    val binding: ViewActionableEffectBinding = ViewActionableEffectBinding.inflate(LayoutInflater.from(context), this)
    internal lateinit var effect: Effect
    private var effectStartAnimator: ViewPropertyAnimator? = null
    private val scaleFactorAnimationChecked: Float
    private val scaleFactorAnimationUnchecked: Float
    /**
     * This one listener instance is reused for every press animation, so its isCanceled flag is
     * reset at each start.
     */
    private val animatorStartEffectListener = object : Animator.AnimatorListener {

        var isCanceled: Boolean = false

        override fun onAnimationStart(animator: Animator) {
            isCanceled = false
        }

        override fun onAnimationEnd(animator: Animator) {
            // Animator calls onAnimationEnd after onAnimationCancel as well, so the flag keeps a
            // cancelled press from reporting a start or drawing the border.
            if (!isCanceled) {
                callback?.onStartEffect(effect)
                binding.effectImageView.drawBorder = true
            }
        }

        override fun onAnimationCancel(animator: Animator) {
            effectStartAnimator = null
            isCanceled = true
        }

        override fun onAnimationRepeat(animator: Animator) {}
    }

    var callback: ActionableViewCallback? = null

    init {
        val typedArray = context.obtainStyledAttributes(
            attr,
            R.styleable.ActionableEffectView
        )
        // With the defaults the image grows from 1.0 to 1.2 of its size, 20% larger, over
        // ANIMATION_DURATION_MS while pressed.
        scaleFactorAnimationChecked = typedArray.getFloat(
            R.styleable.ActionableEffectView_actionable_effect_scale_checked,
            DEFAULT_CHECKED_SCALE
        )
        scaleFactorAnimationUnchecked =
            typedArray.getFloat(R.styleable.ActionableEffectView_actionable_effect_scale_unchecked, DEFAULT_UNCHECKED_SCALE)

        val cornerRadius =
            typedArray.getDimension(
                R.styleable.ActionableEffectView_actionable_effect_corner_radius,
                DEFAULT_RADIUS
            )
        binding.effectImageView.setCornerRadius(cornerRadius)

        val titleVisibility = typedArray.getBoolean(
            R.styleable.ActionableEffectView_actionable_effect_title_visible,
            true
        )
        binding.effectTitleView.isVisible = titleVisibility

        val borderDrawable = typedArray.getResourceId(
            R.styleable.ActionableEffectView_actionable_effect_border_drawable,
            0
        )
        binding.effectImageView.setBorderDrawable(borderDrawable)

        val downloadIcon = typedArray.getResourceId(
            R.styleable.ActionableEffectView_actionable_effect_download_icon,
            CoreUiR.drawable.ic_default
        )
        binding.effectDownloadBtn.setImageResource(downloadIcon)

        typedArray.recycle()

        clipChildren = false

        // The listener returns handleTouchEvent's result, so a false on ACTION_DOWN means the rest
        // of that gesture is not delivered here.
        setOnTouchListener { _, event ->
            handleTouchEvent(
                event
            )
        }
    }

    private fun handleTouchEvent(event: MotionEvent): Boolean {
        if (effect.isDownloading) {
            // Touches are not handled while the effect is downloading
            return false
        }

        when (event.action) {
            // A non-local effect still consumes ACTION_DOWN, without any animation, so the later
            // ACTION_UP arrives and can request the download.
            MotionEvent.ACTION_DOWN -> {
                if (effect.isLocal) {
                    onEffectStartedInternal()
                }
            }

            MotionEvent.ACTION_UP -> {
                if (effect.isLocal) {
                    onEffectStoppedInternal()
                    callback?.onStopEffect(effect)
                } else {
                    callback?.onDownloadEffect(effect)
                }
            }

            // Cancel stops the effect even when it is not local, unlike ACTION_UP.
            MotionEvent.ACTION_CANCEL -> {
                onEffectStoppedInternal()
                callback?.onStopEffect(effect)
            }

            else -> return false
        }

        return true
    }

    private fun onEffectStartedInternal() {
        // animate() returns the view's shared ViewPropertyAnimator, so the listener set here stays
        // on it until another call replaces it.
        effectStartAnimator = binding.effectImageView.animate()
            .apply {
                scaleX(scaleFactorAnimationChecked)
                scaleY(scaleFactorAnimationChecked)
                duration = ANIMATION_DURATION_MS
                setListener(animatorStartEffectListener)
            }.also {
                it.start()
            }
    }

    private fun onEffectStoppedInternal() {
        binding.effectImageView.animate()
            .apply {
                // Inside apply the receiver has no clearAnimation, so this call resolves to the
                // ConstraintLayout itself, not to the image view.
                clearAnimation()
                scaleX(scaleFactorAnimationUnchecked)
                scaleY(scaleFactorAnimationUnchecked)
                duration = ANIMATION_DURATION_MS
                // Removing the start listener keeps this shrink animation from triggering
                // onStartEffect when it ends.
                setListener(null)
                // The border is hidden only after the shrink finishes. That is 200 ms later with
                // the default duration.
                withEndAction { binding.effectImageView.drawBorder = false }
            }.also {
                it.start()
            }
    }

    fun setEffect(newEffect: Effect) {
        effect = newEffect
        binding.effectTitleView.text = effect.title
    }

    companion object {

        const val ANIMATION_DURATION_MS = 200L
        private const val DEFAULT_RADIUS = 0.0f
        private const val DEFAULT_UNCHECKED_SCALE = 1.0f
        private const val DEFAULT_CHECKED_SCALE = 1.2f
    }
}
