package com.fenriro.sdk.veui.ui

import android.graphics.Typeface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeApiService
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.TestLicense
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
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.`object`.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.TimelineEffectEditorActionButton
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorFragment
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.autocut.AutoCutState
import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.interaction.EditorInteractionsDialog
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoFragment
import com.fenriro.sdk.veui.ui.text.TextOnVideoFragment
import com.fenriro.sdk.veui.ui.textstyle.TextStyleBottomSheet
import java.io.File
import java.time.Duration
import localserver.AutoCutRoutes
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
import unnamed.FeatureModule
import unnamed.parseFeaturesConfig

/** Interactions, text styles and the AutoCut track's start, from the editor of the flow. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class InteractionsAndStylesTest {

    @Before
    fun setUp() = FlowTesting.setUp()

    @After
    fun tearDown() = FlowTesting.tearDown()

    private fun videos() = arrayOf(Uri.fromFile(VeTestMedia.video(app)))

    private fun pass(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Job 8: each kind offered by the interactions dialog is made on its screen and placed on the video. */
    @Test
    fun interactionsAreMadeThroughTheDialog() {
        // The host turns the interactions on in its editor settings
        loadKoinModules(module {
            single {
                EditorConfig(
                    editorSupportsInteractionEffects = true, supportsInteractionPoll = true, supportsInteractionQuiz = true,
                    supportsInteractionInterest = true, supportsInteractionQuestion = true
                )
            }
        })
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        // The dialog offers poll, interest, quiz and question, in that order; each screen gets its texts
        val kinds = listOf(
            InteractionOnVideoType.POLL to emptyList(),
            InteractionOnVideoType.INTEREST to listOf(R.id.interestEditView to "Cats"),
            InteractionOnVideoType.QUIZ to listOf(R.id.quizQuestionEditView to "Which?"),
            InteractionOnVideoType.QUESTION to listOf(R.id.questionEditView to "Why?")
        )
        for ((index, kind) in kinds.withIndex()) {
            click(activity, R.id.editorInteractionsBtn)
            val dialog = activity.supportFragmentManager.findFragmentByTag(EditorInteractionsDialog.TAG) as EditorInteractionsDialog
            dialog.requireView().findViewById<RecyclerView>(R.id.editorInteractionsRecyclerView).getChildAt(index).performClick()
            pass()
            val screen = activity.shown as InteractionOnVideoFragment
            kind.second.forEach { (id, text) -> screen.requireView().findViewById<EditText>(id).setText(text) }
            if (kind.first == InteractionOnVideoType.QUIZ) {
                val answers = screen.requireView().findViewById<RecyclerView>(R.id.answersRecyclerView)
                for (i in 0..1) answers.getChildAt(i).findViewById<EditText>(R.id.answerEditView).setText("A$i")
            }
            pass()
            screen.requireView().findViewById<View>(R.id.editorInteractionDoneBtn).performClick()
            pass(2)
            assertTrue(activity.shown is EditorFragment)
        }

        val placed = activity.getViewModel<EditorViewModel>().objectsEffectsData.value.orEmpty()
            .filterIsInstance<ObjectEffect.InteractionEffect>().map { it.params.type }
        assertEquals(kinds.map { it.first }.toSet(), placed.toSet())
    }

    /** Job 4: a text style picked in the object editor's style sheet is applied to the text, drawn with the host's font. */
    @Test
    fun textStyleIsAppliedToText() {
        TestLicense.place(TestLicense.full().copy(supportsClosedCaptions = false)) // the text editor opens at once
        // The host offers a font of its own (a copy of one Robolectric's runtime carries)
        val font = File(app.cacheDir, "DroidSans.ttf")
        javaClass.classLoader!!.getResourceAsStream("fonts/DroidSans.ttf")!!.use { input -> font.outputStream().use { input.copyTo(it) } }
        loadKoinModules(module {
            single<TextOnVideoTypefaceProvider> {
                object : TextOnVideoTypefaceProvider {
                    override val textOnVideoTypefaceResources = listOf(TextOnVideoTypeface("Droid Sans", Typeface.createFromFile(font), font))
                }
            }
        })
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        click(activity, R.id.editorTextBtn)
        val objectEditor = activity.shown as ObjectEffectEditorFragment
        val textEditor = objectEditor.childFragmentManager.findFragmentByTag(TextOnVideoFragment.TAG) as TextOnVideoFragment
        textEditor.binding.editorTextInputText.setText("Hello")
        idle()
        textEditor.onDoneClickInternal()
        idle()

        val objects = activity.getViewModel<ObjectEffectEditorViewModel>()
        objects.selectEffect(objects.currentEffects.single())
        idle()
        objectEditor.requireView().requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).children
            .single { (it.tag as? TimelineEffectEditorActionButton)?.action is ObjectEffectTimelineEditorAction.Style }.performClick()
        idle()
        val sheet = objectEditor.childFragmentManager.findFragmentByTag(TextStyleBottomSheet.TAG) as TextStyleBottomSheet
        // None, then the basic styles
        val styles = sheet.requireView().requireViewById<RecyclerView>(R.id.textStyleList)
        styles.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        styles.layout(0, 0, 320, 400) // the sheet is as tall as the editor's measured views, none under Robolectric
        styles.getChildAt(1).performClick()
        idle()

        val text = objects.currentEffects.single() as ObjectEffect.TextEffect
        assertEquals(101L, text.appearanceParams.textStyleId)
        assertEquals("Droid Sans", text.appearanceParams.textFontName)
    }

    /** Job 3: after an AutoCut result, the recommended track's start is adjusted in the editor and kept. */
    @Test
    fun autoCutTrackStartIsAdjusted() {
        val root = File(app.cacheDir, "server").apply { mkdirs() }
        val server = LocalServer(root).add(AutoCutRoutes("autocut")).add(SoundstripeRoutes("soundstripe"))
        try {
            goOnline(app)
            val track = MusicFiles.id("Bob - Beat.wav")
            writeWav(File(root, "soundstripe/genre/pop/Bob - Beat.wav"), 4.0)
            File(root, "autocut/data/segs/beat.seg").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(8))
            File(root, "autocut/data/templates/a.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"template": "a", "segments": [{"start": 0, "end": 1}], "track": {"name": "$track", "start": 0, "end": 1.5},
                "intervals": [{"from": 0, "to": 1, "effects": [{"name": "flash", "type": "visual"}]}]}"""
            )
            val config = """{"aiClipping": {"audioDataUrl": "${server.url(AutoCutRoutes.DATA)}", "audioTracksUrl": "${server.url(AutoCutRoutes.TRACKS)}"}}"""
            loadKoinModules(listOf(FeatureModule(parseFeaturesConfig(config), null).getKoinModule(), module {
                single { SoundstripeApiService(get(named("internetAvailabilityInterceptor")), baseUrl = server.url("")) }
            }))
            val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
            click(activity, R.id.editorAutoCutBtn)
            val autoCut = activity.getViewModel<AutoCutViewModel>()
            waitFor { autoCut.selectedTheme != null && autoCut.screenState.value is AutoCutState.Presenting }
            activity.requireViewById<View>(R.id.autocutDoneButton).performClick()
            idle()
            val viewModel = activity.getViewModel<EditorViewModel>()

            // The recommended track's panel, its adjust screen, a new start, then saved
            click(activity, R.id.editorOverlayMusicTopBtn)
            viewModel.startAutoCutAdjustSound()
            viewModel.recommendedSoundAdjustingPositionChange(500)
            idle()
            click(activity, R.id.editorAutoCutAdjustSoundApplyBtn)
            click(activity, R.id.editorAutoCutMusicApplyBtn)

            assertEquals(listOf(500L), viewModel.effectsRepository.musicEffects.map { it.startOnSourceMs })
        } finally {
            server.close()
            root.deleteRecursively()
        }
    }

    private fun click(activity: VideoCreationActivity, id: Int) {
        pass()
        activity.requireViewById<View>(id).performClick()
        idle()
    }
}
