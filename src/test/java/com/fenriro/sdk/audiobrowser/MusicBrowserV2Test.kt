package com.fenriro.sdk.audiobrowser

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.AudioFileMetadataRetriever
import com.fenriro.sdk.testing.DeviceNetwork
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.testing.goOffline
import com.fenriro.sdk.testing.cameraScreen
import com.fenriro.sdk.testing.goOnline
import com.fenriro.sdk.testing.hostMusic
import com.fenriro.sdk.testing.one
import com.fenriro.sdk.testing.pickMusic
import com.fenriro.sdk.testing.rowOf
import com.fenriro.sdk.testing.scrollTo
import com.fenriro.sdk.testing.type
import com.fenriro.sdk.testing.sheet
import com.fenriro.sdk.testing.texts
import com.fenriro.sdk.testing.withText
import com.fenriro.sdk.testing.writeWav
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.drag
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import java.io.File
import localserver.FeedFmRoutes
import localserver.LocalServer
import localserver.SoundstripeRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Music browser V2 on Soundstripe and Feed.fm (served by the local stand-in), opened from the camera as the
 * host's config selects it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class, shadows = [AudioFileMetadataRetriever::class])
class MusicBrowserV2Test {

    private val app get() = FlowTesting.app
    private val root by lazy { File(app.cacheDir, "music-server").apply { mkdirs() } }
    private val server by lazy { LocalServer(root).add(SoundstripeRoutes("soundstripe")).add(FeedFmRoutes("feedfm")) }
    private val network = DeviceNetwork()
    private lateinit var camera: Fragment

    @Before
    fun setUp() {
        FlowTesting.setUp()
        goOnline(app)
        // the services' main pages list playlists (Feed.fm's styles)
        writeWav(File(root, "soundstripe/playlists/Chill/Ann - Morning.wav"), 4.0)
        writeWav(File(root, "feedfm/styles/Lo-fi/Ann - Morning.wav"), 4.0)
    }

    @After
    fun tearDown() {
        FlowTesting.tearDown()
        server.close()
        root.deleteRecursively()
    }

    /** The flow at the camera with the host's music [source], and the browser opened by the camera's music button. */
    private fun browser(source: String): View {
        hostMusic("""{"audioBrowser": {"source": "$source"}}""", server, network)
        camera = cameraScreen()
        pickMusic(camera)
        return sheet(camera, "AudioBrowserV2")
    }

    private val music get() = ViewModelProvider(camera.requireActivity())[CameraViewModel::class.java].musicTrackData

    /** Plays the track [title] of [list] by a tap on it, then taps its Accept, which slides in while it plays. */
    private fun accept(list: View, title: String) {
        click(scrollTo(list, R.id.title, title))
        click(rowOf(scrollTo(list, R.id.title, title)).one(R.id.trackAccept))
    }

    @Test
    fun soundstripe_genreTracks_playDownloadCutAndApply() {
        writeWav(File(root, "soundstripe/genre/rock/Bob - Highway.wav"), 4.0)
        writeWav(File(root, "soundstripe/genre/jazz/Cy - Night.wav"), 4.0)
        val sheet = browser("soundstripe")
        sheet.withText(R.id.nameView, "Chill")

        // Genres, then the tag "rock": only its song
        click(sheet.withText(R.id.categoryName, "Genres"))
        click(sheet.withText(R.id.categoryName, "rock"))
        // the genre's page covers the main page, whose tracks stay laid out beneath it
        waitFor { sheet.one(R.id.featuredRecycler).texts(R.id.title) == listOf("Highway") }

        // Accept downloads it and opens the cut; Apply gives it to the camera
        accept(sheet.one(R.id.featuredRecycler), "Highway")
        val cut = sheet(camera.childFragmentManager.findFragmentByTag("AudioBrowserV2")!!, "TrackCutBottomSheet")
        click(cut.one(R.id.trackCutApply))
        waitFor { music != null }
        assertEquals("Highway", music!!.title)
        assertTrue(File(music!!.localUri.path!!).readBytes().contentEquals(File(root, "soundstripe/genre/rock/Bob - Highway.wav").readBytes()))
    }

    @Test
    fun soundstripe_searchAndLoadMore() {
        for (n in 1..9) writeWav(File(root, "soundstripe/genre/rock/Bob - Rock Song $n.wav"), 0.2)
        writeWav(File(root, "soundstripe/genre/jazz/Cy - Night.wav"), 0.2)
        val sheet = browser("soundstripe")
        click(sheet.withText(R.id.searchButton, "Search music"))
        val field = sheet.one(R.id.editorSearchTextView) as EditText
        click(field)
        type(field, "rock song")
        val list = sheet.one(R.id.searchRecycler) as RecyclerView
        // eight a page, then Load more
        waitFor { list.adapter!!.itemCount == 9 }
        while (sheet.texts(R.id.loadMore).isEmpty()) drag(list, 0f, -150f)
        click(sheet.withText(R.id.loadMore, "Load more"))
        waitFor { (list.adapter as ListAdapter<*, *>).currentList.size == 9 && list.adapter!!.itemCount == 9 }
    }

    @Test
    fun feedFm_genreTracks() {
        writeWav(File(root, "feedfm/genres/Pop/Cat - Sunny.wav"), 0.5)
        writeWav(File(root, "feedfm/genres/Jazz/Dee - Night.wav"), 0.5)
        val sheet = browser("fenriroMusic")
        // the genres come with the catalogue, whose tracks end the main page
        val main = sheet.one(R.id.mainRecycler)
        scrollTo(main, R.id.title, "Sunny")
        click(scrollTo(main, R.id.categoryName, "Genres", down = true))
        click(sheet.withText(R.id.categoryName, "Pop"))
        waitFor { sheet.one(R.id.featuredRecycler).texts(R.id.title) == listOf("Sunny") }
    }

    @Test
    fun offline_showsNoConnection_andTryAgainGoesOn() {
        writeWav(File(root, "soundstripe/genre/rock/Bob - Highway.wav"), 4.0)
        val sheet = browser("soundstripe")
        val main = sheet.one(R.id.mainRecycler)
        val highway = scrollTo(main, R.id.title, "Highway")
        network.online = false
        goOffline(app)
        click(highway)
        sheet.withText(R.id.no_connection_header, "No connection")

        network.online = true
        goOnline(app)
        click(sheet.withText(R.id.try_again, "Try again"))
        // the track the tap asked for plays now: its Accept is there
        waitFor { sheet.texts(R.id.no_connection_header).isEmpty() }
        click(rowOf(scrollTo(main, R.id.title, "Highway")).one(R.id.trackAccept))
        click(sheet(camera.childFragmentManager.findFragmentByTag("AudioBrowserV2")!!, "TrackCutBottomSheet").one(R.id.trackCutApply))
        waitFor { music?.title == "Highway" }
    }

    @Test
    fun aTrackRefusedAsTooShort_leavesTheSheetUsable() {
        // the camera asks for 3 s at least
        writeWav(File(root, "soundstripe/genre/rock/Bob - Jingle.wav"), 2.0)
        val sheet = browser("soundstripe")
        accept(sheet.one(R.id.mainRecycler), "Jingle")
        waitFor { ShadowToast.getTextOfLatestToast() == "The track is too short" }
        // refused: no cut, no track; close still closes
        click(sheet.one(R.id.musicLibraryCloseView))
        waitFor { camera.childFragmentManager.findFragmentByTag("AudioBrowserV2") == null }
        assertNull(music)
    }

    @Test
    fun withoutTheLicence_opensOnTheErrorScreen() {
        TestLicense.place(TestLicense.full().copy(supportsSoundstripe = false, supportsFeedFM = false))
        val sheet = browser("soundstripe")
        sheet.withText(R.id.audio_unavailable_text, "This content is not available")
    }
}
