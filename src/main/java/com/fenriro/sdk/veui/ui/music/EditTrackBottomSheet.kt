/*
 * Shows a bottom sheet for trimming one selected music or voice track and setting its volume and
 * fades, with all state kept in a view model shared with the host. onViewCreated wires the trimmer
 * listeners, fills the panel from the current effect, then observes view-model streams. Trimmer
 * drags and seek bar moves go into the view model, which sends back trimmer data, positions and
 * the selected effect to redraw the panel. The view model's edit player runs between onStart and
 * onStop, pauses during any pointer or cursor drag, and is released when the sheet is dismissed.
 */
package com.fenriro.sdk.veui.ui.music

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Range
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.lifecycle.Observer

import by.kirich1409.viewbindingdelegate.viewBinding

import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.DialogEditTrackBinding
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.getExtendedName
import com.fenriro.sdk.veui.ui.widget.music.MediaTrimmerView
import com.fenriro.sdk.veui.ui.widget.timeline.SeekBarAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class EditTrackBottomSheet : BottomSheetDialogFragment() {

    /**
     * Resolved by Koin from the activity scope, so the host screen that picked the effect and this
     * sheet see the same instance.
     */
    val viewModel: MusicEditorViewModel by sharedViewModel()

    /**
     * Last effect the observer handled, compared with the next emission to decide whether playback
     * must restart; null until the first non-null emission.
     */
    private var currentMusicEffect: EditorMusicEffect? = null
    /**
     * Bound to the view inflated in onCreateView, so it is only usable while that view exists.
     */
    private val binding: DialogEditTrackBinding by viewBinding(DialogEditTrackBinding::bind)

    /**
     * Each pointer drag pauses the player and resumes it on release. Range changes go to the view
     * model whether or not the user made them, in the fraction-of-source units used by
     * setupMusicEffect.
     */
    private val onTrimmerChangeListener = object : MediaTrimmerView.OnTrimmerChangeListener {

        override fun onStartTrackingLeftPointer() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onStopTrackingLeftPointer() {
            viewModel.editMusicPlayer.start()
        }

        override fun onStartTrackingRightPointer() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onStopTrackingRightPointer() {
            viewModel.editMusicPlayer.start()
        }

        override fun onRangeChanged(contentRange: Range<Float>, fromUser: Boolean) {
            viewModel.onEditableTrackRangeChanged(contentRange)
        }
    }

    /**
     * Cursor drags use the same pause-and-resume pattern; user-set cursor progress and the
     * progress the trimmer reports back go to two separate view-model handlers.
     */
    private val onTrimmerCursorChangeListener = object : MediaTrimmerView.OnTrimmerCursorChangeListener {

        override fun onStartTrackingCursor() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onStopTrackingCursor() {
            viewModel.editMusicPlayer.start()
        }

        override fun onPositionChanged(cursorProgress: Float) {
            viewModel.onEditableTrackCursorPosChanged(cursorProgress)
        }

        override fun onGetCurrentPosition(cursorProgress: Float) {
            viewModel.onEditableTrackCursorPosTimeUpdate(cursorProgress)
        }
    }

    /**
     * Null emissions are ignored. The trimmer is initialized only once, from the first effect
     * seen, so later emissions do not reset the chosen range; wave data is reapplied on every
     * emission that carries it.
     */
    private val musicEffectObserver = Observer<EditorMusicEffect?> { musicEffect ->
        if (musicEffect != null) {
            binding.editTrackName.setText(musicEffect.getExtendedName())
            if (!binding.trimmerView.isInitialized) {
                setupMusicEffect(musicEffect)
            }
            // On the first emission currentMusicEffect is null, so this check passes whenever the
            // effect has a play URI or a filter graph.
            if (
                currentMusicEffect?.playUri != musicEffect.playUri ||
                currentMusicEffect?.equalizerEffect?.filterGraph != musicEffect.equalizerEffect?.filterGraph
            ) {
                // restart playback when the track or its equalizer changes
                playEffect(musicEffect)
            }
            if (musicEffect.waveData != null) {
                setupWaveData(musicEffect)
            }
            // Stored after the comparison above, so the next emission is compared with this one.
            currentMusicEffect = musicEffect
        }
    }

    // fades can take at most half of the track duration
    private fun changeFadeSeekBarLimits(trackDurationMs: Long) {
        // Seek bar units are milliseconds, the same units the fade listeners send; for example a
        // 9001 ms track gives each bar a max of 4500.
        val value = (trackDurationMs / 2).toInt()
        binding.audioFadeInSeekBar.max = value
        binding.audioFadeOutSeekBar.max = value
    }

    // set bottom panel controls from the selected effect and listen to their changes
    private fun initScreenViews() {
        // Read once; if no effect is selected yet the bars keep their layout defaults, but the
        // listeners below are attached anyway.
        val musicEffect: EditorMusicEffect? = viewModel.selectedEffect.value
        musicEffect?.let { model ->
            binding.audioVolumeSeekBar.max = 100
            // Volume is kept as a fraction and shown as 0..100; 0.759 truncates to 75.
            binding.audioVolumeSeekBar.progress = (model.volume * 100).toInt()

            // Uses effectDurationMs for now; the trimmer-data observer later replaces this limit
            // with half the playback duration.
            binding.audioFadeInSeekBar.max = (model.effectDurationMs / 2).toInt()
            binding.audioFadeInSeekBar.progress = model.fadeEffect.fadeInDurationMs.toInt()
            binding.audioFadeOutSeekBar.max = (model.effectDurationMs / 2).toInt()
            binding.audioFadeOutSeekBar.progress = model.fadeEffect.fadeOutDurationMs.toInt()

            val fadeIn = CoreTimeUtils.milli2sec(model.fadeEffect.fadeInDurationMs)
            binding.audioFadeInValueView.text = getString(R.string.edit_track_fade_value, fadeIn.toFloat())

            val fadeOut = CoreTimeUtils.milli2sec(model.fadeEffect.fadeOutDurationMs)
            binding.audioFadeOutValueView.text = getString(R.string.edit_track_fade_value, fadeOut.toFloat())
        }

        // Attached after the initial values above, so those assignments do not reach the view
        // model; later changes made in code, such as the volume set by the trimmer-data observer,
        // do reach it.
        binding.audioFadeInSeekBar.setOnSeekBarChangeListener(object : SeekBarAdapter() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                viewModel.updateSelectedTrackFadeIn(progress)
            }
        })

        binding.audioFadeOutSeekBar.setOnSeekBarChangeListener(object : SeekBarAdapter() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                viewModel.updateSelectedTrackFadeOut(progress)
            }
        })

        binding.audioVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBarAdapter() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Inverse of the scaling above: progress 75 becomes volume 0.75.
                val volume = progress / 100f

                viewModel.updateSelectedTrackVolume(volume)
            }
        })
    }

    // update screen on view model data changes
    private fun observeData() {

        // Uses the named observer so the done button can detach it before saving.
        viewModel.selectedEffect.observe(viewLifecycleOwner, musicEffectObserver)

        viewModel.selectedSoundPlayerPosData.nonNull().observe(viewLifecycleOwner) { position ->
            binding.audioPositionTextView.text = toTimeText(position)
        }

        viewModel.selectedMusicTrackPositionMsRange.nonNull().observe(viewLifecycleOwner) { positions ->
            val duration = positions.last() - positions.first()
            binding.audioDurationTextView.text = toTimeText(duration)

            setTrimmerPositionText(positions)
        }

        // Trimmer data updates the fade labels, fade limits, volume bar and label, and finally the
        // trimmer view itself.
        viewModel.musicTrimmerData.nonNull().observe(viewLifecycleOwner) { trimmerData ->
            val fadeIn = CoreTimeUtils.milli2sec(trimmerData.fadeEffect.fadeInDurationMs)
            binding.audioFadeInValueView.text = getString(R.string.edit_track_fade_value, fadeIn.toFloat())

            val fadeOut = CoreTimeUtils.milli2sec(trimmerData.fadeEffect.fadeOutDurationMs)
            binding.audioFadeOutValueView.text = getString(R.string.edit_track_fade_value, fadeOut.toFloat())

            changeFadeSeekBarLimits(trimmerData.playbackDuration)

            val volume = (trimmerData.volume * 100).toInt()
            binding.apply {
                audioVolumeSeekBar.progress = volume
                editTrackVolumePercentView.text = getString(R.string.edit_track_volume_percent, volume)
            }

            binding.trimmerView.handleTrimmerData(trimmerData)
        }
    }

    /**
     * Loads this effect into the player. If the trimmer already exists, its current range and
     * cursor are re-sent to the view model before playback starts.
     */
    private fun playEffect(musicEffect: EditorMusicEffect) {
        viewModel.editMusicPlayer.apply {
            pause()

            if (isPlaying()) {
                release()
            }

            setSource(requireContext().applicationContext, musicEffect)

            if (binding.trimmerView.isInitialized) {
                viewModel.onEditableTrackRangeChanged(binding.trimmerView.getRangePositionsProgress())
                viewModel.onEditableTrackCursorPosChanged(binding.trimmerView.getPlayerPositionProgress())
            }

            start()
        }
    }

    /**
     * Any mode other than 1 or 2 passes null as the text.
     */
    private fun setTrimmerPositionText(contentRange: LongRange) {
        // mode 1 tracks the start of the range, mode 2 its end
        val timeText = when (binding.trimmerView.getMode()) {
            1 -> toTimeText(contentRange.first)
            2 -> toTimeText(contentRange.last)
            else -> null
        }
        // The label is placed at the duration text's vertical offset from the trimmer.
        binding.trimmerView.setTrimmerPositionCoordinates(binding.audioDurationTextView.y - binding.trimmerView.y)
        binding.trimmerView.setTrimmerPositionText(timeText)
    }

    private fun setupMusicEffect(musicEffect: EditorMusicEffect) {
        // Example: start 5000 ms, normal-speed duration 10000 ms and source 40000 ms give the
        // range 0.125..0.375, passed with the view model's minimum content ratio.
        val startOnSourceMs = musicEffect.startOnSourceMs
        val endOnSourceMs = startOnSourceMs + musicEffect.normalSpeedEffectDurationMs

        binding.trimmerView.init(
            viewModel.getMinContentRatio(),
            Range(
                startOnSourceMs.toFloat() / musicEffect.sourceDurationMs,
                endOnSourceMs.toFloat() / musicEffect.sourceDurationMs
            )
        )
    }

    /**
     * The wave is scaled against the full source duration. Voice tracks get their own timeline
     * background, and every other type gets the music one.
     */
    private fun setupWaveData(musicEffect: EditorMusicEffect) {
        binding.trimmerView.setContentData(musicEffect.waveData, musicEffect.sourceDurationMs)

        val bgTimelineId = when (musicEffect.type) {
            MusicEffectType.VOICE -> R.drawable.bg_timeline_voice
            else -> R.drawable.bg_timeline_music
        }

        binding.trimmerView.setCustomBackground(bgTimelineId)
    }

    private fun toTimeText(timeMs: Long) =
        viewModel.trimmerDurationFormatter.format(timeMs)

    // don't close bottom sheet by default tap outside of it
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState)
            .apply {
                // With the behaviour below made non-hideable, the sheet can be neither tapped away
                // nor swiped down.
                setCanceledOnTouchOutside(false)
                setOnShowListener {
                    // The Material sheet container is looked up when the dialog is shown; if it is
                    // not found, the behaviour stays unchanged.
                    findViewById<View>(
                        com.google.android.material.R.id.design_bottom_sheet
                    )?.let { bottomSheet ->
                        BottomSheetBehavior.from(bottomSheet).apply {
                            isHideable = false
                        }
                    }
                }
            }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // inflate with the theme referenced by the musicEditorTrimViewStyle attribute
        val contextThemeWrapper = ContextThemeWrapper(
            activity,
            requireContext().getResIdFromAttr(R.attr.musicEditorTrimViewStyle)
        )
        return inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.dialog_edit_track, container, false)
    }

    /**
     * Runs for both buttons and for any other dismissal; it releases the player and cancels any
     * pending equalizer work.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.editMusicPlayer.release()
        viewModel.cancelApplyingEqualizerEffect()
    }

    /**
     * Playback resumes each time the sheet becomes visible. Each position tick moves the trimmer's
     * player marker to the progress the view model computes from that position.
     */
    override fun onStart() {
        super.onStart()

        val playerPositionRatioTracker: (Long) -> Unit = { position ->
            binding.trimmerView.setPlayerPositionRatio(viewModel.calculateProgress(position))
        }

        viewModel.editMusicPlayer.run {
            start()
            requestCurrentPositionUpdates(tick = playerPositionRatioTracker)
        }
    }

    /**
     * Pairs with onStart: pausing and dropping the tick callback stops updates to the binding
     * while the sheet is hidden.
     */
    override fun onStop() {
        super.onStop()

        viewModel.editMusicPlayer.run {
            pause()
            removeCurrentPositionUpdates()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Checks the trimmer's current range before saving. The observer is removed first so later
        // selectedEffect emissions do not reach the sheet while it closes.
        binding.editTrackDoneBtn.setOneFirePerIntervalClickListener {
            val positionsRange = binding.trimmerView.getRangePositionsProgress()

            if (viewModel.isEffectDurationCorrect(positionsRange)) {
                viewModel.selectedEffect.removeObserver(musicEffectObserver)
                viewModel.saveTrimmedMusicTrack(positionsRange)
                viewModel.editMusicPlayer.pause()
                dismiss()
            } else {
                // Shows the minimum in seconds; for example 1500 ms appears as 1.5.
                Toast.makeText(
                    requireContext(),
                    getString(
                        R.string.edit_track_duration_error,
                        viewModel.musicEditorConfig.minVoiceRecordingMs / 1000f
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // Only dismisses and saves nothing; onDismiss still releases the player.
        binding.editTrackCloseBtn.setOneFirePerIntervalClickListener {
            dismiss()
        }

        // Order: listeners first, then initial values from the current effect, then observers,
        // whose first deliveries can overwrite those initial values.
        binding.trimmerView.setOnTrimmerChangeListener(onTrimmerChangeListener)
        binding.trimmerView.setOnTrimmerCursorChangeListener(onTrimmerCursorChangeListener)

        initScreenViews()
        observeData()
    }

    companion object {

        const val TAG = "EditTrackBottomSheet"

        fun newInstance() = EditTrackBottomSheet()
    }
}
