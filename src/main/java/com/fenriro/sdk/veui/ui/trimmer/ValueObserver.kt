package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.Observer

// Adapts a function to a lifecycle Observer; equality follows the wrapped function
private class ValueObserver<T>(private val function: (T?) -> Unit) : Observer<T?> {
    override fun onChanged(value: T?) = function(value)

    /**
     * Two wrappers around the same function compare equal, so a fresh wrapper matches an earlier
     * one.
     */
    override fun equals(other: Any?): Boolean =
        other is ValueObserver<*> && function == other.function

    /**
     * Kept consistent with equals by hashing only the wrapped function.
     */
    override fun hashCode(): Int = function.hashCode()
}
