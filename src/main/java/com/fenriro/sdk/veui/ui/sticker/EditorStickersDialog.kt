/*
 * Shows a bottom sheet grid of stickers loaded through EditorStickersViewModel, with an optional
 * search field, and hands the picked sticker to an OnStickerEffectChangeHandler found on the
 * parent fragment or host. onAttach resolves that handler, onViewCreated registers the view model
 * observers and the inset listeners, and the dialog's show listener sizes the sheet before wiring
 * the grid, search and retry controls. Lists go to the adapter, while the first error picks one
 * message until a new load or result clears it. Scrolling asks for more items, and keyboard insets
 * lift the content with an animated bottom margin.
 */
package com.fenriro.sdk.veui.ui.sticker

import android.content.Context
import android.os.Bundle
import android.app.Dialog
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getInputMethodManager
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.data.stickers.GifPickerMode
import com.fenriro.sdk.veui.databinding.FragmentEditorStickersBinding
import com.fenriro.sdk.veui.ext.setHeight
import com.fenriro.sdk.veui.ext.updateBottomMarginWithAnimation
import com.fenriro.sdk.veui.ui.Offset
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.RecyclerViewOffsetGridDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

internal class EditorStickersDialog :
    BottomSheetDialogFragment(R.layout.fragment_editor_stickers) {

    companion object {
        internal const val TAG = "EditorStickersDialog"
        /**
         * Fraction of screen height used for both the sheet and its peek height; a 2000 px tall
         * display gives an 1800 px sheet.
         */
        private const val DISPLAY_HEIGHT_PERCENT = 0.9
        private const val GRID_SPAN_COUNT = 4
        /**
         * Passed as the delay argument to the search field's text listener.
         */
        private const val SEARCH_QUERY_DELAY_MS = 300L

        fun newInstance() = EditorStickersDialog()
    }

    /**
     * Resolved through Koin with the activity's base context as parameter, so first access needs
     * the fragment to be attached.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    private val editorConfig: EditorConfig by inject()

    private val gifPickerConfigurations: GifPickerConfigurations by inject()

    private val viewModel: EditorStickersViewModel by viewModel()
    private val binding by viewBinding(FragmentEditorStickersBinding::bind)
    private var dialogBehavior: BottomSheetBehavior<View>? = null
    /**
     * Set in onAttach and cleared after a delivered sticker or on detach, so at most one of
     * onStickerEffectAdded and onBottomSheetCanceled reaches it per attachment.
     */
    private var stickerChangeHandler: OnStickerEffectChangeHandler? = null

    private var isErrorAlreadyShown = false

    /**
     * Lazy, so the observers registered in onViewCreated can submit lists before initView attaches
     * the adapter on dialog show.
     */
    private val stickersAdapter: EditorStickersAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EditorStickersAdapter(imageLoader) { stickerParams ->
            stickerParams?.let {
                stickerChangeHandler?.onStickerEffectAdded(it)
                // Dropping the handler before dismiss keeps the following onDetach from also
                // reporting a cancel.
                stickerChangeHandler = null
            }
            dismiss()
        }
    }

    private val recyclerViewScrollListener =
        object : RecyclerView.OnScrollListener() {
            // Runs on every scroll event; the view model receives the last visible position and
            // current query and decides itself whether to fetch more.
            override fun onScrolled(v: RecyclerView, dx: Int, dy: Int) {
                val adapterPosition =
                    v.layoutManager?.let { layoutManager ->
                        when (layoutManager) {
                            is GridLayoutManager -> {
                                layoutManager.findLastVisibleItemPosition()
                            }
                            else -> {
                                // Only a GridLayoutManager is supported; any other manager makes
                                // scrolling throw.
                                throw UnsupportedOperationException()
                            }
                        }
                    } ?: return

                viewModel.loadMoreStickers(
                    query = binding.editorStickersSearch.getText(),
                    lastVisiblePosition = adapterPosition
                )
            }
        }

    /**
     * Screen width minus one item margin per column and the padding on both sides, split evenly:
     * 1080 px wide, 8 px margin, 16 px padding and 4 columns give (1080 - 32 - 32) / 4 = 254 px,
     * with integer division dropping any remainder.
     */
    private fun calculateItemSize(columnCount: Int, itemMarginSize: Int, viewMarginSize: Int) =
        (resources.displayMetrics.widthPixels - (itemMarginSize * columnCount) - (viewMarginSize * 2)) / columnCount

    /**
     * Asks the decor view to dispatch insets again after each layout pass, so
     * onApplyInsetsListener sees keyboard changes.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        activity?.window?.decorView?.requestApplyInsets()
    }

    /**
     * Hides both error views and re-arms the observer's one-error guard.
     */
    private fun clearErrors() {
        listOf(
            binding.editorStickersNoConnection.root,
            binding.editorStickersNoStickers
        ).map { it.isVisible = false }
        isErrorAlreadyShown = false
    }

    /**
     * Called from the dialog's show listener after the sheet is sized, not from onViewCreated.
     */
    private fun initView() {
        with(binding.editorStickersRv) {
            with(context) {
                val marginSize = resources.getDimensionPixelSize(R.dimen.editor_sticker_margin)
                val itemSize =
                    calculateItemSize(
                        GRID_SPAN_COUNT,
                        marginSize,
                        resources.getDimensionPixelSize(R.dimen.editor_sticker_screen_padding)
                    )
                stickersAdapter.itemSize = itemSize
                adapter = stickersAdapter
                val layoutManager =
                    GridLayoutManager(context, GRID_SPAN_COUNT).also { layoutManager ->
                        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int =
                                when (stickersAdapter.getItemViewType(position)) {
                                    // Items of this view type fill the whole row
                                    3 -> layoutManager.spanCount
                                    else -> 1
                                }
                        }
                    }
                setLayoutManager(layoutManager)
                addOnScrollListener(recyclerViewScrollListener)
                addItemDecoration(
                    RecyclerViewOffsetGridDecoration(
                        Offset(marginSize, marginSize, marginSize, marginSize)
                    )
                )
                itemAnimator = null
            }
        }
        // Each new query empties the grid and clears errors first, so results and messages of the
        // previous query never sit beside the new load.
        binding.editorStickersSearch.setTextListener(SEARCH_QUERY_DELAY_MS) { query ->
            stickersAdapter.submitList(emptyList())
            clearErrors()
            viewModel.loadStickers(query)
        }
        binding.editorStickersSearch.setOnDoneActionListener {
            context?.getInputMethodManager()?.hideSoftInputFromWindow(view?.windowToken, 0)
            true
        }
        binding.editorStickersNoConnection.noConnectionRetryButton.setOnClickListener {
            clearErrors()
            viewModel.loadStickers(binding.editorStickersSearch.getText())
        }
        // The field is shown only in Search mode, yet paging and retry still read its text in
        // every mode.
        binding.editorStickersSearch.isVisible =
            gifPickerConfigurations.mode == GifPickerMode.Search
    }

    private fun observeData() {
        with(viewModel) {
            // Any delivered list, even an empty one, replaces the grid content and hides error
            // views.
            stickersData.nonNull().observe(viewLifecycleOwner) {
                stickersAdapter.submitList(it)
                clearErrors()
            }

            exceptionData.nonNull().observe(viewLifecycleOwner) { exception ->
                if (isErrorAlreadyShown) return@observe
                isErrorAlreadyShown = true
                when (exception) {
                    is StickerLoadingException.NoDataSourceConnection -> {
                        showInternetError()
                    }
                    is StickerLoadingException.DataSourceUnavailable -> {
                        showServerError()
                    }
                    is StickerLoadingException.LoadMore -> {
                        // Paging failure keeps the loaded list and only shows a snackbar, unlike
                        // the other cases, which show a view over the content.
                        showLoadMoreError()
                    }
                    is StickerLoadingException.NotFound -> {
                        showEmptyListError()
                    }
                }
            }
        }
    }

    private fun showEmptyListError() {
        binding.editorStickersNoStickers.isVisible = true
        // Any other key value leaves the text as it was.
        when (gifPickerConfigurations.giphyApiKey) {
            // No real Giphy key has been configured
            "<-- Paste Giphy key here to load gif images -->" ->
                binding.editorStickersNoStickers.text =
                    getString(R.string.stickers_no_key)
        }
    }

    private fun showInternetError() {
        binding.editorStickersNoConnection.root.isVisible = true
    }

    private fun showLoadMoreError() {
        binding.stickersParentView.showSnackbar(R.string.err_editor_network_connection_failure)
    }

    private fun showServerError() {
        binding.editorStickersNoConnection.root.isVisible = true
    }

    /**
     * A parent fragment implementing the handler wins over the host context; with neither, an
     * error is logged and picks and cancels go unreported.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val fragmentParent = parentFragment
        val hostContext = this.context
        stickerChangeHandler = when {
            fragmentParent is OnStickerEffectChangeHandler -> fragmentParent
            hostContext is OnStickerEffectChangeHandler -> hostContext
            else -> {
                if (this.context == null) {
                    SdkLogger.error(javaClass.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        javaClass.simpleName,
                        "Can not get ${OnStickerEffectChangeHandler::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Sizing and initView wait until the dialog is shown, when the design_bottom_sheet
            // container can be looked up; if it is missing, the sheet keeps its default size but
            // initView still runs.
            setOnShowListener {
                val bottomSheet =
                    findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    val sheetHeight =
                        (resources.displayMetrics.heightPixels * DISPLAY_HEIGHT_PERCENT).toInt()
                    bottomSheet.setHeight(sheetHeight)
                    dialogBehavior = BottomSheetBehavior.from(bottomSheet)
                        .apply {
                            // Peek height equal to the sheet height makes the sheet open at its
                            // full height.
                            peekHeight = sheetHeight
                        }
                }
                initView()
            }
        }
    }

    override fun onDestroyView() {
        // Both listeners live on objects that outlive this view and reference binding, so they are
        // removed before the view goes.
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // After a delivered sticker the handler is already null, so this reports a cancel only
        // when the sheet closed without a pick.
        stickerChangeHandler?.onBottomSheetCanceled()
        stickerChangeHandler = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(onApplyInsetsListener)
        observeData()
    }

    private val onApplyInsetsListener = object : View.OnApplyWindowInsetsListener {
        // Last applied margin; starting at 0 means an inset pass with no keyboard changes nothing.
        private var previousKeyboardHeight: Int = 0

        override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            // Keyboard height is the bottom inset beyond the stable one: a 900 px system inset
            // over a 120 px stable inset gives 780, and with the keyboard closed both are 120,
            // giving 0.
            val result = insets.systemWindowInsetBottom - insets.stableInsetBottom
            // Animates only on a change, since the global layout listener requests inset passes
            // repeatedly.
            if (result != previousKeyboardHeight) {
                previousKeyboardHeight = result
                binding.editorStickersContentParentView
                    .updateBottomMarginWithAnimation(result)
            }
            // The same insets are returned, so other listeners in the hierarchy still receive
            // them.
            return insets
        }
    }
}
