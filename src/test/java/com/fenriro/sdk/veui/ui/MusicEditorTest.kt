package com.fenriro.sdk.veui.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.AudioRecord
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.net.Uri
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.effects.ve.equalizer.BaritoneEqualizerEffect
import com.fenriro.sdk.host.HostApplication
import com.fenriro.sdk.ve.VeTestMedia
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.flow.FlowTesting
import com.fenriro.sdk.ve.flow.FlowTesting.app
import com.fenriro.sdk.ve.flow.FlowTesting.idle
import com.fenriro.sdk.ve.flow.FlowTesting.launch
import com.fenriro.sdk.ve.flow.FlowTesting.shown
import com.fenriro.sdk.ve.flow.FlowTesting.click
import com.fenriro.sdk.ve.flow.FlowTesting.waitFor
import com.fenriro.sdk.ve.flow.R as FlowR
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.music.MusicEffectTimelineEditorAction
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.TimelineEffectEditorActionButton
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ui.editing.AdjustTrackBottomSheet
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2Fragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel
import com.fenriro.sdk.veui.ui.music.MusicEditorFragment
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel
import com.fenriro.sdk.veui.ui.widget.music.MediaTrimmerView
import com.google.android.material.R as SnackbarR
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.UUID
import kotlin.math.abs

/** The music editor opened from the editor in the flow. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApplication::class)
class MusicEditorTest {

    @Before
    fun setUp() = FlowTesting.setUp()

    @After
    fun tearDown() = FlowTesting.tearDown()

    private fun openMusicEditor(): VideoCreationActivity {
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(VeTestMedia.video(app)))))
        click(activity.requireViewById<View>(R.id.editorMusicBtn))
        assertTrue(activity.shown is MusicEditorFragment)
        return activity
    }

    /** Taps the music editor's action button of type [A], once it shows (swiped into sight). */
    private inline fun <reified A> VideoCreationActivity.tapAction() {
        val buttons = requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView)
        val button = { buttons.children.firstOrNull { (it.tag as? TimelineEffectEditorActionButton)?.action is A } }
        waitFor { button() != null }
        click(FlowTesting.swipeTo(buttons, buttons.getChildAdapterPosition(button()!!)))
    }

    /** Picks the 1 s tone through the music provider, as the host's picker gives it; gives the picker's intent. */
    private fun VideoCreationActivity.addTone(viewModel: MusicEditorViewModel): Intent {
        tapAction<MusicEffectTimelineEditorAction.AddTrack>()
        val picker = shadowOf(this).peekNextStartedActivityForResult()
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(VeTestMedia.tone(app))))
        waitFor { viewModel.effectListData.value?.singleOrNull()?.waveData != null }
        return picker.intent
    }

    /** The track's edit sheet, opened by its action. */
    private fun VideoCreationActivity.editTrack(): View {
        tapAction<MusicEffectTimelineEditorAction.Edit>()
        return (shown as MusicEditorFragment).childFragmentManager.findFragmentByTag("EditTrackBottomSheet")!!.requireView()
    }

    /** A finger drags the start handle of the sheet's trimmer by [start] of the track's width, then the end handle by [end]. */
    private fun dragHandles(sheet: View, start: Float, end: Float) {
        val trimmer = sheet.requireViewById<MediaTrimmerView>(R.id.mediaTrimmerView)
        val handle = app.resources.getDimension(R.dimen.editor_screens_media_trimmer_pointer_width) / 2
        FlowTesting.drag(trimmer, trimmer.contentAreaWidth * start, 0f, x = trimmer.contentAreaStart - handle)
        FlowTesting.drag(trimmer, trimmer.contentAreaWidth * end, 0f, x = trimmer.contentAreaStart + trimmer.contentAreaWidth + handle)
    }

    /** Job 3: a track picked through the music provider shows its waveform; it is trimmed, faded and turned down by finger; the video volume changes. */
    @Test
    fun trackFromProviderIsTrimmedFadedAndVolumeChanged() {
        val activity = openMusicEditor()
        val viewModel = activity.getViewModel<MusicEditorViewModel>()

        assertEquals(Intent.ACTION_GET_CONTENT, activity.addTone(viewModel).action)
        val added = viewModel.effectListData.value!!.single()
        assertEquals(1000L, added.sourceDurationMs)
        // the waveform keeps the level of the 440 Hz tone (a reduced rate of 400 Hz would filter it all out)
        assertTrue(added.waveData!!.samples.map { abs(it.toInt()) }.average() > 2000)

        val sheet = activity.editTrack()
        FlowTesting.tapAlong(sheet.requireViewById(R.id.audioVolumeSeekBar), 0.5f)
        FlowTesting.tapAlong(sheet.requireViewById(R.id.audioFadeInSeekBar), 0.4f) // 200 ms of at most 500
        // the handles dragged to 20 % and 70 % of the track
        dragHandles(sheet, 0.2f, -0.3f)
        click(sheet.requireViewById<View>(R.id.editTrackDoneBtn))
        val trimmed = viewModel.effectListData.value!!.single()
        assertEquals(200.0, trimmed.startOnSourceMs.toDouble(), 5.0)
        assertEquals(500.0, trimmed.effectDurationMs.toDouble(), 5.0)
        assertEquals(listOf(200L, 0.5f), listOf(trimmed.fadeEffect.fadeInDurationMs, trimmed.volume))

        activity.tapAction<MusicEffectTimelineEditorAction.Volume>()
        val volume = (activity.shown as MusicEditorFragment).childFragmentManager.findFragmentByTag("EditVolumeBottomSheet")!!.requireView()
        FlowTesting.tapAlong(volume.requireViewById(R.id.videoVolumeSeekBar), 0.3f)
        click(volume.requireViewById<View>(R.id.volumeDoneButton))

        click(activity.requireViewById<View>(R.id.playbackControllerDoneButton))
        assertTrue(activity.shown is EditorFragment)
        val repository = activity.getViewModel<EditorViewModel>().effectsRepository
        assertEquals(listOf(trimmed.copy(waveData = null)), repository.musicEffects)
        assertEquals(0.3f, repository.originalVideoVolume)
    }

    /** Job 3: with the start moved in, the end handle swiped fast and far past the track's end stops at that end. */
    @Test
    fun trimmedEndStaysWithinTheTrack() {
        val activity = openMusicEditor()
        val viewModel = activity.getViewModel<MusicEditorViewModel>()
        activity.addTone(viewModel)
        val sheet = activity.editTrack()
        dragHandles(sheet, 0.2f, 1.5f)
        click(sheet.requireViewById<View>(R.id.editTrackDoneBtn))
        val trimmed = viewModel.effectListData.value!!.single()
        assertEquals(200.0, trimmed.startOnSourceMs.toDouble(), 5.0)
        assertEquals(800.0, trimmed.effectDurationMs.toDouble(), 5.0)
    }

    /** The length of a 16-bit PCM WAV file with the plain 44-byte header. */
    private fun wavSeconds(file: File): Double =
        (file.length() - 44).toDouble() / ByteBuffer.wrap(file.readBytes(), 0, 44).order(ByteOrder.LITTLE_ENDIAN).getInt(28)

    /** Records a take of about a second with the record button; gives the take's file once it is written. */
    private fun recordASecond(viewModel: MusicEditorViewModel, record: View): File {
        click(record)
        waitFor { viewModel.getApplyingVoiceRecording().value?.peekContent()?.isApplying == true }
        Thread.sleep(1000)
        // where the playing video is a second later (no frame renders here, so the test reports it)
        viewModel.videoPlayerCallback.onVideoPositionChanged(1000)
        click(record)
        // the take is written: over half a second of 44.1 kHz 16-bit stereo
        waitFor { viewModel.voiceRecord?.let { File(it.voiceRecordingFilepath).length() > 88_200 } == true }
        return File(viewModel.voiceRecord!!.voiceRecordingFilepath)
    }

    /** Job 3: voice takes over the video become numbered voice tracks, too short a take is refused, an equalizer reworks a take. */
    @Test
    @Config(shadows = [Microphone::class])
    fun voiceIsRecordedAndEqualized() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = openMusicEditor()
        val viewModel = activity.getViewModel<MusicEditorViewModel>()

        activity.tapAction<MusicEffectTimelineEditorAction.AddVoiceRecording>()
        val record = activity.requireViewById<View>(R.id.timelineEffectEditorVoiceRecordingBtn)
        click(record)
        waitFor { viewModel.getApplyingVoiceRecording().value?.peekContent()?.isApplying == true }
        click(record)
        waitFor { activity.findViewById<TextView>(SnackbarR.id.snackbar_text) != null }
        assertEquals("A recording must last at least 0.1 s", activity.findViewById<TextView>(SnackbarR.id.snackbar_text).text)

        repeat(2) {
            if (it > 0) activity.tapAction<MusicEffectTimelineEditorAction.AddVoiceRecording>()
            viewModel.videoPlayerCallback.onVideoPositionChanged(0)
            val take = recordASecond(viewModel, record)
            // Robolectric's metadata retriever knows no file by itself: tell it the take's length
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(take)), METADATA_KEY_DURATION, "1000")
            click(activity.requireViewById<View>(R.id.playbackControllerDoneButton))
            waitFor { viewModel.effectListData.value?.size == it + 1 }
        }
        val voices = viewModel.effectListData.value!!
        assertEquals(listOf("vr-01", "vr-02"), voices.map { it.sourceTitle })
        assertTrue(voices.all { it.type == MusicEffectType.VOICE })

        activity.tapAction<MusicEffectTimelineEditorAction.Effects>()
        val equalizers = (activity.shown as MusicEditorFragment).childFragmentManager.findFragmentByTag("EditEqualizerEffectsBottomSheet")!!
            .requireView().requireViewById<RecyclerView>(R.id.editTrackEqualizerRecyclerView)
        waitFor { (equalizers.adapter?.itemCount ?: 0) > 1 }
        click(FlowTesting.swipeTo(equalizers, 1))
        waitFor { viewModel.selectedEffectValue?.equalizerEffect != null }
        val equalized = viewModel.selectedEffectValue!!
        assertTrue(equalized.playUri != equalized.sourceUri && File(equalized.playUri.path!!).length() > 0)
    }

    /** Job 3: a microphone that gives less than asked per read: the take holds only what it heard, no more than the time it ran. */
    @Test
    @Config(shadows = [Microphone::class])
    fun voiceTakeHoldsOnlyTheBytesRead() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Microphone.readLimit = 1764 // 10 ms of sound
        try {
            val activity = openMusicEditor()
            val viewModel = activity.getViewModel<MusicEditorViewModel>()
            activity.tapAction<MusicEffectTimelineEditorAction.AddVoiceRecording>()
            val record = activity.requireViewById<View>(R.id.timelineEffectEditorVoiceRecordingBtn)
            val started = System.currentTimeMillis()
            val take = recordASecond(viewModel, record)
            val ran = (System.currentTimeMillis() - started) / 1000.0
            assertTrue("${wavSeconds(take)} s of audio in $ran s", wavSeconds(take) <= ran)
        } finally {
            Microphone.readLimit = Int.MAX_VALUE
        }
    }

    /** The equalizer's graphs assume 44.1 kHz: a 22.05 kHz take keeps its length (and pitch) through them. */
    @Test
    fun equalizerKeepsLengthAtOtherRates() {
        openMusicEditor()
        val output = File(app.cacheDir, "baritone.wav")
        getKoin().get<Equalizer>().apply(VeTestMedia.tone(app, "tone22.wav", sampleRate = 22050), output, BaritoneEqualizerEffect().filterGraph)
        assertEquals(1.0, wavSeconds(output), 0.05)
    }

    /** Job 3: the track's start on its source is adjusted in its sheet (v2 editor); cancel restores it. */
    @Test
    fun trackStartIsAdjusted() {
        val video = VeTestMedia.video(app)
        val activity = launch(VideoCreationActivity.startFromEditor(app, arrayOf(Uri.fromFile(video))))
        val args = EditorArgs(VideoRangeList(listOf(VeTestMedia.range(video))), pipApplied = false, enableRecordingWithoutMask = true)
        activity.supportFragmentManager.beginTransaction()
            .replace(FlowR.id.videoCreationFragmentContainer, VideoEditorV2Fragment.newInstance(args)).commitNow()
        val viewModel = activity.getViewModel<VideoEditorV2ViewModel>()
        viewModel.handleTrack(TrackData(UUID.randomUUID(), "tone", Uri.fromFile(VeTestMedia.tone(app))))
        waitFor { viewModel.effectsData.value.orEmpty().any { it is EditorMusicEffect } }
        val track = { viewModel.effectsData.value!!.filterIsInstance<EditorMusicEffect>().single() }
        viewModel.changeEffectSelection(track())
        idle()

        AdjustTrackBottomSheet.newInstance(400).show(activity.supportFragmentManager, AdjustTrackBottomSheet.TAG)
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(AdjustTrackBottomSheet.TAG) as AdjustTrackBottomSheet
        sheet.onTimeSelected(300, 700) // the cut view reports the chosen start
        idle()
        assertEquals(300L, track().startOnSourceMs)
        click(sheet.requireView().requireViewById<View>(R.id.cancelButton))
        assertEquals(0L, track().startOnSourceMs)
    }

    /**
     * The device's microphone: it hears a tone in real time. (Robolectric's own minimum buffer for
     * 44.1 kHz 16-bit stereo is no whole number of frames, which the platform refuses.)
     */
    @Implements(AudioRecord::class)
    class Microphone {
        @Implementation
        fun native_start(syncEvent: Int, sessionId: Int) = 0

        @Implementation
        fun native_read_in_byte_array(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            val size = minOf(sizeInBytes, readLimit)
            Thread.sleep(size * 1000L / (44100 * 4))
            for (i in 0 until size) audioData[offsetInBytes + i] = (i * 7).toByte()
            return size
        }

        companion object {
            /** Bytes one read gives at most (a device's read may give fewer than asked). */
            var readLimit = Int.MAX_VALUE

            @JvmStatic
            @Implementation
            fun native_get_min_buff_size(sampleRate: Int, channelCount: Int, audioFormat: Int) = sampleRate / 10 * 4
        }
    }
}
