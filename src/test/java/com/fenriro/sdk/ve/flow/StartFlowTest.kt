package com.fenriro.sdk.ve.flow

import android.net.Uri
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 1: the flow starts at each entry point and goes camera -> trimmer -> editor and back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class StartFlowTest {

    @Before
    fun setUp() = FlowTesting.setUp()

    @After
    fun tearDown() = FlowTesting.tearDown()

    @Test
    fun startsAtEachEntryPoint_andNavigatesCameraTrimmerEditor() {
        val video = VeTestMedia.video(app)
        val videos = arrayOf(Uri.fromFile(video))
        assertTrue(launch(VideoCreationActivity.startFromCamera(app)).shown is CameraFragment)
        assertTrue(launch(VideoCreationActivity.startFromGallery(app)).shown is GalleryPagerFragment)
        assertTrue(launch(VideoCreationActivity.startFromTrimmer(app, videos)).shown is VideoTrimmerFragment)
        assertTrue(launch(VideoCreationActivity.startFromEditor(app, videos)).shown is EditorFragment)
        assertTrue(launch(VideoCreationActivity.startFromDrafts(app, null)).shown is DraftsFragment)
        assertTrue(launch(VideoCreationActivity.startFromPip(app, videos[0])).shown is CameraFragment)

        val activity = launch(VideoCreationActivity.startFromCamera(app))
        activity.onCameraOpenTrimmer(listOf(VeTestMedia.range(video)), null)
        idle()
        assertTrue(activity.shown is VideoTrimmerFragment)
        activity.onTrimmerOpenEditor(listOf(VeTestMedia.range(video)), null)
        idle()
        assertTrue(activity.shown is EditorFragment)
        activity.onEditorBack()
        idle()
        assertTrue(activity.shown is VideoTrimmerFragment)
    }
}
