package com.fenriro.sdk.core.media

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A pool of direct buffers: [provide] lends a free one (index and buffer), [release] returns it.
 */
interface MediaBufferProvider {
    fun isAvailable(): Boolean
    fun provide(size: Int): Pair<Int, ByteBuffer>
    fun release(index: Int)
}

/**
 * Pool of [count] buffers, each grown to the largest size asked for it.
 */
class DefaultMediaBufferProvider(count: Int) : MediaBufferProvider {

    private val buffers = arrayOfNulls<ByteBuffer>(count)
    private val used = BooleanArray(count)

    @Synchronized
    override fun isAvailable(): Boolean = used.any { !it }

    @Synchronized
    override fun provide(size: Int): Pair<Int, ByteBuffer> {
        val index = used.indexOfFirst { !it }
        check(index >= 0) { "No free buffer" }
        val buffer = buffers[index]?.takeIf { it.capacity() >= size }
            ?: ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()).also { buffers[index] = it }
        buffer.clear()
        used[index] = true
        return index to buffer
    }

    @Synchronized
    override fun release(index: Int) {
        used[index] = false
    }
}
