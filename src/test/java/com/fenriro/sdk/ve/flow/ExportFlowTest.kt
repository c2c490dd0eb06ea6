/*
 * Drives the export path from the editor's Next through the cover screen, the loading sheet, the
 * result and the notification. coverAfterTheEditor sets the export parameters the editor would
 * set, records every ExportResult through an observeForever observer, calls onEditorNext and waits
 * for the cover screen. The tests then tap Done, find the sheet and the alert by tag, and check
 * the order of the recorded results. Two tests hold a VideoPlayerProvider instance so the export
 * stays at its start long enough to cancel, and release it at the end. The last test runs no
 * export: it hands a Success straight to ExportResultHandler and checks the result intent and the
 * notification action.
 */
package com.fenriro.sdk.ve.flow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedVideo
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.veui.ui.cover.ExtendedCoverImageFragment
import com.fenriro.sdk.veui.ui.loading.EditorLoadingBottomSheet
import com.fenriro.sdk.veui.ui.sharing.VideoSharingFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 3: the editor's Next opens the cover, whose Done exports with its progress sheet; the sheet's
 * Cancel stops it; the result goes back to the host through ExportResultHandler and
 * VideoExportResultContract; the export notification opens sharing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class ExportFlowTest {

    @Before
    fun setUp() = FlowTesting.setUp()

    @After
    fun tearDown() = FlowTesting.tearDown()

    /**
     * The editor's Next as the editor gives it (its export parameters set, then onEditorNext), up to the
     * cover screen; the export's results are recorded.
     */
    private fun coverAfterTheEditor(): Pair<VideoCreationActivity, MutableList<ExportResult>> {
        val video = VeTestMedia.video(app)
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(video))))
        activity.viewModel.exportParamsHolder.exportTaskParams = ExportTaskParams(
            VideoRangeList(listOf(VeTestMedia.range(video))), Effects(), emptyList(), 1f,
            coverFrameSize = Size(160, 120), aspect = AspectRatio(4.0 / 3.0)
        )
        val results = mutableListOf<ExportResult>()
        // observeForever records every value, Inactive included, without needing a lifecycle. It
        // is never removed, so the list keeps filling for the rest of the test.
        activity.viewModel.exportResultData.observeForever { results += it }
        activity.onEditorNext(skipExport = false, savedDraft = null)
        waitFor { activity.shown is ExtendedCoverImageFragment }
        return activity to results
    }

    private fun VideoCreationActivity.view(id: Int): View = shown!!.requireView().findViewById<View>(id)!!

    private val VideoCreationActivity.sheet
        get() = supportFragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG) as EditorLoadingBottomSheet?

    private val VideoCreationActivity.alert
        get() = supportFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) as EditorAlertDialogFragment?

    @Test
    fun coverDone_exportsWithItsSheet_andTheInterruptedAlertOnlyCloses() {
        val (activity, results) = coverAfterTheEditor()
        var sheetShown = false
        // Registered before Done is tapped, so a sheet that opens and closes within one idle is
        // still counted; looking it up afterwards would miss it. The false flag limits this to
        // fragments in the activity's own manager.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is EditorLoadingBottomSheet) sheetShown = true
            }
        }, false)

        click(activity.view(R.id.extendedCoverImageDoneButton))
        // Robolectric has no video encoder, so the export ends in an error after its progress.
        waitFor { results.any { it is ExportResult.Error } }
        // The first non-Inactive value must be Progress, which shows the export ran before it
        // failed.
        assertTrue(results.first { it !is ExportResult.Inactive } is ExportResult.Progress)
        assertTrue(sheetShown)

        // "Export interrupted" only closes: one OK button, and the cover stays to try again.
        val ok = activity.alert!!.requireView().findViewById<TextView>(R.id.alertOkayButton)!!
        // The hidden negative button and the OK label together mean the alert offers no choice.
        assertEquals(View.GONE, activity.alert!!.requireView().findViewById<View>(R.id.alertNegativeButton)!!.visibility)
        assertEquals("OK", ok.text.toString())
        click(ok)
        // After OK the alert fragment is gone and the cover screen remains, so Done can be tapped
        // again.
        assertNull(activity.alert)
        assertTrue(activity.shown is ExtendedCoverImageFragment)
    }

    @Test
    fun theSheetsCancel_stopsTheExport() {
        val (activity, results) = coverAfterTheEditor()
        // A player still held elsewhere keeps the export at its start (it waits for every player).
        val provider = getKoin().get<VideoPlayerProvider>()
        // The player stays taken until releaseInstance at the end of the test. Until then the
        // export cannot pass its start, so Cancel always arrives while it is still running.
        val held = provider.getInstance(Size(160, 120))

        click(activity.view(R.id.extendedCoverImageDoneButton))
        waitFor { activity.sheet?.view != null }
        click(activity.sheet!!.requireView().findViewById<View>(R.id.loadingScreenCancelButton)!!)
        // Cancel must produce Stopped(CANCEL), and the last value must be back at Inactive; the
        // sheet is gone afterwards.
        waitFor { results.last() == ExportResult.Inactive && results.contains(ExportResult.Stopped(ExportStopReason.CANCEL)) }
        assertNull(activity.sheet)
        provider.releaseInstance(held)
    }

    @Test
    fun theSheetsCancel_stopsTheExport_afterTheActivityIsRecreated() {
        val (activity, results) = coverAfterTheEditor()
        val provider = getKoin().get<VideoPlayerProvider>()
        val held = provider.getInstance(Size(160, 120))

        click(activity.view(R.id.extendedCoverImageDoneButton))
        waitFor { activity.sheet?.view != null }
        // The results list keeps filling because its observer was added with observeForever and is
        // not tied to the old activity.
        val recreated = FlowTesting.recreate()
        // The recreated activity has to show the sheet again by itself before its Cancel can be
        // tapped.
        waitFor { recreated.sheet?.view != null }
        click(recreated.sheet!!.requireView().findViewById<View>(R.id.loadingScreenCancelButton)!!)
        waitFor { results.last() == ExportResult.Inactive && results.contains(ExportResult.Stopped(ExportStopReason.CANCEL)) }
        assertNull(recreated.sheet)
        provider.releaseInstance(held)
    }

    @Test
    fun result_goesBackToTheHost_andTheNotificationOpensSharing() {
        // Sixteen zero bytes are enough, since only the file's existence is needed.
        val exported = File(app.cacheDir, "export.mp4").apply { writeBytes(ByteArray(16)) }
        val success = ExportResult.Success(
            listOf(ExportedVideo(Uri.fromFile(exported), 160, 120, Uri.EMPTY, Uri.EMPTY, 2000)),
            Uri.EMPTY, Uri.EMPTY, Bundle()
        )
        val activity = launch(VideoCreationActivity.startFromDrafts(app, null))
        // The handler sets the activity's result directly from the given Success.
        ExportResultHandler().doAction(activity, success)
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        // Parsing the activity's own result gives back an equal Success. A cancelled result with
        // no intent parses to Inactive.
        assertEquals(success, VideoExportResultContract().parseResult(shadow.resultCode, shadow.resultIntent))
        assertEquals(ExportResult.Inactive, VideoExportResultContract().parseResult(Activity.RESULT_CANCELED, null))

        // The action is the export_action_name string formatted with the package name. setPackage
        // limits resolution to this app.
        val notification = Intent(app.getString(R.string.export_action_name, app.packageName))
            .setPackage(app.packageName).putExtra("EXTRA_EXPORTED_SUCCESS", success)
        val resolved = app.packageManager.resolveActivity(notification, 0)
        assertEquals(VideoCreationActivity::class.java.name, resolved?.activityInfo?.name)
        // setClassName makes the intent explicit for Robolectric's launch. With the Success extra,
        // the flow opens on the sharing screen.
        val sharing = launch(notification.setClassName(app, VideoCreationActivity::class.java.name))
        assertTrue(sharing.shown is VideoSharingFragment)
    }
}
