package com.fenriro.sdk.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the host example (HostApplication) launches the flow at an entry point
 * (-Dflow.entry=CAMERA|GALLERY|DRAFTS, default CAMERA) and a screenshot of what the activity shows
 * is written to -Dflow.screenshot (default target/flow-start.png).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlowStart {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = when (EntryPoint.fromString(System.getProperty("flow.entry"))) {
            EntryPoint.GALLERY -> VideoCreationActivity.startFromGallery(app)
            EntryPoint.DRAFTS -> VideoCreationActivity.startFromDrafts(app, null)
            else -> VideoCreationActivity.startFromCamera(app)
        }
        val controller = Robolectric.buildActivity(VideoCreationActivity::class.java, intent)
        // The licence stand-in refuses the host's token, so the licensed flow stops where it first
        // asks for the licence; the screenshot shows what the activity got to show.
        val refusal = runCatching { controller.setup() }.exceptionOrNull()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()

        val view = activity.window.decorView
        val display = activity.resources.displayMetrics
        if (view.width == 0) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY)
            )
            view.layout(0, 0, display.widthPixels, display.heightPixels)
        }
        val screenshot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screenshot))
        val file = File(System.getProperty("flow.screenshot", "target/flow-start.png")).absoluteFile
        file.parentFile?.mkdirs()
        file.outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("flow start: ${activity.supportFragmentManager.fragments.map { it.javaClass.simpleName }}, licence: ${generateSequence(refusal) { it.cause }.lastOrNull()?.message ?: "accepted"}, screenshot $file")
    }
}
