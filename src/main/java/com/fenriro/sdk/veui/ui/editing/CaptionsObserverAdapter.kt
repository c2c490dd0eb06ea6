/*
 * Wraps a plain function as a LiveData Observer that forwards each value to it. Equality and hash
 * use the wrapped function, so two adapters around the same lambda count as one observer.
 */
package com.fenriro.sdk.veui.ui.editing

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class CaptionsObserverAdapter(
    private val function: (Any?) -> Unit,
) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
