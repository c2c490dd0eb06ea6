/*
 * Presents captions for text editing in a fixed-height, non-draggable bottom sheet that shares
 * ObjectEffectEditorViewModel with the host screen through Koin's sharedViewModel. onViewCreated
 * first configures the sheet window and behavior, then wires the views, then subscribes to the
 * captions list. Tapping an item seeks to that caption and selects its preview, while the
 * adapter's second action toggles playback. Save passes the adapter's collected changes to the
 * view model and close does not, while destroying the view clears the editing caption either way.
 */
package com.fenriro.sdk.veui.ui.captions

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.CaptionsEditingBottomSheetBinding
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsEditingAdapter
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class CaptionsEditingBottomSheet : BottomSheetDialogFragment(R.layout.captions_editing_bottom_sheet) {

    private val binding by viewBinding(CaptionsEditingBottomSheetBinding::bind)

    /**
     * Limits the scroll to the current segment to the first list emission, so later list updates
     * keep the user's scroll position.
     */
    private var firstOpening = true

    private val viewModel: ObjectEffectEditorViewModel by sharedViewModel()

    @Suppress("MagicNumber")
    private fun calculateEditingPeekHeight() =
        Resources.getSystem().displayMetrics.heightPixels - resources.getDimension(R.dimen.captions_editing_bottom_sheet_top_margin).toInt()

    private val captionsEditingAdapter by lazy {
        CaptionsEditingAdapter(
            { selectedCaption ->
                viewModel.seekToEditingCaption(selectedCaption.captionsData)
                viewModel.selectPreviewCaptions(selectedCaption.captionsData)
            }, {
                viewModel.togglePlayEditableCaption()
            }
        )
    }

    private fun initViews() {
        // Root height matches the peek height so the collapsed sheet shows all its content.
        binding.root.layoutParams.also { layoutParams ->
            layoutParams.height = calculateEditingPeekHeight()
            binding.root.layoutParams = layoutParams
        }

        binding.listOfCaptions.adapter = captionsEditingAdapter

        binding.closeEditing.setOnClickListener {
            // Closing syncs positions but skips applyCaptionTextChanges, so edits held in the
            // adapter are dropped.
            viewModel.syncCaptionPreviewAndEditingPosition()
            dialog?.dismiss()
        }

        binding.saveChanges.setOnClickListener {
            viewModel.syncCaptionPreviewAndEditingPosition()
            viewModel.applyCaptionTextChanges(captionsEditingAdapter.mapOfChanges)
            dialog?.dismiss()
        }
    }

    private fun observeData() {
        viewModel.listOfCaptionsForEditing.observe(viewLifecycleOwner) {
            captionsEditingAdapter.submitList(it)
            if (firstOpening) {
                firstOpening = false
                // If there is no current segment, no scroll happens, yet the flag is still
                // cleared.
                viewModel.currentCaptionsSegment.value?.let { captionItem ->
                    binding.listOfCaptions.scrollToPosition(captionItem.position)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs however the view is torn down, not only through the two buttons.
        viewModel.clearEditingCaption()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog?.let {
            // The !! makes a missing Material sheet container crash here instead of silently
            // skipping the setup.
            val bottomSheet: FrameLayout = it.findViewById(com.fenriro.sdk.veui.R.id.design_bottom_sheet)!!
            // Retrieve the BottomSheetBehavior for more control over bottomSheet.
            val bottomSheetBehavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottomSheet)
            // Set the peek height to the desired height.
            bottomSheetBehavior.peekHeight = calculateEditingPeekHeight()
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            // Disable dragging so the user can't manually resize the sheet.
            bottomSheetBehavior.isDraggable = false
        }

        // Views and the adapter are wired before observing, so the first emission lands on an
        // attached list.
        initViews()
        observeData()
    }

    companion object {
        const val TAG = "CaptionsEditingBottomSheet"

        @JvmStatic
        fun newInstance(): CaptionsEditingBottomSheet = CaptionsEditingBottomSheet()
    }
}
