/*
 * Keeps a set of cache elements so that one evictAll clears them all. Registration and eviction
 * synchronize on the object, and createDefault returns an LruCache-backed element that registers
 * itself.
 */
package com.fenriro.sdk.core

object CacheRegistry {

    interface Element<K : Any, V : Any> {
        fun set(key: K, value: V)
        fun get(key: K): V?

        fun evictAll()
    }

    private val caches = mutableSetOf<Element<*, *>>()

    fun <K : Any, V : Any> createDefault(size: Int): Element<K, V> = DefaultCacheElement<K, V>(size)

    @Synchronized
    fun register(element: Element<*, *>) {
        caches.add(element)
    }

    @Synchronized
    fun evictAll() {
        caches.forEach { it.evictAll() }
    }
}
