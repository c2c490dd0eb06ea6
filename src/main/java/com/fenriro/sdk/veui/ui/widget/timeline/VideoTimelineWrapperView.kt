/*
 * Hosts a TimelineVideoView plus an optional time label that is created on demand. Measuring sizes
 * the wrapper from its visible non-TextView children only. TextViews are stretched exactly to the
 * wrapper's measured size instead. The label's text auto-sizes down from its styled size.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R
import kotlin.ranges.coerceAtLeast
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.widget.TextViewCompat
import androidx.core.view.children

/**
 * A wrapper around [TimelineVideoView].
 */
@SuppressLint("ViewConstructor")
internal class VideoTimelineWrapperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Stays null until addTimeLabel runs.
     */
    var timeLabelText: TextView? = null

    fun addTimeLabel() {
        // Repeated calls keep the existing label, so only one is ever added.
        if (timeLabelText != null) return
        timeLabelText = createTimeLabel()
        addView(timeLabelText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Throws IllegalArgumentException when no child of this type exists. If there are several, the
     * first one in child order is returned.
     */
    fun getVideoTimelineView() = children.filterIsInstance<TimelineVideoView>().let {
        require(it.any()) { "TimelineVideoView not found" }
        it.first()
    }

    private fun measureChildExactly(child: View, width: Int, height: Int) {
        // Subtracts the child's own padding and its start and end margins. For example, width 300,
        // padding 4+4 and margins 8+8 give an exact 276.
        val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
            width - child.paddingStart - child.paddingEnd -
                ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0) -
                ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0),
            MeasureSpec.EXACTLY
        )
        val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        var maxWidth = 0
        var maxHeight = 0
        // Children that are INVISIBLE or GONE are neither measured nor counted.
        children.filter { view: View -> view.visibility == VISIBLE }
            .forEach { child ->
                if (child is TextView) {
                    // measuredWidth and measuredHeight still hold the previous pass's result here,
                    // which is 0 on the first pass, because setMeasuredDimension runs only after
                    // this loop.
                    measureChildExactly(child, measuredWidth, measuredHeight)
                } else {
                    // Only these children, plus their margins, decide the wrapper's size. The
                    // largest width and height win independently.
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                    val lp = child.layoutParams as LayoutParams
                    maxWidth = maxWidth.coerceAtLeast(child.measuredWidth + lp.leftMargin + lp.rightMargin)
                    maxHeight = maxHeight.coerceAtLeast(child.measuredHeight + lp.topMargin + lp.bottomMargin)
                }
            }
        // The spec modes and the wrapper's padding are not applied. With no visible non-TextView
        // children, the result is 0x0.
        setMeasuredDimension(maxWidth, maxHeight)
    }

    /**
     * The theme wrapper applies the style referenced by the timelineVideoTimeLabelStyle attribute.
     * That style's text size becomes the auto-size maximum.
     */
    private fun createTimeLabel(): TextView = TextView(
        ContextThemeWrapper(
            context,
            context.getResIdFromAttr(R.attr.timelineVideoTimeLabelStyle)
        )
    ).apply {
        gravity = Gravity.CENTER_VERTICAL or Gravity.BOTTOM
        // Text shrinks in 1px steps down to 1px to fit the label's bounds.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this,
            TIME_LABEL_AUTO_SIZE_MIN_TEXT_SIZE,
            textSize.toInt(),
            TIME_LABEL_AUTO_SIZE_STEP_GRANULARITY,
            TypedValue.COMPLEX_UNIT_PX
        )
    }

    companion object {
        const val TIME_LABEL_AUTO_SIZE_MIN_TEXT_SIZE = 1 // in pixels
        const val TIME_LABEL_AUTO_SIZE_STEP_GRANULARITY = 1 // in pixels
    }
}
