/*
 * Gives access to coroutine dispatchers through a replaceable provider, which starts out backed by
 * kotlinx Dispatchers. Every accessor is a getter that reads the current provider, so after set()
 * all later reads return the new dispatchers. Dispatchers already obtained by callers are not
 * changed.
 */
package com.fenriro.sdk.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

object CoroutineDispatcherProvider {

    /**
     * Volatile so that a set() on one thread is seen by getters on other threads.
     */
    @Volatile
    private var provider: DispatcherProvider = DefaultProvider()

    interface DispatcherProvider {
        val main: CoroutineDispatcher
        val io: CoroutineDispatcher
        val default: CoroutineDispatcher
        val unconfined: CoroutineDispatcher
    }

    fun set(provider: DispatcherProvider) {
        this.provider = provider
    }

    val main
        get() = provider.main

    /**
     * Main and main would both compile to getMain for Java; JvmName gives this one a distinct
     * name. Default uses the same approach.
     */
    @get:JvmName("getMainDispatcher")
    val Main
        get() = provider.main

    val IO
        get() = provider.io

    val default
        get() = provider.default

    @get:JvmName("getDefaultDispatcher")
    val Default
        get() = provider.default

    val unconfined
        get() = provider.unconfined

    class DefaultProvider : DispatcherProvider {
        override val main: MainCoroutineDispatcher = Dispatchers.Main
        override val io: CoroutineDispatcher = Dispatchers.IO
        override val default: CoroutineDispatcher = Dispatchers.Default
        override val unconfined: CoroutineDispatcher = Dispatchers.Unconfined
    }
}
