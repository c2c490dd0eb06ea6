/*
 * Shows captions generation, preview and styling in a fixed-height bottom sheet driven by the
 * shared CaptionsViewModel. The view model publishes a CaptionsBottomSheetState, and observeData
 * maps each state to one set of views that setViewState makes visible while hiding the rest of
 * allCaptionsViews. Taps on buttons, list items and the style action view call back into the view
 * model. Style edits are gathered by getCurrentCaptionStyle from the action view, the view model
 * and the color adapter, then pushed back through updateCurrentCaptionEffect. The sheet must be
 * built with newInstance so its height arguments exist, and onViewCreated prepares the view model
 * before observing it and wiring the views.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getSystemStatusBarHeight
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.CaptionsBottomSheetBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.captions.CaptionsStyleActionView
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsLanguageListAdapter
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsPreviewAdapter
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsTextColorAdapter
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsTextTypefaceAdapter
import com.fenriro.sdk.veui.ui.captions.data.CaptionsBottomSheetState
import com.fenriro.sdk.veui.ui.captions.data.CaptionsStyle
import com.fenriro.sdk.veui.ui.editing.CaptionsViewModel
import com.fenriro.sdk.veui.ui.textstyle.TextStyleAdapter
import com.fenriro.sdk.veui.ui.textstyle.TextStyleGroupAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Created through newInstance; requireArguments throws if the fragment has no arguments bundle,
 * and a missing height key reads as 0.
 */
class VideoCaptionsV2BottomSheet : BottomSheetDialogFragment(R.layout.captions_bottom_sheet) {

    private val binding: CaptionsBottomSheetBinding by viewBinding(CaptionsBottomSheetBinding::bind)

    /**
     * Obtained through Koin's sharedViewModel, so the instance is shared with the host activity's
     * scope rather than owned by this fragment.
     */
    internal val viewModel: CaptionsViewModel by sharedViewModel()

    /**
     * Set in onAttach from the parent fragment or host context and cleared in onDestroyView; every
     * use is null-safe, so events are dropped when no host implements the interface.
     */
    private var callback: CaptionsBottomSheetCallback? = null

    /**
     * A tap only changes the pending language in the view model; the choice is committed by Done
     * while in the ChangeLanguage state, which calls selectLanguage.
     */
    private val captionsLanguageListAdapter = CaptionsLanguageListAdapter {
        viewModel.changeLanguageSelection(it.captionsLanguage)
    }

    /**
     * Lazy because calculatePreviewRVHeight reads arguments and resources, which are not available
     * while the fragment is being constructed; it is first touched in initViews.
     */
    private val captionsPreviewAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsPreviewAdapter(heightOfList = calculatePreviewRVHeight())
    }

    private val textStyleGroupAdapter = TextStyleGroupAdapter {
        viewModel.selectTextStyleGroup(it.data)
    }

    /**
     * Picking a style switches off the fill background. The None style restores the adapter's
     * default color selection, and any other style leaves no color selected, matching selectColor,
     * which only selects while no style is set. The style is stored before
     * updateCurrentCaptionEffect so the pushed snapshot already holds it.
     */
    private val textStyleAdapter = TextStyleAdapter {
        binding.textActionsView.setTextFillBackground(false)
        if (it.data.id == TextStyleType.None.id) {
            colorAdapter.resetSelection()
        } else {
            colorAdapter.unselectAll()
        }

        viewModel.selectTextStyle(it)
        updateCurrentCaptionEffect()
    }

    /**
     * The style, typeface and color tabs are exclusive: each click hides the other two panels
     * before showing its own. A fill change drops any text style, and resets the color selection
     * first when a style was active.
     */
    private val textActionsCallback = object : CaptionsStyleActionView.Callback {
        override fun onTextStyleClicked() {
            changeTypefaceSelection(false)
            changeColorSelection(false)
            changeTextStyleSelection(true)
        }

        override fun onAlignmentChanged() {
            updateCurrentCaptionEffect()
        }

        override fun onFillTypeChanged(isFillBackground: Boolean) {
            if (viewModel.selectedTextStyle != TextStyleType.None) {
                colorAdapter.resetSelection()
            }
            viewModel.clearTextStyle()
            updateCurrentCaptionEffect()
        }

        override fun onTypefaceClicked() {
            changeTextStyleSelection(false)
            changeColorSelection(false)
            changeTypefaceSelection(true)
        }

        override fun onColorClicked() {
            changeTextStyleSelection(false)
            changeTypefaceSelection(false)
            changeColorSelection(true)
        }
    }

    /**
     * Height the container and preview list are sized to; 0 when the argument is absent.
     */
    private val peekHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(PEEK_HEIGHT, 0)
    }

    /**
     * Height given to the background view and used as the dialog's peek height in onCreateDialog;
     * 0 when the argument is absent.
     */
    private val maxHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(MAX_HEIGHT, 0)
    }

    /**
     * Choosing a font also resets the color selection when a text style is active, then pushes the
     * new style snapshot.
     */
    private val typefaceAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsTextTypefaceAdapter { item ->
            viewModel.selectTextFont(item)
            if (viewModel.selectedTextStyle != TextStyleType.None) {
                colorAdapter.resetSelection()
            }
            updateCurrentCaptionEffect()
        }
    }

    private val colorProvider by inject<TextOnVideoColorProvider>()

    /**
     * Built on first access, which is when it reads the current text style: with no style it
     * preselects the provider's first color, otherwise it starts with nothing selected. A color
     * tap goes through selectColor, so it is ignored while a text style is active, but the effect
     * is still pushed.
     */
    private val colorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val adapter = CaptionsTextColorAdapter(
            resources.getDimension(R.dimen.captions_colors_margin).toInt(),
            { colorRes ->
                selectColor(colorRes)
                updateCurrentCaptionEffect()
            }
        )

        adapter.submitList(colorProvider.textColorResourcesList)

        if (viewModel.selectedTextStyle == TextStyleType.None) {
            adapter.select(colorProvider.textColorResourcesList.first().toInt())
        }

        adapter
    }

    /**
     * Tracks drag gestures on the preview list. Dragging pauses playback; when a drag ends in IDLE
     * the player seeks to the first fully visible caption and resumes. SETTLING is never recorded,
     * so a fling going DRAGGING, SETTLING, IDLE still counts as the end of a drag.
     */
    private val recyclerScroller = object : RecyclerView.OnScrollListener() {

        private var previousScrollState = -1

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                viewModel.playCaptions(false)
            } else if (previousScrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = (recyclerView.layoutManager as LinearLayoutManager)
                viewModel.seekToSelectedPreviewCaptionsListItem(
                    layoutManager.findFirstCompletelyVisibleItemPosition()
                )
                viewModel.playCaptions(true)
            }
            if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                previousScrollState = newState
            }
        }

        // Runs for every scroll, including programmatic ones, so the selected caption follows the
        // list; if no item is fully visible, RecyclerView.NO_POSITION is passed on as is.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = (recyclerView.layoutManager as LinearLayoutManager)
            viewModel.selectCaptionByVisiblePosition(
                layoutManager.findFirstCompletelyVisibleItemPosition()
            )
        }
    }

    /**
     * Top plus bottom padding, hence the doubling of the single-side dimension.
     */
    val paddingVertical: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimension(R.dimen.captions_preview_padding_vertical).toInt() * 2
    }

    /**
     * One reused scroller whose targetPosition is set before each smooth snap. Speed is 150 /
     * densityDpi milliseconds per pixel: at 420 dpi that is about 0.357 ms, so 1000 px take about
     * 357 ms. SNAP_TO_START puts the target item at the top of the list.
     */
    private val linearSmoothScroller by lazy(LazyThreadSafetyMode.NONE) {
        object : LinearSmoothScroller(context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                SMOOTH_SCROLL_LISTENER_SPEED / displayMetrics.densityDpi

            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
    }

    /**
     * The full set setViewState works over: views outside it are never touched by state changes.
     * The style panels appear here but in no state set, so each state change hides them until a
     * change*Selection helper shows them again.
     */
    private val allCaptionsViews by lazy {
        setOf(
            binding.captionsLanguagesList,
            binding.languageTV,
            binding.view,
            binding.closeButton,
            binding.doneButton,
            binding.captionsPreviewList,
            binding.divider,
            binding.clearButton,
            binding.styleButton,
            binding.editButton,
            binding.playButton,
            binding.noSpeechRecognizedTV,
            binding.textActionsView,
            binding.captionsTextTypefaceRecyclerView,
            binding.captionProgressTV,
            binding.creatingCaptions,
            binding.captionProgress,
            binding.captionsTextColorRecyclerView,
            binding.captionsTextTypefaceRecyclerView,
            binding.checkYourConnectionTV,
            binding.noInternetConnectionTV,
            binding.tryAgainButton,
            binding.textStyleGroupList,
            binding.textStyleList
        )

    }

    /**
     * Offline state: header, close button and the retry prompt.
     */
    private val captionsNoInternetConnectionStateViews by lazy {
        setOf(
            binding.view,
            binding.closeButton,
            binding.languageTV,
            binding.divider,
            binding.checkYourConnectionTV,
            binding.noInternetConnectionTV,
            binding.tryAgainButton
        )
    }

    /**
     * Generation in progress: header, close button and the progress indicator with its percent
     * text.
     */
    private val captionsPorgressStateViews by lazy {
        setOf(
            binding.view,
            binding.languageTV,
            binding.closeButton,
            binding.captionProgressTV,
            binding.creatingCaptions,
            binding.captionProgress,
            binding.divider
        )
    }

    /**
     * Generated captions: the preview list plus the play, edit, style, clear and Done controls.
     */
    private val captionsDefaultStateViews by lazy {
        setOf(
            binding.view,
            binding.closeButton,
            binding.doneButton,
            binding.playButton,
            binding.languageTV,
            binding.editButton,
            binding.styleButton,
            binding.clearButton,
            binding.divider,
            binding.captionsPreviewList
        )
    }

    /**
     * Generation finished without speech: only the header, close button and the message.
     */
    private val captionsNoSpeechRecognizedStateViews by lazy {
        setOf(
            binding.view,
            binding.closeButton,
            binding.languageTV,
            binding.divider,
            binding.noSpeechRecognizedTV
        )
    }

    /**
     * Only the language list and Done are shown, so the language is left through Done, or through
     * back, which closes the sheet in this state.
     */
    private val captionsChangeLanguageStateViews by lazy {
        setOf(
            binding.captionsLanguagesList,
            binding.doneButton
        )
    }

    /**
     * Header, close, Done and the style action bar; the panel under the bar is chosen by the tab
     * callbacks.
     */
    private val captionsChangeStyleStateViews by lazy {
        setOf(
            binding.view,
            binding.closeButton,
            binding.doneButton,
            binding.textActionsView
        )
    }

    /**
     * onOpenCaptionsEditing is sent when Done is pressed in a state other than ChangeLanguage or
     * ChangeStyle; onCloseCaptionsGeneration when the sheet closes or captions are discarded.
     */
    interface CaptionsBottomSheetCallback {

        fun onOpenCaptionsEditing()

        fun onCloseCaptionsGeneration()
    }

    /**
     * Subtracts in floating point and truncates once: peek 600 px, divider margin 16 px and header
     * 56 px give 528 px.
     */
    private fun calculatePreviewRVHeight(): Int {
        return (
                peekHeight -
                        resources.getDimension(R.dimen.captions_bottom_sheet_divider_margin_top) -
                        resources.getDimension(R.dimen.captions_bottom_sheet_header_height)
                ).toInt()
    }

    /**
     * Uses isInvisible, so the color list keeps its layout space while hidden.
     */
    private fun changeColorSelection(isSelected: Boolean) = with(binding) {
        captionsTextColorRecyclerView.isInvisible = !isSelected
        textActionsView.binding.editorTextColorBtn.isActivated = isSelected
    }

    /**
     * Uses isVisible, so the style lists are GONE and take no space when deselected, unlike the
     * color and typeface panels.
     */
    private fun changeTextStyleSelection(isSelected: Boolean) = with(binding) {
        textActionsView.binding.editorTextStyleBtn.isActivated = isSelected
        textStyleGroupList.isVisible = isSelected
        textStyleList.isVisible = isSelected
    }

    private fun changeTypefaceSelection(isSelected: Boolean) = with(binding) {
        captionsTextTypefaceRecyclerView.isInvisible = !isSelected
        textActionsView.binding.editorTextTypefaceBtn.isActivated = isSelected
    }

    /**
     * Returns the style controls to defaults: alignment, view-model selection, fill, color and
     * text style.
     */
    private fun clearCurrentCaptionStyle() {
        binding.textActionsView.currentTextAlignment = TextOnVideoAlignment.DEFAULT
        viewModel.resetSelection()
        binding.textActionsView.setTextFillBackground(false)
        colorAdapter.resetSelection()
        viewModel.clearTextStyleSelection()
    }

    /**
     * Notifies the host before dismissing, while the callback is still attached.
     */
    internal fun close() {
        callback?.onCloseCaptionsGeneration()
        dialog?.dismiss()
    }

    /**
     * Snapshot of the style as currently shown; reading colorAdapter here builds the adapter if
     * nothing has touched it yet.
     */
    private fun getCurrentCaptionStyle(): CaptionsStyle {
        return CaptionsStyle(
            alignment = binding.textActionsView.currentTextAlignment,
            typefaceName = viewModel.selectedTypefaceName,
            isTextFillBackground = binding.textActionsView.isTextFillBackground(),
            selectedColorRes = colorAdapter.selectedColor.toInt(),
            textStyleId = viewModel.selectedTextStyle.id
        )
    }

    /**
     * Sizes the views, attaches adapters and sets the click handlers. The background forwards its
     * touches to the activity with y shifted down by the status bar height, and the container
     * consumes every touch so taps inside the sheet never reach the background.
     */
    private fun initViews() = with(binding) {
        setPeekHeightForViews(binding, peekHeight)
        captionsLanguagesList.adapter = captionsLanguageListAdapter
        captionsPreviewList.adapter = captionsPreviewAdapter

        textStyleGroupList.adapter = textStyleGroupAdapter
        textStyleList.adapter = textStyleAdapter
        textStyleList.layoutManager = GridLayoutManager(requireContext(), FONT_COLUMNS_AMOUNT)

        playButton.setOnClickListener {
            viewModel.changePlayState()
        }

        languageTV.setOnClickListener {
            viewModel.changeCaptionsBottomSheetState(CaptionsBottomSheetState.ChangeLanguage)
        }

        // Enters style editing: pauses playback, restores the saved style settings, records the
        // current style as the starting point, then opens the typeface tab.
        styleButton.setOnClickListener {
            viewModel.changeCaptionsBottomSheetState(CaptionsBottomSheetState.ChangeStyle)
            viewModel.playCaptions(false)
            viewModel.restoreSelectedCaptionsStyleSettings()
            viewModel.setInitialCaptionStyle(getCurrentCaptionStyle())
            changeColorSelection(false)
            changeTextStyleSelection(false)
            changeTypefaceSelection(true)
        }

        // Done depends on the state: it commits the language, applies the style to all captions
        // and returns to Default, or otherwise selects the first caption, hands over to editing
        // and dismisses.
        doneButton.setOnClickListener {
            when (viewModel.captionsBottomSheetState.value) {
                is CaptionsBottomSheetState.ChangeLanguage -> {
                    viewModel.selectLanguage()
                }

                is CaptionsBottomSheetState.ChangeStyle -> {
                    viewModel.updateAllCaptionsStyle(getCurrentCaptionStyle())
                    viewModel.changeCaptionsBottomSheetState(CaptionsBottomSheetState.Default)
                }

                else -> {
                    viewModel.selectFirstCaption()
                    callback?.onOpenCaptionsEditing()
                    dialog?.dismiss()
                }
            }
        }

        closeButton.setOnClickListener {
            closeCaptionsBottomSheet()
        }

        // Pauses playback and shows the editing sheet on the activity's fragment manager, so it is
        // not a child of this sheet.
        editButton.setOnClickListener {
            viewModel.playCaptions(false)
            CaptionsV2BottomSheet.newInstance().show(
                requireActivity().supportFragmentManager,
                "CaptionsV2BottomSheet"
            )
        }

        // All captions are deleted only after the user confirms the DELETE_ALL_CAPTIONS alert.
        clearButton.setOnClickListener {
            viewModel.confirmationDialogProvider.show(
                WeakReference(requireContext()),
                childFragmentManager,
                EditorAlertType.DELETE_ALL_CAPTIONS,
                doOnPositive = {
                    viewModel.deleteAllCaptions()
                }
            )
        }

        textActionsView.actionCallback = textActionsCallback
        // Text styles are offered only when the editor configuration supports them.
        if (!viewModel.editorConfig.supportsTextStyles) {
            textActionsView.hideTextStyle()
        }

        captionsTextTypefaceRecyclerView.layoutManager = GridLayoutManager(
            requireContext(),
            FONT_COLUMNS_AMOUNT
        )

        captionsTextTypefaceRecyclerView.adapter = typefaceAdapter
        captionsTextColorRecyclerView.adapter = colorAdapter

        background.setMotionEventListener {
            it.setLocation(it.x, it.y + this@VideoCaptionsV2BottomSheet.getSystemStatusBarHeight())
            requireActivity().dispatchTouchEvent(it)
        }
        tryAgainButton.setOnClickListener { viewModel.tryAgainCaptionsCreation() }
        container.setOnTouchListener { _, _ -> true }

        // contentIfNotHandled returns null once the event has been consumed, so each error shows
        // one snackbar even if the observer receives the same value again.
        viewModel.noInternetConnectionError.observe(viewLifecycleOwner) {
            it?.contentIfNotHandled ?: return@observe
            dialog?.window?.decorView?.showSnackbar(
                binding.snackbarAnchor,
                getString(R.string.internet_connection_offline)
            )
        }
    }

    /**
     * Subscribes the UI to the view model's streams; the LiveData observers are bound to the view
     * lifecycle.
     */
    private fun observeData() = with(viewModel) {
        captionsBottomSheetState.observe(viewLifecycleOwner) {
            SdkLogger.debug("CaptionsProcessor", "Received captions action state = $it")
            when (it) {
                is CaptionsBottomSheetState.Progress -> {
                    // The progress value drives both the bar and the text formatted through
                    // captions_progress_percent.
                    setViewState(captionsPorgressStateViews)
                    binding.captionProgress.progress = it.progress
                    binding.captionProgressTV.text =
                        resources.getString(R.string.captions_progress_percent, it.progress)
                }

                CaptionsBottomSheetState.NoSpeechRecognized -> {
                    setViewState(captionsNoSpeechRecognizedStateViews)
                }

                CaptionsBottomSheetState.NoInternetConnection -> {
                    setViewState(captionsNoInternetConnectionStateViews)
                }

                CaptionsBottomSheetState.Default -> {
                    setViewState(captionsDefaultStateViews)
                }

                CaptionsBottomSheetState.ChangeLanguage -> {
                    setViewState(captionsChangeLanguageStateViews)
                }

                CaptionsBottomSheetState.ChangeStyle -> {
                    setViewState(captionsChangeStyleStateViews)
                }

                else -> Unit
            }
        }

        listOfLanguages.observe(viewLifecycleOwner) {
            captionsLanguageListAdapter.submitList(it)
        }

        selectedCaptionsLanguage.observe(viewLifecycleOwner) {
            binding.languageTV.setText(it.resId)
        }

        listOfCaptionsPreview.observe(viewLifecycleOwner) {
            captionsPreviewAdapter.submitList(it)
        }

        playState.observe(viewLifecycleOwner) {
            binding.playButton.isSelected = it
        }

        currentCaptionsSegment.observe(viewLifecycleOwner) {
            SdkLogger.debug("CaptionsProcessor", "Scroll to segment = $it")
            // Segments flagged for smooth scrolling use the slow snapping scroller; the others
            // jump straight to the position.
            if (it.isSmoothScroll) {
                binding.captionsPreviewList.smoothSnapToPosition(it.position)
            } else {
                binding.captionsPreviewList.scrollToPosition(it.position)
            }
        }

        // Registers the drag listener when the preview may be scrolled by hand; false removes
        // every scroll listener on the list.
        captionsPreviewScrollerAvailableData.observe(viewLifecycleOwner) {
            if(it) {
                binding.captionsPreviewList.addOnScrollListener(recyclerScroller)
            } else {
                binding.captionsPreviewList.clearOnScrollListeners()
            }
        }

        // Collected on the fragment's lifecycleScope, not the view lifecycle, and only while the
        // fragment is at least started; each discard event closes the sheet.
        this@VideoCaptionsV2BottomSheet.lifecycleScope.launchWhenStarted {
            discardCaptionsEvent.collect {
                close()
            }
        }

        // notifyDataSetChanged rebinds every item in addition to the diffed update from
        // submitList.
        textStyleList.observe(viewLifecycleOwner){
            textStyleAdapter.submitList(it)
            textStyleAdapter.notifyDataSetChanged()
        }

        textStyleGroupList.observe(viewLifecycleOwner){
            textStyleGroupAdapter.submitList(it)
            textStyleGroupAdapter.notifyDataSetChanged()
        }

        textFontsData.observe(viewLifecycleOwner) {
            // The commit callback runs after the new list is applied, so the scroll targets the
            // checked font in the new list.
            typefaceAdapter.submitList(it) {
                if (it.isNotEmpty()) {
                    val selectedIndex = it.indexOfFirst { it.checked }
                    binding.captionsTextTypefaceRecyclerView.scrollToPosition(selectedIndex)
                }
            }
        }

        currentCaptionsStyle.observe(viewLifecycleOwner) {
            setCurrentCaptionsStyle(it)
        }
    }

    /**
     * Ignored while a text style is active, so the color adapter keeps no selection in that case.
     */
    internal fun selectColor(selectedColor: Int) {
        if (viewModel.selectedTextStyle == TextStyleType.None) {
            colorAdapter.select(selectedColor)
        }
    }

    /**
     * Applies alignment, fill and color from the view model; a null style is ignored and the
     * typeface is handled by the textFontsData observer instead.
     */
    private fun setCurrentCaptionsStyle(currentCaptionsStyle: CaptionsStyle?) {
        currentCaptionsStyle ?: return

        binding.textActionsView.currentTextAlignment = currentCaptionsStyle.alignment
        binding.textActionsView.setTextFillBackground(currentCaptionsStyle.isTextFillBackground)
        if (currentCaptionsStyle.textStyleId == TextStyleType.None.id) {
            selectColor(currentCaptionsStyle.selectedColorRes)
        } else {
            colorAdapter.unselectAll()
        }

        // Brings the selected color into view after the selection above has changed.
        binding.captionsTextColorRecyclerView.scrollToPosition(colorAdapter.selectedColorIndex)
    }

    /**
     * The background takes the full max height and the container the peek height. The progress top
     * margin is (height - size / 2) / 2 in integer math: height 600 and size 80 give (600 - 40) /
     * 2 = 280.
     */
    private fun setPeekHeightForViews(
        binding: CaptionsBottomSheetBinding,
        height: Int
    ) = with(binding) {
        background.updateLayoutParams<ViewGroup.LayoutParams> {
            this.height = maxHeight
        }

        container.updateLayoutParams<ViewGroup.LayoutParams> {
            this.height = height
        }

        captionProgress.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin =
                (height - resources.getDimension(R.dimen.captions_progress_size).toInt() / 2) / 2
        }
    }

    /**
     * Hides first and then shows, so a view in both groups ends up visible; INVISIBLE rather than
     * GONE keeps the layout from shifting between states.
     */
    private fun setViewState(visibleViewsSet: Set<View>) {
        (allCaptionsViews - visibleViewsSet).forEach { it.isInvisible = true }
        visibleViewsSet.forEach { it.isVisible = true }
    }

    /**
     * Does nothing when the list has no layout manager.
     */
    private fun RecyclerView.smoothSnapToPosition(position: Int) {
        linearSmoothScroller.targetPosition = position
        layoutManager?.startSmoothScroll(linearSmoothScroller)
    }

    internal fun updateCurrentCaptionEffect() {
        viewModel.updateCurrentCaptionEffect(getCurrentCaptionStyle())
    }

    /**
     * Handles close and back by state: ChangeStyle reverts the edits and returns to Default;
     * Default asks for confirmation before discarding; Progress discards at once; any other state
     * closes directly. The Default and Progress branches do not dismiss the dialog themselves.
     */
    fun closeCaptionsBottomSheet() {
        when (viewModel.captionsBottomSheetState.value) {
            is CaptionsBottomSheetState.ChangeStyle -> {
                viewModel.revertCaptionStyleChanges(getCurrentCaptionStyle())
                viewModel.changeCaptionsBottomSheetState(CaptionsBottomSheetState.Default)
                clearCurrentCaptionStyle()
            }

            is CaptionsBottomSheetState.Default -> {
                viewModel.confirmationDialogProvider.show(
                    WeakReference(requireContext()),
                    childFragmentManager,
                    EditorAlertType.DISCARD_CAPTIONS,
                    doOnPositive = {
                        viewModel.discardCaptionChanges()
                        callback?.onCloseCaptionsGeneration()
                    }
                )
            }

            is CaptionsBottomSheetState.Progress -> {
                viewModel.discardCaptionChanges()
                callback?.onCloseCaptionsGeneration()
            }

            else -> close()
        }
    }

    /**
     * The parent fragment takes priority over the host context as the callback; if neither
     * implements it the error is logged and the callback stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        callback = when {
            getParentFragment() is CaptionsBottomSheetCallback -> {
                getParentFragment() as CaptionsBottomSheetCallback
            }

            getContext() is CaptionsBottomSheetCallback -> {
                getContext() as CaptionsBottomSheetCallback
            }

            getContext() == null -> {
                SdkLogger.error(
                    this::class.java.simpleName, "Fragment not attached to host"
                )
                null
            }

            else -> {
                SdkLogger.error(
                    this::class.java.simpleName, "Can not get ${CaptionsBottomSheetCallback::class.java.simpleName} callback"
                )
                null
            }
        }
    }

    /**
     * Releases view-bound work in the shared view model and drops the callback along with the
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        SdkLogger.debug(TAG, "onDestroyView")
        viewModel.onClear()
        callback = null
    }

    /**
     * Removes the dim behind the dialog, prepares the view model and captions processing, and only
     * then registers observers and wires the views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        viewModel.prepare()
        viewModel.prepareCaptionsProcessing()
        observeData()
        initViews()
    }

    /**
     * Back presses are routed through closeCaptionsBottomSheet, so they follow the same state
     * rules as the close button.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                closeCaptionsBottomSheet()
            }
        }.apply {
            // Once shown, the sheet is collapsed at the max height, cannot be dragged and ignores
            // taps outside it, so it stays at a fixed size.
            setOnShowListener {
                this.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { bottomSheet ->
                    val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                    bottomSheetBehavior.peekHeight = maxHeight
                    bottomSheetBehavior.state =
                        BottomSheetBehavior.STATE_COLLAPSED
                    bottomSheetBehavior.isDraggable = false
                    setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    companion object {
        const val TAG = "CaptionsBottomSheet"
        /**
         * Column count shared by the typeface and text style grids.
         */
        private const val FONT_COLUMNS_AMOUNT = 3
        private const val PEEK_HEIGHT = "PEEK_HEIGHT"
        private const val MAX_HEIGHT = "MAX_HEIGHT"
        /**
         * Numerator of the speed formula in linearSmoothScroller; larger values slow the snap.
         */
        private const val SMOOTH_SCROLL_LISTENER_SPEED = 150f

        @JvmStatic
        fun newInstance(peekHeight: Int, maxHeight: Int): VideoCaptionsV2BottomSheet {
            return VideoCaptionsV2BottomSheet().apply {
                arguments = bundleOf(
                    PEEK_HEIGHT to peekHeight,
                    MAX_HEIGHT to maxHeight
                )
            }
        }
    }
}
