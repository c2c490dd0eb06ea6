/*
 * Debounces typing. Each edit removes the pending runnable in onTextChanged and posts it again in
 * afterTextChanged, so the callback runs once, delayMs after the last edit. On window detach, the
 * pending run and the attach listener are removed.
 */
package com.fenriro.sdk.core.ext

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * Calls the [callback] after the delay of [delayMs] is elapsed on user's input.
 */
class DelayedTextListener(
    private val delayMs: Long,
    private val callback: (String) -> Unit,
    private val textView: TextView
) : TextWatcher {

    /**
     * Reads the text when it runs, not when the edit happened.
     */
    private val inputFinishedCallback = Runnable {
        callback(textView.text.toString())
    }

    override fun afterTextChanged(s: Editable?) {
        // Posted on the view's queue, so the callback runs on the UI thread.
        textView.postDelayed(inputFinishedCallback, delayMs)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // do nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Runs before afterTextChanged on each edit, which restarts the delay.
        textView.removeCallbacks(inputFinishedCallback)
    }

    private val onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {
            // do nothing
        }

        override fun onViewDetachedFromWindow(view: View) {
            onDetachedFromWindow()
        }
    }

    /**
     * onAttachStateChangeListener is declared above, so it is already initialized when it is
     * registered here.
     */
    init {
        textView.addOnAttachStateChangeListener(onAttachStateChangeListener)
    }

    private fun onDetachedFromWindow() {
        textView.apply {
            removeCallbacks(inputFinishedCallback)
            // The listener removes itself, so detach handling runs once.
            removeOnAttachStateChangeListener(onAttachStateChangeListener)
        }
    }
}

/**
 * Calls [callback] with the text once the user stops typing for [delayMs].
 */
fun TextView.setDelayedTextListener(delayMs: Long, callback: (String) -> Unit) =
    addTextChangedListener(DelayedTextListener(delayMs, callback, this))
