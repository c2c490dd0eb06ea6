package com.fenriro.sdk.veui

import android.net.Uri
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Range
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.TrimmerParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ui.widget.SoundEffectView
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/** Effects laid out on the editor's timeline, and the trimmer's handles reporting the kept range. */
@RunWith(RobolectricTestRunner::class)
class TimelineViewsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun musicEffectIsLaidOutByItsDuration() {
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

        val view = provider.provideView(activity, music, 0.1)

        assertTrue(view is SoundEffectView)
        assertEquals(200, view.layoutParams.width)
    }

    @Test
    fun trimmerHandlesReportRangeWithinLimits() {
        val trimmer = TrimmerView(activity)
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
        trimmer.measure(View.MeasureSpec.makeMeasureSpec(424, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY))
        trimmer.layout(0, 0, 424, 50)
        trimmer.setParams(TrimmerParams(10_000_000, 1_000_000, 10, 5000, Range(0L, 5000L), 10_000_000, Uri.EMPTY, 0.0))
        trimmer.setTrimmerState(true)
        assertEquals(TrimmerView.ThumbParams(50, 50, 8), thumbs.single())

        // the end handle dragged to 3 s, then as far right as it goes: at most 5 s may be kept
        drag(trimmer, trimmer.xOf(5000) + 6, trimmer.xOf(3000), trimmer.xOf(10000))
        assertEquals(Range(0L, 3000L) to true, ranges.first())
        assertEquals(Range(0L, 5000L) to false, ranges.last())
        assertEquals(TrimmerView.MODE_IDLE, trimmer.mode)
    }

    private fun TrimmerView.xOf(timeMs: Long) = imageAreaStart + imageAreaWidth * timeMs / 10000

    private fun drag(view: View, vararg xs: Float) {
        val time = SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                else -> MotionEvent.ACTION_MOVE
            }
            view.onTouchEvent(MotionEvent.obtain(time, time + i, action, x, 25f, 0))
        }
        view.onTouchEvent(MotionEvent.obtain(time, time + xs.size, MotionEvent.ACTION_UP, xs.last(), 25f, 0))
    }
}
