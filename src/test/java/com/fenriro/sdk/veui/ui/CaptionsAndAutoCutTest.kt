package com.fenriro.sdk.veui.ui

import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeApiService
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.goOnline
import com.fenriro.sdk.testing.writeWav
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.`object`.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.veui.domain.TimelineEffectEditorActionButton
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ui.autocut.AutoCutFragment
import com.fenriro.sdk.veui.ui.autocut.AutoCutState
import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel
import com.fenriro.sdk.veui.ui.captions.CaptionsBottomSheet
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.captions.CaptionsEditingBottomSheet
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorViewModel
import java.io.File
import java.time.Duration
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import unnamed.FeatureModule
import unnamed.parseFeaturesConfig

/** Captions and AutoCut opened from the editor of the flow, against the local services. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class CaptionsAndAutoCutTest {

    private val root = File(app.cacheDir, "server").apply { mkdirs() }
    private val captions = CaptionsRoutes("captions", KEY)
    private val server = LocalServer(root).add(captions).add(AutoCutRoutes("autocut")).add(SoundstripeRoutes("soundstripe"))

    /** A device's system fonts, which captions are drawn with (Robolectric's Typeface has none). */
    @Suppress("UNCHECKED_CAST")
    private val systemFonts = Typeface::class.java.getDeclaredField("sSystemFontMap")
        .apply { isAccessible = true }.get(null) as MutableMap<String, Typeface>

    @Before
    fun setUp() {
        FlowTesting.setUp()
        goOnline(app)
        systemFonts["sans-serif"] = Typeface.DEFAULT
    }

    @After
    fun tearDown() {
        FlowTesting.tearDown()
        systemFonts.remove("sans-serif")
        server.close()
        root.deleteRecursively()
    }

    /** Job 9: captions of the clip's audio (a tone) come from the service's transcript, then are edited and deleted. */
    @Test
    fun captionsAreMadeEditedAndDeleted() {
        val video = VeTestMedia.video(app)
        // The service knows this recording: the clip's audio as the editor extracts it, with its timed words
        val recording = File(root, "captions/tone.m4a").apply { parentFile!!.mkdirs() }
        FFmpegAudioProcessor(FFmpeg(app)).extract(recording, video.path, FFmpegAudioProcessor.Range("0ms", "2000ms"), FFmpegAudioProcessor.Params(64))
        File(root, "captions/tone.words").writeText("0 600 Hello\n600 1200 world\n")
        val extras = bundleOf(
            CaptionsApiService.ARG_API_KEY to KEY,
            CaptionsApiService.ARG_CAPTIONS_UPLOAD_URL to captions.upload(),
            CaptionsApiService.ARG_CAPTIONS_TRANSCRIBE_URL to captions.transcribe()
        )
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(video)), extras))

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // a device is up longer than the editor's click interval
        activity.requireViewById<View>(R.id.editorCaptionsBtn).performClick()
        idle()
        val viewModel = activity.getViewModel<ObjectEffectEditorViewModel>()
        waitFor { captionTexts(viewModel) == listOf("Hello world") }
        val sheet = activity.supportFragmentManager.findFragmentByTag(CaptionsBottomSheet.TAG) as CaptionsBottomSheet

        // Edit: the editing sheet's text goes to the caption on the video
        sheet.requireView().requireViewById<View>(R.id.editButton).performClick()
        idle()
        val editing = activity.supportFragmentManager.findFragmentByTag(CaptionsEditingBottomSheet.TAG) as CaptionsEditingBottomSheet
        val row = editing.requireView().requireViewById<RecyclerView>(R.id.listOfCaptions).getChildAt(0)
        row.requireViewById<EditText>(R.id.captionsSegment).setText("Hi world")
        editing.requireView().requireViewById<View>(R.id.saveChanges).performClick()
        waitFor { captionTexts(viewModel) == listOf("Hi world") }
        sheet.requireView().requireViewById<View>(R.id.doneButton).performClick()
        idle()

        // Delete: the selected caption's Delete action asks which captions go
        viewModel.selectEffect(viewModel.effectListData.value!!.single { it.isCaptionEffect() })
        idle()
        val editor = activity.shown!!
        editor.requireView().requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).children
            .single { (it.tag as? TimelineEffectEditorActionButton)?.action is ObjectEffectTimelineEditorAction.Delete }.performClick()
        idle()
        val dialog = editor.childFragmentManager.findFragmentByTag(CaptionsDeleteDialog.TAG) as CaptionsDeleteDialog
        dialog.requireView().requireViewById<View>(R.id.alertDeleteAllButton).performClick()
        waitFor { viewModel.effectListData.value!!.none { it.isCaptionEffect() } }
    }

    /** Job 10: AutoCut makes themes of the clip with the service's data and track, a theme is picked and applied to the editor. */
    @Test
    fun autoCutPicksThemeAndAppliesIt() {
        val track = MusicFiles.id("Bob - Beat.wav")
        writeWav(File(root, "soundstripe/genre/pop/Bob - Beat.wav"), 2.0)
        File(root, "autocut/data/segs/beat.seg").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(8))
        for ((name, cut) in listOf("a" to 1.0, "b" to 0.5)) {
            File(root, "autocut/data/templates/$name.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"template": "$name", "segments": [{"start": 0, "end": $cut}, {"start": 1, "end": 2}],
                "track": {"name": "$track", "start": 0, "end": 1.5},
                "intervals": [{"from": 0, "to": 1, "effects": [{"name": "flash", "type": "visual"}]}]}"""
            )
        }
        // The host's AutoCut settings and the music service the recommended tracks come from
        val config = """{"aiClipping": {"audioDataUrl": "${server.url(AutoCutRoutes.DATA)}", "audioTracksUrl": "${server.url(AutoCutRoutes.TRACKS)}"}}"""
        loadKoinModules(listOf(FeatureModule(parseFeaturesConfig(config), null).getKoinModule(), module {
            single { SoundstripeApiService(get(named("internetAvailabilityInterceptor")), baseUrl = server.url("")) }
        }))
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(VeTestMedia.video(app)))))

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        activity.requireViewById<View>(R.id.editorAutoCutBtn).performClick()
        idle()
        val autoCut = activity.shown as AutoCutFragment
        val viewModel = activity.getViewModel<AutoCutViewModel>()
        waitFor { viewModel.selectedTheme != null && viewModel.screenState.value is AutoCutState.Presenting }
        val themes = (viewModel.screenState.value as AutoCutState.Presenting).themes.map { it.data }
        assertEquals(listOf(1000L, 500L), themes.map { it.videos.first().playToMs })

        // Pick the second theme: its track is downloaded and it is shown
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        autoCut.requireView().requireViewById<RecyclerView>(R.id.autocutThemesRecyclerView).getChildAt(1).performClick()
        waitFor { viewModel.selectedTheme == themes[1] }
        autoCut.requireView().requireViewById<View>(R.id.autocutDoneButton).performClick()
        idle()

        assertTrue(activity.shown is EditorFragment)
        val effects = activity.getViewModel<EditorViewModel>().effectsRepository
        assertTrue(effects.containsAutoCutEffects())
        assertEquals(listOf(1500L), effects.musicEffects.map { it.effectDurationMs })
    }

    /** The captions' texts as the effects on the video carry them. */
    private fun captionTexts(viewModel: ObjectEffectEditorViewModel) = viewModel.effectListData.value.orEmpty()
        .filter { it.isCaptionEffect() }.map { (it as ObjectEffect.TextEffect).appearanceParams.text }

    private companion object {
        const val KEY = "captions-key"
    }
}
