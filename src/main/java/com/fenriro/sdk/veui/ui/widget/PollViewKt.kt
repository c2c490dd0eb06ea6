/*
 * Sets a poll answer field's text size from its length, choosing between two dimens.
 */
package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText
import com.fenriro.sdk.core.ext.setTextSizePx
import com.fenriro.sdk.veui.R

private const val ANSWER_LENGTH_BORDER = 4

internal fun EditText.applyTextSize(text: CharSequence?) {
    // "Yes" has 3 characters and gets the max size; "Maybe" has 5 and gets the min size, as null
    // text does.
    val textSizeRes = if (text != null && text.toString().length <= ANSWER_LENGTH_BORDER) {
        R.dimen.interaction_poll_max_text_size
    } else {
        R.dimen.interaction_poll_min_text_size
    }
    val textSizePx = context?.resources?.getDimensionPixelSize(textSizeRes) ?: 0
    setTextSizePx(textSizePx.toFloat())
}
