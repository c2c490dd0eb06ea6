package com.fenriro.sdk.veui.ui.widget

import android.text.Editable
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

    override fun afterTextChanged(s: Editable?) {
        // Here s is the text after the edit, so the size follows the current content.
        super.afterTextChanged(s)
        (weakOwner.get() as EditText?)?.applyTextSize(s)
    }
}
