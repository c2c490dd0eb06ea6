package com.fenriro.sdk.ve.flow

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.fenriro.android.sdk.camera.CameraEventListener
import com.fenriro.android.sdk.camera.CameraSdkManager
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.android.sdk.camera.VideoRecordingResult
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.effectplayer.adapter.FenriroUtilityManager
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.veui.ui.cover.ExtendedCoverImageFragment
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs

/** Job 1: the flow starts at each entry point and goes camera -> trimmer -> editor -> cover by the screens' buttons. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class StartFlowTest {

    @Before
    fun setUp() {
        FlowTesting.setUp()
        VeTestMedia.registerVideoDecoder()
    }

    @After
    fun tearDown() = FlowTesting.tearDown()

    @Test
    fun startsAtEachEntryPoint() {
        val videos = arrayOf(Uri.fromFile(VeTestMedia.video(app)))
        assertTrue(launch(VideoCreationActivity.startFromCamera(app)).shown is CameraFragment)
        // The host's modules: the AR module's face-AR utility manager, not the flow's empty default, and the camera starts it.
        val utilities = getKoin().get<EditorUtilityManager>()
        assertTrue(utilities is FenriroUtilityManager && utilities.isInitialized())
        assertTrue(launch(VideoCreationActivity.startFromGallery(app)).shown is GalleryPagerFragment)
        assertTrue(launch(VideoCreationActivity.startFromTrimmer(app, videos)).shown is VideoTrimmerFragment)
        assertTrue(launch(VideoCreationActivity.startFromEditor(app, videos)).shown is EditorFragment)
        assertTrue(launch(VideoCreationActivity.startFromDrafts(app, null)).shown is DraftsFragment)
        assertTrue(launch(VideoCreationActivity.startFromPip(app, videos[0])).shown is CameraFragment)
    }

    /** The device camera is a stand-in: the test tells the screen what its SDK reports. */
    private val camera
        get() = CameraSdkManager::class.java.getDeclaredField("listener").apply { isAccessible = true }
            .get(getKoin().get<SdkManagerProvider>().provide()) as CameraEventListener

    private fun VideoCreationActivity.view(id: Int): View = shown!!.requireView().findViewById<View>(id)!!

    @Test
    fun goesCameraTrimmerEditorCover_byTheScreensButtons() {
        // Free space for the recordings and the edits.
        ShadowStatFs.registerStats(app.filesDir, 100_000, 100_000, 100_000)
        val activity = launch(VideoCreationActivity.startFromCamera(app))

        // Record two clips (the camera asks for 3 s): a tap starts, the camera reports, a tap stops, the camera hands over the file.
        val record = (activity.view(R.id.cameraOverlayRecordButtonContainer) as ViewGroup).getChildAt(0)
        for (clip in 1..2) {
            click(record)
            camera.onVideoRecordingInProgress(0)
            camera.onVideoRecordingInProgress(2_000)
            idle()
            click(record)
            camera.onVideoRecordingFinished(VideoRecordingResult(VeTestMedia.video(app, "recorded$clip.mp4"), 2_000, true))
            idle()
        }

        click(activity.view(R.id.cameraOverlayNextBtn))
        waitFor { (activity.shown as? VideoTrimmerFragment)?.trimmerViewModel?.timelineVideoData?.value?.ranges?.size == 2 }
        click(activity.view(R.id.trimmerActionDoneButton))
        waitFor { activity.shown is EditorFragment }
        click(activity.view(R.id.editorNextButton))
        // The editor asks whether to keep a draft; either way the cover comes next.
        waitFor { activity.shown!!.childFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) != null }
        val ask = activity.shown!!.childFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) as EditorAlertDialogFragment
        click(ask.requireView().findViewById<View>(R.id.alertNegativeButton)!!)
        waitFor { activity.shown is ExtendedCoverImageFragment }

        click(activity.view(R.id.extendedCoverImageCancelButton))
        waitFor { activity.shown is EditorFragment }
    }
}
