package com.fenriro.sdk.audiobrowser.ui

import androidx.lifecycle.Observer

/**
 * Observer that delegates every change to [function]; observers wrapping the same function are equal.
 */
internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * A new wrapper around the same function equals a registered one, so removeObserver can find
     * it.
     */
    override fun equals(other: Any?): Boolean {
        return other is FunctionObserver && function == other.function
    }

    /**
     * Hashes the function to stay consistent with equals.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
