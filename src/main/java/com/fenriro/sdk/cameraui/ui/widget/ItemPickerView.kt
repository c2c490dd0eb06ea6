/*
 * Lays its children out in a row and acts as a picker. A touch-down is hit-tested against the
 * children, every child whose tag equals the hit child's tag is marked selected, and
 * changeCallback is told which child was hit.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

class ItemPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface ActionCallback {
        fun onSelectionChanged(view: View)
    }

    var changeCallback: ActionCallback? = null

    init {
        initViews()
    }

    private fun findViewByEvent(ev: MotionEvent): View? {
        children.forEach {
            with(Rect()) {
                it.getHitRect(this)
                // Hit rects are in this view's coordinates, the same space as the event's x and y,
                // so the first child containing the point wins.
                if (contains(ev.x.toInt(), ev.y.toInt())) {
                    return it
                }
            }
        }
        return null
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        orientation = HORIZONTAL
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val view = findViewByEvent(event)
                if (view != null) {
                    setSelectedByTag(view.tag)
                    changeCallback?.onSelectionChanged(view)
                }
            }
            // Returning true consumes every touch event, even one that misses all children.
            return@setOnTouchListener true
        }
    }

    fun setItems(items: List<View>) {
        // Items are appended after any existing children, and none are removed.
        items.forEach(::addView)
    }

    fun setSelectedByTag(value: Any) {
        val iter = children.iterator()
        while (iter.hasNext()) {
            val view = iter.next()
            // Comparison uses equals, so a child with a null tag is never selected, and all
            // children sharing a tag are selected together.
            view.isSelected = view.tag == value
        }
    }
}

fun ItemPickerView.setChangeCallback(callback: ItemPickerView.ActionCallback?) { changeCallback = callback }
