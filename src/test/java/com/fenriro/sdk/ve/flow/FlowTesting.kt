package com.fenriro.sdk.ve.flow

import android.content.Intent
import android.os.Looper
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
