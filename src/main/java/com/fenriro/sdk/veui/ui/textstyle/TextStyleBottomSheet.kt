/*
 * Shows a bottom sheet where the user picks a text style group and then a style from a
 * three-column grid, passing each chosen style's effect to a handler found when the fragment
 * attaches. Both lists come from a view model shared with the host, and the sheet observes them
 * once its views are set up. The heights come from the arguments set by newInstance. The sheet
 * opens collapsed at maxHeight and cannot be dragged. The close button and back press first
 * restore the view model's previous text effect and then dismiss, while the done button keeps the
 * current effect.
 */
package com.fenriro.sdk.veui.ui.textstyle

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getSystemStatusBarHeight
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.TextStyleBottomSheetBinding
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorViewModel
import com.google.android.material.R as DesignResIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TextStyleBottomSheet :
    BottomSheetDialogFragment(R.layout.text_style_bottom_sheet) {

    /**
     * Set in onAttach and cleared in onDetach; while it is null, effect changes are computed but
     * not passed on.
     */
    private var textChangeHandler: OnTextEffectChangeHandler? = null

    private val binding by viewBinding(TextStyleBottomSheetBinding::bind)
    private val viewModel: ObjectEffectEditorViewModel by sharedViewModel()

    private val textStyleGroupAdapter = TextStyleGroupAdapter {
        viewModel.selectTextStyleGroup(it.data)
    }

    private val textStyleAdapter = TextStyleAdapter {
        viewModel.selectTextStyle(it)
        // The view model builds the updated effect from the style id; when it returns null,
        // nothing is passed to the handler.
        val effect = viewModel.updateSelectedTextEffectWithTextStyle(it.data.id)

        if (effect != null) {
            textChangeHandler?.onTextEditorEffectChanged(effect)
        }
    }

    /**
     * requireArguments throws if the fragment was created without arguments; a missing key falls
     * back to 0.
     */
    private val peekHeight by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(PEEK_HEIGHT, 0)
    }

    private val maxHeight by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(MAX_HEIGHT, 0)
    }

    /**
     * Reverts the host to the effect held before editing, then dismisses, so closing undoes any
     * style choices made in the sheet.
     */
    private fun close() {
        val previousTextEffect = viewModel.previousTextEffect
        if (previousTextEffect != null) {
            textChangeHandler?.onTextEditorEffectChanged(previousTextEffect)
        }

        this.dismiss()
    }

    private fun initViews() {
        dialog?.findViewById<View>(DesignResIds.id.design_bottom_sheet)?.let { bottomSheet ->
            BottomSheetBehavior.from(bottomSheet).apply {
                // The show listener in onCreateDialog sets this value too and also collapses the
                // sheet.
                this.peekHeight = maxHeight
            }
        }

        // The background takes the full maxHeight, while the container takes only peekHeight, for
        // example 500 px of content in a 1200 px sheet.
        binding.background.apply {
            layoutParams = layoutParams.apply {
                height = maxHeight
            }
        }
        binding.container.apply {
            layoutParams = layoutParams.apply {
                height = peekHeight
            }
        }
        // Returning true consumes each touch on the container, so it is not passed any further.
        binding.container.setOnTouchListener { _, _ -> true }
        // Forward touches on the background to the activity, shifted by the status bar height
        binding.background.setMotionEventListener {
            // For example, a touch at y 300 with a 72 px status bar reaches the activity at y 372.
            it.setLocation(it.x, it.y + getSystemStatusBarHeight())
            requireActivity().dispatchTouchEvent(it)
        }
        binding.textStyleGroupList.adapter = textStyleGroupAdapter
        binding.textStyleList.layoutManager = GridLayoutManager(requireContext(), FONT_COLUMNS_AMOUNT)
        binding.textStyleList.adapter = textStyleAdapter
        binding.doneButton.setOnClickListener { this.dismiss() }
        binding.closeButton.setOnClickListener { close() }
    }

    private fun observeData() {
        with(viewModel) {
            // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
            // rather than when the fragment is.
            textStyleGroupList.observe(viewLifecycleOwner) {
                textStyleGroupAdapter.submitList(it)
            }
            textStyleList.observe(viewLifecycleOwner) {
                textStyleAdapter.submitList(it)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment is checked before the host context, so an enclosing fragment takes
        // priority over the activity.
        textChangeHandler = when {
            parentFragment is OnTextEffectChangeHandler -> parentFragment as OnTextEffectChangeHandler
            getContext() is OnTextEffectChangeHandler -> getContext() as OnTextEffectChangeHandler
            else -> {
                if (getContext() == null) {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Fragment not attached to host"
                    )
                } else {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Can not get ${OnTextEffectChangeHandler::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removes the dim so the content behind the sheet stays fully visible.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        initViews()
        observeData()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = object : BottomSheetDialog(requireContext(), theme) {
            // Back press goes through close, so it reverts the effect just like the close button.
            override fun onBackPressed() {
                close()
            }
        }
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(DesignResIds.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.peekHeight = maxHeight
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                // Drag and outside-tap cancel are both disabled, so the user leaves through the
                // buttons or back press rather than by a swipe or a tap outside.
                behavior.isDraggable = false
                dialog.setCanceledOnTouchOutside(false)
            }
        }

        return dialog
    }

    override fun onDetach() {
        super.onDetach()

        textChangeHandler = null
    }

    companion object {
        const val TAG = "TextStyleBottomSheet"
        private const val FONT_COLUMNS_AMOUNT = 3
        private const val PEEK_HEIGHT = "PEEK_HEIGHT"
        private const val MAX_HEIGHT = "MAX_HEIGHT"

        @JvmStatic
        fun newInstance(peekHeight: Int, maxHeight: Int) =
            TextStyleBottomSheet().apply {
                arguments = bundleOf(
                    PEEK_HEIGHT to peekHeight,
                    MAX_HEIGHT to maxHeight,
                )
            }
    }
}
