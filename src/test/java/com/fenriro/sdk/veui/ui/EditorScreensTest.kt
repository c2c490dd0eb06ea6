package com.fenriro.sdk.veui.ui

import android.net.Uri
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.TextOnMaskHandler
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.drafts.DraftAdapter
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorFragment
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.text.TextOnMaskFragment
import com.fenriro.sdk.veui.ui.text.TextOnVideoFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The editor screens opened by the flow, each driven through its view model from Koin. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class EditorScreensTest {

    @Before
    fun setUp() = FlowTesting.setUp()

    @After
    fun tearDown() = FlowTesting.tearDown()

    private fun videos() = arrayOf(Uri.fromFile(VeTestMedia.video(app)))

    /** Job 2: a time effect applied from the playhead is undone again. */
    @Test
    fun editorAppliesAndUndoesTimeEffect() {
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        assertTrue(activity.shown is EditorFragment)
        val viewModel = activity.getViewModel<EditorViewModel>()

        viewModel.prepareEditorEffects(2002)
        viewModel.startApplyingEffect(VideoEffectsHelper.createSpeedEffect(2f))
        viewModel.stopApplyingEffect()
        idle()
        assertEquals(1, viewModel.effectsRepository.effects.speedStack.size)

        viewModel.undoLastEffect()
        idle()
        assertEquals(0, viewModel.effectsRepository.effects.speedStack.size)
    }

    /** Jobs 4 and 6: text typed in the text editor is placed by a finger on the video, timed by its block's start, and kept. */
    @Test
    @Config(qualifiers = PHONE)
    fun textIsPlacedAndTimedInObjectEditor() {
        TestLicense.place(TestLicense.full().copy(supportsClosedCaptions = false)) // the text editor opens at once
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        FlowTesting.tap(activity.shown!!.requireView().requireViewById(R.id.editorTextBtn))
        val objectEditor = activity.shown as ObjectEffectEditorFragment
        objectEditor.requireView().requireViewById<SurfaceView>(R.id.timelineEffectEditorSurfaceView).giveSize()
        val textEditor = objectEditor.childFragmentManager.findFragmentByTag(TextOnVideoFragment.TAG) as TextOnVideoFragment
        textEditor.binding.editorTextInputText.setText("Hello") // typed
        FlowTesting.tap(textEditor.binding.editorTextActionsView.binding.editorTextDoneBtn)

        // Dragged to the right on the video, then its block on the timeline starts later
        val added = activity.getViewModel<ObjectEffectEditorViewModel>().currentEffects.single()
        FlowTesting.drag(objectEditor.requireView().requireViewById(R.id.timelineEffectEditorBoardView), 60f, 0f)
        val block = objectEditor.requireView().requireViewById<ViewGroup>(R.id.timelineEffectContainerView).getChildAt(0) as ViewGroup
        FlowTesting.drag(block.getChildAt(0), 60f, 0f, holdMs = 300)
        FlowTesting.tap(objectEditor.requireView().requireViewById(R.id.playbackControllerDoneButton))

        val editor = activity.getViewModel<EditorViewModel>()
        waitFor { editor.objectsEffectsData.value.orEmpty().isNotEmpty() }
        val placed = editor.objectsEffectsData.value!!.single() as ObjectEffect.TextEffect
        assertEquals("Hello", placed.appearanceParams.text)
        assertTrue(placed.coordinatesParams.x > added.coordinatesParams.x)
        assertTrue(placed.startOnTimelineMs > 0)
    }

    /** Job 4: text typed on an AR mask goes to the mask's text handler. */
    @Test
    fun textOnMaskIsApplied() {
        val applied = mutableListOf<String>()
        loadKoinModules(module {
            single<TextOnMaskHandler> {
                object : TextOnMaskHandler {
                    override fun applyText(text: String, colorForeground: Int) { applied += text }
                }
            }
        })
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        activity.onCameraOpenTextOnMask()
        idle()
        val textEditor = activity.shown as TextOnMaskFragment
        textEditor.binding.editorTextInputText.setText("Hi")
        textEditor.onDoneClickInternal()

        assertEquals(listOf("Hi"), applied)
    }

    /** Job 1: the clip selected on opening is rotated in the trimmer. */
    @Test
    fun trimmerRotatesSelectedClip() {
        val activity = launch(VideoCreationActivity.startFromTrimmer(app, videos()))
        val viewModel = (activity.shown as VideoTrimmerFragment).trimmerViewModel

        viewModel.onActionSelected(TrimmerAction.ROTATE)
        idle()

        assertEquals(Rotation.ROTATION_90, viewModel.timelineVideoData.value!!.ranges.first().rotation)
    }

    /** Job 12: a draft deleted from its options menu in the drafts list is gone. */
    @Test
    fun draftIsDeletedFromItsOptions() {
        val drafts = getKoin().get<DraftManager>()
        Thread.sleep(2) // drafts are told apart by their creation time
        val draft = drafts.addNewDraft()
        val activity = launch(VideoCreationActivity.startFromDrafts(app, null))
        val screen = activity.shown as DraftsFragment
        val list = screen.requireView().findViewById<RecyclerView>(R.id.draftsRecyclerView)!!
        waitFor { list.children.any { it.tag == draft } }

        FlowTesting.tap(list.children.first { it.tag == draft }.findViewById<View>(R.id.draftOptionsButton)!!)
        FlowTesting.tap(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.draftOptionsDeleteButton)!!)
        val ask = screen.childFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) as EditorAlertDialogFragment
        FlowTesting.tap(ask.requireView().findViewById<View>(R.id.alertPositiveButton)!!)

        waitFor { drafts.allDrafts.value.none { it.sameAs(draft) } }
        waitFor { (list.adapter as DraftAdapter).currentList.none { it.sameAs(draft) } }
    }
}
