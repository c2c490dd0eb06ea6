/*
 * Koin definition that creates a VeSdkKoinModuleMemoryCallback and registers it with the Android
 * context, so that the callback receives the system's memory events.
 */
package com.fenriro.sdk.ve.di

import android.content.Context
import kotlin.jvm.functions.Function2
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MemoryCallbackDefinition : Function2<Scope, ParametersHolder, Pair<Context, VeSdkKoinModuleMemoryCallback>> {
    override fun invoke(scope: Scope, params: ParametersHolder): Pair<Context, VeSdkKoinModuleMemoryCallback> {
        val cb = VeSdkKoinModuleMemoryCallback()
        val context = scope.androidContext()
        context.registerComponentCallbacks(cb)
        // Returns the context together with the callback, so that MemoryCallbackOnClose can
        // unregister this same callback from this same context.
        return context to cb
    }
}
