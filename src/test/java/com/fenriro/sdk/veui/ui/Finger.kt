package com.fenriro.sdk.veui.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.ve.flow.FlowTesting
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A finger put on a given point of a view rather than its middle (FlowTesting.tap and drag take the middle):
 * for the handles at a trimmer's edges and a point along a seek bar. The events go through the view's window,
 * so whatever lies on top there takes them.
 */
internal object Finger {

    /** Puts the finger at ([x], [y]) of [view] (its own coordinates), holds it [holdMs], moves it by [dx], [dy] and lifts it. */
    fun dragAt(view: View, x: Float, y: Float = view.height / 2f, dx: Float = 0f, dy: Float = 0f, holdMs: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(1))
        check(view.isShown && view.width > 0 && view.height > 0) { "can't be touched: $view size ${view.width}x${view.height}" }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, fx: Float, fy: Float) =
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + fx, at[1] + fy, 0))
        send(MotionEvent.ACTION_DOWN, x, y)
        if (holdMs > 0) looper.idleFor(Duration.ofMillis(holdMs))
        if (dx != 0f || dy != 0f) for (step in 1..STEPS) {
            looper.idleFor(Duration.ofMillis(10))
            send(MotionEvent.ACTION_MOVE, x + dx * step / STEPS, y + dy * step / STEPS)
        }
        looper.idleFor(Duration.ofMillis(50))
        send(MotionEvent.ACTION_UP, x + dx, y + dy)
        looper.idle()
    }

    /** A tap at [fraction] of the width of [view] (on a seek bar: that share of its track). */
    fun tapAlong(view: View, fraction: Float) =
        dragAt(view, view.paddingLeft + (view.width - view.paddingLeft - view.paddingRight) * fraction)

    /** The item at [position] of [list], swiped into sight as a finger does. */
    fun swipeTo(list: RecyclerView, position: Int): View {
        repeat(20) {
            list.findViewHolderForAdapterPosition(position)?.itemView
                ?.takeIf { it.left >= 0 && it.right <= list.width }?.let { return it }
            val shown = (0 until list.childCount).map { list.getChildAdapterPosition(list.getChildAt(it)) }
            FlowTesting.drag(list, if (position >= shown.max()) -list.width / 3f else list.width / 3f, 0f)
        }
        error("item $position of the list never came into sight")
    }

    private const val STEPS = 5
}
