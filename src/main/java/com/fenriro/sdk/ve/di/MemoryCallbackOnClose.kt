/*
 * Close hook that unregisters the memory callback from the context MemoryCallbackDefinition
 * registered it on. It ignores a null pair.
 */
package com.fenriro.sdk.ve.di

import android.content.Context
import kotlin.jvm.functions.Function1

internal object MemoryCallbackOnClose : Function1<Pair<Context, VeSdkKoinModuleMemoryCallback>?, Unit> {
    override fun invoke(pair: Pair<Context, VeSdkKoinModuleMemoryCallback>?) {
        pair?.let { (context, cb) ->
            context.unregisterComponentCallbacks(cb)
        }
    }
}
