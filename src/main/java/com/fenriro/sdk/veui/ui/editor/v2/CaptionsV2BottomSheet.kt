/*
 * Shows a bottom sheet of captions for text editing, backed by a view model shared with the host
 * activity. onViewCreated sizes and locks the sheet, wires the list and buttons, then starts
 * observing the captions list. Tapping an item seeks playback to that caption and selects it for
 * preview. Save passes the adapter's collected text edits to the view model, while close only
 * syncs positions.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.CaptionsEditingBottomSheetBinding
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsEditingAdapter
import com.fenriro.sdk.veui.ui.editing.CaptionsViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CaptionsV2BottomSheet : BottomSheetDialogFragment(R.layout.captions_editing_bottom_sheet) {

    companion object {
        const val TAG = "CaptionsV2BottomSheet"

        @JvmStatic
        fun newInstance() = CaptionsV2BottomSheet()
    }

    private val binding by viewBinding(CaptionsEditingBottomSheetBinding::bind)
    /**
     * Limits the scroll to the playing caption to the first list emission, so later updates don't
     * move the list away from where the user is.
     */
    private var firstOpening = true

    private val viewModel: CaptionsViewModel by sharedViewModel()

    private val captionsEditingAdapter: CaptionsEditingAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsEditingAdapter(
            selectItem = {
                viewModel.seekToEditingCaption(it.captionsData)
                viewModel.selectPreviewCaptions(it.captionsData)
            },
            playCaption = {
                viewModel.togglePlayEditableCaption()
            }
        )
    }

    /**
     * Full display height minus the top margin dimen, e.g. 2000 px minus 200 px gives 1800 px; it
     * reads the system display metrics, not the window's.
     */
    private fun calculateEditingPeekHeight() =
        Resources.getSystem().displayMetrics.heightPixels - resources.getDimension(
            R.dimen.captions_editing_bottom_sheet_top_margin
        ).toInt()


    private fun initViews() {
        binding.root.apply {
            // The root takes the same height as the peek height, so the collapsed sheet shows the
            // whole layout.
            layoutParams = layoutParams.apply {
                height = calculateEditingPeekHeight()
            }
        }
        binding.listOfCaptions.adapter = captionsEditingAdapter
        binding.closeEditing.setOnClickListener {
            viewModel.syncCaptionPreviewAndEditingPosition()
            dialog?.dismiss()
        }
        binding.saveChanges.setOnClickListener {
            viewModel.syncCaptionPreviewAndEditingPosition()
            // Only the edits held in the adapter's map are applied; the close button skips this,
            // so its edits are dropped.
            viewModel.applyCaptionTextChanges(captionsEditingAdapter.mapOfChanges)
            dialog?.dismiss()
        }
    }

    private fun observeData() {

        viewModel.listOfCaptionsForEditing.observe(viewLifecycleOwner) {
            captionsEditingAdapter.submitList(it)
            if (firstOpening) {
                firstOpening = false
                // Scroll to the caption that is currently playing on first open
                val currentPosition = viewModel.currentCaptionsSegment.value?.position
                // Null when no segment is current, in which case the list keeps its default
                // position.
                if (currentPosition != null) {
                    binding.listOfCaptions.scrollToPosition(currentPosition)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the editing caption in the shared view model whenever the sheet's view goes away.
        viewModel.clearEditingCaption()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog?.let {
            val bottomSheet =
                it.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            (BottomSheetBehavior.from(bottomSheet)).apply {
                peekHeight = calculateEditingPeekHeight()
                state = BottomSheetBehavior.STATE_COLLAPSED
                // Collapsed at the computed peek height and not draggable, so the user can't drag
                // the sheet to another height.
                isDraggable = false
            }
        }
        // The adapter must be attached before observing starts, since the first emission submits
        // its list and scrolls.
        initViews()
        observeData()
    }

}
