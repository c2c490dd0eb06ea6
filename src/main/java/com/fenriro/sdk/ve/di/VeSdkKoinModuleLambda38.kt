package com.fenriro.sdk.ve.di

import android.content.Context
import kotlin.jvm.functions.Function2
import unnamed.AndroidContextResolver
import unnamed.DiParametersHolder
import unnamed.DiScope

internal object VeSdkKoinModuleLambda38 : Function2<DiScope, DiParametersHolder, Pair<Context, VeSdkKoinModuleMemoryCallback>> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): Pair<Context, VeSdkKoinModuleMemoryCallback> {
        val cb = VeSdkKoinModuleMemoryCallback()
        val context = AndroidContextResolver.resolve(scope)
        // Registration happens at creation; the returned pair lets the release step unregister
        // this same callback.
        context.registerComponentCallbacks(cb)
        return context to cb
    }
}
