/*
 * Hosts a bar of play, cancel and done buttons, inflated through a view binding. Each button click
 * is forwarded to an optional Callback, and the host can toggle button visibility and the play
 * state. Clicks pass through a throttled listener, so repeated taps within the interval fire once.
 * Hiding a button sets it to INVISIBLE rather than GONE, so hidden buttons keep their layout
 * space.
 */
package com.fenriro.sdk.veui.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewPlaybackControllerBinding
import kotlin.jvm.JvmOverloads

/**
 * Component with edit functionality, it might be playing/canceling/saving buttons.
 */
@SuppressLint("CustomViewStyleable")
class PlaybackControllerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    interface Callback {
        fun done()
        fun cancel()
        fun switchPlayback()
    }

    private val binding = ViewPlaybackControllerBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    init {
        // The styled attributes are obtained and recycled straight away, and no value is read from
        // them.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.PlaybackControllerView
        ).recycle()
        // The play button starts deactivated and stays so until play(true) sets isActivated.
        binding.playbackControllerPlayButton.isActivated = false
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.playbackControllerPlayButton.setOneFirePerIntervalClickListener {
            // The callback is read at click time, so a callback assigned after construction still
            // receives clicks.
            callback?.switchPlayback()
        }
        binding.playbackControllerCancelButton.setOneFirePerIntervalClickListener {
            this.callback?.cancel()
        }
        binding.playbackControllerDoneButton.setOneFirePerIntervalClickListener {
            this.callback?.done()
        }
    }

    fun play(play: Boolean) {
        binding.playbackControllerPlayButton.isActivated = play
    }

    fun showCloseIcon(show: Boolean) {
        binding.playbackControllerCancelButton.visibility =
            if (show) View.VISIBLE else View.INVISIBLE
    }

    fun showDoneIcon(show: Boolean) {
        binding.playbackControllerDoneButton.visibility =
            if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Shows or hides the cancel and done buttons together with the same flag.
     */
    fun showEditIcons(show: Boolean) {
        showCloseIcon(show)
        showDoneIcon(show)
    }

    fun showPlayIcon(show: Boolean) {
        binding.playbackControllerPlayButton.visibility =
            if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * This is null by default, and while it is null every button click does nothing.
     */
    var callback: Callback? = null
}
