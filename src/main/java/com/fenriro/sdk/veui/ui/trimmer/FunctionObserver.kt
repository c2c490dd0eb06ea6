/*
 * Wraps a one-argument function as a LiveData Observer, forwarding each value to it.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function
    override fun onChanged(value: Any?) { function(value) }
    /**
     * Equals any FunctionAdapter observer whose delegate equals this function, so two wrappers of
     * one function match.
     */
    override fun equals(other: Any?) = other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    override fun hashCode() = functionDelegate.hashCode()
}
