/*
 * Base screen for typing text over video: an edit field, an actions bar for alignment, fill type,
 * color, typeface and done, and two horizontal pickers for colors and typefaces. The actions bar
 * callback and the color adapter write the current foreground and background color resources, then
 * invalidateState pushes alignment, colors and background styling onto the edit field and marks
 * the selected color. Back press and the done click both end in the subclass onDone; done always
 * runs processText, and back runs it only if it has not run yet. Layout hooks from the parent cap
 * the field height and size a spacer to the keyboard.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.veui.ui.text

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenriro.sdk.core.ext.getInputMethodManager
import com.fenriro.sdk.core.ext.setTextBackgroundColor
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorTextBinding
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.AbstractEditEffectFragment
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.widget.EditorTextActionsView
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.getKoinScope
import by.kirich1409.viewbindingdelegate.internal.emptyVbCallback

abstract class AbstractTextFragment : AbstractEditEffectFragment(R.layout.fragment_editor_text) {

    companion object {

        /**
         * Bg radius = font size / [TEXT_BACKGROUND_RADIUS_COEFFICIENT]
         */
        private const val TEXT_BACKGROUND_RADIUS_COEFFICIENT = 4
    }

    /**
     * Flag which shows is text already processed by back press or done click.
     */
    private var isTextProcessed: Boolean = false

    /**
     * Bound to requireView, so it can be read only while the fragment has a view.
     */
    val binding: FragmentEditorTextBinding by viewBinding(
        { fragment: Fragment -> FragmentEditorTextBinding.bind(fragment.requireView()) },
        emptyVbCallback()
    )

    /**
     * Caps the field height to the gap between the actions bar and the bottom barrier, measured
     * before the layout pass finishes.
     */
    override val doBeforeOnGlobalLayout: () -> Unit = {
        binding.editorTextInputText.setMaxTextHeight(calculateMaxEditTextHeight())
    }

    /**
     * The spacer takes the keyboard height so the content above it stays visible.
     */
    override val doAfterOnGlobalLayout: (Int) -> Unit = { keyboardHeight ->
        updateBottomSpaceHeight(keyboardHeight)
    }

    /**
     * The first read is cached; if that read happens with no context attached, the value stays 0f.
     */
    val textBackgroundPadding: Float by lazy(LazyThreadSafetyMode.NONE) {
        context?.resources?.getDimension(R.dimen.editor_text_background_padding) ?: 0f
    }

    /**
     * Calculates background radius according default font size
     */
    fun TextView.getTextBackgroundRadius() = textSize / TEXT_BACKGROUND_RADIUS_COEFFICIENT

    /**
     * Resolved from the fragment's Koin scope on first access, which happens during construction
     * because the color fields below read it.
     */
    private val colorProvider: TextOnVideoColorProvider by lazy<TextOnVideoColorProvider>(LazyThreadSafetyMode.SYNCHRONIZED) {
        this.getKoinScope().get(TextOnVideoColorProvider::class, null, null)
    }

    /**
     * The chosen color goes to whichever role fill mode edits, and the other role gets the paired
     * color from the provider.
     */
    private val colorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EditorTextColorAdapter(
            itemMargin = calculateItemMargin(colorProvider.textColorResourcesList.size),
            onColorSelected = { colorResId ->
                if (binding.editorTextActionsView.isTextFillBackground) {
                    // In fill mode the tapped color is the background and the text color is looked
                    // up as its counterpart.
                    currentBackgroundTextColorRes = colorResId
                    currentForegroundTextColorRes = colorProvider.findColorResource(colorResId, isForForeground = false)
                } else {
                    currentForegroundTextColorRes = colorResId
                    currentBackgroundTextColorRes = colorProvider.findColorResource(colorResId, isForForeground = true)
                }
                invalidateState()
            }
        ).apply {
            submitList(colorProvider.textColorResourcesList)
        }
    }

    internal val typefaceAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EditorTextTypefaceAdapter { typeface ->
            applySelectedTypeface(typeface)
        }
    }

    /**
     * Every appearance change first closes both pickers.
     */
    private val textActionsCallback = object : EditorTextActionsView.Callback {
        override fun onAlignmentChanged() {
            hideBottomEditorActions()
            invalidateState()
        }

        override fun onFillTypeChanged(isFillBackground: Boolean) {
            hideBottomEditorActions()

            // Moves the color the user sees as the text color into the background role and looks
            // up a matching text color, so switching fill keeps the chosen hue visible; the else
            // branch does the reverse.
            if (isFillBackground) {
                currentBackgroundTextColorRes = currentForegroundTextColorRes
                currentForegroundTextColorRes = colorProvider.findColorResource(currentForegroundTextColorRes, false)
            } else {
                currentForegroundTextColorRes = currentBackgroundTextColorRes
                currentBackgroundTextColorRes = colorProvider.findColorResource(currentBackgroundTextColorRes, true)
            }

            invalidateState()
        }

        // Opening one picker closes the other; tapping the same button again hides its picker.
        override fun onColorClicked() {
            toggleTypefaceContainer(false)
            toggleColorContainer(!binding.editorTextColorParentView.isVisible)
        }

        override fun onTypefaceClicked() {
            toggleColorContainer(false)
            toggleTypefaceContainer(!binding.editorTextTypefaceParentView.isVisible)
        }

        override fun onDoneClicked() {
            onDoneClickInternal()
        }
    }

    /**
     * Must stay declared after colorProvider: property initializers run in declaration order, and
     * this one already triggers the Koin lookup.
     */
    var currentForegroundTextColorRes: Int = colorProvider.defaultForegroundColorResource
    var currentBackgroundTextColorRes: Int = colorProvider.findColorResource(currentForegroundTextColorRes, isForForeground = true)

    /**
     * Always reaches onDone; processText runs here only if the done click has not already run it.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!isTextProcessed) {
                processTextInternal()
            }
            onDone()
        }
    }

    /**
     * Calculates item margin from screen width and item count.
     *
     * @param itemsCount amount of items in adapter to show
     */
    private fun calculateItemMargin(itemsCount: Int): Int {
        // Example: screen 1080, item 100, minimum margin 10 gives a regular slot of 120. With 5
        // items (600 ≤ 1080) the margin is (1080 / 5 − 100) / 2 = 58, spreading items over the
        // full width.
        val screenWidthPixels = resources.displayMetrics.widthPixels
        val colorItemSize = resources.getDimensionPixelSize(R.dimen.editor_text_color_item_size)
        val colorItemDefaultMargin = resources.getDimensionPixelSize(R.dimen.editor_text_color_min_item_margin)
        val regularItemSize = colorItemSize + (colorItemDefaultMargin * 2)
        return if (regularItemSize * itemsCount > screenWidthPixels) {
            val divisionResult = screenWidthPixels.toDouble() / regularItemSize
            // Fraction of a slot left over at the screen edge; with 12 items, 1440 > 1080, so the
            // scrolling branch runs with 1080 / 120 = 9.0 and a fraction of 0.
            val regularItemsVisible = divisionResult % 1f
            // Widens each margin so the row ends with roughly half an item showing. A fraction of
            // 0 becomes 0.5, giving (120 × 0.5) / 18 + 10 = 13.
            val additionalMarging = when {
                regularItemsVisible > 0.5 -> {
                    regularItemsVisible - 0.5
                }
                regularItemsVisible < 0.5 -> {
                    regularItemsVisible + 0.5
                }
                else -> return colorItemDefaultMargin // no additional margins
            }
            ((regularItemSize * additionalMarging) / (divisionResult * 2) + colorItemDefaultMargin).toInt()
        } else {
            ((screenWidthPixels / itemsCount) - colorItemSize) / 2
        }
    }

    private fun calculateMaxEditTextHeight(): Int {
        // Both positions are in screen coordinates, so the difference is a height in pixels.
        val coordinates = IntArray(2)
        binding.editorTextActionsView.getLocationOnScreen(coordinates)
        val topMargin = coordinates[1] + binding.editorTextActionsView.height + ((binding.editorTextInputText.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        binding.bottomBarrier.getLocationOnScreen(coordinates)

        val bottomMargin = coordinates[1] - ((binding.editorTextInputText.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        // Bottom limit is the barrier top minus the field's bottom margin, and top limit is the
        // actions bar bottom plus the field's top margin.
        return bottomMargin - topMargin
    }

    abstract fun processText()

    private fun processTextInternal() {
        // Set before processText so a later back press does not process the text again.
        isTextProcessed = true
        processText()
    }

    abstract fun onDone()

    abstract fun getSupportsAppearanceParams(): Boolean

    private fun toggleColorContainer(needShow: Boolean) {
        binding.editorTextColorParentView.isVisible = needShow
        if (needShow) {
            // Brings the checked color into view when the picker opens.
            binding.editorTextColorRecyclerView.scrollToPosition(colorAdapter.getCheckedColorIndex())
        }
    }

    private fun updateBottomSpaceHeight(keyboardHeight: Int) {
        // Reassigning layoutParams is what makes the new height take effect.
        binding.editorTextKeyboardSpace.layoutParams = (binding.editorTextKeyboardSpace.layoutParams as ConstraintLayout.LayoutParams).apply { height = keyboardHeight }
    }

    fun applySelectedTypeface(typeface: TextOnVideoTypeface) {
        typefaceAdapter.select(typeface)
        binding.editorTextInputText.typeface = typeface.typeface
    }

    fun closeTextFragment() {
        parentFragmentManager.popBackStack()
    }

    /**
     * Falls back to an empty string when the field has no text.
     */
    val text: String
        get() = binding.editorTextInputText.text?.toString() ?: ""

    override fun getViewsToApplyInsets(): Sequence<View> = sequenceOf(binding.editorTextActionsView)

    fun hideBottomEditorActions() {
        toggleColorContainer(false)
        toggleTypefaceContainer(false)
    }

    /**
     * Rebuilds the field's look from the current alignment and the two color fields, so it must be
     * called after either color changes.
     */
    fun invalidateState() {
        binding.editorTextInputText.run {
            with(layoutParams as ConstraintLayout.LayoutParams) {
                horizontalBias = binding.editorTextActionsView.currentTextAlignment.constraintBias
                // Assigned back so the new bias is applied by a fresh layout.
                layoutParams = this
            }
            gravity = binding.editorTextActionsView.currentTextAlignment.value

            setTextColor(ContextCompat.getColor(context, currentForegroundTextColorRes))

            // Background radius follows the current font size, a quarter of textSize.
            setTextBackgroundColor(currentBackgroundTextColorRes, textBackgroundPadding, getTextBackgroundRadius())

            // Highlights the color of the role that fill mode edits, matching what a tap in the
            // picker would change.
            colorAdapter.select(
                if (binding.editorTextActionsView.isTextFillBackground) {
                    currentBackgroundTextColorRes
                } else {
                    currentForegroundTextColorRes
                }
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to the fragment's lifecycle, so the callback works only while the fragment is
        // started and is dropped when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onDoneClickInternal() {
        // Runs processText even if it ran before, and sets the flag so a later back press skips
        // it.
        processTextInternal()
        onDone()
    }

    override fun onStart() {
        super.onStart()
        // Opens the keyboard on the edit field each time the screen starts; onStop hides it again.
        context?.getInputMethodManager()?.showSoftInput(binding.editorTextInputText, 0)
    }

    override fun onStop() {
        super.onStop()
        context?.getInputMethodManager()?.hideSoftInputFromWindow(binding.editorTextInputText.windowToken, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        with(binding) {
            editorTextActionsView.actionCallback = textActionsCallback
            editorTextActionsView.setSupportsAppearanceParams(getSupportsAppearanceParams())

            editorTextColorRecyclerView.run {
                layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                adapter = colorAdapter
                itemAnimator = null
            }

            editorTextTypefaceRecyclerView.run {
                layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                adapter = typefaceAdapter
                itemAnimator = null
            }

            editorTextInputText.run {
                setOnKeyboardClose {
                    // Closing the keyboard is treated as a back press, so it goes through
                    // onBackCallback.
                    activity?.onBackPressed()
                }
                // Radius depends on text size, so the background is redrawn whenever the size
                // changes.
                onTextSizeChanged = {
                    setTextBackgroundColor(currentBackgroundTextColorRes, textBackgroundPadding, getTextBackgroundRadius())
                }
            }
        }
    }

    fun scrollFontsToCurrentPosition() {
        // Brings the checked typeface into view when the picker opens.
        binding.editorTextTypefaceRecyclerView.scrollToPosition(typefaceAdapter.checkedTypefaceIndex)
    }

    fun toggleTypefaceContainer(needShow: Boolean) {
        binding.editorTextTypefaceParentView.isVisible = needShow
        if (needShow) {
            scrollFontsToCurrentPosition()
        }
    }
}
