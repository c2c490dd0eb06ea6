/*
 * A square button that stacks a ring image under an inner image, both centered in this
 * FrameLayout, with its size and ring drawable read from styled attributes. Each public animate
 * method first loads an animated vector resource into the inner image and then hands that image to
 * animateView, which starts the drawable and relays its start and end events to the caller. The
 * resource must be set before animateView runs, because animateView works on whatever drawable the
 * image holds at that moment.
 */
package com.fenriro.sdk.ve.flow.widget

import android.content.Context
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback
import com.fenriro.sdk.ve.flow.R
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

class RecordButtonView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs) {

    private lateinit var innerView: AppCompatImageView
    private lateinit var ringView: AppCompatImageView
    /**
     * Fallback ring drawable, kept when the ring drawable attribute is not set.
     */
    private var ringDrawable: Int = com.fenriro.sdk.core.ui.R.drawable.ic_default

    init {
        isFocusable = true
        isClickable = true

        context.obtainStyledAttributes(attributeSet, R.styleable.RecordButtonView).apply {
            // Width and height both read the same size attribute, so the button is always square;
            // with the attribute absent both are 0.
            layoutParams = ViewGroup.LayoutParams(
                getDimensionPixelSize(R.styleable.RecordButtonView_recordButtonSize, 0),
                getDimensionPixelSize(R.styleable.RecordButtonView_recordButtonSize, 0)
            )

            ringDrawable = getResourceId(R.styleable.RecordButtonView_recordButtonRingDrawable, ringDrawable)
        }.recycle()

        // The inner image starts with the static video icon, the same one setInnerViewState(true)
        // shows.
        AppCompatImageView(context).also {
            it.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
            it.setImageResource(R.drawable.ic_rec_btn_video_recording)
        }.let {
            innerView = it
        }

        AppCompatImageView(context).also {
            it.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
            it.setImageResource(ringDrawable)
        }.let {
            ringView = it
        }

        // Ring is added first so the inner image is drawn on top of it.
        addView(ringView)
        addView(innerView)
    }

    /**
     * Handles both the compat and the platform animated vector types; any other drawable falls
     * through the when, so nothing animates and neither callback ever runs.
     */
    private fun animateView(view: AppCompatImageView, doOnStart: () -> Unit = {}, doOnEnd: () -> Unit = {}) {
        view.drawable.let { drawable ->
            when (drawable) {
                is AnimatedVectorDrawableCompat -> {
                    // Clears callbacks left from an earlier run on the same drawable so they do
                    // not fire again alongside the new ones.
                    drawable.clearAnimationCallbacks()
                    drawable.registerAnimationCallback(object : AnimationCallback() {
                        override fun onAnimationEnd(dr: Drawable?) {
                            super.onAnimationEnd(dr)
                            // doOnEnd runs first, then the callbacks are cleared, so each
                            // registration fires its end action at most once.
                            doOnEnd()
                            (drawable as AnimatedVectorDrawableCompat).clearAnimationCallbacks()
                        }

                        override fun onAnimationStart(dr: Drawable?) {
                            super.onAnimationStart(dr)
                            doOnStart()
                        }
                    })
                    drawable.start()
                }
                is AnimatedVectorDrawable -> {
                    // Same sequence as the compat branch, using the platform Animatable2 callback
                    // type.
                    drawable.clearAnimationCallbacks()
                    drawable.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                        override fun onAnimationEnd(dr: Drawable?) {
                            super.onAnimationEnd(drawable)
                            doOnEnd()
                            (drawable as AnimatedVectorDrawable).clearAnimationCallbacks()
                        }

                        override fun onAnimationStart(dr: Drawable?) {
                            super.onAnimationStart(drawable)
                            doOnStart()
                        }
                    })
                    drawable.start()
                }
            }
        }
    }

    fun animateStartPhotoCapturing() {
        innerView.setImageResource(R.drawable.anim_rec_btn_photo_capturing_start)
        // The end of this animation triggers nothing.
        animateView(innerView, doOnEnd = {})
    }

    fun animateStartVideoRecord(onEndCallback: () -> Unit) {
        innerView.setImageResource(R.drawable.anim_rec_btn_video_recording_start)
        animateView(innerView, doOnEnd = { onEndCallback() })
    }

    fun animateStopPhotoCapturing(onEndCallback: () -> Unit = {}) {
        innerView.setImageResource(R.drawable.anim_rec_btn_photo_capturing_stop)
        animateView(innerView, doOnEnd = { onEndCallback() })
    }

    fun animateStopVideoRecord(onEndCallback: (Boolean) -> Unit) {
        innerView.setImageResource(R.drawable.anim_rec_btn_video_recording_stop)
        // The caller is notified twice: false when the stop animation starts, true when it ends.
        animateView(innerView, doOnStart = { onEndCallback(false) }, doOnEnd = { onEndCallback(true) })
    }

    fun animateTakePhoto(onEndCallback: () -> Unit) {
        innerView.setImageResource(R.drawable.anim_rec_btn_photo_capturing)
        animateView(innerView, doOnEnd = { onEndCallback() })
    }

    /**
     * Video shows the static icon, while photo shows the capture animation's drawable without
     * starting it, ready for animateTakePhoto.
     */
    fun setInnerViewState(isVideo: Boolean) {
        innerView.setImageResource(if (isVideo) {
            R.drawable.ic_rec_btn_video_recording
        } else {
            R.drawable.anim_rec_btn_photo_capturing
        })
    }
}
