/*
 * Sizes an EditText for its text using the size InterestSize.findBestSize picks, setting text
 * size, equal top and bottom padding, and square compound drawable bounds.
 */
package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText
import com.fenriro.sdk.core.ext.setTextSizePx
import com.fenriro.sdk.veui.ui.interaction.InterestSize

internal fun EditText.applySize(text: CharSequence?) {
    val size = InterestSize.findBestSize(text)
    val textSizePx = context?.resources?.getDimensionPixelSize(size.textSizeResId) ?: 0
    val paddingPx = context?.resources?.getDimensionPixelOffset(size.paddingResId) ?: 0
    setTextSizePx(textSizePx.toFloat())
    setPadding(paddingLeft, paddingPx, paddingRight, paddingPx)
    // Slots keep their left, top, right, bottom order, so it[0] to it[3] go back to the same
    // places and empty slots stay null.
    compoundDrawables.map { drawable ->
        drawable?.setBounds(0, 0, textSizePx, textSizePx)
        return@map drawable
    }.let {
        setCompoundDrawables(it[0], it[1], it[2], it[3])
    }
}
