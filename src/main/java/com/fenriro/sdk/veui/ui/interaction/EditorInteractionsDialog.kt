/*
 * Shows a bottom sheet where the user picks an on-video interaction type, using the
 * EditorViewModel it shares with the activity. Config flags decide which types appear, and the
 * grid is shown only when interaction effects are supported. Picking an item applies the effect
 * and dismisses the sheet. Closing or cancelling resets the editor fragment first. Views are set
 * up in onViewCreated, and the sheet is sized in the show listener once children are measured.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorInteractionsBinding
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.ext.getEditorFragment
import com.fenriro.sdk.veui.ext.setHeight
import com.fenriro.sdk.veui.ui.Offset
import com.fenriro.sdk.veui.ui.RecyclerViewOffsetGridDecoration
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import com.google.android.material.R.id as DesignResIds
import by.kirich1409.viewbindingdelegate.viewBinding

class EditorInteractionsDialog : BottomSheetDialogFragment(R.layout.fragment_editor_interactions) {

    companion object {
        const val TAG = "EditorInteractionsDialog"

        private const val GRID_SPAN_COUNT = 2

        fun newInstance(): EditorInteractionsDialog {
            return EditorInteractionsDialog()
        }
    }

    private var dialogBehavior: BottomSheetBehavior<View>? = null

    /**
     * Divides the screen width, minus both margins on each side, into GRID_SPAN_COUNT columns; for
     * example, width 1080, margin 16 and viewMargin 24 give (1080 - 32 - 48) / 2 = 500 px.
     */
    private fun calculateItemSize(margin: Int, viewMargin: Int): Int {
        val screenWidth = resources.displayMetrics.widthPixels
        return (screenWidth - margin * 2 - viewMargin * 2) / GRID_SPAN_COUNT
    }

    /**
     * Sums measured heights and padding dimensions, so it yields real values only after layout,
     * which is why the show listener calls it.
     */
    private fun calculatePerceivedHeight(): Int {
        val titleHeight = binding.editorInteractionsTitle.measuredHeight
        val descHeight = binding.editorInteractionsDesc.measuredHeight
        val topPadding = resources.getDimensionPixelSize(R.dimen.interaction_entry_point_padding_top)
        val blockPadding = resources.getDimensionPixelSize(R.dimen.interaction_small_padding)
        val bottomPadding = resources.getDimensionPixelSize(R.dimen.interaction_entry_point_padding_bottom)
        var totalHeight = titleHeight + descHeight + topPadding + blockPadding + bottomPadding

        // Include the effects grid only when it is shown
        if (editorViewModel.editorConfig.editorSupportsInteractionEffects) {
            // blockMargin is the gap above the grid, so it is counted only together with the grid.
            totalHeight += binding.editorInteractionsRecyclerView.measuredHeight + blockMargin
        }
        return totalHeight
    }

    private val editorViewModel by sharedViewModel<EditorViewModel>()

    /**
     * These lookups need the fragment attached to its resources, and they are read only from view
     * setup and callbacks, so unsynchronized lazy is used.
     */
    private val blockMargin by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.interaction_entry_point_block_margin)
    }

    private val itemMargin by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.interaction_list_item_margin)
    }

    private val viewMargin by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.interaction_entry_point_padding_horizontal)
    }

    /**
     * Built once on first use, with types in a fixed order of poll, interest, quiz and question;
     * the list is empty when no flag is set.
     */
    private val interactionsAdapter by lazy(LazyThreadSafetyMode.NONE) {

        val supportedInteractions = mutableListOf<InteractionOnVideoType>()

        if (editorViewModel.editorConfig.supportsInteractionPoll) {
            supportedInteractions.add(InteractionOnVideoType.POLL)
        }
        if (editorViewModel.editorConfig.supportsInteractionInterest) {
            supportedInteractions.add(InteractionOnVideoType.INTEREST)
        }
        if (editorViewModel.editorConfig.supportsInteractionQuiz) {
            supportedInteractions.add(InteractionOnVideoType.QUIZ)
        }
        if (editorViewModel.editorConfig.supportsInteractionQuestion) {
            supportedInteractions.add(InteractionOnVideoType.QUESTION)
        }

        // A pick applies the effect and dismisses without resetting the editor, unlike the close
        // and cancel paths.
        EditorInteractionsAdapter(calculateItemSize(itemMargin, viewMargin), supportedInteractions) { interactionType ->
            editorViewModel.applyInteractionEffect(interactionType)
            dismiss()
        }
    }

    private val binding by viewBinding(FragmentEditorInteractionsBinding::bind)

    /**
     * Resets the editor fragment, if the activity's fragment manager finds one, before dismissing.
     */
    private fun closeWithEditorReset() {
        val fragmentManager = requireActivity().supportFragmentManager
        fragmentManager.getEditorFragment()?.resetState()
        dismiss()
    }

    private fun initView() {
        binding.run {
            editorInteractionsCloseBtn.setOnClickListener {
                closeWithEditorReset()
            }
            editorInteractionsRecyclerView.apply {
                visibility = if (editorViewModel.editorConfig.editorSupportsInteractionEffects) View.VISIBLE else View.GONE
                // Decoration, layout manager and adapter are attached only to a visible grid, so
                // the lazy adapter is never built when effects are unsupported.
                if (visibility == View.VISIBLE) {
                    val offset: Offset = Offset(itemMargin, itemMargin, itemMargin, itemMargin)
                    addItemDecoration(RecyclerViewOffsetGridDecoration(offset))
                    // This literal span count must match GRID_SPAN_COUNT, which calculateItemSize
                    // divides by.
                    layoutManager = GridLayoutManager(context, 2)
                    adapter = interactionsAdapter
                }
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Reset the editor state when the dialog is cancelled
        val fragmentManager = requireActivity().supportFragmentManager
        fragmentManager.getEditorFragment()?.resetState()
        // Resetting before the super call covers dismissal by back press or outside tap, which
        // bypasses the close button.
        super.onCancel(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = dialog
        if (dialog != null) {
            initView()
            dialog.setOnShowListener { dialogInterface ->
                val bottomSheet = dialog.findViewById<View>(DesignResIds.design_bottom_sheet)
                bottomSheet?.apply {
                    // Children are measured by the time the sheet shows, so the computed height is
                    // applied to the sheet view itself.
                    val height = calculatePerceivedHeight()
                    setHeight(height)
                    val behavior = BottomSheetBehavior.from(this)
                    // Setting peekHeight to the same value opens the sheet at its full content
                    // height rather than a partial peek.
                    behavior.peekHeight = height
                    dialogBehavior = behavior
                }
            }
        }
    }
}
