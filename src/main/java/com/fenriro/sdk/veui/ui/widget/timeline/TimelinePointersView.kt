/*
 * Places a timeline content view between a left and a right drag handle in a horizontal row, with
 * the handles hidden until the view is selected. A touch on any child copies that child's drag
 * mode onto this view, which activateCurrentPointer later reads, and a press on a handle triggers
 * a long click. The row measures to the content plus both handles. setX and getX are shifted by
 * the handle width, so callers position the content's left edge rather than the row's. Touches on
 * a hidden handle are refused, so they reach the views underneath.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView.DragMode
import androidx.core.view.children
import androidx.core.view.ViewCompat
import androidx.core.content.ContextCompat

@SuppressLint("ViewConstructor")
internal class TimelinePointersView(
    val leftPointerDrawableResId: Int,
    val rightPointerDrawableResId: Int,
    val contentView: View,
    context: Context
) : LinearLayout(context, null, 0) {

    val leftPointer: View = ImageView(context).apply {
        setPointerParams(this, DragMode.LEFT_POINTER)
    }

    private val rightPointer: View = ImageView(context).apply {
        setPointerParams(this, DragMode.RIGHT_POINTER)
    }

    /**
     * Returning false lets the event go on to the child's own handling; the drag mode is copied on
     * every event, not only on down.
     */
    private val onTouchListener = OnTouchListener { view, event ->
        this.setEffectDragMode(view.getEffectDragMode())
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (view == leftPointer || view == rightPointer) {
                    performLongClick()
                }
            }
        }
        false
    }

    /**
     * Width of the first child, the left handle; it is 0 before the first layout.
     */
    private val pointerWidth: Int
        get() = getChildAt(0).width

    private val leftPointerTouchRect = Rect()
    private val rightPointerTouchRect = Rect()

    init {
        orientation = HORIZONTAL
        contentView.setEffectDragMode(DragMode.EFFECT)

        addView(leftPointer)
        addView(contentView, contentView.layoutParams)
        addView(rightPointer)

        // INVISIBLE rather than GONE, so the row keeps the same width whether or not the handles
        // show.
        setPointersVisibility(false)
        children.forEach { view ->
            view.setOnTouchListener(onTouchListener)
        }
    }

    private fun setPointerParams(imageView: ImageView, type: DragMode) {
        val resId = when (type) {
            DragMode.LEFT_POINTER -> leftPointerDrawableResId
            DragMode.RIGHT_POINTER -> rightPointerDrawableResId
            else -> throw IllegalArgumentException("Not supported type")
        }

        val pointerDrawable = requireNotNull(ContextCompat.getDrawable(imageView.context, resId))
        val contentHeight = contentView.layoutParams.height
        // The handle view is twice the drawable's width and as tall as the content's layout
        // height.
        imageView.layoutParams = LayoutParams(pointerDrawable.intrinsicWidth * 2, contentHeight)

        val drawableWidth = pointerDrawable.intrinsicWidth
        val drawableHeight = pointerDrawable.intrinsicHeight
        val drawableRect = Rect(0, 0, drawableWidth, drawableHeight)
        val srcRect = RectF(drawableRect)

        // Scales the drawable uniformly into the view, pinned towards the content: the left handle
        // to its right edge, the right handle to its left edge. For a 10x40 drawable and a content
        // height of 40, the view is 20x40, the scale is min(20/10, 40/40) = 1, and END draws the
        // left handle at x 10..20.
        val dstRect = RectF(0f, 0f, 2f * drawableWidth, contentHeight.toFloat())
        imageView.scaleType = ImageView.ScaleType.MATRIX
        imageView.imageMatrix = android.graphics.Matrix().apply {
            setRectToRect(
                srcRect, dstRect, when (type) {
                    DragMode.LEFT_POINTER -> android.graphics.Matrix.ScaleToFit.END
                    DragMode.RIGHT_POINTER -> android.graphics.Matrix.ScaleToFit.START
                    else -> throw IllegalArgumentException("Not supported type")
                }
            )
        }
        imageView.setImageDrawable(pointerDrawable)
        imageView.setEffectDragMode(type)
    }

    private fun setPointersVisibility(visible: Boolean) {
        leftPointer.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        rightPointer.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun activateCurrentPointer(isActivated: Boolean) {
        when (this.getEffectDragMode()) {
            DragMode.LEFT_POINTER -> leftPointer.isActivated = isActivated
            DragMode.RIGHT_POINTER -> rightPointer.isActivated = isActivated
            else -> SdkLogger.warning(
                TAG,
                "Unhandled state - ${this.getEffectDragMode()}"
            )
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setPointersVisibility(selected)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with an unspecified width so the content takes its natural width,
        // and the parent's width limit is ignored.
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec)
        val width = leftPointer.measuredWidth + contentView.measuredWidth + rightPointer.measuredWidth
        val height = contentView.measuredHeight
        setMeasuredDimension(width, height)
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Hit rects are cached in this view's coordinates for dispatchTouchEvent; before the first
        // layout they are empty.
        leftPointer.getHitRect(leftPointerTouchRect)
        rightPointer.getHitRect(rightPointerTouchRect)
    }

    /**
     * Callers pass the content's left edge: with a 20 px handle, setX(100) places the row at 80,
     * and getX then returns 100.
     */
    override fun setX(x: Float) {
        super.setX(x - pointerWidth)
        // Pointer width is only known after layout, so the position is applied again once laid out
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                    oldRight: Int, oldBottom: Int
                ) {
                    // Removed first so that the deferred position is applied only once.
                    view.removeOnLayoutChangeListener(this)
                    super@TimelinePointersView.setX(x - pointerWidth)
                }
            })
        } else {
            super.setX(x - pointerWidth)
        }
    }

    override fun getX(): Float {
        return super.getX() + pointerWidth
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // An event inside a handle's hit rect is dispatched only when that handle is visible;
        // otherwise false lets it fall through to the views behind.
        return if ((!leftPointerTouchRect.contains(ev.x.toInt(), ev.y.toInt()) || leftPointer.isVisible)
            && (!rightPointerTouchRect.contains(ev.x.toInt(), ev.y.toInt()) || rightPointer.isVisible)
        ) {
            super.dispatchTouchEvent(ev)
        } else {
            false
        }
    }

    companion object {
        private const val TAG = "TimelinePointersView"
    }
}
