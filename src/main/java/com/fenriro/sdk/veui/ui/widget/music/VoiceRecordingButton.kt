/*
 * Shows a start/stop recording button whose icon, background and icon size come from styled
 * attributes, and reports taps to a Callback. A tap while isRecording asks the callback to stop.
 * Otherwise it asks to start at once, or, when a timer animation provider is set, it hides the
 * icon, plays the provider's view and asks to start only when that animation ends. The button
 * never changes isRecording on its own: the owner calls play after handling the callback, so the
 * visuals switch between the start and stop resources.
 */
package com.fenriro.sdk.veui.ui.widget.music

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewVoiceRecordingButtonBinding
import com.fenriro.sdk.core.ui.R as CoreUiR

@SuppressLint("CustomViewStyleable")
class VoiceRecordingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Drawable resource ids for the idle (start) and recording (stop) looks; any attribute left
     * unset falls back to the library default chosen in init.
     */
    private val iconStart: Int
    private val bgStart: Int
    private val iconStop: Int
    private val bgStop: Int
    private val iconWidth: Int
    private val iconHeight: Int
    private val binding: ViewVoiceRecordingButtonBinding
    /**
     * Set together by setTimerAnimationProvider; while non-null, a start tap runs the animation
     * before onStartVoiceRecording is called.
     */
    private var animationProvider: AnimationProvider<*>? = null
    private var animationView: View? = null

    var callback: Callback? = null
    var isRecording: Boolean = false

    init {
        binding = ViewVoiceRecordingButtonBinding.inflate(LayoutInflater.from(context), this)
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.VoiceRecordingButton
        )
        iconStart =
            ta.getResourceId(R.styleable.VoiceRecordingButton_voice_recording_btn_icon_start, CoreUiR.drawable.ic_default)
        bgStart =
            ta.getResourceId(R.styleable.VoiceRecordingButton_voice_recording_btn_bg_start, CoreUiR.drawable.ic_default)
        iconStop =
            ta.getResourceId(R.styleable.VoiceRecordingButton_voice_recording_btn_icon_stop, R.drawable.ic_player_action_pause)
        bgStop =
            ta.getResourceId(R.styleable.VoiceRecordingButton_voice_recording_btn_bg_stop, CoreUiR.drawable.ic_default)
        // An unset size attribute yields LayoutParams.WRAP_CONTENT (-2), which the icon's layout
        // params then treat as wrap content rather than as a pixel size.
        iconWidth = ta.getDimensionPixelSize(
            R.styleable.VoiceRecordingButton_voice_recording_icon_width,
            LayoutParams.WRAP_CONTENT
        )
        iconHeight = ta.getDimensionPixelSize(
            R.styleable.VoiceRecordingButton_voice_recording_icon_height,
            LayoutParams.WRAP_CONTENT
        )
        ta.recycle()

        setBackgroundResource(bgStart)
        binding.voiceRecordingIcon.setImageResource(iconStart)
        binding.voiceRecordingIcon.layoutParams = binding.voiceRecordingIcon.layoutParams.apply { width = iconWidth; height = iconHeight }
        setupClickListeners()
    }

    /**
     * Only updates the flag and swaps the resources; it fires no callback, so calling it from a
     * Callback handler causes no re-entry.
     */
    fun play(play: Boolean) {
        isRecording = play
        setBackgroundResource(if (isRecording) bgStop else bgStart)
        binding.voiceRecordingIcon.setImageResource(if (isRecording) iconStop else iconStart)
    }

    /**
     * Registers animatorCallback with the provider and adds the provider's view as a child of this
     * FrameLayout, next to the icon.
     */
    fun setTimerAnimationProvider(animProvider: AnimationProvider<*>?) {
        animationProvider = animProvider
        animationView = animationProvider?.provideView(context)
        animationProvider?.setCallback(animatorCallback)
        animationView?.let { addView(it) }
    }

    fun cancelTimerAnimation() {
        animationProvider?.cancel()
    }

    private fun setupClickListeners() {
        setOneFirePerIntervalClickListener {
            if (isRecording) {
                callback?.onStopVoiceRecording()
            } else {
                if (animationProvider == null) {
                    callback?.onStartVoiceRecording()
                } else {
                    // Disabling blocks further taps until enableRecordingButton runs from the
                    // animation's end or cancel callback.
                    isEnabled = false
                    binding.voiceRecordingIcon.isInvisible = true
                    animationView?.isVisible = true
                    animationProvider?.animate()
                }
            }
        }
    }

    /**
     * Declared after init, so it is initialized only once construction finishes; it is reached
     * only through setTimerAnimationProvider. A cancel restores the button without starting
     * recording.
     */
    private val animatorCallback: AnimatorCallback = object : AnimatorCallback {
        override fun onAnimationStart(animation: Animator) {
            binding.voiceRecordingIcon.isInvisible = true
        }

        override fun onAnimationEnd(animation: Animator) {
            callback?.onStartVoiceRecording()
            enableRecordingButton()
        }

        override fun onAnimationCancel(animation: Animator) {
            enableRecordingButton()
        }
    }

    private fun enableRecordingButton() {
        isEnabled = true
        animationView?.isInvisible = true
        binding.voiceRecordingIcon.isVisible = true
    }

    /**
     * Cancels any running timer animation, the same call that cancelTimerAnimation makes.
     */
    fun cleanState() {
        animationProvider?.cancel()
    }


    interface Callback {
        fun onStartVoiceRecording()
        fun onStopVoiceRecording()
    }
}
