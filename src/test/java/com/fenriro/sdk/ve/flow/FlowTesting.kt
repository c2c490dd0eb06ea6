package com.fenriro.sdk.ve.flow

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ui.ext.permissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.permissionsForCamera
import com.fenriro.sdk.testing.TestLicense
import kotlinx.coroutines.Dispatchers
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
    }

    fun tearDown() {
        stopKoin()
        TestLicense.clear()
        CoroutineDispatcherProvider.set(CoroutineDispatcherProvider.DefaultProvider())
    }

    fun launch(intent: Intent): VideoCreationActivity =
        Robolectric.buildActivity(VideoCreationActivity::class.java, intent).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks [view] after the screens' click interval has passed, as a finger would. */
    fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    /**
     * Taps [view] as a finger does: after the screens' click interval, a touch down and up at the middle of the
     * view, sent through its window (the activity's, or a dialog's). Whatever lies on top there takes the tap.
     * Fails when the view is not shown or has no size.
     */
    fun tap(view: View) = drag(view, 0f, 0f)

    /** A finger put on the middle of [view], held for [holdMs], moved by [dx], [dy] in steps, and lifted. */
    fun drag(view: View, dx: Float, dy: Float, holdMs: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        check(view.isShown && view.width > 0 && view.height > 0) {
            val name = if (view.id == View.NO_ID) view.javaClass.simpleName else view.resources.getResourceEntryName(view.id)
            "can't be tapped: $name at ${at[0]},${at[1]} size ${view.width}x${view.height} shown=${view.isShown}"
        }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val window = view.rootView
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, fx: Float, fy: Float) =
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fx, fy, 0))
        send(MotionEvent.ACTION_DOWN, x, y)
        if (holdMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs))
        for (step in 1..STEPS) if (dx != 0f || dy != 0f) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            send(MotionEvent.ACTION_MOVE, x + dx * step / STEPS, y + dy * step / STEPS)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        send(MotionEvent.ACTION_UP, x + dx, y + dy)
        idle()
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
