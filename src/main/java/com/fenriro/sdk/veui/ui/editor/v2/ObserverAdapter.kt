/*
 * Turns a lambda into a LiveData Observer; copies wrapping the same function are equal.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.Observer

private data class ObserverAdapter<T>(
    private val function: (T) -> Unit
) : Observer<T> {
    override fun onChanged(value: T) {
        function(value)
    }
}
