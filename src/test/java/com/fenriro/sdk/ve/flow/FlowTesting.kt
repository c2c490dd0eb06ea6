package com.fenriro.sdk.ve.flow

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ui.ext.permissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.permissionsForCamera
import com.fenriro.sdk.testing.TestLicense
import kotlinx.coroutines.Dispatchers
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The flow as the host example starts it (HostApplication), behind a licence placed by the test;
 * the tests drive the main looper while background work runs.
 */
object FlowTesting {
    val app get() = RuntimeEnvironment.getApplication()

    fun setUp() {
        CoroutineDispatcherProvider.set(object : CoroutineDispatcherProvider.DispatcherProvider {
            override val main = Dispatchers.Main
            override val io = Dispatchers.IO
            override val default = Dispatchers.Default
            override val unconfined = Dispatchers.Unconfined
        })
        shadowOf(app).grantPermissions(*permissionsForCamera, *permissionsAllMediaStorage)
        TestLicense.place()
        // One snackbar queue serves the whole JVM: a snackbar an earlier test left showing (its timeout gone with
        // that test's looper) would hold back every later one.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    fun tearDown() {
        stopKoin()
        TestLicense.clear()
        CoroutineDispatcherProvider.set(CoroutineDispatcherProvider.DefaultProvider())
    }

    private var launched: ActivityController<VideoCreationActivity>? = null

    fun launch(intent: Intent): VideoCreationActivity =
        Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().also { launched = it }.get().also { idle() }

    /** The flow last launched is recreated as on a configuration change (e.g. the dark theme turned on); gives the new activity. */
    fun recreate(): VideoCreationActivity = launched!!.recreate().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Taps [view] as a finger does: after the screens' click interval, a touch down and up at the middle of the
     * view, sent through its window (the activity's, or a dialog's). Whatever lies on top there takes the tap.
     * Fails when the view is not shown or has no size.
     */
    fun click(view: View) = drag(reveal(view), 0f, 0f)

    /**
     * A finger drags the scrolling column that holds [view] (if any) until [view] lies whole in it, as a person scrolls
     * to a control before tapping it; gives [view].
     */
    fun reveal(view: View): View {
        var column = view.parent as? View
        while (column != null && !column.canScrollVertically(1) && !column.canScrollVertically(-1)) column = column.parent as? View
        if (column == null) return view
        fun top(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1]
        repeat(20) {
            val above = top(column) - top(view)
            val below = top(view) + view.height - top(column) - column.height
            if (above <= 0 && below <= 0) return view
            drag(column, 0f, (if (above > 0) above else -below).toFloat().coerceIn(-column.height / 2f, column.height / 2f))
            // the frames a device draws meanwhile let the column settle (Robolectric draws none by itself)
            repeat(40) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                column.computeScroll()
            }
        }
        error("never came into sight: $view")
    }

    /**
     * A finger put on [view] at ([x], [y]) of its own (its middle unless given: a handle at an edge, a point along a
     * bar), held for [holdMs], moved by [dx], [dy] in steps (and, with [back], back again), and lifted.
     */
    fun drag(view: View, dx: Float, dy: Float, holdMs: Long = 0, x: Float = view.width / 2f, y: Float = view.height / 2f, back: Boolean = false) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        check(view.isShown && view.width > 0 && view.height > 0) {
            val name = if (view.id == View.NO_ID) view.javaClass.simpleName else view.resources.getResourceEntryName(view.id)
            "can't be tapped: $name at ${at[0]},${at[1]} size ${view.width}x${view.height} shown=${view.isShown}"
        }
        val window = view.rootView
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, fx: Float, fy: Float) =
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + fx, at[1] + fy, 0))
        send(MotionEvent.ACTION_DOWN, x, y)
        if (holdMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs))
        val steps = if (back) (1..STEPS) + (STEPS - 1 downTo 0) else 1..STEPS
        for (step in steps) if (dx != 0f || dy != 0f) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            send(MotionEvent.ACTION_MOVE, x + dx * step / STEPS, y + dy * step / STEPS)
        }
        // a finger that moved rests before it lifts, so what it dragged stops there (no fling)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (dx != 0f || dy != 0f) 200 else 50))
        val end = if (back) 0 else 1
        send(MotionEvent.ACTION_UP, x + dx * end, y + dy * end)
        idle()
    }

    /** Taps the view [id] of the screen in the flow's container. */
    fun VideoCreationActivity.click(id: Int) = click(shown!!.requireView().requireViewById<View>(id))

    /** A tap at [fraction] of the width of [view] (on a seek bar: that share of its track). */
    fun tapAlong(view: View, fraction: Float) =
        drag(view, 0f, 0f, x = view.paddingLeft + (view.width - view.paddingLeft - view.paddingRight) * fraction)

    /** The item at [position] of [list], swiped into sight as a finger does. */
    fun swipeTo(list: RecyclerView, position: Int): View {
        repeat(20) {
            list.findViewHolderForAdapterPosition(position)?.itemView
                ?.takeIf { it.left >= 0 && it.right <= list.width }?.let { return it }
            val shown = (0 until list.childCount).map { list.getChildAdapterPosition(list.getChildAt(it)) }
            drag(list, if (position >= shown.max()) -list.width / 3f else list.width / 3f, 0f)
        }
        error("item $position of the list never came into sight")
    }

    private const val STEPS = 5

    /** Idles the main looper until [condition] holds (work on other threads may post back). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    /** The screen in the flow's container. */
    val VideoCreationActivity.shown: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.videoCreationFragmentContainer)
}
