package com.fenriro.sdk.cameraui

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.core.net.toUri
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.fenriro.android.sdk.camera.CameraEventListener
import com.fenriro.android.sdk.camera.CameraSdkManager
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.android.sdk.camera.VideoRecordingResult
import com.fenriro.sdk.cameraui.data.getCameraRecordingsStorage
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import java.io.File
import java.time.Duration
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * The camera screen in the flow, as the tests use it: its parts, the camera SDK's recorder (a stand-in here,
 * so the tests report what it records through the SDK's own listener), and a two-finger pinch.
 */
class CameraInFlow(val activity: VideoCreationActivity) {
    val fragment get() = activity.supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment
    val vm get() = fragment.cameraViewModel
    val overlay get() = fragment.binding.cameraOverlayView.getCameraOverlayBinding()
    val recordButton: View get() = overlay.cameraOverlayRecordButtonContainer.getChildAt(0)

    val sdk: CameraSdkManager get() = getKoin().get<SdkManagerProvider>().provide() as CameraSdkManager
    private val recorder get() = sdkField("listener") as CameraEventListener

    fun sdkField(name: String): Any? =
        CameraSdkManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(sdk)

    /** Record is tapped twice; meanwhile the recorder reports its progress, then the clip it wrote (a real video). */
    fun recordSegment(durationMs: Long): File {
        FlowTesting.click(recordButton)
        recorder.onVideoRecordingChanged(true)
        recorder.onVideoRecordingInProgress(0)
        recorder.onVideoRecordingInProgress(durationMs.toInt())
        FlowTesting.idle()
        FlowTesting.click(recordButton)
        recorder.onVideoRecordingChanged(false)
        val clip = recordedClip(durationMs)
        recorder.onVideoRecordingFinished(VideoRecordingResult(clip, durationMs, true))
        FlowTesting.idle()
        return clip
    }

    private val sample by lazy { VeTestMedia.video(FlowTesting.app) }

    /** A clip in the camera's storage, as the recorder writes it (a real video). */
    fun recordedClip(durationMs: Long) = File(vm.cameraSessionHelper.getCameraRecordingsStorage(), "clip_${System.nanoTime()}.mp4").also {
        sample.copyTo(it)
        withDuration(it, durationMs)
    }

    fun takePicture(picture: android.graphics.Bitmap) {
        recorder.onPictureTaken(picture)
        FlowTesting.idle()
    }

    fun reportDebugInfo(info: String) {
        recorder.onDebugMessageInfoAvailable(info)
        FlowTesting.idle()
    }

    /** The shown dialog of the camera under [tag]. */
    fun <T : DialogFragment> dialog(tag: String): T {
        FlowTesting.idle()
        @Suppress("UNCHECKED_CAST")
        return checkNotNull(fragment.childFragmentManager.findFragmentByTag(tag) as T?) { "no $tag" }
    }

    /**
     * Two fingers put on [view] either side of its middle, moved [spreadPx] further apart in steps, and lifted:
     * a pinch out. (FlowTesting's finger is one finger; this is the camera's zoom gesture.)
     */
    fun pinch(view: View, spreadPx: Float) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(1))
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val down = SystemClock.uptimeMillis()
        val props = arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 })
        fun send(action: Int, half: Float, count: Int) {
            val coords = arrayOf(
                MotionEvent.PointerCoords().apply { this.x = x - half; this.y = y },
                MotionEvent.PointerCoords().apply { this.x = x + half; this.y = y },
            )
            view.rootView.dispatchTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
            )
        }
        val start = 100f
        send(MotionEvent.ACTION_DOWN, start, 1)
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), start, 2)
        for (step in 1..10) {
            looper.idleFor(Duration.ofMillis(20))
            send(MotionEvent.ACTION_MOVE, start + spreadPx / 2 * step / 10, 2)
        }
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), start + spreadPx / 2, 2)
        send(MotionEvent.ACTION_UP, start + spreadPx / 2, 1)
        FlowTesting.idle()
    }

    /** The app the screen started for a result (a picker) answers with [data]. */
    fun answerPicker(data: Intent) {
        val started = checkNotNull(shadowOf(activity).nextStartedActivityForResult) { "no picker started" }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        FlowTesting.idle()
    }

    companion object {
        /** Robolectric's metadata retriever knows no files by itself: tell it the length of [file]. */
        fun withDuration(file: File, durationMs: Long) = file.also {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(it.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(FlowTesting.app, it.toUri()), MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
        }
    }
}

/** The view [id] of a shown dialog. */
fun <T : View> DialogFragment.view(id: Int): T = requireDialog().findViewById<T>(id)!!

/** The fragment of [activity]'s container under [tag], when it is there. */
fun VideoCreationActivity.screen(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)

val Uri.file get() = File(requireNotNull(path))

/** The device's gallery as the camera's tests fill it: one picture ([picture]), a MediaStore image row. */
class CameraTestPictures : ContentProvider() {
    companion object {
        var picture: File? = null
        val uri: Uri get() = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID)
        return MatrixCursor(columns).apply {
            picture?.let { file ->
                addRow(columns.map { column ->
                    when (column) {
                        MediaStore.MediaColumns._ID -> 1L
                        MediaStore.MediaColumns.MIME_TYPE -> "image/png"
                        MediaStore.Files.FileColumns.MEDIA_TYPE -> 1
                        MediaStore.MediaColumns.DATE_ADDED -> 1L
                        MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT -> 8
                        MediaStore.MediaColumns.ORIENTATION -> 0
                        MediaStore.MediaColumns.DATA -> file.path
                        MediaStore.MediaColumns.DISPLAY_NAME -> file.name
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> "Camera"
                        else -> null
                    }
                })
            }
        }
    }

    override fun getType(uri: Uri): String? = picture?.let { "image/png" }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY)
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
