package com.fenriro.sdk.ve.flow

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.system.Os
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.gallery.TestMediaStore
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationViewModel.VideoImportProcess
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.ui.loading.EditorLoadingBottomSheet
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.io.File
import java.io.FileDescriptor
import java.lang.ref.WeakReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource

/**
 * Job 2: media picked in the gallery become clips in the trimmer (pictures through the slideshow), with the
 * import sheet; a failed import returns to the gallery; a host's own picker hands its media to the flow.
 */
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
    private val videoFile: File by lazy { VeTestMedia.video(app) }
    private val video: Uri by lazy { Uri.fromFile(videoFile) }
    private val pictureFile: File by lazy {
        File(app.cacheDir, "photo.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }

    private val broken: Uri by lazy { Uri.fromFile(File(app.cacheDir, "broken.mp4").apply { writeText("not a video") }) }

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

    private var sheetShown = false

    /**
     * The flow at the gallery, recording the import states and whether the import sheet showed; the session's
     * storage has free space for slideshows.
     */
    private fun importing(): Pair<VideoCreationActivity, MutableList<VideoImportProcess>> {
        val activity = launch(VideoCreationActivity.startFromGallery(app))
        ShadowStatFs.registerStats(session.getMoviesStorage(), 100_000, 100_000, 100_000)
        val states = mutableListOf<VideoImportProcess>()
        activity.viewModel.videoImportProcess.observeForever { states += it.peekContent() }
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is EditorLoadingBottomSheet) sheetShown = true
            }
        }, false)
        return activity to states
    }

    private val VideoCreationActivity.sheet
        get() = supportFragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG) as EditorLoadingBottomSheet?

    private val VideoCreationActivity.alert
        get() = supportFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) as EditorAlertDialogFragment?

    @Test
    fun pickedInTheGallery_becomeClipsInTheTrimmer() {
        // The device's media: a picture and the video, as the gallery reads them.
        Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        TestMediaStore.media = listOf(TestMediaStore.Row(1, "image/jpeg", 0, pictureFile), TestMediaStore.Row(2, "video/mp4", 2_000, videoFile))
        val videoItem = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "2")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, videoItem), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        val (activity, states) = importing()
        val gallery = activity.shown as GalleryPagerFragment
        // The gallery's tabs (videos, photos) each list their own: the video from the first, the picture from the second.
        // Each tab (videos, photos) lists its own; a cell can be picked once the gallery has checked it (its select circle shows).
        val page = { gallery.childFragmentManager.fragments.firstOrNull { it.isResumed } }
        val cell = { page()?.view?.findViewById<RecyclerView>(R.id.galleryRecyclerView)?.getChildAt(0) }
        val pickable = { cell()?.findViewById<View>(R.id.selectRadioBtnContainer)?.isShown == true }
        waitFor(pickable)
        val videos = page()
        click(cell()!!)
        click(gallery.requireView().findViewById<TabLayout>(R.id.galleryTabs)!!.getTabAt(1)!!.view)
        waitFor { page() != videos && pickable() }
        click(cell()!!)
        click(gallery.requireView().findViewById<View>(R.id.galleryNextButtonView)!!)
        waitFor { states.any { it !is VideoImportProcess.InProgress } }
        assertTrue("$states", states.first() is VideoImportProcess.InProgress && sheetShown)
        // The picture's slideshow clip is begun, but Robolectric has no video encoder to fill it.
        assertEquals(listOf(videoItem), (states.last() as VideoImportProcess.Success).videoRangeList.data.map { it.sourceUri })
        waitFor { activity.shown is VideoTrimmerFragment }
    }

    @Test
    fun theSheetOpensOnTheFirstImportState_withItsProgress_goesWithItsEnd_andItsCancelStopsTheImport() {
        val (activity, states) = importing()
        val process = activity.viewModel.videoImportProcess as MutableLiveData
        // An import that ends as soon as it began leaves no sheet behind.
        process.value = Event(VideoImportProcess.InProgress(0))
        process.value = Event(VideoImportProcess.Failure(null, true))
        idle()
        assertNull(activity.sheet)
        // The import posts its states: a later one may overwrite the first 0 before the activity sees it.
        process.value = Event(VideoImportProcess.InProgress(67))
        waitFor { activity.sheet?.view != null }
        assertEquals(67, activity.sheet!!.requireView().findViewById<ProgressBar>(R.id.loadingScreenProgressView)!!.progress)

        click(activity.sheet!!.requireView().findViewById<View>(R.id.loadingScreenCancelButton)!!)
        assertEquals(true, (states.last() as VideoImportProcess.Failure).isCancelled)
        waitFor { activity.sheet == null }
        assertTrue(activity.shown is GalleryPagerFragment)
    }

    @Test
    fun progressSentBeforeTheSheetsView_showsOnIt() {
        // The flow created, not yet started: the sheet is there, its view not yet.
        val flow = Robolectric.buildActivity(VideoCreationActivity::class.java, VideoCreationActivity.startFromGallery(app)).create()
        flow.get().showImportLoadingScreen()
        flow.get().viewModel.loadingDialogProvider.publishProgress(40)
        flow.start().postCreate(null).resume().visible()
        waitFor { flow.get().sheet?.view != null }
        assertEquals(40, flow.get().sheet!!.requireView().findViewById<ProgressBar>(R.id.loadingScreenProgressView)!!.progress)
    }

    @Test
    fun anImportAfterACancelledOne_stillEnds() {
        val (activity, states) = importing()
        // What the loading screen's cancel does.
        activity.viewModel.cancelVideoImportProcess(true)

        activity.handleGalleryResult(OpenGalleryMode.NORMAL, listOf(video, Uri.fromFile(pictureFile)))
        waitFor { states.last() is VideoImportProcess.Success }
    }

    @Test
    fun aFailedImport_showsAnAlertThatOnlyCloses_thenTheGallery() {
        val (activity, states) = importing()

        activity.handleGalleryResult(OpenGalleryMode.NORMAL, listOf(broken))
        waitFor { states.isNotEmpty() && activity.alert?.view != null }
        assertEquals(false, (states.last() as VideoImportProcess.Failure).isCancelled)
        assertEquals(View.GONE, activity.alert!!.requireView().findViewById<View>(R.id.alertNegativeButton)!!.visibility)
        click(activity.alert!!.requireView().findViewById<View>(R.id.alertOkayButton)!!)
        assertNull(activity.alert)
        waitFor { activity.shown is GalleryPagerFragment }
    }

    @Test
    fun aHostsPicker_handsItsMediaToTheFlow_andIsAskedAgainFromAFailedImportsAlert() {
        // A host's own picker that answers at once, in place of the gallery: a broken file, then the video.
        val answers = mutableListOf(broken, video)
        loadKoinModules(module {
            factory<ContentFeatureProvider<List<Uri>, FragmentActivity>>(named("openFromGalleryMediaDataProvider")) {
                object : ContentFeatureProvider<List<Uri>, FragmentActivity> {
                    override fun requestContent(context: Context, extras: Bundle) = ContentFeatureProvider.Result.Content(listOf(answers.removeAt(0)))
                    override fun handleResult(hostComponent: WeakReference<FragmentActivity>, intent: Intent, block: (List<Uri>?) -> Unit) {}
                }
            }
        })
        val activity = launch(VideoCreationActivity.startFromGallery(app))
        waitFor { activity.alert?.view != null }
        // The alert comes first: the picker is asked again only from its OK.
        assertEquals(listOf(video), answers)
        click(activity.alert!!.requireView().findViewById<View>(R.id.alertOkayButton)!!)
        waitFor { activity.shown is VideoTrimmerFragment }
    }
}
