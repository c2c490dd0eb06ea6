/*
 * Hosts the captions editor as a fixed-height, non-draggable bottom sheet whose content changes
 * with the captions state held in the shared ObjectEffectEditorViewModel. The fragment observes
 * view-model data (languages, caption previews, fonts, text styles, playback, sheet state) and
 * turns each `CaptionsBottomSheetState` into one set of visible views, hiding every other view.
 * User actions go back to the view model, either directly or as a `CaptionsStyle` snapshot built
 * from the style action view, the colour adapter and the view model's selected font and text
 * style. Scrolling the caption preview list pauses playback, selects the caption at the first
 * fully visible row and seeks there when a drag ends. Closing depends on the current state: style
 * edits are reverted, default state asks for confirmation, progress discards at once, and other
 * states close the sheet.
 */
package com.fenriro.sdk.veui.ui.captions

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getSystemStatusBarHeight
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.CaptionsBottomSheetBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsLanguageListAdapter
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsPreviewAdapter
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsTextColorAdapter
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsTextTypefaceAdapter
import com.fenriro.sdk.veui.ui.captions.data.CaptionsBottomSheetState
import com.fenriro.sdk.veui.ui.captions.data.CaptionsStyle
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.textstyle.TextStyleAdapter
import com.fenriro.sdk.veui.ui.textstyle.TextStyleGroupAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.lang.ref.WeakReference

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Bottom sheet fragment inflated from `captions_bottom_sheet`; create it through `newInstance` so
 * the peek and max heights it reads lazily from its arguments are present.
 */
internal class CaptionsBottomSheet :
    BottomSheetDialogFragment(R.layout.captions_bottom_sheet) {
    private val binding: CaptionsBottomSheetBinding by viewBinding(CaptionsBottomSheetBinding::bind)
    /**
     * Koin's `sharedViewModel` returns the activity-scoped instance, so this sheet and the editing
     * sheet it opens work on the same captions state.
     */
    private val viewModel: ObjectEffectEditorViewModel by sharedViewModel()
    /**
     * Tapping a language row only changes the pending selection; the language is applied when Done
     * is pressed in the ChangeLanguage state.
     */
    private val captionsLanguageListAdapter =
        CaptionsLanguageListAdapter { viewModel.changeLanguageSelection(it.captionsLanguage) }
    /**
     * Lazy because the row height depends on `peekHeight` from the arguments and on resources,
     * neither of which is available while the fragment is being constructed.
     */
    private val captionsPreviewAdapter: CaptionsPreviewAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsPreviewAdapter(calculatePreviewRVHeight())
    }
    private val textStyleGroupAdapter: TextStyleGroupAdapter =
        TextStyleGroupAdapter({ viewModel.selectTextStyleGroup(it.data) })
    /**
     * Picking a text style turns off the filled background and clears the colour selection (or
     * resets it to the default colour for the None style). The style is then stored in the view
     * model before `updateCurrentCaptionEffect`, because `currentCaptionStyle` reads
     * `viewModel.selectedTextStyle.id`.
     */
    private val textStyleAdapter: TextStyleAdapter = TextStyleAdapter {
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
     * Receives events from `textActionsView`; each style change is pushed to the current caption
     * at once so the preview follows the edits.
     */
    private val textActionsCallback = object : CaptionsStyleActionView.Callback {
        override fun onAlignmentChanged() {
            updateCurrentCaptionEffect()
        }

        // The selected style is checked before `clearTextStyle` runs, so the colour selection is
        // reset only when a non-None style was active. Changing the fill therefore always drops
        // any text style.
        override fun onFillTypeChanged(isFillBackground: Boolean) {
            if (viewModel.selectedTextStyle != TextStyleType.None) {
                colorAdapter.resetSelection()
            }
            viewModel.clearTextStyle()
            updateCurrentCaptionEffect()
        }

        // Typeface, colour and text-style panels act as tabs: each click turns off the other two
        // and turns on its own.
        override fun onTextStyleClicked() {
            changeTypefaceSelection(false)
            changeColorSelection(false)
            changeTextStyleSelection(true)
        }

        override fun onColorClicked() {
            changeTextStyleSelection(false)
            changeTypefaceSelection(false)
            changeColorSelection(true)
        }

        override fun onTypefaceClicked() {
            changeTextStyleSelection(false)
            changeColorSelection(false)
            changeTypefaceSelection(true)
        }
    }
    /**
     * Falls back to 0 when the argument is missing, which makes the content container zero-height
     * and the preview row height negative.
     */
    private val peekHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(PEEK_HEIGHT, 0)
    }
    private val maxHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(MAX_HEIGHT, 0)
    }
    /**
     * A font pick is stored in the view model first, so the following snapshot includes the new
     * typeface name.
     */
    private val typefaceAdapter: CaptionsTextTypefaceAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsTextTypefaceAdapter {
            viewModel.selectTextFont(it)
            updateCurrentCaptionEffect()
        }
    }
    private val colorProvider: TextOnVideoColorProvider by inject()
    /**
     * Built on first use with the provider's colour list. A colour tap clears any text style,
     * selects the colour when no text style is active, and pushes the resulting style to the
     * current caption.
     */
    private val colorAdapter: CaptionsTextColorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsTextColorAdapter(
            resources.getDimension(R.dimen.captions_colors_margin).toInt(),
            {
                viewModel.clearTextStyle()
                selectColor(it)
                updateCurrentCaptionEffect()
            }
        ).apply {
            submitList(colorProvider.textColorResourcesList)
            // Select first element in case selected text style is None, otherwise color adapter
            // shouldn't have selected element
            if (viewModel.selectedTextStyle == TextStyleType.None) select(colorProvider.textColorResourcesList.first())
        }
    }
    /**
     * Links manual scrolling of the preview list to playback. It is attached only while the view
     * model reports the scroller as available.
     */
    private val recyclerScroller = object : RecyclerView.OnScrollListener() {
        // -1 means no scroll state has been seen yet; it matches none of the RecyclerView state
        // constants.
        private var previousScrollState = -1
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // A drag pauses playback. A drag that ends in IDLE seeks to the first completely
            // visible caption and resumes. SETTLING is never stored, so a fling (DRAGGING,
            // SETTLING, IDLE) still counts as a finished drag, while a programmatic smooth scroll
            // (SETTLING, IDLE) does not.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                viewModel.playCaptions(false)
            } else if (previousScrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState == RecyclerView.SCROLL_STATE_IDLE) {
                val visiblePosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                viewModel.seekToSelectedPreviewCaptionsListItem(visiblePosition)
                viewModel.playCaptions(true)
            }
            if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                previousScrollState = newState
            }
        }

        // Runs for every scroll step, including programmatic scrolls, and passes the position
        // straight to the view model; `findFirstCompletelyVisibleItemPosition` yields
        // `RecyclerView.NO_POSITION` when no row is fully visible.
        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int
        ) {
            val visiblePosition =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            viewModel.selectCaptionByVisiblePosition(visiblePosition)
        }
    }
    /**
     * Twice the vertical preview padding dimension, added to every smooth-scroll snap distance
     * below.
     */
    val paddingVertical: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimension(R.dimen.captions_preview_padding_vertical).toInt() * 2
    }
    /**
     * One scroller instance is reused for every smooth snap; `smoothSnapToPosition` only changes
     * its target position before each start.
     */
    private val linearSmoothScroller by lazy(LazyThreadSafetyMode.NONE) {
        object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                // scrolls to the top of the view
                return SNAP_TO_START
            }

            /**
             * Adds paddingVertical to the snap distance, so the item stops paddingVertical below the
             * top edge in both directions. With -100 from super and padding 24, the result is -76.
             * With +100 the result is +124. A result of 0 becomes +24.
             */
            override fun calculateDyToMakeVisible(
                view: View,
                snapPreference: Int
            ): Int {
                val dy = super.calculateDyToMakeVisible(view, snapPreference)
                return dy + paddingVertical
            }

            /**
             * Returns milliseconds per pixel. At 480 dpi this is 150 / 480 = 0.3125 ms, so a 1000
             * px scroll takes about 312 ms.
             */
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return SMOOTH_SCROLL_LISTENER_SPEED / displayMetrics.densityDpi
            }
        }
    }
    /**
     * Every view that `setViewState` controls; any view in this set but not in the requested state
     * set is made invisible.
     */
    private val allCaptionsViews: Set<View> by lazy {
        with(binding) {
            setOf(
                captionsLanguagesList,
                languageTV,
                view,
                closeButton,
                doneButton,
                captionsPreviewList,
                divider,
                clearButton,
                styleButton,
                editButton,
                playButton,
                noSpeechRecognizedTV,
                textActionsView,
                captionsTextTypefaceRecyclerView,
                captionProgressTV,
                creatingCaptions,
                captionProgress,
                captionsTextColorRecyclerView,
                captionsTextTypefaceRecyclerView,
                checkYourConnectionTV,
                noInternetConnectionTV,
                tryAgainButton,
                textStyleGroupList,
                textStyleList
            )
        }
    }
    /**
     * Shown when caption creation needs a connection: header, close button and the retry controls.
     */
    private val captionsNoInternetConnectionStateViews: Set<View> by lazy {
        with(binding) {
            setOf(
                view,
                closeButton,
                languageTV,
                divider,
                checkYourConnectionTV,
                noInternetConnectionTV,
                tryAgainButton
            )
        }
    }
    /**
     * Shown while captions are being generated: header, close button and the progress indicator
     * with its percentage text.
     */
    private val captionsPorgressStateViews: Set<View> by lazy {
        with(binding) {
            setOf(
                view,
                languageTV,
                closeButton,
                captionProgressTV,
                creatingCaptions,
                captionProgress,
                divider
            )
        }
    }
    /**
     * Normal editing view: caption preview list with play, edit, style, clear, close and done
     * controls.
     */
    private val captionsDefaultStateViews: Set<View> by lazy {
        with(binding) {
            setOf(
                view,
                closeButton,
                doneButton,
                playButton,
                languageTV,
                editButton,
                styleButton,
                clearButton,
                divider,
                captionsPreviewList
            )
        }
    }
    /**
     * Shown when recognition found no speech: header, close button and the explanatory text only.
     */
    private val captionsNoSpeechRecognizedStateViews: Set<View> by lazy {
        with(binding) {
            setOf(
                view,
                closeButton,
                languageTV,
                divider,
                noSpeechRecognizedTV
            )
        }
    }
    /**
     * The language picker has no close button or header, so Done (or back) is the only way out of
     * this state.
     */
    private val captionsChangeLanguageStateViews: Set<View> by lazy {
        with(binding) {
            setOf(
                captionsLanguagesList,
                doneButton
            )
        }
    }
    /**
     * Style editing shows only the action view and close/done; the typeface, colour and text-style
     * panels are then toggled by the tab methods.
     */
    private val captionsChangeStyleStateViews: Set<View> by lazy {
        with(binding) {
            setOf(
                view,
                closeButton,
                doneButton,
                textActionsView
            )
        }
    }

    /**
     * Rebuilt on every read from live sources (action view, view model, colour adapter), so it
     * always reflects the latest selections; it needs the view binding, so it can be read only
     * while the view exists.
     */
    private val currentCaptionStyle: CaptionsStyle
        get() {
            return CaptionsStyle(
                binding.textActionsView.currentTextAlignment,
                viewModel.getSelectedTypefaceName(),
                binding.textActionsView.isTextFillBackground(),
                colorAdapter.selectedColor,
                viewModel.selectedTextStyle.id
            )
        }

    /**
     * Stops caption playback whenever the sheet's view goes away, whichever path dismissed it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        SdkLogger.debug(TAG, "onDestroyView")
        viewModel.stopCaptions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Removes the dim so the video behind the sheet stays fully visible.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        observeData()
        initViews()
    }

    /**
     * Keeps the sheet behavior peek height at [maxHeight] and resizes the content to [newPeekHeight].
     */
    fun updatePeekHeight(newPeekHeight: Int) {
        // The sheet behavior's peek stays at `maxHeight` while only the inner layout is resized;
        // if the dialog is null the behavior is left alone but the layout still changes.
        dialog?.apply {
            findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.peekHeight = maxHeight
            }
        }
        setPeekHeightForViews(binding, newPeekHeight)
    }


    /**
     * Back presses go through `closeCaptionsBottomSheet`, so they follow the same per-state rules
     * as the close button instead of cancelling the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                closeCaptionsBottomSheet()
            }
        }.apply {
            // On show the sheet is collapsed at `maxHeight`, cannot be dragged and ignores outside
            // taps, so it stays at one fixed height and closes only through its own controls.
            setOnShowListener {
                findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
                    val behavior = BottomSheetBehavior.from(it)
                    behavior.peekHeight = this@CaptionsBottomSheet.maxHeight
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    behavior.isDraggable = false
                    setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    private fun initViews() {
        with(binding) {
            // Applies the initial heights from the arguments; `updatePeekHeight` reapplies them
            // later with a new content height.
            setPeekHeightForViews(binding, peekHeight)
            captionsLanguagesList.adapter = captionsLanguageListAdapter
            captionsPreviewList.adapter = captionsPreviewAdapter
            textStyleGroupList.adapter = textStyleGroupAdapter
            textStyleList.adapter = textStyleAdapter
            // Text styles and fonts both use three-column grids.
            textStyleList.layoutManager =
                GridLayoutManager(requireContext(), FONT_COLUMNS_AMOUNT)
            playButton.setOnClickListener {
                viewModel.changePlayState()
            }
            languageTV.setOnClickListener {
                viewModel.changeCaptionsBottomSheetState(CaptionsBottomSheetState.ChangeLanguage)
            }
            // Entering style mode pauses playback and restores the saved style settings before the
            // snapshot is taken with `setInitialCaptionStyle`, so a later revert returns to the
            // restored values. The typeface panel opens first.
            styleButton.setOnClickListener {
                viewModel.changeCaptionsBottomSheetState(CaptionsBottomSheetState.ChangeStyle)
                viewModel.playCaptions(false)
                viewModel.restoreSelectedCaptionsStyleSettings()
                viewModel.setInitialCaptionStyle(currentCaptionStyle)
                changeColorSelection(false)
                changeTextStyleSelection(false)
                changeTypefaceSelection(true)
            }
            // Done means something different in each state: apply the language, apply the style to
            // all captions and return to Default, or otherwise keep the effects and dismiss.
            doneButton.setOnClickListener {
                when (viewModel.captionsBottomSheetState.value) {
                    is CaptionsBottomSheetState.ChangeLanguage -> {
                        viewModel.selectLanguage()
                    }
                    is CaptionsBottomSheetState.ChangeStyle -> {
                        viewModel.updateAllCaptionsStyle(currentCaptionStyle)
                        viewModel.changeCaptionsBottomSheetState(CaptionsBottomSheetState.Default)
                    }
                    else -> {
                        viewModel.keepCurrentCaptionEffects()
                        dialog?.dismiss()
                    }
                }
            }
            closeButton.setOnClickListener {
                closeCaptionsBottomSheet()
            }
            // The editing sheet is shown on the activity's fragment manager, so it is not a child
            // of this sheet; playback is paused first.
            editButton.setOnClickListener {
                viewModel.playCaptions(false)
                val tag = CaptionsEditingBottomSheet.newInstance()
                tag.show(requireActivity().supportFragmentManager, "CaptionsEditingBottomSheet")
            }
            // Only a positive answer in the confirmation dialog deletes every caption, saves the
            // effects and then closes through `close`.
            clearButton.setOnClickListener {
                viewModel.confirmationDialogProvider.show(
                    WeakReference(requireContext()),
                    childFragmentManager,
                    EditorAlertType.DELETE_ALL_CAPTIONS,
                    doOnPositive = {
                        viewModel.deleteAllCaptions()
                        viewModel.saveEffects()
                        close()
                    }
                )
            }
            textActionsView.actionCallback = textActionsCallback
            // The text-style tab is hidden when the editor config does not support text styles.
            if (!viewModel.editorConfig.supportsTextStyles) {
                textActionsView.hideTextStyle()
            }
            captionsTextTypefaceRecyclerView.layoutManager =
                GridLayoutManager(requireContext(), FONT_COLUMNS_AMOUNT)
            captionsTextTypefaceRecyclerView.adapter = typefaceAdapter
            captionsTextColorRecyclerView.adapter = colorAdapter

            // Touches on the sheet's background are passed to the activity after being shifted
            // down by the status bar height. This moves them from the dialog window's coordinates
            // to the activity's, so views under the transparent area still get input.
            val statusBarOffset = getSystemStatusBarHeight()
            background.setMotionEventListener { event ->
                event.setLocation(event.x, event.y + statusBarOffset)
                requireActivity().dispatchTouchEvent(event)
            }
            tryAgainButton.setOnClickListener {
                viewModel.tryAgainCaptionsCreation()
            }

            // Returning true consumes every touch on the content area, so those touches are not
            // passed on to the activity.
            container.setOnTouchListener { v, event -> true }
            // `getContentIfNotHandled` shows the offline snackbar once per event, even if the
            // observer gets the same value again.
            viewModel.noInternetConnectionError.observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.let {
                    dialog?.window?.decorView?.showSnackbar(
                        snackbarAnchor,
                        getString(R.string.internet_connection_offline)
                    )
                }
            }
        }
    }

    /**
     * The background always spans `maxHeight` while the container takes the visible height.
     * Example: with a height of 800 and a progress size of 48, topMargin = (800 - 48 / 2) / 2 =
     * (800 - 24) / 2 = 388, since only the size is halved before the subtraction.
     */
    private fun setPeekHeightForViews(binding: CaptionsBottomSheetBinding, newPeekHeight: Int) {
        with(binding) {
            background.updateLayoutParams {
                height = maxHeight
            }
            container.updateLayoutParams {
                height = newPeekHeight
            }
            // Positions the progress indicator near the vertical center of the visible content
            captionProgress.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = ((newPeekHeight - resources.getDimension(R.dimen.captions_progress_size)
                    .toInt() / 2) / 2)
            }
        }
    }

    private fun observeData() {
        with(viewModel) {
            selectedCaptionsLanguage.observe(viewLifecycleOwner) { captionsLanguage ->
                binding.languageTV.setText(captionsLanguage.resId)
            }
            // `notifyDataSetChanged` rebinds every row after `submitList`, so selection changes
            // show even when the submitted items compare as unchanged.
            textStyleGroupList.observe(viewLifecycleOwner) {
                textStyleGroupAdapter.submitList(it)
                textStyleGroupAdapter.notifyDataSetChanged()
            }
            textStyleList.observe(viewLifecycleOwner) {
                textStyleAdapter.submitList(it)
                textStyleAdapter.notifyDataSetChanged()
            }
            listOfLanguages.observe(viewLifecycleOwner) {
                this@CaptionsBottomSheet.captionsLanguageListAdapter.submitList(it)
            }
            listOfCaptionsPreview.observe(viewLifecycleOwner) {
                captionsPreviewAdapter.submitList(it)
            }
            // The view model chooses between an animated snap and an instant jump for each segment
            // change.
            currentCaptionsSegment.observe(viewLifecycleOwner) {
                SdkLogger.debug("CaptionsProcessor", "Scroll to segment = $it")
                if (it.isSmoothScroll) {
                    smoothSnapToPosition(binding.captionsPreviewList, it.position)
                } else {
                    binding.captionsPreviewList.scrollToPosition(it.position)
                }

            }
            playState.observe(viewLifecycleOwner) {
                binding.playButton.isSelected = it
            }
            // Each state maps to exactly one visible-view set; Progress also updates the bar and
            // the percentage text with the same value.
            captionsBottomSheetState.observe(viewLifecycleOwner) { action ->
                SdkLogger.debug("CaptionsProcessor", "Received captions action state = $action")
                with(binding) {
                    when (action) {
                        is CaptionsBottomSheetState.Progress -> {
                            setViewState(captionsPorgressStateViews)
                            captionProgress.setProgress(action.progress)
                            captionProgressTV.text =
                                this@CaptionsBottomSheet.resources.getString(
                                    R.string.captions_progress_percent,
                                    action.progress
                                )
                        }
                        is CaptionsBottomSheetState.NoSpeechRecognized -> {
                            setViewState(captionsNoSpeechRecognizedStateViews)
                        }
                        is CaptionsBottomSheetState.NoInternetConnection -> {
                            setViewState(captionsNoInternetConnectionStateViews)
                        }
                        is CaptionsBottomSheetState.Default -> {
                            setViewState(captionsDefaultStateViews)
                        }
                        is CaptionsBottomSheetState.ChangeLanguage -> {
                            setViewState(captionsChangeLanguageStateViews)
                        }
                        is CaptionsBottomSheetState.ChangeStyle -> {
                            setViewState(captionsChangeStyleStateViews)
                        }
                    }
                }
            }
            // The scroll runs in the commit callback, so the index refers to the newly applied
            // list; an empty list skips the scroll.
            textFontsData.observe(viewLifecycleOwner) { fonts ->
                typefaceAdapter.submitList(fonts) {
                    if (fonts.isNotEmpty()) {
                        val selectedFontIndex = fonts.indexOfFirst { it.checked }
                        binding.captionsTextTypefaceRecyclerView.scrollToPosition(selectedFontIndex)
                    }
                }
            }
            // Collected on the fragment's own lifecycle scope while started. The event decides
            // whether the whole captions screen closes (`close`) or just this dialog.
            lifecycleScope.launchWhenStarted {
                discardCaptionsEvent.collect {
                    if (it.closeCaptionsScreen) {
                        close()
                    } else {
                        dialog?.dismiss()
                    }
                }
            }
            // `clearOnScrollListeners` removes every listener on the preview list, not only
            // `recyclerScroller`.
            captionsPreviewScrollerAvailableData.observe(viewLifecycleOwner) {
                if (it) {
                    binding.captionsPreviewList.addOnScrollListener(recyclerScroller)
                } else {
                    binding.captionsPreviewList.clearOnScrollListeners()
                }
            }
            currentCaptionsStyle.observe(viewLifecycleOwner) {
                setCurrentCaptionsStyle(it)
            }
        }
    }

    /**
     * Sets the shared scroller's target and starts it; nothing happens if the list has no layout
     * manager yet.
     */
    private fun smoothSnapToPosition(recyclerView: RecyclerView, position: Int) {
        linearSmoothScroller.targetPosition = position
        recyclerView.layoutManager?.startSmoothScroll(linearSmoothScroller)
    }

    /**
     * Content height minus the header and divider margin. Example: peek 1000, margin 16, header 56
     * gives 928. The float result is truncated by `toInt`.
     */
    private fun calculatePreviewRVHeight(): Int {
        return (peekHeight - resources.getDimension(R.dimen.captions_bottom_sheet_divider_margin_top) -
                resources.getDimension(R.dimen.captions_bottom_sheet_header_height)).toInt()
    }

    /**
     * When the tab is active both text-style lists are shown; when inactive both become GONE and
     * take no layout space.
     */
    private fun changeTextStyleSelection(isActivated: Boolean) {
        with(binding.textActionsView.binding) {
            editorTextStyleBtn.isActivated = isActivated
        }
        with(binding) {
            textStyleGroupList.isGone = !isActivated
            textStyleList.isVisible = isActivated
        }
    }

    /**
     * INVISIBLE rather than GONE, so the colour row keeps its layout space while another panel is
     * active.
     */
    private fun changeColorSelection(isActivated: Boolean) {
        with(binding) {
            captionsTextColorRecyclerView.isInvisible = !isActivated
            textActionsView.binding.editorTextColorBtn.isActivated = isActivated
        }
    }

    private fun changeTypefaceSelection(isActivated: Boolean) {
        with(binding) {
            captionsTextTypefaceRecyclerView.isInvisible = !isActivated
            textActionsView.binding.editorTextTypefaceBtn.isActivated = isActivated
        }
    }

    /**
     * Hides every controlled view outside the given set and shows the ones in it. Example: for
     * ChangeLanguage only the language list and Done stay visible; all other views become
     * INVISIBLE but keep their layout space.
     */
    private fun setViewState(visibleViewsSet: Set<View>) {
        val invisibleViewsSet = allCaptionsViews.toMutableSet()
        invisibleViewsSet.removeAll(visibleViewsSet)

        invisibleViewsSet.forEach { it.isInvisible = true }
        visibleViewsSet.forEach { it.isVisible = true }
    }

    /**
     * A null style is ignored. A colour is selected only for the None text style, because colour
     * and text style are mutually exclusive here. The list then scrolls to the adapter's selected
     * index.
     */
    private fun setCurrentCaptionsStyle(captionStyle: CaptionsStyle?) {
        captionStyle?.let { captionsStyle ->
            binding.textActionsView.currentTextAlignment = captionsStyle.alignment
            binding.textActionsView.setTextFillBackground(captionsStyle.isTextFillBackground)

            if (captionsStyle.textStyleId == TextStyleType.None.id) {
                selectColor(captionsStyle.selectedColorRes)
            } else {
                colorAdapter.unselectAll()
            }

            binding.captionsTextColorRecyclerView.scrollToPosition(colorAdapter.selectedColorIndex)
        }
    }

    private fun updateCurrentCaptionEffect() {
        viewModel.updateCurrentCaptionEffect(currentCaptionStyle)
    }

    /**
     * Returns the action view, font, colour and text-style selections to their defaults after a
     * reverted style session.
     */
    private fun clearCurrentCaptionStyle() {
        binding.textActionsView.currentTextAlignment = TextOnVideoAlignment.DEFAULT
        viewModel.resetSelection()
        binding.textActionsView.setTextFillBackground(false)
        colorAdapter.resetSelection()
        viewModel.clearTextStyleSelection()
    }

    /**
     * In captions mode the sheet dismisses and pops the back stack only when there are at least
     * two entries; with one entry nothing happens. Otherwise it just dismisses.
     */
    private fun close() {
        if (viewModel.isCaptions) {
            val fragmentManager = parentFragmentManager
            if (fragmentManager.backStackEntryCount >= MINIMUM_BACKSTACK_SIZE) {
                dialog?.dismiss()
                fragmentManager.popBackStack()
            }
        } else {
            dialog?.dismiss()
        }
    }

    /**
     * Shared by the close button and back press. ChangeStyle reverts to the snapshot and resets
     * the controls, Default asks before discarding, Progress discards at once, and the other
     * states close.
     */
    fun closeCaptionsBottomSheet() {
        when (viewModel.captionsBottomSheetState.value) {
            is CaptionsBottomSheetState.ChangeStyle -> {
                viewModel.revertCaptionStyleChanges(currentCaptionStyle)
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
                    }
                )
            }
            is CaptionsBottomSheetState.Progress -> {
                viewModel.discardCaptionChanges()
            }
            else -> {
                close()
            }
        }
    }

    /**
     * Colours can be selected only while no text style is applied; otherwise the call does
     * nothing.
     */
    private fun selectColor(selectedColor: Int) {
        if (viewModel.selectedTextStyle == TextStyleType.None) {
            colorAdapter.select(selectedColor)
        }
    }

    /**
     * Argument keys, grid column count, smooth-scroll speed constant and the back stack depth that
     * `close` needs before popping.
     */
    companion object {
        const val TAG = "CaptionsBottomSheet"
        private const val PEEK_HEIGHT = "PEEK_HEIGHT"
        private const val MAX_HEIGHT = "MAX_HEIGHT"
        private const val FONT_COLUMNS_AMOUNT = 3
        private const val SMOOTH_SCROLL_LISTENER_SPEED = 150f
        private const val MINIMUM_BACKSTACK_SIZE = 2

        /**
         * Stores both heights in the arguments, which the lazy properties read when they are first
         * used.
         */
        @JvmStatic
        fun newInstance(peekHeight: Int, maxHeight: Int) =
            CaptionsBottomSheet().apply {
                arguments = bundleOf(
                    PEEK_HEIGHT to peekHeight,
                    MAX_HEIGHT to maxHeight
                )
            }
    }
}
