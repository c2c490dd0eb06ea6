package com.fenriro.sdk.cameraui.ui

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter
import androidx.lifecycle.Observer

// Adapts block(value) to Observer
internal class ObserverAdapter<T>(
    private val block: (T?) -> Unit
) : Observer<T?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = block

    /**
     * Null values pass straight through to the block.
     */
    override fun onChanged(value: T?) {
        block(value)
    }

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashes the wrapped function, matching equals, so adapters around one block hash alike.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
