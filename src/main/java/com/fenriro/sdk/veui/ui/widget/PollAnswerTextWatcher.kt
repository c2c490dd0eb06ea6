package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.LimitTextWatcher

/**
 * Limits answer lines to the integer resource and resizes the answer text as it is typed.
 */
internal class PollAnswerTextWatcher(textField: EditText) :
    LimitTextWatcher(
        textField,
        textField.context.resources.getInteger(R.integer.interaction_poll_answer_lines_limit)
    ) {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Here s is the text before the edit, so the size follows the previous content.
        super.beforeTextChanged(s, start, count, after)
        (weakOwner.get() as EditText?)?.applyTextSize(s)
    }
}
