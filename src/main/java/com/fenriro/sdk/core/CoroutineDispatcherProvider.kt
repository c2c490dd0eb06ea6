package com.fenriro.sdk.core

import unnamed.CoroutineDispatcher
import unnamed.Dispatchers
import unnamed.MainCoroutineDispatcher

/**
 * Central source of coroutine dispatchers; set replaces the source for every later read.
 */
object CoroutineDispatcherProvider {

    /**
     * Volatile so that a provider replaced through set is seen by all threads.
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

    /**
     * Each access reads from the current provider; dispatchers obtained earlier do not change.
     */
    val main
        get() = provider.main

    val IO
        get() = provider.io

    val default
        get() = provider.default

    val unconfined
        get() = provider.unconfined

    class DefaultProvider : DispatcherProvider {
        override val main: MainCoroutineDispatcher = Dispatchers.main()
        override val io: CoroutineDispatcher = Dispatchers.io()
        override val default: CoroutineDispatcher = Dispatchers.default()
        override val unconfined: CoroutineDispatcher = Dispatchers.unconfined()
    }
}
