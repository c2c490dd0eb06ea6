package com.fenriro.sdk.veui.ui

import android.net.Uri
import android.view.View
import android.widget.SeekBar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.trimmer.AdvancedAudioVolumeBottomSheet
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import com.fenriro.sdk.veui.ui.widget.TransitionIconView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 1: the trimmer the flow opens with two clips, worked by finger. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class TrimmerTest {

    @Before
    fun setUp() = FlowTesting.setUp()

    @After
    fun tearDown() = FlowTesting.tearDown()

    private lateinit var screen: VideoTrimmerFragment

    private fun open(): VideoCreationActivity {
        val videos = arrayOf("a.mp4", "b.mp4").map { Uri.fromFile(VeTestMedia.video(app, it)) }.toTypedArray()
        return launch(VideoCreationActivity.startFromTrimmer(app, videos)).also { screen = it.shown as VideoTrimmerFragment }
    }

    /** Taps the action button of [action] under the timeline, once it shows. */
    private fun click(action: TrimmerAction) = screen.binding.trimmerTimelineActionButtonsRecyclerView.let { buttons ->
        waitFor { buttons.children.any { it.tag == action } }
        click(buttons.children.first { it.tag == action })
    }

    /** The clip of [mediaId] on the timeline. */
    private fun clip(mediaId: Any) = screen.binding.trimmerTimelineView.binding.timelineVideoTimelineView.children
        .first { (it.getTag(R.id.tag_video_range) as? VideoRecordRange)?.mediaId == mediaId }

    /** Taps the item of [list] whose tag is [data]. */
    private fun RecyclerView.tapItem(data: Any) = click(children.first { it.tag == data })

    private fun done() = click(screen.binding.trimmerActionDoneButton)

    @Test
    fun clipsAreSplitTrimmedRotatedReorderedAndDeleted() {
        open()
        val viewModel = screen.trimmerViewModel
        val ranges = { viewModel.timelineVideoData.value!!.ranges }
        // no frame renders here: the test reports where the player is, 1 s into the first clip
        (VideoTrimmerViewModel::class.java.getDeclaredField("videoPlayerCallback").apply { isAccessible = true }
            .get(viewModel) as VideoPlayer.Callback).onVideoPositionChanged(1000)

        click(TrimmerAction.SPLIT)
        assertEquals(listOf(0L..1000L, 1001L..2000L, 0L..2000L), ranges().map { it.playFromMs..it.playToMs })

        // the right part, selected after the split: its end handle dragged from the clip's end to 1.8 s
        click(TrimmerAction.TRIM)
        val trimmer = screen.binding.singleTrimmerView
        val x = { ms: Long -> trimmer.imageAreaStart + trimmer.imageAreaWidth * ms / 2000 }
        FlowTesting.drag(trimmer, x(1800) - x(2000), 0f, x = x(2000) + 6)
        done()
        assertEquals(1800.0, ranges()[1].playToMs.toDouble(), 20.0)

        click(TrimmerAction.ROTATE)
        assertEquals(Rotation.ROTATION_90, ranges()[1].rotation)

        // a clip held on the timeline shows the clips in order; the first is held and dragged past the second
        val (left, right, second) = ranges().map { it.mediaId }
        val clips = screen.binding.trimmerTimelineView.binding.timelineVideoTimelineView
        FlowTesting.drag(clip(left), 0f, 0f, holdMs = 1000)
        val thumbs = screen.binding.trimmerThumbsRecyclerView
        waitFor { thumbs.isShown && thumbs.childCount == 3 }
        FlowTesting.drag(thumbs.getChildAt(0), thumbs.getChildAt(1).width * 1.2f, 0f, holdMs = 1000)
        done()
        assertEquals(listOf(right, left, second), ranges().map { it.mediaId })

        // the transition between the first two clips, tapped with no clip selected (a selected clip lies over it)
        click(screen.binding.trimmerTimelineView.binding.timelineContainerBottomTouchLine)
        assertEquals(null, viewModel.timelineSelectedRangeData.value)
        click(clips.children.filterIsInstance<TransitionIconView>().first())
        val transition = viewModel.checkableTransitions.value!![1].data
        screen.binding.trimmerTransitionsRecyclerView.tapItem(transition)
        assertEquals(PlayState.PLAYING, viewModel.playState.value) // its preview plays, and the play button says so
        done()
        assertEquals(transition.clazz, viewModel.timelineVideoData.value!!.transitions[0].effectProvider.clazz)

        click(screen.binding.trimAspectBtn)
        val aspect = viewModel.aspectSettingsData.value!!.first { !it.checked }.data
        screen.binding.trimmerAspectsRecyclerView.tapItem(aspect)
        done()
        assertEquals(aspect.javaClass, getKoin().get<VideoTrimmerSessionProvider>().currentSession.aspect.value.javaClass)

        click(clip(left))
        click(TrimmerAction.DELETE)
        assertEquals(listOf(right, second), ranges().map { it.mediaId })
    }

    /** A picture-in-picture clip the camera adds gets the volume sheet; its volumes are kept. */
    @Test
    fun pipVolumeIsAdjusted() {
        val activity = open()
        val pip = VeTestMedia.range(VeTestMedia.video(app, "pip.mp4"))
            .copy(pipApplied = true, additionalAudioSourceUri = Uri.fromFile(VeTestMedia.video(app, "pipAudio.mp4")))
        activity.onCameraAddNewSources(listOf(pip))

        click(TrimmerAction.ADJUST_VOLUME)
        val sheet = screen.childFragmentManager.findFragmentByTag(AdvancedAudioVolumeBottomSheet.TAG) as AdvancedAudioVolumeBottomSheet
        val root = sheet.dialog!!.window!!.decorView
        FlowTesting.tapAlong(root.requireViewById<SeekBar>(R.id.recordedVideoVolumeSeekBar), 0.4f)
        FlowTesting.tapAlong(root.requireViewById<SeekBar>(R.id.externalVideoVolumeSeekBar), 0.7f)
        click(root.requireViewById<View>(R.id.volumeDoneButton))

        val params = screen.trimmerViewModel.editorSessionHelper.getSessionParamsFile()
        waitFor { SessionJsonSerializer.deserializeEditorEffects(params).let { it.videoVolume == 0.4f && it.additionalSourceVolume == 0.7f } }
    }
}
