package com.fenriro.sdk.ve.flow

import android.graphics.Bitmap
import android.net.Uri
import android.system.Os
import android.webkit.MimeTypeMap
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationViewModel.VideoImportProcess
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.io.File
import java.io.FileDescriptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowStatFs

/** Job 2: picked videos and pictures become clips (pictures through the slideshow), with import progress. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class, shadows = [GalleryImportTest.DupOs::class])
class GalleryImportTest {

    /** Robolectric's libcore can't dup() a descriptor; ExifInterface reads the picture's rotation through one. */
    @Implements(Os::class)
    class DupOs {
        companion object {
            @Implementation
            @JvmStatic
            fun dup(fd: FileDescriptor): FileDescriptor = fd
        }
    }

    private val session get() = getKoin().get<EditorSessionHelper>()
    private val video by lazy { Uri.fromFile(VeTestMedia.video(app)) }
    private val picture by lazy {
        Uri.fromFile(File(app.cacheDir, "photo.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        })
    }

    @Before
    fun setUp() {
        FlowTesting.setUp()
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("mp4", "video/mp4")
            addExtensionMimeTypeMapping("jpg", "image/jpeg")
        }
        VeTestMedia.registerVideoDecoder()
    }

    @After
    fun tearDown() = FlowTesting.tearDown()

    /** The flow at the gallery, recording the import states; the session's storage has free space for slideshows. */
    private fun importing(): Pair<VideoCreationActivity, MutableList<VideoImportProcess>> {
        val activity = launch(VideoCreationActivity.startFromGallery(app))
        ShadowStatFs.registerStats(session.getMoviesStorage(), 100_000, 100_000, 100_000)
        val states = mutableListOf<VideoImportProcess>()
        activity.viewModel.videoImportProcess.observeForever { states += it.peekContent() }
        return activity to states
    }

    @Test
    fun pickedVideosAndPictures_becomeClipsInTheTrimmer() {
        val (activity, states) = importing()

        activity.handleGalleryResult(OpenGalleryMode.NORMAL, listOf(video, picture))
        waitFor { states.any { it !is VideoImportProcess.InProgress } }
        assertTrue("$states", states.first() is VideoImportProcess.InProgress)
        val ranges = (states.last() as VideoImportProcess.Success).videoRangeList.data
        // The picture's slideshow clip is begun, but Robolectric has no video encoder to fill it.
        assertTrue(File(session.getSlideshowStorage(), session.generateHashcodeFileName(picture)).exists())
        assertEquals(listOf(video), ranges.map { it.sourceUri })
        waitFor { activity.shown is VideoTrimmerFragment }
    }

    @Test
    fun anImportAfterACancelledOne_stillEnds() {
        val (activity, states) = importing()
        // What the loading screen's cancel does.
        activity.viewModel.cancelVideoImportProcess(true)

        activity.handleGalleryResult(OpenGalleryMode.NORMAL, listOf(video, picture))
        waitFor { states.last() is VideoImportProcess.Success }
    }

    @Test
    fun aBrokenVideo_isRejected_withTheImportAlert() {
        val broken = Uri.fromFile(File(app.cacheDir, "broken.mp4").apply { writeText("not a video") })
        val (activity, states) = importing()

        activity.handleGalleryResult(OpenGalleryMode.NORMAL, listOf(broken))
        waitFor { states.isNotEmpty() }
        assertEquals(false, (states.last() as VideoImportProcess.Failure).isCancelled)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG))
    }
}
