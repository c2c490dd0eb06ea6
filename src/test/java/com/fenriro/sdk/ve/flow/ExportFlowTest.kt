package com.fenriro.sdk.ve.flow

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedVideo
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.veui.ui.sharing.VideoSharingFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 3: export from the editor with its progress state and stop; the result goes back to the host
 * through ExportResultHandler and VideoExportResultContract; the export notification opens sharing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class ExportFlowTest {

    @Before
    fun setUp() = FlowTesting.setUp()

    @After
    fun tearDown() = FlowTesting.tearDown()

    private fun editorWithExportParams(): VideoCreationActivity {
        val video = VeTestMedia.video(app)
        val cover = File(app.cacheDir, "cover.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(video)))).apply {
            viewModel.exportParamsHolder.exportTaskParams = ExportTaskParams(
                videoRanges = VideoRangeList(listOf(VeTestMedia.range(video))),
                effects = Effects(),
                musicEffects = emptyList(),
                videoVolume = 1f,
                coverUri = Uri.fromFile(cover),
                coverFrameSize = Size(160, 120),
                aspect = AspectRatio(4.0 / 3.0)
            )
        }
    }

    @Test
    fun exportFromTheEditor_showsProgress_thenTheInterruptedAlert_andStops() {
        val activity = editorWithExportParams()
        val results = mutableListOf<ExportResult>()
        activity.viewModel.exportResultData.observeForever { results += it }

        activity.onEditorNext(skipExport = false, savedDraft = null)
        // Robolectric has no video encoder, so the export ends in an error after its progress.
        waitFor { results.any { it is ExportResult.Error } }
        assertTrue(results.any { it is ExportResult.Progress })
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG))

        activity.viewModel.stopExport(ExportStopReason.CANCEL)
        waitFor { results.last() == ExportResult.Stopped(ExportStopReason.CANCEL) || results.last() == ExportResult.Inactive }
    }

    @Test
    fun result_goesBackToTheHost_andTheNotificationOpensSharing() {
        val exported = File(app.cacheDir, "export.mp4").apply { writeBytes(ByteArray(16)) }
        val success = ExportResult.Success(
            listOf(ExportedVideo(Uri.fromFile(exported), 160, 120, Uri.EMPTY, Uri.EMPTY, 2000)),
            Uri.EMPTY, Uri.EMPTY, Bundle()
        )
        val activity = launch(VideoCreationActivity.startFromDrafts(app, null))
        ExportResultHandler().doAction(activity, success)
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        assertEquals(success, VideoExportResultContract().parseResult(shadow.resultCode, shadow.resultIntent))
        assertEquals(ExportResult.Inactive, VideoExportResultContract().parseResult(Activity.RESULT_CANCELED, null))

        val notification = Intent(app.getString(R.string.export_action_name, app.packageName))
            .setPackage(app.packageName).putExtra("EXTRA_EXPORTED_SUCCESS", success)
        val resolved = app.packageManager.resolveActivity(notification, 0)
        assertEquals(VideoCreationActivity::class.java.name, resolved?.activityInfo?.name)
        val sharing = launch(notification.setClassName(app, VideoCreationActivity::class.java.name))
        assertTrue(sharing.shown is VideoSharingFragment)
    }
}
