package com.fenriro.sdk.veui.ui

import android.net.Uri
import android.os.Looper
import android.util.Range
import android.view.View
import android.widget.SeekBar
import androidx.core.view.children
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.trimmer.AdvancedAudioVolumeBottomSheet
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Job 1: the trimmer the flow opens with two clips, driven through its buttons and its own view model. */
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

    /** Clicks a view once the screen's click interval has passed. */
    private fun click(action: TrimmerAction) = screen.binding.trimmerTimelineActionButtonsRecyclerView.let { buttons ->
        buttons.scrollToPosition(screen.trimmerViewModel.trimmerActions.value!!.indexOfFirst { it.data == action })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        click(buttons.children.first { it.tag == action })
    }

    private fun done() = click(screen.binding.trimmerActionDoneButton)

    @Test
    fun clipsAreSplitTrimmedReorderedAndDeleted() {
        open()
        val viewModel = screen.trimmerViewModel
        val ranges = { viewModel.timelineVideoData.value!!.ranges }
        // no frame renders here: the test reports where the player is, 1 s into the first clip
        (VideoTrimmerViewModel::class.java.getDeclaredField("videoPlayerCallback").apply { isAccessible = true }
            .get(viewModel) as VideoPlayer.Callback).onVideoPositionChanged(1000)

        click(TrimmerAction.SPLIT)
        assertEquals(listOf(0L..1000L, 1001L..2000L, 0L..2000L), ranges().map { it.playFromMs..it.playToMs })

        click(TrimmerAction.TRIM) // the right part, selected after the split
        viewModel.updateTrimVideoRange(Range(1200L, 1800L), 1200L, stopPlayback = true)
        done()
        assertEquals(1200L..1800L, ranges()[1].let { it.playFromMs..it.playToMs })

        val (left, right, second) = ranges().map { it.mediaId }
        viewModel.showThumbs(ranges()[0])
        viewModel.swapVideo(0, 1)
        done()
        assertEquals(listOf(right, left, second), ranges().map { it.mediaId })

        viewModel.showTransitions(viewModel.timelineVideoData.value!!.transitions[0])
        val transition = viewModel.checkableTransitions.value!![1].data
        viewModel.selectTransition(transition)
        done()
        assertEquals(transition.clazz, viewModel.timelineVideoData.value!!.transitions[0].effectProvider.clazz)

        click(screen.binding.trimAspectBtn)
        val aspect = viewModel.aspectSettingsData.value!!.first { !it.checked }.data
        viewModel.selectAspectSettings(aspect)
        done()
        assertEquals(aspect.javaClass, getKoin().get<VideoTrimmerSessionProvider>().currentSession.aspect.value.javaClass)

        click(TrimmerAction.DELETE) // the left part, selected when the order was applied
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
        root.findViewById<SeekBar>(R.id.recordedVideoVolumeSeekBar).progress = 40
        root.findViewById<SeekBar>(R.id.externalVideoVolumeSeekBar).progress = 70
        click(root.findViewById(R.id.volumeDoneButton))

        val params = screen.trimmerViewModel.editorSessionHelper.getSessionParamsFile()
        waitFor { SessionJsonSerializer.deserializeEditorEffects(params).let { it.videoVolume == 0.4f && it.additionalSourceVolume == 0.7f } }
    }
}
