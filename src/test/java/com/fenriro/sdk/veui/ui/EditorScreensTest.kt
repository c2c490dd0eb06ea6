package com.fenriro.sdk.veui.ui

import android.net.Uri
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.drafts.DraftAdapter
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorFragment
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.text.TextOnVideoFragment
import com.fenriro.sdk.veui.ui.widget.BoardView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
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

    /** Job 2: the editor plays and pauses, again and again; a speed effect held in its list is undone again. */
    @Test
    fun editorPlaysPausesAndUndoesSpeedEffect() {
        // each tap waits the screens' click interval, in which the video plays on: long enough not to end meanwhile
        val video = Uri.fromFile(VeTestMedia.video(app, "long.mp4", seconds = 8))
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(video)))
        val view = activity.shown!!.requireView()
        val viewModel = activity.getViewModel<EditorViewModel>()
        val player = viewModel.videoPlayer!!
        val play = view.requireViewById<View>(R.id.playbackControllerPlayButton)
        /** Taps play; true when the editor asks the player to play (its button shows pause at once), false to pause. */
        fun tapPlay(): Boolean {
            click(play)
            return viewModel.playState.value != PlayState.PAUSED && play.isActivated
        }
        waitFor { player.isPlaying() } // the editor plays its video once open

        click(view.requireViewById<View>(R.id.editorTimeEffectsBtn))
        waitFor { !player.isPlaying() } // the effects start paused, from the start
        assertTrue(tapPlay()) // one tap plays, the player being ready but paused after the rewind
        waitFor { player.isPlaying() }
        assertFalse(tapPlay())
        waitFor { !player.isPlaying() }
        assertTrue(tapPlay()) // after a pause, play plays again
        waitFor { player.isPlaying() }
        assertFalse(tapPlay())
        waitFor { !player.isPlaying() }

        val speeds = view.requireViewById<RecyclerView>(R.id.editorVisualAndTimeEffectsRv)
        waitFor { (speeds.adapter?.itemCount ?: 0) > 0 }
        FlowTesting.drag(FlowTesting.swipeTo(speeds, 0), 0f, 0f, holdMs = 300)
        waitFor { viewModel.effectsRepository.effects.speedStack.size == 1 }

        click(view.requireViewById<View>(R.id.editorEffectUndoBtn))
        waitFor { viewModel.effectsRepository.effects.speedStack.isEmpty() }
    }

    /** Opens the text editor from the flow's editor and places "Hello" on the video of the object editor; gives that screen. */
    private fun placeHello(): Pair<VideoCreationActivity, ObjectEffectEditorFragment> {
        TestLicense.place(TestLicense.full().copy(supportsClosedCaptions = false)) // the text editor opens at once
        val activity = launch(VideoCreationActivity.startFromEditor(app, videos()))
        FlowTesting.click(activity.shown!!.requireView().requireViewById(R.id.editorTextBtn))
        val objectEditor = activity.shown as ObjectEffectEditorFragment
        objectEditor.requireView().requireViewById<SurfaceView>(R.id.timelineEffectEditorSurfaceView).giveSize()
        waitFor { objectEditor.board.screenViewport != null } // the player gives the board the video's area once it has the surface's size
        val textEditor = objectEditor.childFragmentManager.findFragmentByTag(TextOnVideoFragment.TAG) as TextOnVideoFragment
        textEditor.binding.editorTextInputText.setText("Hello") // typed
        FlowTesting.click(textEditor.binding.editorTextActionsView.binding.editorTextDoneBtn)
        return activity to objectEditor
    }

    private val ObjectEffectEditorFragment.board get() = requireView().requireViewById<BoardView>(R.id.timelineEffectEditorBoardView)

    /** Done on the object editor; gives the text the flow's editor keeps. */
    private fun keep(activity: VideoCreationActivity, objectEditor: ObjectEffectEditorFragment): ObjectEffect.TextEffect {
        FlowTesting.click(objectEditor.requireView().requireViewById(R.id.playbackControllerDoneButton))
        val editor = activity.getViewModel<EditorViewModel>()
        waitFor { editor.objectsEffectsData.value.orEmpty().isNotEmpty() }
        return editor.objectsEffectsData.value!!.single() as ObjectEffect.TextEffect
    }

    /** Jobs 4 and 6: text typed in the text editor is placed by a finger on the video, timed by its block's start, and kept. */
    @Test
    fun textIsPlacedAndTimedInObjectEditor() {
        val (activity, objectEditor) = placeHello()

        // Dragged to the right on the video, then its block on the timeline starts later
        val added = activity.getViewModel<ObjectEffectEditorViewModel>().currentEffects.single()
        FlowTesting.drag(objectEditor.board, 60f, 0f)
        val block = objectEditor.requireView().requireViewById<ViewGroup>(R.id.timelineEffectContainerView).getChildAt(0) as ViewGroup
        FlowTesting.drag(block.getChildAt(0), 60f, 0f, holdMs = 300)

        val placed = keep(activity, objectEditor)
        assertEquals("Hello", placed.appearanceParams.text)
        assertTrue(placed.coordinatesParams.x > added.coordinatesParams.x)
        assertTrue(placed.startOnTimelineMs > 0)
    }

    /** Job 4: text held over the delete button and carried back out of it keeps its size, on the video and as kept. */
    @Test
    fun textCarriedOverDeleteAndBackKeepsItsSize() {
        val (activity, objectEditor) = placeHello()

        val added = activity.getViewModel<ObjectEffectEditorViewModel>().currentEffects.single()
        val board = objectEditor.board
        val bin = board.requireViewById<View>(R.id.editorBoardDeleteImage)
        FlowTesting.drag(board, 0f, bin.top + bin.height / 2f - board.height / 2f, back = true)
        assertEquals(added.coordinatesParams.scale, keep(activity, objectEditor).coordinatesParams.scale)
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

        FlowTesting.click(list.children.first { it.tag == draft }.findViewById<View>(R.id.draftOptionsButton)!!)
        FlowTesting.click(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.draftOptionsDeleteButton)!!)
        val ask = screen.childFragmentManager.findFragmentByTag(EditorAlertDialogFragment.TAG) as EditorAlertDialogFragment
        FlowTesting.click(ask.requireView().findViewById<View>(R.id.alertPositiveButton)!!)

        waitFor { drafts.allDrafts.value.none { it.sameAs(draft) } }
        waitFor { (list.adapter as DraftAdapter).currentList.none { it.sameAs(draft) } }
    }
}
