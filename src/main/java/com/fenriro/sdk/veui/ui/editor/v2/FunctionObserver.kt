/*
 * Adapts a lambda to a LiveData Observer; equality and hash follow the wrapped function, so two
 * wrappers of one function compare equal.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.Observer

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(data: Any?) = function(data)

    override fun equals(other: Any?): Boolean = other is FunctionObserver && function == other.function

    override fun hashCode(): Int = function.hashCode()
}
