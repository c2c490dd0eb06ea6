/*
 * Drives the editor's recommended-sound path into the host's music library: AutoCut runs on a test
 * video, its result is kept, and the library sheet opens from the recommended sounds' search
 * button. One local server under a cache folder carries three route sets: the library, which takes
 * a user header; the AutoCut data; and a music service whose track the AutoCut template names.
 * Every test starts with library(), which writes that data, sets the host config, launches the
 * activity and returns the sheet. tearDown closes the server and deletes the folder.
 */
package com.fenriro.sdk.audiobrowser

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryBottomSheet
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.AudioFileMetadataRetriever
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.testing.goOnline
import com.fenriro.sdk.testing.hostMusic
import com.fenriro.sdk.testing.one
import com.fenriro.sdk.testing.rowOf
import com.fenriro.sdk.testing.scrollTo
import com.fenriro.sdk.testing.shown
import com.fenriro.sdk.testing.sheet
import com.fenriro.sdk.testing.texts
import com.fenriro.sdk.testing.type
import com.fenriro.sdk.testing.withText
import com.fenriro.sdk.testing.writeWav
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.ui.autocut.AutoCutState
import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.google.android.material.tabs.TabLayout
import java.io.File
import localserver.AutoCutRoutes
import localserver.LocalServer
import localserver.MusicFiles
import localserver.MusicLibraryRoutes
import localserver.SoundstripeRoutes
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The host's own music library (served by the local stand-in, set in the host's config), where the editor's
 * AutoCut picks its recommended sound.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class, shadows = [AudioFileMetadataRetriever::class])
class MusicLibraryTest {

    private val app get() = FlowTesting.app
    private val root by lazy { File(app.cacheDir, "music-server").apply { mkdirs() } }
    /**
     * The header name "X-User" given to the library routes is the one library() puts in the config
     * as authHeaderName, with the value "tester".
     */
    private val server by lazy {
        LocalServer(root).add(MusicLibraryRoutes("library", "X-User")).add(AutoCutRoutes("autocut")).add(SoundstripeRoutes("soundstripe"))
    }
    private lateinit var editor: EditorFragment

    @Before
    fun setUp() {
        FlowTesting.setUp()
        goOnline(app)
        writeWav(File(root, "library/collections/Summer/Ann - Beach.wav"), 4.0)
        writeWav(File(root, "library/genres/Jazz/Bob - Night.wav"), 4.0)
        // Blip lasts 0.5 s, under what the editor accepts, so the first test uses it for the
        // refusal; Beach and Night last 4 s.
        writeWav(File(root, "library/genres/Jazz/Cy - Blip.wav"), 0.5)
    }

    @After
    fun tearDown() {
        FlowTesting.tearDown()
        server.close()
        root.deleteRecursively()
    }

    /**
     * The flow at the editor, its host's config naming its music library, and the library opened by the search
     * button of the recommended sounds that AutoCut leaves in the editor.
     */
    private fun library(): View {
        // The library's URLs come from the routes themselves, so the config points at the paths
        // this server serves.
        val library = JSONObject(MusicLibraryRoutes.urls(server) as Map<*, *>).put("authHeaderName", "X-User").put("authHeaderValue", "tester")
        writeWav(File(root, "soundstripe/genre/pop/Bob - Beat.wav"), 4.0)
        File(root, "autocut/data/segs/beat.seg").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(8))
        // The template's track name is the id of Beat.wav written above, which gives AutoCut a
        // sound to present.
        File(root, "autocut/data/templates/a.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"template": "a", "segments": [{"start": 0, "end": 1}], "track": {"name": "${MusicFiles.id("Bob - Beat.wav")}", "start": 0, "end": 1.5},
            "intervals": [{"from": 0, "to": 1, "effects": [{"name": "flash", "type": "visual"}]}]}"""
        )
        val autoCut = """{"audioDataUrl": "${server.url(AutoCutRoutes.DATA)}", "audioTracksUrl": "${server.url(AutoCutRoutes.TRACKS)}"}"""
        // Set before the activity is launched, so the flow starts with this source, library and
        // AutoCut data.
        hostMusic("""{"audioBrowser": {"source": "soundstripe", "params": {"musicLibrary": $library}}, "aiClipping": $autoCut}""", server)
        val activity = FlowTesting.launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(VeTestMedia.video(app)))))
        editor = activity.shown as EditorFragment
        activity.click(R.id.editorAutoCutBtn)
        // Done is tapped only after AutoCut reaches Presenting, because the editor's recommended
        // sounds, and so their search button, follow from AutoCut's result.
        waitFor { activity.getViewModel<AutoCutViewModel>().screenState.value is AutoCutState.Presenting }
        activity.click(R.id.autocutDoneButton)
        activity.click(R.id.editorOverlayMusicTopBtn)
        activity.click(R.id.recommendedSoundSearchBtn)
        return sheet(editor, MusicLibraryBottomSheet.TAG)
    }

    /**
     * A TabLayout's first child holds the tab views; position 0 is the main list and 1 the
     * favourites, as the first test uses them.
     */
    private fun tab(sheet: View, position: Int) =
        click(((sheet.one(R.id.musicLibraryTabs) as TabLayout).getChildAt(0) as ViewGroup).getChildAt(position))

    @Test
    fun showsTheLibrary_keepsAFavourite_andGivesTheEditorATrack() {
        val sheet = library()
        val featured = sheet.one(R.id.featuredRecycler)
        waitFor { sheet.texts(R.id.title).containsAll(listOf("Beach", "Night")) }

        // "Blip" is shorter than the editor asks for: refused, and the sheet goes on (below)
        click(scrollTo(featured, R.id.title, "Blip"))
        click(rowOf(scrollTo(featured, R.id.title, "Blip")).one(R.id.trackAccept))
        // The refusal shows as a toast, and the sheet stays open for the steps below.
        waitFor { ShadowToast.getTextOfLatestToast() == "The track is too short" }

        // a bookmark keeps "Night" among the favourites
        click(rowOf(scrollTo(featured, R.id.title, "Night")).one(R.id.trackBookmark))
        tab(sheet, 1)
        waitFor { sheet.texts(R.id.title) == listOf("Night") }
        tab(sheet, 0)

        // the collections and genres follow; the collection's track, played and accepted, is the editor's
        // recommended sound, uncut
        scrollTo(featured, R.id.genreTitle, "Jazz")
        click(scrollTo(featured, R.id.collectionName, "Summer", down = true))
        waitFor { sheet.texts(R.id.musicLibraryHeader) == listOf("Summer") && sheet.texts(R.id.title) == listOf("Beach") }
        click(sheet.withText(R.id.title, "Beach"))
        click(rowOf(sheet.withText(R.id.title, "Beach")).one(R.id.trackAccept))
        waitFor { editor.viewModel.autoCutTracksStateFlow.value.firstOrNull()?.autoCutTrack?.trackName == "Beach" }
        val track = editor.viewModel.autoCutTracksStateFlow.value.first().autoCutTrack
        assertTrue(track.isFromMusicLibrary)
        // 4000 ms is the whole of the 4 s Beach file: a library track reaches the editor with its
        // full length.
        assertEquals(4000L, track.trackEnd - track.trackStart)
    }

    @Test
    fun aSearchWithResults_showsThemWithoutTheLoader() {
        val sheet = library()
        click(sheet.withText(R.id.searchButton, "Search music"))
        val field = sheet.one(R.id.editorSearchTextView) as EditText
        click(field)
        type(field, "night")
        val list = sheet.one(R.id.searchRecycler)
        waitFor { list.texts(R.id.title) == listOf("Night") }
        // The results are waited for first, then the progress view must be gone as well.
        waitFor { sheet.shown(R.id.searchProgress).isEmpty() }
    }

    @Test
    fun withoutTheLicence_opensOnTheErrorScreen() {
        TestLicense.place(TestLicense.full().copy(supportsMusicLibrary = false))
        // library() still runs AutoCut and opens the sheet; the sheet then shows the error text in
        // place of the library.
        library().withText(R.id.audio_unavailable_text, "This content is not available")
    }
}
