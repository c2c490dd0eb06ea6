/*
 * Shows a bottom sheet where the user picks an equalizer effect for the track held in the
 * activity-scoped MusicEditorViewModel, and previews it through that view model's edit player. The
 * view model's selectedEffect sets the title and restarts playback, and its equalizerEffectData
 * fills a horizontal list. Taps on list items go back to the view model through
 * handleCheckedEqualizerEffect. The player follows the fragment's onStart and onStop, and on
 * dismiss it is released and any effect still being applied is cancelled.
 */
package com.fenriro.sdk.veui.ui.music

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.DialogEditEqualizerEffectsBinding
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.positionRange
import com.fenriro.sdk.veui.domain.music.EqualizerEffectData
import com.fenriro.sdk.veui.domain.music.EqualizerEffectStatus
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class EditEqualizerEffectsBottomSheet : BottomSheetDialogFragment() {
    /**
     * Being shared with the activity, the selection and player outlive this sheet, so reopening it
     * sees the same state.
     */
    private val viewModel: MusicEditorViewModel by sharedViewModel()
    private val imageLoader: ImageLoader by inject { parametersOf(this) }
    /**
     * Created on first use in initEqualizerRecyclerView; a tap forwards only the item's effect to
     * the view model, not its loading status.
     */
    private val equalizerEffectsAdapter: EqualizerEffectsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EqualizerEffectsAdapter(imageLoader) { equalizerEffectData ->
            viewModel.handleCheckedEqualizerEffect(equalizerEffectData.effect)
        }
    }
    private val binding by viewBinding(DialogEditEqualizerEffectsBinding::bind)

    private fun initEqualizerRecyclerView() {
        binding.editTrackEqualizerRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = equalizerEffectsAdapter
            // With no item animator, list updates from submitList redraw items without change
            // animations.
            itemAnimator = null
        }
    }

    private fun observeData() {
        viewModel.selectedEffect.observe(viewLifecycleOwner) { effect ->
            effect ?: return@observe
            binding.editTrackName.text = effect.sourceTitle
            playEffect(effect)
        }

        viewModel.equalizerEffectData.nonNull().observe(viewLifecycleOwner) { equalizerEffectData ->
            setEqualizerEffects(equalizerEffectData)
        }
    }

    private fun playEffect(musicEffect: EditorMusicEffect) {
        viewModel.editMusicPlayer.apply {
            // Only a playing player is paused and released before the new source is set; a paused
            // one just gets the new source.
            if (isPlaying()) {
                pause()
                release()
            }

            setSource(requireContext().applicationContext, musicEffect)
            setRange(musicEffect.positionRange)
            applyFade(musicEffect.fadeEffect)
            start()
        }
    }

    private fun setEqualizerEffects(effects: List<EqualizerEffectData>) {
        // An empty list hides the list view, but it is still submitted so the adapter is cleared.
        binding.editTrackEqualizerRecyclerView.visibility =
            if (effects.isNotEmpty()) View.VISIBLE else View.GONE

        equalizerEffectsAdapter.submitList(effects)

        // Scroll to the checked or loading effect, or to the start if there is none
        val position = effects.firstOrNull { it.effect.checked || it.status == EqualizerEffectStatus.Loading }
            ?.let { effectData -> effects.indexOf(effectData) } ?: 0
        binding.editTrackEqualizerRecyclerView.scrollToPosition(position)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        bottomSheetDialog.apply {
            // Together with isHideable = false below, neither an outside touch nor a swipe hides
            // the sheet, so the Done and Close buttons are the shown ways to close it.
            setCanceledOnTouchOutside(false)
            setOnShowListener { _: DialogInterface ->
                val bottomSheet =
                    findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    bottomSheet.requestLayout()
                    BottomSheetBehavior.from(bottomSheet).apply {
                        isHideable = false
                    }
                }
            }
        }

        return bottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflater is cloned with the style resolved from musicEditorTrimViewStyle, so the
        // layout inflates with that theme and not the dialog's default.
        val contextThemeWrapper = ContextThemeWrapper(
            activity,
            requireContext().getResIdFromAttr(R.attr.musicEditorTrimViewStyle)
        )
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        return localInflater.inflate(R.layout.dialog_edit_equalizer_effects, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Releasing here ends the preview whichever way the sheet closed; then any pending
        // equalizer application is cancelled.
        viewModel.editMusicPlayer.release()
        viewModel.cancelApplyingEqualizerEffect()
    }

    override fun onStart() {
        super.onStart()
        viewModel.editMusicPlayer.apply {
            // Resumes the preview and position updates each time the sheet becomes visible again;
            // onStop undoes both.
            start()
            requestCurrentPositionUpdates()
        }
    }

    override fun onStop() {
        super.onStop()
        viewModel.editMusicPlayer.apply {
            pause()
            removeCurrentPositionUpdates()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Done and Close act the same here, because the choice already reached the view model when
        // the item was tapped.
        binding.editTrackDoneBtn.setOneFirePerIntervalClickListener {
            dismiss()
        }
        binding.editTrackCloseBtn.setOneFirePerIntervalClickListener {
            dismiss()
        }

        initEqualizerRecyclerView()
        observeData()
    }

    companion object {
        const val TAG: String = "EditEqualizerEffectsBottomSheet"

        /**
         * Takes no arguments; the sheet gets all its data from the shared view model.
         */
        fun newInstance() = EditEqualizerEffectsBottomSheet()
    }
}
