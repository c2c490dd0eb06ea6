/*
 * Robolectric tests that start VideoCreationActivity from the editor and then change settings in
 * Koin inside the test body, always before launch, so the launched screens resolve the new
 * definitions. The first test registers an EditorConfig that enables interactions. It then loops
 * over the interactions dialog and makes one interaction of each kind, typing into each screen and
 * simulating the soft keyboard by shrinking the display. The second test places a text and picks a
 * style from its sheet. The third test serves AutoCut and Soundstripe files from a LocalServer
 * over a cache folder, runs AutoCut, and moves the recommended track's start.
 */
package com.fenriro.sdk.veui.ui

import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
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
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.`object`.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.TimelineEffectEditorActionButton
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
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
import org.robolectric.shadows.ShadowDisplay
import unnamed.FeatureModule
import unnamed.parseFeaturesConfig

/** Interactions, text styles and the AutoCut track's start, from the editor of the flow. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class InteractionsAndStylesTest {

    /**
     * Runs before each test. Any Koin modules a test loads are added after this point.
     */
    @Before
    fun setUp() = FlowTesting.setUp()

    /**
     * Runs after each test, including one that fails in the middle of its body.
     */
    @After
    fun tearDown() = FlowTesting.tearDown()

    /**
     * Each call returns a new single-element array with the file Uri of the test video.
     */
    private fun videos() = arrayOf(Uri.fromFile(VeTestMedia.video(app)))

    /** Job 8: each kind offered by the interactions sheet is made on its screen and placed on the video; a topic is picked from the suggestions. */
    @Test
    fun interactionsAreMadeThroughTheDialog() {
        // The host turns the interactions on in its editor settings
        loadKoinModules(module {
            // This definition must be loaded before launch at the next step, or the editor would
            // resolve the EditorConfig it had already been given.
            single {
                EditorConfig(
                    editorSupportsInteractionEffects = true, supportsInteractionPoll = true, supportsInteractionQuiz = true,
                    supportsInteractionInterest = true, supportsInteractionQuestion = true
                )
            }
        })
        // Launched only after the EditorConfig above is loaded.
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        // The sheet offers poll, interest, quiz and question, in that order; each screen gets its texts
        val kinds = listOf(
            InteractionOnVideoType.POLL to emptyList(),
            InteractionOnVideoType.INTEREST to listOf(R.id.interestEditView to "ca"),
            InteractionOnVideoType.QUIZ to listOf(R.id.quizQuestionEditView to "Which?"),
            InteractionOnVideoType.QUESTION to listOf(R.id.questionEditView to "Why?")
        )
        // The index is the dialog row that gets tapped, so the list order must match the sheet's
        // order. For example, index 2 taps the third row, which must be QUIZ.
        for ((index, kind) in kinds.withIndex()) {
            // Each round reopens the dialog, because the previous round ends back on
            // EditorFragment.
            activity.click(R.id.editorInteractionsBtn)
            val dialog = activity.supportFragmentManager.findFragmentByTag(EditorInteractionsDialog.TAG) as EditorInteractionsDialog
            // getChildAt counts only rows that are attached, so this needs all four rows laid out
            // at once.
            FlowTesting.click(dialog.requireView().requireViewById<RecyclerView>(R.id.editorInteractionsRecyclerView).getChildAt(index))
            val screen = activity.shown as InteractionOnVideoFragment
            // Without this, the screen's visible frame would not shrink the way it does when a
            // keyboard really opens.
            activity.keyboard(KEYBOARD_HEIGHT) // the screen opens the keyboard
            // setText fills the fields directly; no key events are sent.
            kind.second.forEach { (id, text) -> screen.requireView().requireViewById<EditText>(id).setText(text) } // typed
            if (kind.first == InteractionOnVideoType.QUIZ) {
                val answers = screen.requireView().requireViewById<RecyclerView>(R.id.answersRecyclerView)
                // A quiz needs answers, so rows 0 and 1 get "A0" and "A1".
                for (i in 0..1) answers.getChildAt(i).requireViewById<EditText>(R.id.answerEditView).setText("A$i")
            }
            if (kind.first == InteractionOnVideoType.INTEREST) {
                // the topics that have the typed letters are suggested above the keyboard; one is picked
                val suggestions = screen.requireView().requireViewById<RecyclerView>(R.id.interactionInterestRecyclerView)
                // Suggestions appear after "ca" has been typed, so waitFor holds until the "Cats"
                // row exists.
                waitFor { suggestions.children.any { (it as TextView).text == "Cats" } }
                // single fails if "Cats" shows up more than once.
                FlowTesting.click(suggestions.children.single { (it as TextView).text == "Cats" })
            }
            FlowTesting.click(screen.requireView().requireViewById(R.id.editorInteractionDoneBtn))
            // Giving the keyboard a height of 0 restores the full display before the next round
            // opens a new screen.
            activity.keyboard(0)
            // The next loop pass would look for the dialog from the editor, so it waits until the
            // editor is shown again.
            waitFor { activity.shown is EditorFragment }
        }

        // orEmpty turns a missing list into an empty one, so the set check fails with a diff
        // instead of a NullPointerException.
        val placed = activity.getViewModel<EditorViewModel>().objectsEffectsData.value.orEmpty()
            .filterIsInstance<ObjectEffect.InteractionEffect>().map { it.params }
        // The comparison uses sets, so order does not matter. A kind placed twice would also pass
        // as long as all four kinds appear.
        assertEquals(kinds.map { it.first }.toSet(), placed.map { it.type }.toSet())
        // The interest keeps the picked suggestion, "Cats", not the typed "ca".
        assertEquals("Cats", placed.filterIsInstance<InteractionParams.Interest>().single().interestData.interest)
    }

    /** Job 4: a text style picked in the object editor's style sheet is applied to the text, drawn with a font the SDK brings. */
    @Test
    fun textStyleIsAppliedToText() {
        TestLicense.place(TestLicense.full().copy(supportsClosedCaptions = false)) // the text editor opens at once
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        activity.click(R.id.editorTextBtn)
        val objectEditor = activity.shown as ObjectEffectEditorFragment
        // The text editor lives in the object editor's child fragment manager, under its own TAG.
        val textEditor = objectEditor.childFragmentManager.findFragmentByTag(TextOnVideoFragment.TAG) as TextOnVideoFragment
        textEditor.binding.editorTextInputText.setText("Hello") // typed
        FlowTesting.click(textEditor.binding.editorTextActionsView.binding.editorTextDoneBtn)

        // The new text stays chosen: its Style action opens the sheet, None then the basic styles
        FlowTesting.click(objectEditor.requireView().requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).children
            .single { (it.tag as? TimelineEffectEditorActionButton)?.action is ObjectEffectTimelineEditorAction.Style })
        val sheet = objectEditor.childFragmentManager.findFragmentByTag(TextStyleBottomSheet.TAG) as TextStyleBottomSheet
        // Row 0 is None, so row 1 is the first basic style.
        FlowTesting.click(sheet.requireView().requireViewById<RecyclerView>(R.id.textStyleList).getChildAt(1))
        FlowTesting.click(sheet.requireView().requireViewById(R.id.doneButton))

        // The applied style is read from the object editor's view model before anything is kept
        // back in the main editor.
        val text = activity.getViewModel<ObjectEffectEditorViewModel>().currentEffects.single() as ObjectEffect.TextEffect
        assertEquals(101L, text.appearanceParams.textStyleId)
        assertEquals("DejaVu Sans", text.appearanceParams.textFontName)
    }

    /** Job 3: after an AutoCut result, the recommended track's start is adjusted in the editor and kept. */
    @Test
    fun autoCutTrackStartIsAdjusted() {
        // Every file the server serves is written under this folder, inside a directory named
        // after its route prefix.
        val root = File(app.cacheDir, "server").apply { mkdirs() }
        // The route prefixes "autocut" and "soundstripe" match the top folders of the files
        // written below.
        val server = LocalServer(root).add(AutoCutRoutes("autocut")).add(SoundstripeRoutes("soundstripe"))
        // The finally block closes the server and deletes the folder even when an assertion fails,
        // so later tests do not find these files.
        try {
            goOnline(app)
            // The template below refers to the track by this id, which comes from the same file
            // name the WAV is written under.
            val track = MusicFiles.id("Bob - Beat.wav")
            writeWav(File(root, "soundstripe/genre/pop/Bob - Beat.wav"), 4.0)
            File(root, "autocut/data/segs/beat.seg").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(8))
            // The template's track starts at 0, so a start above 0 at the end of the test can only
            // come from the adjustment made below.
            File(root, "autocut/data/templates/a.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"template": "a", "segments": [{"start": 0, "end": 1}], "track": {"name": "$track", "start": 0, "end": 1.5},
                "intervals": [{"from": 0, "to": 1, "effects": [{"name": "flash", "type": "visual"}]}]}"""
            )
            // Both URLs point at the local server, so AutoCut's data and track requests go to the
            // files written above.
            val config = """{"aiClipping": {"audioDataUrl": "${server.url(AutoCutRoutes.DATA)}", "audioTracksUrl": "${server.url(AutoCutRoutes.TRACKS)}"}}"""
            // The feature module is built from the parsed config. The second module rebuilds
            // SoundstripeApiService with the local server's root as its base URL, reusing the
            // interceptor already registered in Koin under that name.
            loadKoinModules(listOf(FeatureModule(parseFeaturesConfig(config), null).getKoinModule(), module {
                single { SoundstripeApiService(get(named("internetAvailabilityInterceptor")), baseUrl = server.url("")) }
            }))
            // Launched after both modules are loaded.
            val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
            activity.click(R.id.editorAutoCutBtn)
            val autoCut = activity.getViewModel<AutoCutViewModel>()
            // Both conditions are needed: a theme is selected, and the screen has reached its
            // Presenting state.
            waitFor { autoCut.selectedTheme != null && autoCut.screenState.value is AutoCutState.Presenting }
            activity.click(R.id.autocutDoneButton)
            val viewModel = activity.getViewModel<EditorViewModel>()

            // The recommended tracks: the theme's plays, its adjust screen takes a new start from a drag, then saved
            activity.click(R.id.editorOverlayMusicTopBtn)
            val tracks = activity.shown!!.requireView().requireViewById<RecyclerView>(R.id.autoCutMusicList)
            // The music list loads asynchronously, so rows may not exist yet.
            waitFor { tracks.childCount > 0 }
            val adjust = tracks.getChildAt(0).requireViewById<View>(R.id.adjustSoundBtn)
            // The adjust button can exist before it is visible, so the test waits until it is
            // shown before tapping it.
            waitFor { adjust.isShown }
            FlowTesting.click(adjust)
            // The cut view is dragged 100 px toward the left with no vertical movement.
            FlowTesting.drag(activity.shown!!.requireView().requireViewById(R.id.autoCutTrackCutView), -100f, 0f)
            activity.click(R.id.editorAutoCutAdjustSoundApplyBtn)
            // The adjust sheet's apply comes first and the music screen's apply second, so the
            // moved start reaches the editor's repository.
            activity.click(R.id.editorAutoCutMusicApplyBtn)

            // single also checks that exactly one music effect was kept.
            assertTrue(viewModel.effectsRepository.musicEffects.single().startOnSourceMs > 0)
        } finally {
            server.close()
            root.deleteRecursively()
        }
    }

    /**
     * The soft keyboard takes [height] pixels at the bottom of the screen (0: it is closed): the window's visible
     * frame ends above it, as the screens measure it.
     */
    private fun VideoCreationActivity.keyboard(height: Int) {
        // The display height becomes the decor view's height minus the keyboard. For example, with
        // an 800 px decor view and a height of 300, the display reports 500; a height of 0
        // restores 800. idle then lets the screens react to the new size.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(window.decorView.height - height)
        idle()
    }

    private companion object {
        /**
         * Pixels taken by the simulated keyboard while an interaction screen is open.
         */
        const val KEYBOARD_HEIGHT = 300
    }
}
