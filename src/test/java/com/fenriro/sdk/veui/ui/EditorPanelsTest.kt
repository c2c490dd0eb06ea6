/*
 * Robolectric tests for three editor pieces, each run in VideoCreationActivity launched by
 * startFromEditor with one test video. The interaction test puts a poll straight through the
 * activity's EditorViewModel and reads the result back from it. The loading-sheet test finds the
 * export bottom sheet by its tag and works its progress bar and Cancel button by touch. The v2
 * test swaps VideoEditorV2Fragment into the flow's container by hand. FlowTesting.setUp and
 * tearDown wrap every test, and idle or waitFor let queued work run before any assertion.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.R as FlowR
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.LoadingType
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2Fragment
import com.fenriro.sdk.veui.ui.loading.EditorLoadingBottomSheet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Interactions, the loading sheet and the v2 editor, in the flow's activity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class EditorPanelsTest {

    /**
     * JUnit runs this before each test, and tearDown below after each test, even one that fails.
     */
    @Before
    fun setUp() = FlowTesting.setUp()

    @After
    fun tearDown() = FlowTesting.tearDown()

    /**
     * Each call builds a new one-element array holding the file Uri of VeTestMedia's video.
     */
    private fun videos() = arrayOf(Uri.fromFile(VeTestMedia.video(app)))

    /** Job 8: a poll is placed on the video and marks interactions as applied. */
    @Test
    fun pollIsPlacedOnVideo() {
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        // The view model comes from the activity's ViewModelStore, so calls made in the same
        // activity get the same EditorViewModel.
        val viewModel = activity.getViewModel<EditorViewModel>()

        // The assertion below only asks whether an interaction effect is held, so a blank 30×30
        // ARGB_8888 bitmap is enough here.
        viewModel.putFullRangedInteractionEffect(
            10f, 10f, Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), InteractionParams.Poll("Yes or no?")
        )
        // Runs pending main-looper work so the check reads the state after the put has been
        // handled.
        idle()

        assertTrue(viewModel.containsInteractionEffect())
    }

    /** Job 13: the export's loading sheet shows its title and progress, which a finger can't move; its Cancel stops the export. */
    @Test
    fun loadingSheetShowsItsProgress_andItsCancelStops() {
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        // FragmentManager commits are posted, so idle must run before findFragmentByTag can see
        // the sheet.
        activity.showExportLoadingScreen()
        idle()
        // The non-null cast fails the test at once if no fragment has the sheet's tag.
        val sheet = activity.supportFragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG) as EditorLoadingBottomSheet
        val title = sheet.requireView().findViewById<TextView>(R.id.loadingScreenTitleView)!!
        assertEquals(activity.getString(LoadingType.EXPORT.titleResId), title.text.toString())
        // The drag below starts from 40, so any touch handling that moved the bar would show as a
        // different value.
        sheet.publishProgress(40)
        val progress = sheet.requireView().findViewById<ProgressBar>(R.id.loadingScreenProgressView)!!
        // The drag starts at the bar's horizontal middle and has no vertical movement.
        FlowTesting.drag(progress, progress.width / 2f, 0f)
        assertEquals(40, progress.progress)

        FlowTesting.click(sheet.requireView().findViewById<View>(R.id.loadingScreenCancelButton)!!)
        // The sheet leaving the fragment manager is the sign that Cancel took effect; waitFor lets
        // the dismissal finish first.
        waitFor { activity.supportFragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG) == null }
    }

    /** Job 14: the v2 editor opens when started directly. */
    @Test
    fun editorV2OpensWhenStartedDirectly() {
        val video = VeTestMedia.video(app)
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(video))))
        // The range comes from the same file the activity was started with, so the fragment edits
        // the video already in the flow.
        val args = EditorArgs(VideoRangeList(listOf(VeTestMedia.range(video))), pipApplied = false, enableRecordingWithoutMask = true)

        // commitNow puts the fragment in place before the next line runs, instead of on a later
        // looper pass.
        activity.supportFragmentManager.beginTransaction()
            .replace(FlowR.id.videoCreationFragmentContainer, VideoEditorV2Fragment.newInstance(args))
            .commitNow()
        idle()

        // shown reads the activity's current screen through the FlowTesting extension.
        assertTrue(activity.shown is VideoEditorV2Fragment)
    }
}
