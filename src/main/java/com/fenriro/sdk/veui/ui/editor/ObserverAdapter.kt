/*
 * Adapts a Kotlin lambda to an androidx LiveData Observer by passing each onChanged value straight
 * to that lambda.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class ObserverAdapter<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun getFunctionDelegate(): kotlin.Function<*> = this.function

    public override fun onChanged(value: T) {
        function(value)
    }

    /**
     * Two adapters that wrap the same function compare equal, and hashCode below uses the same
     * delegate to stay consistent.
     */
    public override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) {
            return false
        }
        return functionDelegate == other.functionDelegate
    }

    public override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
