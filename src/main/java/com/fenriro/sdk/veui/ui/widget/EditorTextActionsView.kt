/*
 * Shows a row of text-editing action buttons whose icons and done-button visibility come from XML
 * attributes, each missing one falling back to ic_default. Typeface, color and done clicks go
 * straight to the optional Callback. Align and fill clicks first change the state properties, then
 * notify the callback and redraw. Setting either property from outside redraws the two
 * state-dependent icons but does not notify the callback; fillBackground both sets and notifies.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewTextEditorActionsBinding

class EditorTextActionsView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Inflates with this view as parent, so the layout's children are attached here as soon as the
     * view is constructed.
     */
    val binding = ViewTextEditorActionsBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Off icon at index 0 and on icon at index 1, picked by the int value of isTextFillBackground.
     */
    private val textFillIconsResourceArray: IntArray
    /**
     * Start, center and end icons in that order, picked by currentTextAlignment.index, which must
     * stay within 0..2.
     */
    private val textAlignIconsResourceArray: IntArray
    /**
     * Drawable resource shown on the color button, not a color value.
     */
    @DrawableRes
    private val iconColor: Int
    @DrawableRes
    private val iconTypeface: Int
    private val isDoneButtonVisible: Boolean

    /**
     * The setter redraws the icons but does not call the callback, so assigning from outside stays
     * silent.
     */
    var currentTextAlignment: TextOnVideoAlignment = TextOnVideoAlignment.DEFAULT
        set(value) {
            field = value
            invalidateState()
        }
    var isTextFillBackground: Boolean = false
        set(value) {
            field = value
            invalidateState()
        }

    /**
     * While null, align and fill clicks still change state and icons, and only the notification is
     * skipped.
     */
    var actionCallback: Callback? = null

    init {
        // Every attribute falls back to ic_default when it is missing, and the TypedArray is
        // recycled once all values are read.
        context.obtainStyledAttributes(attr, R.styleable.EditorTextActionsView).apply {
            textFillIconsResourceArray = intArrayOf(
                getResourceId(
                    R.styleable.EditorTextActionsView_icon_fill_background_off,
                    com.fenriro.sdk.core.ui.R.drawable.ic_default
                ),
                getResourceId(
                    R.styleable.EditorTextActionsView_icon_fill_background_on,
                    com.fenriro.sdk.core.ui.R.drawable.ic_default
                )
            )
            textAlignIconsResourceArray = intArrayOf(
                getResourceId(
                    R.styleable.EditorTextActionsView_text_align_start,
                    com.fenriro.sdk.core.ui.R.drawable.ic_default
                ),
                getResourceId(
                    R.styleable.EditorTextActionsView_text_align_center,
                    com.fenriro.sdk.core.ui.R.drawable.ic_default
                ),
                getResourceId(
                    R.styleable.EditorTextActionsView_text_align_end,
                    com.fenriro.sdk.core.ui.R.drawable.ic_default
                )
            )
            iconColor =
                getResourceId(
                    R.styleable.EditorTextActionsView_icon_edit_color,
                    com.fenriro.sdk.core.ui.R.drawable.ic_default
                )
            iconTypeface =
                getResourceId(
                    R.styleable.EditorTextActionsView_icon_edit_font,
                    com.fenriro.sdk.core.ui.R.drawable.ic_default
                )
            // The done button is visible unless the attribute turns it off.
            isDoneButtonVisible =
                getBoolean(R.styleable.EditorTextActionsView_is_done_button_visible, true)
            recycle()
        }
        // Must run after the attribute reads, because initView uses the icon ids and the done
        // flag.
        initView()
    }

    private fun initView() {
        binding.run {
            editorTextDoneBtn.visibility = if (isDoneButtonVisible) VISIBLE else GONE
            editorTextTypefaceBtn.apply {
                setImageResource(iconTypeface)
                setOneFirePerIntervalClickListener { actionCallback?.onTypefaceClicked() }
            }
            editorTextColorBtn.apply {
                setImageResource(iconColor)
                setOneFirePerIntervalClickListener { actionCallback?.onColorClicked() }
            }
            editorTextDoneBtn.setOneFirePerIntervalClickListener { actionCallback?.onDoneClicked() }
            editorTextAlignBtn.setOneFirePerIntervalClickListener {
                // The property setter already redraws, so the callback sees the new alignment,
                // which it can read from currentTextAlignment.
                currentTextAlignment = currentTextAlignment.next()
                actionCallback?.onAlignmentChanged()
                invalidateState()
            }
            editorTextFillBtn.setOneFirePerIntervalClickListener {
                // The callback receives the value just toggled to, for example true after turning
                // fill on.
                isTextFillBackground = !isTextFillBackground
                actionCallback?.onFillTypeChanged(isTextFillBackground)
                invalidateState()
            }
        }

        // Draws the icons for the starting state, which is no fill and the default alignment.
        invalidateState()
    }

    private fun invalidateState() {
        binding.run {
            editorTextFillBtn.setImageResource(textFillIconsResourceArray[isTextFillBackground.intValue()])
            editorTextAlignBtn.setImageResource(textAlignIconsResourceArray[currentTextAlignment.index])
        }
    }

    /**
     * Notifies the callback even when fill was already on, because nothing compares the old value.
     */
    fun fillBackground() {
        isTextFillBackground = true
        actionCallback?.onFillTypeChanged(true)
        invalidateState()
    }

    /**
     * Passing false sets the group to GONE, so it takes no space in the layout.
     */
    fun setSupportsAppearanceParams(supportsAppearanceParams: Boolean) {
        binding.editorTextAppearanceParamsGroup.isVisible = supportsAppearanceParams
    }

    fun setSupportsSettingParams(supportSettingParams: Boolean) {
        binding.editorTextSettingParamsGroup.isVisible = supportSettingParams
    }

    interface Callback {
        fun onTypefaceClicked()
        fun onColorClicked()
        fun onFillTypeChanged(isFillBackground: Boolean)
        fun onAlignmentChanged()
        fun onDoneClicked()
    }
}
