/*
 * Keeps decoded GIF frame buffers in a memory-bounded LRU cache and registers itself with
 * CacheRegistry, so entries can be dropped per URI or all at once.
 */
package com.fenriro.sdk.ve.media

import android.net.Uri
import android.util.LruCache
import com.fenriro.sdk.core.CacheRegistry
import java.nio.ByteBuffer

internal class DefaultGifFramesCache : GifFramesCache {
    /**
     * A fifth of the heap limit, in KB; e.g. a 256 MB limit gives 52428 KB.
     */
    private val maxSizeKb = Runtime.getRuntime().maxMemory() / 1024 / 5

    // Entries are measured in kilobytes
    private val cache = object : LruCache<GifFramesCache.CacheKey, ByteBuffer>(maxSizeKb.toInt()) {
        override fun sizeOf(key: GifFramesCache.CacheKey, value: ByteBuffer): Int {
            return value.capacity() / 1024
        }
    }

    init {
        CacheRegistry.register(this)
    }

    override fun evict(uri: Uri) {
        // Iterates over a snapshot copy, so removing entries does not disturb the iteration.
        cache.snapshot().filter { it.key.uri == uri }.keys.forEach(cache::remove)
    }

    override fun evictAll() {
        cache.evictAll()
    }

    override fun get(key: GifFramesCache.CacheKey): ByteBuffer? {
        return cache.get(key)
    }

    override fun set(key: GifFramesCache.CacheKey, value: ByteBuffer) {
        cache.put(key, value)
    }
}
