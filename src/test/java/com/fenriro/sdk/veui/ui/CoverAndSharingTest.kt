/*
 * Robolectric tests of the cover screen and the sharing screen in the flow's activity. coverScreen
 * launches the editor with one test clip, sets the export parameters directly (a 160×120 cover
 * frame, 4:3 aspect) and calls onEditorNext with export on, which opens the cover screen; after
 * that it collects every export result. exportedCover waits for the first Progress result with a
 * non-empty preview and returns that preview as a file, and the cover tests compare it with the
 * chosen frame or gallery photo. The sharing test instead launches the activity with the export
 * action intent carrying a ready Success result, then checks the share and view intents it starts.
 */
package com.fenriro.sdk.veui.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.View
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedVideo
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.R as FlowR
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.CoverDataState
import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel
import com.fenriro.sdk.veui.ui.cover.ExtendedCoverImageFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The cover screen and the sharing screen, in the flow's activity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class CoverAndSharingTest {

    /**
     * Each test starts from a fresh flow setup.
     */
    @Before
    fun setUp() = FlowTesting.setUp()

    @After
    fun tearDown() = FlowTesting.tearDown()

    /**
     * Writes an 8×8 ARGB PNG into the cache folder and returns the file, for use as a gallery
     * pick.
     */
    private fun png(name: String) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * The editor's Next as the editor gives it (its export parameters of one clip set, then onEditorNext),
     * which opens the cover screen; the export's results are recorded.
     */
    private fun coverScreen(): Pair<VideoCreationActivity, MutableList<ExportResult>> {
        // The editor opens with one clip, and the export parameters below cover that clip's whole
        // range.
        val video = VeTestMedia.video(app)
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(video))))
        // The parameters are set directly, as the editor would set them, so the export has a
        // 160×120 cover frame size to work with.
        activity.viewModel.exportParamsHolder.exportTaskParams = ExportTaskParams(
            VideoRangeList(listOf(VeTestMedia.range(video))), Effects(), emptyList(), 1f,
            coverFrameSize = Size(160, 120), aspect = AspectRatio(4.0 / 3.0)
        )
        // With skipExport false the export runs while the cover screen is shown, and its progress
        // carries the cover preview.
        activity.onEditorNext(skipExport = false, savedDraft = null)
        waitFor { activity.shown is ExtendedCoverImageFragment }
        val results = mutableListOf<ExportResult>()
        // observeForever has no lifecycle owner, so results keep arriving however the screens
        // change.
        activity.viewModel.exportResultData.observeForever { results += it }
        return activity to results
    }

    /** A finger's tap on the view [id] of the screen shown. */

    /** The cover the export shows as its preview. */
    private fun exportedCover(results: List<ExportResult>): File {
        // Early Progress results can carry Uri.EMPTY as their preview; the test waits for the
        // first one that does not.
        waitFor { results.any { it is ExportResult.Progress && it.preview != Uri.EMPTY } }
        // The preview must be a file Uri, because path!! turns it straight into a File.
        return File(results.filterIsInstance<ExportResult.Progress>().first { it.preview != Uri.EMPTY }.preview.path!!)
    }

    /** Job 11: the frame under the picker becomes the exported video's cover. */
    @Test
    fun videoFrameBecomesTheCover() {
        val (activity, results) = coverScreen()

        // Every successful frame Uri the cover view model emits is collected here.
        val frames = mutableListOf<Uri>()
        activity.getViewModel<CoverImageViewModel>().videoCoverData.observeForever {
            (it.peekContent() as? CoverDataState.Success)?.let { success -> frames += success.uri }
        }

        // Done keeps the frame currently under the picker.
        activity.click(R.id.extendedCoverImageDoneButton)

        val cover = exportedCover(results)
        // Exactly one frame is expected, and the exported cover is that same file.
        assertEquals(frames.single().path, cover.path)
        // The cover has the 160-pixel width set in coverFrameSize.
        assertEquals(160, BitmapFactory.decodeFile(cover.path).width)
    }

    /** Job 11: a photo picked from the gallery becomes the exported video's cover. */
    @Test
    fun galleryPhotoBecomesTheCover() {
        val (activity, results) = coverScreen()
        val photo = png("photo.png")

        activity.click(R.id.extendedCoverImageChooseGalleryButton)
        // The gallery button must have started an activity for a result, and the shadow hands back
        // that request.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The photo's file Uri is returned as if a gallery app had picked it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        activity.click(R.id.extendedCoverImageDoneButton)

        // Byte-for-byte equality means the picked photo is used as the cover unchanged.
        assertArrayEquals(photo.readBytes(), exportedCover(results).readBytes())
    }

    /** Job 13: a share target gets the exported video through the app's content provider; the preview opens it. */
    @Test
    fun shareTargetGetsTheVideo_andThePreviewOpensIt() {
        // 16 known bytes (0 to 15) in external files, so content read back through the provider
        // can be compared exactly.
        val exported = File(app.getExternalFilesDir(null), "export.mp4").apply { writeBytes(ByteArray(16) { it.toByte() }) }
        // A Success with one exported 160×120 video of 2000 ms; its other Uris are empty.
        val success = ExportResult.Success(
            listOf(ExportedVideo(Uri.fromFile(exported), 160, 120, Uri.EMPTY, Uri.EMPTY, 2000)), Uri.EMPTY, Uri.EMPTY, Bundle()
        )
        // The export notification's intent opens the sharing screen.
        val activity = launch(
            Intent(app.getString(FlowR.string.export_action_name, app.packageName))
                .setClassName(app, VideoCreationActivity::class.java.name).putExtra("EXTRA_EXPORTED_SUCCESS", success)
        )

        // Tapping othersBtn must start the share chooser as an activity for a result.
        activity.click(R.id.othersBtn)
        val share = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("video/mp4", share.type)
        // Only the read-permission bit is checked, so other flags may also be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream Uri is opened through the app's content resolver and must yield the exported
        // file's bytes.
        assertArrayEquals(exported.readBytes(), app.contentResolver.openInputStream(stream)!!.readBytes())

        // Tapping the preview opens a viewer with the same Uri that was shared.
        activity.click(R.id.previewContainer)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(stream, view.data)
    }
}
