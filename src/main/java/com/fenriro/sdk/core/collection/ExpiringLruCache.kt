package com.fenriro.sdk.core.collection

import android.os.SystemClock
import android.util.LruCache

class ExpiringLruCache<K, V>(private val maxSize: Int, private val expirationTimeMs: Long) {

    private val expirationTimeMap = HashMap<K, Long>(maxSize)
    private val lruCache = LruCacheInternal()

    private fun getCurrentTimeMs() = SystemClock.elapsedRealtime()

    private fun getExpirationTimeFor(key: K): Long {
        return expirationTimeMap[key] ?: 0L
    }

    private fun remove(key: K) = lruCache.remove(key)
    private fun removeExpirationTime(key: K) {
        expirationTimeMap.remove(key)
    }

    /*
     * Returns the value for the given key.
     * If the value does not exist or its age is greater than expiration time, then null is returned.
     */
    @Synchronized
    operator fun get(key: K): V? {
        val value = lruCache.get(key)
        // A key with no stored expiry counts as time 0, which treats it as expired. Example: set
        // at 1000 ms with expirationTimeMs = 500 expires at 1500; a get at 1500 returns null.
        if (value != null && getCurrentTimeMs() >= getExpirationTimeFor(key)) {
            remove(key)
            return null
        }
        return value
    }

    // Adds data by key. Returns previous value.
    @Synchronized
    operator fun set(key: K, value: V) = lruCache.put(key, value).also {
        // Runs after put, because replacing a key fires entryRemoved, which deletes the old expiry
        // first.
        expirationTimeMap[key] = getCurrentTimeMs() + expirationTimeMs
    }

    inner class LruCacheInternal : LruCache<K,V>(maxSize) {
        public override fun entryRemoved(evicted: Boolean, key: K, oldValue: V, newValue: V?) {
            // Fires on eviction, removal and replacement, keeping both maps in step.
            removeExpirationTime(key)
        }
    }
}
