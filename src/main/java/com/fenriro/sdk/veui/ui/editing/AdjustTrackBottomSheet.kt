/*
 * Lets the user choose which part of the selected music effect's source track plays, by scrolling
 * a TrackCutView in a bottom sheet fixed at a given height. On open it saves the effect in the
 * shared view model so it can be restored later. Each chosen time writes a copied effect back,
 * seeks to the effect's timeline start and toggles playback. Cancel restores the saved effect,
 * while save and back just dismiss. Player positions are mapped onto the source track for the cut
 * view, and the sound wave is requested once the view reports its block count.
 */
package com.fenriro.sdk.veui.ui.editing

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.ext.getSystemStatusBarHeight
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.AdjustAudioBottomSheetBinding
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AdjustTrackBottomSheet : BottomSheetDialogFragment(R.layout.adjust_audio_bottom_sheet), TrackCutView.OnTimeChangeListener,
    TrackCutView.OnLayoutListener {
    companion object {
        const val TAG = "AdjustTrackBottomSheet"
        private const val MAX_HEIGHT = "MAX_HEIGHT"

        @JvmStatic
        fun newInstance(maxHeight: Int) = AdjustTrackBottomSheet().apply {
            arguments = bundleOf(MAX_HEIGHT to maxHeight)
        }
    }

    private val binding: AdjustAudioBottomSheetBinding by viewBinding(AdjustAudioBottomSheetBinding::bind)
    private val videoEditingViewModel: VideoEditorV2ViewModel by sharedViewModel()

    private lateinit var editableEffect: EditorMusicEffect

    private val durationFormatter = DurationFormatter()
    /**
     * Used as both the sheet's peek height and the background height; a missing argument gives 0.
     */
    private val maxHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(MAX_HEIGHT, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the dim, the editor behind the sheet stays visible.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val effect = videoEditingViewModel.selectedEffect.value
        if (effect is EditorMusicEffect) {
            editableEffect = effect
            // Saved before any edit so that restoreAdjustableEffect in the cancel handler can undo
            // the changes.
            videoEditingViewModel.storeAdjustableEffect(editableEffect)
            initViews()
            observeData()
        } else {
            // If any other effect type, or none, is selected, the sheet is dismissed without
            // setting up views or observers.
            close()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                // Back goes through close() without restoring, so it keeps edits the way save
                // does.
                close()
            }
        }.apply {
            setOnShowListener { _ ->
                val baseView = findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener
                val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(baseView)
                // Collapsed at this peek height with dragging off, the sheet stays pinned at
                // maxHeight.
                behavior.peekHeight = maxHeight
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                behavior.isDraggable = false
                setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun close() {
        dialog?.dismiss()
    }

    private fun initViews() {
        binding.background.layoutParams = binding.background.layoutParams.apply {
            height = maxHeight
        }
        binding.background.setMotionEventListener {
            // Touches on the background are moved down by the status bar height and passed to the
            // activity, so the editor underneath still gets them.
            it.setLocation(it.x, it.y + getSystemStatusBarHeight())
            requireActivity().dispatchTouchEvent(it)
        }
        binding.cutRangeText.text = durationFormatter.format(editableEffect.startOnSourceMs)
        binding.trackLength.text = " / ${durationFormatter.format(editableEffect.sourceDurationMs)}"
        binding.trackCutView.setDurations(
            editableEffect.sourceDurationMs,
            editableEffect.effectDurationMs
        )
        binding.trackCutView.setTimeChangeListener(this)
        binding.trackCutView.setLayoutListener(this)
        binding.saveButton.setOnClickListener { close() }
        binding.cancelButton.setOnClickListener {
            videoEditingViewModel.restoreAdjustableEffect()
            close()
        }
        // Returning true consumes every touch on the container.
        binding.container.setOnTouchListener { _, _ -> true }
    }

    private fun observeData() {
        videoEditingViewModel.playerPositionData.observe(viewLifecycleOwner) { timelinePosition ->
            val timeOnEffect = timelinePosition - editableEffect.startOnTimelineMs
            binding.trackCutView.setPlaybackPosition(editableEffect.startOnSourceMs + timeOnEffect)
        }
    }

    override fun onTimeSelected(timeMs: Long, rangeMs: Long) {
        // copy changes only the source start, and the new instance replaces the field and goes to
        // the view model.
        editableEffect = editableEffect.copy(startOnSourceMs = timeMs)
        videoEditingViewModel.updateEffect(editableEffect)
        videoEditingViewModel.setTimelinePosition(editableEffect.startOnTimelineMs, false)
        // Runs after the seek, so any preview it starts begins at the effect's timeline start.
        videoEditingViewModel.togglePlay()
    }

    override fun onTimelineScrolled(timeMs: Long) {
        videoEditingViewModel.pauseVideo()
        binding.cutRangeText.text = durationFormatter.format(timeMs)
        // The marker is reset while scrolling because the old position no longer matches the new
        // cut.
        binding.trackCutView.setPlaybackPosition(0)
    }

    override fun onViewCalculated(blocksNumber: Int) {
        // The type is checked again because this callback comes from the view's layout pass.
        if (videoEditingViewModel.selectedEffect.value is EditorMusicEffect) {
            videoEditingViewModel.requestSoundWave(blocksNumber)
            // Each call adds another observer on the view lifecycle.
            videoEditingViewModel.waveBlocks.observe(viewLifecycleOwner) {
                binding.trackCutView.setSoundWave(it)
            }
        }
    }
}
