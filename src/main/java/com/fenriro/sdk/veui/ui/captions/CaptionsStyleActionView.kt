/*
 * Shows a row of caption styling buttons and reports taps to an optional Callback. The typeface,
 * color and text style buttons only forward their taps. The alignment and fill buttons also change
 * state held here: alignment advances to next() and fill flips, then the listener is told and the
 * icons are refreshed. invalidateState is the one place that turns the fill flag and the current
 * alignment into icons, and every state change ends there. Clicks are throttled through
 * setOneFirePerIntervalClickListener.
 */
package com.fenriro.sdk.veui.ui.captions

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
import com.fenriro.sdk.veui.databinding.CaptionsStyleActionViewBinding

class CaptionsStyleActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    interface Callback {
        fun onTypefaceClicked()
        fun onColorClicked()
        fun onFillTypeChanged(isFillBackground: Boolean)
        fun onAlignmentChanged()
        fun onTextStyleClicked()
    }

    /**
     * Inflated with this view as parent, so the layout's buttons become children of this
     * ConstraintLayout.
     */
    val binding = CaptionsStyleActionViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Null until the host sets it; taps before then still change alignment and fill but notify
     * nobody.
     */
    var actionCallback: Callback? = null

    private var textFillBackground = false
    /**
     * The initial DEFAULT goes straight into the field without the setter, so the first icon
     * refresh comes from initView; later assignments refresh the icons at once.
     */
    var currentTextAlignment: TextOnVideoAlignment = TextOnVideoAlignment.DEFAULT
        set(value) {
            field = value
            invalidateState()
        }

    // Indexed by the fill flag (off, on)
    private val textFillIconsResourceArray: IntArray =
        intArrayOf(R.drawable.ic_captions_fill_background_off, R.drawable.ic_captions_fill_background_on)

    // Indexed by TextOnVideoAlignment.index (start, center, end)
    private val textAlignIconsResourceArray: IntArray =
        intArrayOf(
            R.drawable.ic_captions_text_align_start,
            R.drawable.ic_captions_text_align_center,
            R.drawable.ic_captions_text_align_end
        )

    @DrawableRes
    private val iconColor: Int

    @DrawableRes
    private val iconTypeface: Int

    @DrawableRes
    private val iconTextStyle: Int

    /**
     * Kotlin runs this after the properties declared above, so the icon arrays already exist when
     * initView calls invalidateState; moved above them, they would still be null here.
     */
    init {
        iconTypeface = R.drawable.ic_captions_font_selector
        iconColor = R.drawable.ic_captions_text_color_selector
        iconTextStyle = R.drawable.ic_text_style_selector

        initView()
    }

    private fun initView() {
        with(binding) {
            editorTextTypefaceBtn.setImageResource(iconTypeface)
            editorTextTypefaceBtn.setOneFirePerIntervalClickListener {
                actionCallback?.onTypefaceClicked()
            }

            editorTextColorBtn.setImageResource(iconColor)
            editorTextColorBtn.setOneFirePerIntervalClickListener {
                actionCallback?.onColorClicked()
            }

            // onAlignmentChanged carries no value, so a listener has to read currentTextAlignment,
            // which has already advanced by this point.
            editorTextAlignBtn.setOneFirePerIntervalClickListener {
                currentTextAlignment = currentTextAlignment.next()
                actionCallback?.onAlignmentChanged()
                invalidateState()
            }

            // Flipping first means onFillTypeChanged gets the new value: a tap while fill is off
            // reports true.
            editorTextFillBtn.setOneFirePerIntervalClickListener {
                setTextFillBackground(!isTextFillBackground())
                actionCallback?.onFillTypeChanged(isTextFillBackground())
                invalidateState()
            }

            editorTextStyleBtn.setImageResource(iconTextStyle)
            editorTextStyleBtn.setOneFirePerIntervalClickListener {
                actionCallback?.onTextStyleClicked()
            }
        }

        invalidateState()
    }

    /**
     * Icons are picked by array lookup, e.g. an alignment whose index is 2 selects the end icon;
     * an index outside 0..2 would throw.
     */
    private fun invalidateState() {
        with(binding) {
            editorTextFillBtn.setImageResource(
                textFillIconsResourceArray[textFillBackground.intValue()]
            )
            editorTextAlignBtn.setImageResource(textAlignIconsResourceArray[currentTextAlignment.index])
        }
    }

    /**
     * Nothing here shows the button again.
     */
    fun hideTextStyle() {
        binding.editorTextStyleBtn.isVisible = false
    }

    fun isTextFillBackground() = textFillBackground

    /**
     * Refreshes the icon without calling the callback, unlike a tap.
     */
    fun setTextFillBackground(value: Boolean) {
        textFillBackground = value
        invalidateState()
    }

    fun setSupportsAppearanceParams(supportsAppearanceParams: Boolean) {
        binding.editorTextAppearanceParamsGroup.isVisible = supportsAppearanceParams
    }
}
