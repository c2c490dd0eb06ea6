/*
 * View and keyboard helpers. afterTextChangedByUser and setTextWithoutTriggeringTextWatcher
 * cooperate through the view tag, which is non-null only while a programmatic setText runs.
 */
package com.fenriro.sdk.core.ext

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatDialog
import com.google.android.material.R as DesignResIds

fun AppCompatDialog.findMaterialBottomSheet(): View? {
    return findViewById<View>(DesignResIds.id.design_bottom_sheet)
}

inline fun EditText.afterTextChangedByUser(crossinline afterTextChanged: (text: String) -> Unit) {
    addTextChangedListener(object : TextWatcher {

        // Any other non-null tag on this EditText also suppresses the callback.
        override fun afterTextChanged(s: Editable?) {
            // the tag indicates that the change is not from the user
            if (tag == null) afterTextChanged(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    })
}

/**
 * Hide keyboard from window.
 */
fun Context.hideKeyboard(view: View) {
    val inputMethodManager =
        this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun View.forceOpenKeyboardWithDelay(inputMethodManager: InputMethodManager) {
    val view = this
    // Focus is requested before showSoftInput because the input method shows only for the focused
    // view. Both calls run 200 ms after posting.
    postDelayed({
        view.requestFocus()
        inputMethodManager.showSoftInput(view, 0)
    }, 200L)
}

/**
 * Setting null text leaves the tag null, so that change still reaches afterTextChangedByUser's
 * callback.
 */
inline fun EditText.setTextWithoutTriggeringTextWatcher(text: CharSequence?) {
    tag = text
    setText(text)
    tag = null
}

/**
 * The result is in screen coordinates, with right and bottom derived from the view's current width
 * and height.
 */
fun View.getLocationRect(): Rect {
    val outLocation = IntArray(2)
    getLocationOnScreen(outLocation)

    return Rect(
        outLocation[0],
        outLocation[1],
        outLocation[0] + this.width,
        outLocation[1] + this.height
    )
}
