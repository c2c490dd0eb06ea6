/*
 * A toolbar for text-on-video editing with four buttons. Typeface and colour are toggles that
 * exclude each other, alignment cycles through its values, and fill switches between foreground
 * and background. Each click changes a flag, reports it through actionCallback, and calls
 * invalidateState. invalidateState picks the typeface, fill and alignment icons by indexing fixed
 * drawable arrays with the current state. Hosts can show or hide two button groups and reset both
 * toggles with clearSelection.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.NewViewTextEditorActionsBinding
import kotlin.jvm.JvmOverloads

class VideoEditorV2TextActionsView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Receives each state change; nothing is sent while actionCallback is null.
     */
    interface Callback {
        fun onTypefaceSelectionChanged(isSelected: Boolean)
        fun onColorSelectionChanged(isSelected: Boolean)
        fun onAlignmentChanged(currentTextAlignment: TextOnVideoAlignment)
        fun onFillTypeChanged(isFillBackground: Boolean)
    }

    private var isTypefaceSelected: Boolean = false
    private var isColorSelected: Boolean = false
    /**
     * The icon arrays are indexed in invalidateState by a flag's intValue() or by the alignment's
     * index, so their order must match those values. The alignment array covers only indices 0 to
     * 2.
     */
    private val textFillIconsResourceArray = intArrayOf(
        R.drawable.ic_new_text_fill_foreground,
        R.drawable.ic_new_text_fill_background
    )
    private val textTypefaceIconsResourceArray = intArrayOf(
        R.drawable.ic_typeface_unselected,
        R.drawable.ic_typeface_selected
    )
    private val textAlignIconsResourceArray = intArrayOf(
        R.drawable.ic_new_align_start,
        R.drawable.ic_new_align_center,
        R.drawable.ic_new_align_end
    )
    private val iconColor = R.drawable.ic_new_text_color_selector

    /**
     * Assigning this redraws the alignment icon but does not call onAlignmentChanged; only the
     * alignment button click reports the change.
     */
    var currentTextAlignment: TextOnVideoAlignment = TextOnVideoAlignment.DEFAULT
        set(value) {
            field = value
            invalidateState()
        }

    /**
     * Unlike currentTextAlignment, every assignment here calls onFillTypeChanged before redrawing,
     * including one made by the host.
     */
    var isTextFillBackground: Boolean = true
        set(value) {
            field = value
            actionCallback?.onFillTypeChanged(field)
            invalidateState()
        }

    var actionCallback: Callback? = null

    /**
     * Declared before the init block because property initializers and init run in source order,
     * and initView needs binding to exist. The defaults above are plain initializers, so their
     * setters, which call invalidateState, do not run before this.
     */
    val binding: NewViewTextEditorActionsBinding = NewViewTextEditorActionsBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    init {
        initView()
    }

    private fun initView() {
        with(binding) {
            // Selecting typeface first deselects colour, so the callback gets
            // onColorSelectionChanged(false) before onTypefaceSelectionChanged(true). A second
            // click only deselects typeface.
            editorTextTypefaceBtn.setOneFirePerIntervalClickListener {
                if (!isTypefaceSelected) {
                    setColorSelected(false)
                }
                setTypefaceSelected(!isTypefaceSelected)
            }

            editorTextColorBtn.apply {
                // The colour icon is set once here; invalidateState never swaps it.
                setImageResource(iconColor)
                setOneFirePerIntervalClickListener {
                    if (!isColorSelected) {
                        setTypefaceSelected(false)
                    }
                    setColorSelected(!isColorSelected)
                }
            }
            editorTextAlignBtn.setOneFirePerIntervalClickListener {
                // next() gives the following alignment. The setter already redraws, and then the
                // callback receives the new value.
                currentTextAlignment = currentTextAlignment.next()
                actionCallback?.onAlignmentChanged(currentTextAlignment)
                invalidateState()
            }

            editorTextFillBtn.setOneFirePerIntervalClickListener {
                isTextFillBackground = !isTextFillBackground
                invalidateState()
            }

            // Draws the icons for the initial state.
            invalidateState()
        }
    }

    private fun invalidateState() {
        with(binding) {
            editorTextTypefaceBtn.setImageResource(textTypefaceIconsResourceArray[isTypefaceSelected.intValue()])
            editorTextFillBtn.setImageResource(textFillIconsResourceArray[isTextFillBackground.intValue()])
            editorTextAlignBtn.setImageResource(textAlignIconsResourceArray[currentTextAlignment.index])
        }
    }

    /**
     * Updates the state and icons before notifying, so the callback runs after the view has been
     * redrawn.
     */
    private fun setColorSelected(value: Boolean) {
        isColorSelected = value
        invalidateState()
        actionCallback?.onColorSelectionChanged(isColorSelected)
    }

    private fun setTypefaceSelected(value: Boolean) {
        isTypefaceSelected = value
        invalidateState()
        actionCallback?.onTypefaceSelectionChanged(isTypefaceSelected)
    }

    /**
     * Fires both deselection callbacks even when neither toggle was selected.
     */
    fun clearSelection() {
        setTypefaceSelected(false)
        setColorSelected(false)
    }

    fun setSupportsAppearanceParams(supportsAppearanceParams: Boolean) {
        binding.editorTextAppearanceParamsGroup.isVisible = supportsAppearanceParams
    }

    fun setSupportsSettingParams(supportSettingParams: Boolean) {
        binding.editorTextSettingParamsGroup.isVisible = supportSettingParams
    }
}
