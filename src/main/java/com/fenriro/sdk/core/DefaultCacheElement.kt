/*
 * Cache element backed by android.util.LruCache. Because sizeOf is not overridden, the size is the
 * maximum entry count.
 */
package com.fenriro.sdk.core

import android.util.LruCache

internal class DefaultCacheElement<K : Any, V : Any> internal constructor(size: Int) : CacheRegistry.Element<K, V> {

    val cache = LruCache<K, V>(size)

    /**
     * Registering in init means the registry keeps a reference for as long as the process lives,
     * and a global evictAll also empties this cache.
     */
    init {
        CacheRegistry.register(this)
    }

    override fun set(key: K, value: V) {
        cache.put(key, value)
    }

    override fun get(key: K): V? = cache.get(key)

    override fun evictAll() = cache.evictAll()
}
