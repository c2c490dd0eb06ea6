/*
 * Robolectric tests that open the flow's activity at its editor with one test clip and drive the
 * captions and AutoCut screens against a LocalServer whose files live under the app's cache
 * folder. Each test first writes the files the server hands out (extracted audio with word
 * timings, AutoCut templates, a WAV track). It then loads Koin modules built from feature JSON
 * that point at that server, and only then launches the activity. From there it clicks views and
 * polls view-model state with waitFor. setUp and tearDown bracket every test with the online
 * state, a sans-serif system font, closing the server and deleting its folder.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeApiService
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.goOnline
import com.fenriro.sdk.testing.writeWav
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.`object`.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.veui.domain.TimelineEffectEditorActionButton
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.autocut.AutoCutFragment
import com.fenriro.sdk.veui.ui.autocut.AutoCutState
import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel
import com.fenriro.sdk.veui.ui.captions.CaptionsBottomSheet
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.captions.CaptionsEditingBottomSheet
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import java.io.File
import localserver.AutoCutRoutes
import localserver.CaptionsRoutes
import localserver.LocalServer
import localserver.MusicFiles
import localserver.SoundstripeRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.FeatureModule
import unnamed.parseFeaturesConfig

/** Captions and AutoCut opened from the editor of the flow, against the local services. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class CaptionsAndAutoCutTest {

    /**
     * Made at construction so that routes and tests can write into it straight away; tearDown
     * deletes the whole tree after each test.
     */
    private val root = File(app.cacheDir, "server").apply { mkdirs() }
    /**
     * Kept as a field because captionsConfig reads its upload and transcribe URLs, and the same
     * KEY goes into the config's apiKey.
     */
    private val captions = CaptionsRoutes("captions", KEY)
    /**
     * One server carries all three route sets, and each set serves files from its own subfolder of
     * root, matching the paths the tests write to.
     */
    private val server = LocalServer(root).add(captions).add(AutoCutRoutes("autocut")).add(SoundstripeRoutes("soundstripe"))

    /** A device's system fonts, which captions are drawn with (Robolectric's Typeface has none). */
    @Suppress("UNCHECKED_CAST")
    private val systemFonts = Typeface::class.java.getDeclaredField("sSystemFontMap")
        .apply { isAccessible = true }.get(null) as MutableMap<String, Typeface>

    /**
     * Runs before every test, so each test starts online and with a sans-serif font available.
     */
    @Before
    fun setUp() {
        FlowTesting.setUp()
        goOnline(app)
        // sSystemFontMap is a static field read through reflection, so this entry is shared by
        // everything in the JVM until tearDown removes it.
        systemFonts["sans-serif"] = Typeface.DEFAULT
    }

    @After
    fun tearDown() {
        // FlowTesting is torn down first, then the font entry is removed, and only then are the
        // server and its files taken away.
        FlowTesting.tearDown()
        systemFonts.remove("sans-serif")
        server.close()
        root.deleteRecursively()
    }

    /** The clip's audio (a tone) as the editor extracts it, known to the service with its timed words. */
    private fun toneRecording(): Uri {
        // The editor is given this video; the recording made from it below is what the captions
        // service is expected to receive.
        val video = VeTestMedia.video(app)
        // The recording and its word file share the base name "tone" in the captions folder, and
        // the service pairs them by that name.
        val recording = File(root, "captions/tone.m4a").apply { parentFile!!.mkdirs() }
        // Only the first 2000 ms of the clip's audio is extracted, which covers both timed words
        // below.
        FFmpegAudioProcessor(FFmpeg(app)).extract(recording, video.path, FFmpegAudioProcessor.Range("0ms", "2000ms"), FFmpegAudioProcessor.Params(64))
        // Each line is start ms, end ms and the word, so "Hello" spans 0–600 and "world" spans
        // 600–1200. The tests expect both words in a single caption, "Hello world".
        File(root, "captions/tone.words").writeText("0 600 Hello\n600 1200 world\n")
        // The video's Uri is returned, not the recording's, because the activity is launched with
        // the video.
        return Uri.fromFile(video)
    }

    /** The host's captions service, in its config ("aiCaptions", as FeatureConfigParserKt reads it). */
    private fun captionsConfig() = loadKoinModules(FeatureModule(parseFeaturesConfig(
        """{"aiCaptions": {"uploadUrl": "${captions.upload()}", "transcribeUrl": "${captions.transcribe()}", "apiKey": "$KEY"}}"""
    ), null).getKoinModule())

    /** Job 9: captions of the clip's audio come from the host's captions service, then are edited and deleted. */
    @Test
    fun captionsAreMadeEditedAndDeleted() {
        // The recording and the config are both ready before launch, so the editor's dependencies
        // find the captions service when the screen opens.
        val video = toneRecording()
        captionsConfig()
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(video)))

        // Opening captions starts the upload and transcription; waitFor polls until the view model
        // holds exactly one caption text.
        activity.click(R.id.editorCaptionsBtn)
        val viewModel = activity.getViewModel<ObjectEffectEditorViewModel>()
        waitFor { captionTexts(viewModel) == listOf("Hello world") }
        // The sheet is looked up only after captions exist, by its tag in the activity's fragment
        // manager.
        val sheet = activity.supportFragmentManager.findFragmentByTag(CaptionsBottomSheet.TAG) as CaptionsBottomSheet

        // Edit: the editing sheet's text goes to the caption on the video
        FlowTesting.click(sheet.requireView().requireViewById(R.id.editButton))
        // The editing sheet is found by its own tag once editButton has opened it.
        val editing = activity.supportFragmentManager.findFragmentByTag(CaptionsEditingBottomSheet.TAG) as CaptionsEditingBottomSheet
        // With one caption there is one row, so child 0 is the caption being edited.
        val row = editing.requireView().requireViewById<RecyclerView>(R.id.listOfCaptions).getChildAt(0)
        row.requireViewById<EditText>(R.id.captionsSegment).setText("Hi world") // typed
        FlowTesting.click(editing.requireView().requireViewById(R.id.saveChanges))
        // Saving must push "Hi world" into the caption effect itself, not only into the sheet's
        // list.
        waitFor { captionTexts(viewModel) == listOf("Hi world") }
        FlowTesting.click(sheet.requireView().requireViewById(R.id.doneButton))

        // Delete: the captions stay chosen in the object editor; their Delete asks which captions go
        val editor = activity.shown!!
        // single() fails unless exactly one action button carries a Delete action in its tag.
        FlowTesting.click(editor.requireView().requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).children
            .single { (it.tag as? TimelineEffectEditorActionButton)?.action is ObjectEffectTimelineEditorAction.Delete })
        // The delete dialog belongs to the editor's child fragment manager, not to the activity's.
        val dialog = editor.childFragmentManager.findFragmentByTag(CaptionsDeleteDialog.TAG) as CaptionsDeleteDialog
        FlowTesting.click(dialog.requireView().requireViewById(R.id.alertDeleteAllButton))
        // Passes only when no caption effect is left; !! requires the effect list to have a value.
        waitFor { viewModel.effectListData.value!!.none { it.isCaptionEffect() } }
    }

    /** Offline, the captions sheet shows the no-connection state; Try again once online makes the captions. */
    @Test
    fun captionsOfflineShowNoConnectionThenTryAgain() {
        val video = toneRecording()
        captionsConfig()
        // The device goes offline after the config is loaded but before launch, so the first
        // transcription attempt meets no connection.
        offline()
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(video)))

        activity.click(R.id.editorCaptionsBtn)
        val sheet = activity.supportFragmentManager.findFragmentByTag(CaptionsBottomSheet.TAG) as CaptionsBottomSheet
        val noConnection = sheet.requireView().requireViewById<TextView>(R.id.noInternetConnectionTV)
        // isShown holds only when the view and all its parents are visible.
        waitFor { noConnection.isShown }
        assertEquals(app.getString(R.string.no_internet_connection), noConnection.text)

        // Connectivity is restored before Try again; tapping it while still offline would just
        // show the same state.
        goOnline(app)
        FlowTesting.click(sheet.requireView().requireViewById(R.id.tryAgainButton))
        // The retry must produce the same single caption as the online run.
        waitFor { captionTexts(activity.getViewModel<ObjectEffectEditorViewModel>()) == listOf("Hello world") }
    }

    /** Job 10: AutoCut makes themes of the clip with the service's data and track, a theme is picked and applied to the editor. */
    @Test
    fun autoCutPicksThemeAndAppliesIt() {
        // The track's id as MusicFiles derives it from this file name; the templates below refer
        // to the track by that id.
        val track = MusicFiles.id("Bob - Beat.wav")
        // A 2.0-second WAV under the pop genre folder, long enough for the 1.5-second track span
        // used by the templates.
        writeWav(File(root, "soundstripe/genre/pop/Bob - Beat.wav"), 2.0)
        // The AutoCut data folder gets one 8-byte segment file.
        File(root, "autocut/data/segs/beat.seg").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(8))
        // Two templates, "a" and "b", whose first segments end at 1.0 s and 0.5 s. The assertion
        // below expects 1000 ms and 500 ms as the first video's playToMs, so seconds become
        // milliseconds in template order.
        for ((name, cut) in listOf("a" to 1.0, "b" to 0.5)) {
            File(root, "autocut/data/templates/$name.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"template": "$name", "segments": [{"start": 0, "end": $cut}, {"start": 1, "end": 2}],
                "track": {"name": "$track", "start": 0, "end": 1.5},
                "intervals": [{"from": 0, "to": 1, "effects": [{"name": "flash", "type": "visual"}]}]}"""
            )
        }
        // The host's AutoCut settings and the music service the recommended tracks come from
        val config = """{"aiClipping": {"audioDataUrl": "${server.url(AutoCutRoutes.DATA)}", "audioTracksUrl": "${server.url(AutoCutRoutes.TRACKS)}"}}"""
        // The feature module takes the AutoCut URLs from the config. The second module puts the
        // Soundstripe service at the server's base URL, using the named interceptor already
        // registered in Koin.
        loadKoinModules(listOf(FeatureModule(parseFeaturesConfig(config), null).getKoinModule(), module {
            single { SoundstripeApiService(get(named("internetAvailabilityInterceptor")), baseUrl = server.url("")) }
        }))
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(VeTestMedia.video(app)))))

        activity.click(R.id.editorAutoCutBtn)
        val autoCut = activity.shown as AutoCutFragment
        val viewModel = activity.getViewModel<AutoCutViewModel>()
        // Both conditions are needed: themes can be Presenting before one is selected.
        waitFor { viewModel.selectedTheme != null && viewModel.screenState.value is AutoCutState.Presenting }
        val themes = (viewModel.screenState.value as AutoCutState.Presenting).themes.map { it.data }
        // The order of the values confirms that theme order follows the templates "a" then "b".
        assertEquals(listOf(1000L, 500L), themes.map { it.videos.first().playToMs })

        // Pick the second theme: its track is downloaded and it is shown
        FlowTesting.click(autoCut.requireView().requireViewById<RecyclerView>(R.id.autocutThemesRecyclerView).getChildAt(1))
        // The selection changes only after the theme's track has been downloaded.
        waitFor { viewModel.selectedTheme == themes[1] }
        FlowTesting.click(autoCut.requireView().requireViewById(R.id.autocutDoneButton))

        // Done returns to the editor.
        assertTrue(activity.shown is EditorFragment)
        val effects = activity.getViewModel<EditorViewModel>().effectsRepository
        assertTrue(effects.containsAutoCutEffects())
        // The track span in the template, 0 to 1.5 s, becomes a single music effect of 1500 ms.
        assertEquals(listOf(1500L), effects.musicEffects.map { it.effectDurationMs })
    }

    /** The device has no connection. */
    private fun offline() {
        // The shadowed ConnectivityManager lets the test replace what the active network reports.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // A fresh ShadowNetworkCapabilities instance has no capabilities, so the active network
        // reports no connectivity.
        shadowOf(connectivity).setNetworkCapabilities(connectivity!!.activeNetwork, ShadowNetworkCapabilities.newInstance())
    }

    /** The captions' texts as the effects on the video carry them. */
    private fun captionTexts(viewModel: ObjectEffectEditorViewModel) = viewModel.effectListData.value.orEmpty()
        .filter { it.isCaptionEffect() }.map { (it as ObjectEffect.TextEffect).appearanceParams.text }

    /**
     * KEY is shared by the captions routes and the captions config, so uploads carry the key the
     * server checks.
     */
    private companion object {
        const val KEY = "captions-key"
    }
}
