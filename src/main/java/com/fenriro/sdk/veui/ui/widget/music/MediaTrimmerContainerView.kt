/*
 * Combines a sound waveform view, a MediaTrimmerView and a position label into one widget and
 * mostly relays calls to the trimmer. init applies the minimum range ratio and trim positions only
 * once the view has been laid out, deferring to the next layout pass when needed. isInitialized
 * turns true only after that happens. Trimmer change events pass through
 * onTrimmerChangeListenerInternal, which moves the label over the dragged pointer before
 * forwarding to the outside listener, and hides the label when tracking stops. Callers show the
 * label with setTrimmerPositionText and place it vertically with setTrimmerPositionCoordinates.
 */
package com.fenriro.sdk.veui.ui.widget.music

import android.content.Context
import android.util.AttributeSet
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.isVisible

import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.veui.data.music.MusicTrimmerData
import com.fenriro.sdk.veui.databinding.ViewMediaTrimmerContainerBinding

class MediaTrimmerContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Passing this as the parent attaches the inflated layout as this frame's children.
     */
    private val binding = ViewMediaTrimmerContainerBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The outside listener is kept here because the trimmer's own listener slot holds the internal
     * relay.
     */
    private var onTrimmerChangeListener: MediaTrimmerView.OnTrimmerChangeListener? = null

    var isInitialized = false
        private set

    /**
     * If the view has not been laid out, or a layout is pending, the values are applied from a
     * one-shot layout listener. Until then isInitialized stays false, and callers can poll it.
     */
    fun init(minRangeRatio: Float, progressRange: Range<Float>) {
        if (!isLaidOut || isLayoutRequested) {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the values are applied on one layout change only.
                    view.removeOnLayoutChangeListener(this)
                    binding.mediaTrimmerView.setMinRangeRatio(minRangeRatio)
                    binding.mediaTrimmerView.setTrimPositionsRatio(progressRange)
                    isInitialized = true
                }
            })
        } else {
            binding.mediaTrimmerView.setMinRangeRatio(minRangeRatio)
            binding.mediaTrimmerView.setTrimPositionsRatio(progressRange)
            isInitialized = true
        }
    }

    fun setContentData(
        data: SoundRawData?,
        totalDurationMs: Long
    ) {
        binding.audioSoundWaveView.setSoundData(data, totalDurationMs, totalDurationMs, 0)
    }

    fun setOnTrimmerChangeListener(listener: MediaTrimmerView.OnTrimmerChangeListener) {
        onTrimmerChangeListener = listener
    }

    fun setOnTrimmerCursorChangeListener(listener: MediaTrimmerView.OnTrimmerCursorChangeListener) {
        binding.mediaTrimmerView.onTrimmerCursorChangeListener = listener
    }

    fun setPlayerPositionRatio(positionRatio: Float) {
        binding.mediaTrimmerView.setPlayerPosition(positionRatio)
    }

    fun setTrimPointersVisible(visible: Boolean) {
        binding.mediaTrimmerView.trimPointersVisible = visible
    }

    fun setTrimmerPositionText(text: String?) {
        binding.audioTrimmerPositionTextView.text = text
        // A null text hides the label; any other text shows it.
        binding.audioTrimmerPositionTextView.isVisible = text != null
    }

    fun setTrimmerPositionCoordinates(y: Float) {
        binding.audioTrimmerPositionTextView.y = y
    }

    fun handleTrimmerData(trimmerData: MusicTrimmerData) {
        binding.mediaTrimmerView.handleTrimmerData(trimmerData)
    }

    fun setCustomBackground(drawableRes: Int) {
        binding.audioSoundWaveView.setBackgroundResource(drawableRes)
    }

    fun getPlayerPositionProgress(): Float {
        return binding.mediaTrimmerView.playerPositionProgress
    }

    fun getRangePositionsProgress(): Range<Float> {
        return binding.mediaTrimmerView.getRangePositionsProgress()
    }

    fun getMode(): Int {
        return binding.mediaTrimmerView.mode
    }

    /**
     * The range is in percent. For example, with contentAreaWidth 500 and ratio 40 the offset is
     * 200; adding marginStart 16 and contentAreaStart 10 gives 226, and a 60 px wide label gets x
     * = 196, centred on the pointer. In any other mode the label stays where it is.
     */
    private fun changeTrimmerPositionTextCoordinates(range: Range<Float>) {
        // The left pointer mode follows the lower bound of the range, the right pointer mode the
        // upper one
        val ratio = when (binding.mediaTrimmerView.mode) {
            MediaTrimmerView.MODE_LEFT_POINTER -> range.lower
            MediaTrimmerView.MODE_RIGHT_POINTER -> range.upper
            else -> null
        }
        if (ratio != null) {
            val textCenterPointX = (binding.mediaTrimmerView.contentAreaWidth * (ratio / 100))
                .let { contentWidth ->
                    contentWidth + binding.mediaTrimmerView.layoutParams.let {
                        // A start margin counts only when the layout params carry margins.
                        if (it is ViewGroup.MarginLayoutParams) it.marginStart else 0
                    } + binding.mediaTrimmerView.contentAreaStart
                }
            val textHalfWidth = binding.audioTrimmerPositionTextView.width / 2
            binding.audioTrimmerPositionTextView.x = textCenterPointX - textHalfWidth
        }
    }

    /**
     * Initializers run in source order, so the init block that installs this object must stay
     * below this declaration.
     */
    private val onTrimmerChangeListenerInternal =
        object : MediaTrimmerView.OnTrimmerChangeListener {
            override fun onRangeChanged(contentRange: Range<Float>, fromUser: Boolean) {
                // Runs for every range change, whether from the user or from code, before the
                // outside listener is called.
                changeTrimmerPositionTextCoordinates(contentRange)
                onTrimmerChangeListener?.onRangeChanged(contentRange, fromUser)
            }

            override fun onStartTrackingLeftPointer() {
                onTrimmerChangeListener?.onStartTrackingLeftPointer()
            }

            override fun onStartTrackingRightPointer() {
                onTrimmerChangeListener?.onStartTrackingRightPointer()
            }

            override fun onStopTrackingLeftPointer() {
                // Once hidden here, the label shows again only through setTrimmerPositionText.
                binding.audioTrimmerPositionTextView.isVisible = false
                onTrimmerChangeListener?.onStopTrackingLeftPointer()
            }

            override fun onStopTrackingRightPointer() {
                binding.audioTrimmerPositionTextView.isVisible = false
                onTrimmerChangeListener?.onStopTrackingRightPointer()
            }
        }

    init {
        binding.mediaTrimmerView.onTrimmerChangeListener = onTrimmerChangeListenerInternal
    }
}
