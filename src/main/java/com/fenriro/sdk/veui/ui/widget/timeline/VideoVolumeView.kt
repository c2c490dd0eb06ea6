/*
 * A timeline view that shows a tinted icon beside a text label. The init block inflates the layout
 * into this view and reads the icon, tint colour, background and text-size factor from the
 * VideoVolumeView attributes. It reads the timeline height from the TimelineContainerView
 * attributes. Those values then style the icon and the label, and afterwards callers change only
 * the label text through setVolumeText.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewVideoVolumeBinding
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.content.ContextCompat

class VideoVolumeView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attr, defStyle) {
    private val binding: ViewVideoVolumeBinding
    private val volumeIconResId: Int
    private val volumeColor: Int
    private val textSizeFactor: Float
    private val timelineHeight: Int

    companion object {
        private const val DEFAULT_TEXT_SIZE_FACTOR = 0.5f
    }

    init {
        // Passing this as the root attaches the inflated children here, and it must run before
        // initIconView and initTextView, which read binding.
        binding = ViewVideoVolumeBinding.inflate(LayoutInflater.from(context), this)
        val volumeAttrs = context.obtainStyledAttributes(attr, R.styleable.VideoVolumeView)
        volumeIconResId = volumeAttrs.getResourceId(
            R.styleable.VideoVolumeView_timeline_video_volume_icon,
            com.fenriro.sdk.core.ui.R.drawable.ic_default
        )
        volumeColor = volumeAttrs.getColor(
            R.styleable.VideoVolumeView_timeline_video_volume_color,
            ContextCompat.getColor(context, R.color.white)
        )
        // With no background attribute the id is 0, and setBackgroundResource(0) leaves the view
        // with no background.
        setBackgroundResource(volumeAttrs.getResourceId(R.styleable.VideoVolumeView_timeline_video_volume_background, 0))
        textSizeFactor = volumeAttrs.getFloat(R.styleable.VideoVolumeView_timeline_video_volume_text_size_factor, DEFAULT_TEXT_SIZE_FACTOR)
        volumeAttrs.recycle()

        val containerAttrs = context.obtainStyledAttributes(attr, R.styleable.TimelineContainerView)
        timelineHeight = containerAttrs.getDimensionPixelSize(
            R.styleable.TimelineContainerView_timeline_video_timeline_height,
            context.resources.getDimensionPixelSize(R.dimen.timeline_video_height)
        )
        containerAttrs.recycle()

        initIconView()
        initTextView()
    }

    private fun initIconView() {
        context.resources.getDrawable(volumeIconResId, null).also { drawable ->
            DrawableCompat.setTint(drawable, volumeColor)
            binding.videoVolumeIconView.setImageDrawable(drawable)
        }
    }

    private fun initTextView() {
        // The font scales with the row height: height 100 px, factor 0.5 and scaledDensity 2 give
        // 25 sp, which setTextSize renders as 50 px, half the row.
        val textSize = timelineHeight * textSizeFactor / resources.displayMetrics.scaledDensity

        binding.videoVolumeTextView.apply {
            setTextColor(volumeColor)
            setTextSize(textSize)
        }
    }

    fun setVolumeText(text: String) {
        binding.videoVolumeTextView.text = text
    }
}
