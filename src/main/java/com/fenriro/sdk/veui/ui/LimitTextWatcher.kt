/*
 * Guards an EditText's line count by rolling back any edit that overflows it, then putting the
 * cursor back near the edit.
 */
package com.fenriro.sdk.veui.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference

/**
 *  A [TextWatcher], which restores the text saved to [lastValue] at [beforeTextChanged]
 *  when the owner's line count exceeds [limit]
 */
internal open class LimitTextWatcher(
    owner: EditText,
    private val limit: Int = 1
) : TextWatcher {

    /**
     * Held weakly so the watcher does not keep the view alive; once the view is collected, edits
     * are no longer checked.
     */
    val weakOwner = WeakReference<EditText>(owner)
    private var lastValue = ""

    override fun afterTextChanged(s: Editable?) = Unit

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        lastValue = s.toString()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        weakOwner.get()?.let {
            if (it.lineCount > limit) {
                // One character before the cursor, floored at 0, then capped to the restored
                // length; e.g. cursor 5 with a restored length of 3 gives 3.
                val position = (it.selectionStart - 1).coerceAtLeast(0)
                it.setText(lastValue.toCharArray(), 0, lastValue.length)
                it.setSelection(if (position < it.length()) position else it.length())
            }
        }
    }
}
