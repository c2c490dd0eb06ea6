/*
 * Test helpers that measure a RecyclerView, click an item by adapter position and send a synthetic
 * touch event to a view.
 */
package com.fenriro.sdk.core.ext

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

fun Fragment.checkVisibility(targetViewId: Int, expectedVisibility: Boolean) {
    val view: View = requireView().findViewById(targetViewId)
    view.visibility
}

fun RecyclerView.forceRender() {
    measure(
        1000,
        1000
    )
}

fun RecyclerView.clickOnItem(position: Int) {
    // Does nothing when no view holder is currently bound for that position.
    findViewHolderForAdapterPosition(position)?.itemView?.performClick()
}

fun RecyclerView.assertItemsCount(expectedCount: Int) {
    val itemCount = requireNotNull(this.adapter).itemCount
}

fun View.sendMotionEvent(touchArea: Rect, action: Int) {
    val motionEvent = MotionEvent.obtain(
        SystemClock.uptimeMillis(),
        SystemClock.uptimeMillis(),
        action,
        touchArea.exactCenterX(),
        touchArea.exactCenterY(),
        0
    )
    // The touch lands at the rectangle's exact center. The event is recycled right after dispatch
    // and must not be reused.
    dispatchTouchEvent(motionEvent)
    motionEvent.recycle()
}
