/*
 * Tests timeline views at two levels. Single views are built in a bare AppCompatActivity with
 * their own Koin graph, and full screens are opened through VideoCreationActivity under
 * HostApplication with FlowTesting. The flow tests drive real touches with FlowTesting.drag and
 * read the outcome back from the view models, turning pixels into milliseconds from a measured
 * child's width. The TrimmerView test records the view's callbacks and places its drags with xOf.
 * tearDown runs FlowTesting.tearDown after every test, including those that started Koin
 * themselves.
 */
package com.fenriro.sdk.veui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.ParcelUuid
import android.util.Range
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.data.music.MusicEffectTimelineEditorAction
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import com.fenriro.sdk.veui.domain.TimelineEffectEditorActionButton
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.TrimmerParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import com.fenriro.sdk.veui.ui.widget.SoundEffectView
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

/** Effects laid out on the timelines and moved there by finger, clips trimmed there, and the trimmer's handles reporting the kept range. */
@RunWith(RobolectricTestRunner::class)
class TimelineViewsTest {

    @After
    fun tearDown() {
        FlowTesting.tearDown()
    }

    @Test
    fun musicEffectIsLaidOutByItsDuration() {
        // A plain activity and the veui module are enough here; no flow is launched.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        startKoin {
            androidContext(activity.application)
            modules(VeUiSdkKoinModule().module)
        }
        val provider: TimelineViewProvider = getKoin().get(named("videoEditingEffectTimelineViewProvider"))
        val music = EditorMusicEffect(
            uuid = ParcelUuid(UUID.randomUUID()), sourceUri = Uri.EMPTY, effectDurationMs = 2000, startOnSourceMs = 0,
            startOnTimelineMs = 500, volume = 1f, timelineIndex = 0, playUri = Uri.EMPTY,
            normalSpeedEffectDurationMs = 2000, equalizerEffect = null, fadeEffect = FadeEffect.EMPTY,
            sourceTitle = "Song", sourceDurationMs = 10000, waveData = null, type = MusicEffectType.TRACK
        )

        // The scale is 0.1, so the 2000 ms effect comes out 200 px wide, as the assertion checks.
        val view = provider.provideView(activity, music, 0.1)

        assertTrue(view is SoundEffectView)
        assertEquals(200, view.layoutParams.width)
    }

    /** A track in the music editor is held and dragged along the timeline. */
    @Test
    @Config(application = HostApplication::class)
    fun trackIsDraggedAlongTheTimeline() {
        FlowTesting.setUp()
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(VeTestMedia.video(app)))))
        click(activity.requireViewById<View>(R.id.editorMusicBtn))
        val viewModel = activity.getViewModel<MusicEditorViewModel>()
        val buttons = activity.requireViewById<ViewGroup>(R.id.timelineEffectEditorActionButtonsRecyclerView)
        click(buttons.children.first { (it.tag as TimelineEffectEditorActionButton).action is MusicEffectTimelineEditorAction.AddTrack })
        // The picker's intent is read back so that receiveResult delivers RESULT_OK, with the tone
        // file's Uri, to that same request.
        val picker = shadowOf(activity).peekNextStartedActivityForResult()
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(VeTestMedia.tone(app))))
        // The wait lasts until the list holds a single track with wave data, which comes before
        // the block is looked up.
        waitFor { viewModel.effectListData.value?.singleOrNull()?.waveData != null }
        // A lambda, so each call reads the list's current value rather than one taken at this
        // point.
        val track = { viewModel.effectListData.value!!.single() }
        assertEquals(0L, track().startOnTimelineMs)

        val timeline = activity.requireViewById<TimelineContainerView>(R.id.timelineEffectEditorVideoTimelineView)
        val block = timeline.binding.timelineEffectContainerView.children.single()
        // Here the block's width is counted as 1000 ms, so a 100 px drag should move the track by
        // up to 100 * msPerPixel ms.
        val msPerPixel = 1000.0 / block.width
        FlowTesting.drag(block, 100f, 0f, holdMs = 1000)
        waitFor { track().startOnTimelineMs > 0 }
        // it follows the finger (less the few pixels it takes to start the drag)
        assertTrue(track().startOnTimelineMs.toDouble() in 60 * msPerPixel..100 * msPerPixel)
    }

    /** The selected clip on the trimmer's timeline is trimmed by dragging its end pointer. */
    @Test
    @Config(application = HostApplication::class)
    fun clipIsTrimmedByItsPointer() {
        FlowTesting.setUp()
        // Two copies of the test video under different names give the timeline two ranges, and the
        // first one is then found by its mediaId.
        val videos = arrayOf("a.mp4", "b.mp4").map { Uri.fromFile(VeTestMedia.video(app, it)) }.toTypedArray()
        val activity = launch(VideoCreationActivity.startFromTrimmer(app, videos))
        val viewModel = (activity.shown as VideoTrimmerFragment).trimmerViewModel
        val first = { viewModel.timelineVideoData.value!!.ranges.first() }
        val clips = activity.requireViewById<TimelineContainerView>(R.id.trimmerTimelineView).binding.timelineVideoTimelineView
        // The clip's children are used by position: child 1's width is taken as the clip's 2000
        // ms, and child 2 is the end pointer that gets dragged.
        val clip = clips.children.first { (it.getTag(R.id.tag_video_range) as? VideoRecordRange)?.mediaId == first().mediaId } as ViewGroup
        val msPerPixel = 2000.0 / clip.getChildAt(1).width
        // the clip selected on opening shows its pointers: the end one dragged back by 60 px
        waitFor { clip.getChildAt(2).isShown }
        FlowTesting.drag(clip.getChildAt(2), -60f, 0f)
        waitFor { first().playToMs < 2000 }
        // For example, with child 1 at 200 px, msPerPixel is 10 and playToMs must land between
        // 1400 and 1700.
        assertTrue(first().playToMs.toDouble() in 2000 - 60 * msPerPixel..2000 - 30 * msPerPixel)
    }

    @Test
    fun trimmerHandlesReportRangeWithinLimits() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val trimmer = TrimmerView(activity)
        // Each onRangeChanged call is stored with its in-progress flag, so the last entry is the
        // state after the finger lifts.
        val ranges = mutableListOf<Pair<Range<Long>, Boolean>>()
        val thumbs = mutableListOf<TrimmerView.ThumbParams>()
        trimmer.setActionCallback(object : TrimmerView.ActionCallback {
            override fun onLoadThumbs(thumbParams: TrimmerView.ThumbParams) {
                thumbs += thumbParams
            }

            override fun onRangeChanged(range: Range<Long>, pos: Long, isChangingInProgress: Boolean) {
                ranges += range to isChangingInProgress
            }
        })
        // The view is given 424 by 50 px and laid out by idle() before setParams, so the thumbnail
        // request and the handle positions come from a real size.
        activity.setContentView(trimmer, ViewGroup.LayoutParams(424, 50))
        FlowTesting.idle()
        trimmer.setParams(TrimmerParams(10_000_000, 1_000_000, 10, 5000, Range(0L, 5000L), 10_000_000, Uri.EMPTY, 0.0))
        trimmer.setTrimmerState(true)
        // The trimmer asks for thumbnails exactly once, with ThumbParams(50, 50, 8).
        assertEquals(TrimmerView.ThumbParams(50, 50, 8), thumbs.single())

        // the end handle dragged to 3 s, then as far right as it goes: at most 5 s may be kept
        FlowTesting.drag(trimmer, trimmer.xOf(3000) - trimmer.xOf(5000) - 6, 0f, x = trimmer.xOf(5000) + 6)
        assertEquals(Range(0L, 3000L) to false, ranges.last())
        // Starting 6 px right of the 3 s mark and moving toward the 10 s mark would pass 5 s, yet
        // the last report stops at 0 to 5000.
        FlowTesting.drag(trimmer, trimmer.xOf(10000) - trimmer.xOf(3000), 0f, x = trimmer.xOf(3000) + 6)
        assertEquals(Range(0L, 5000L) to false, ranges.last())
        assertEquals(TrimmerView.MODE_IDLE, trimmer.mode)
    }

    /**
     * Maps a time onto a 10000 ms scale across the image area; for example, 3000 ms gives
     * imageAreaStart plus three tenths of imageAreaWidth.
     */
    private fun TrimmerView.xOf(timeMs: Long) = imageAreaStart + imageAreaWidth * timeMs / 10000
}
