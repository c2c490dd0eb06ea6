package com.fenriro.sdk.ve.media

/**
 * A native pool of equal direct buffers that formatters write their output into. A buffer goes
 * back to the pool when its samples are released; a pool that runs dry grows, so there is always
 * a buffer to write into.
 */
class BufferQueue(buffersCount: Int, bufferSize: Int) {

    interface Callback {
        fun onBufferQueueStatusUpdated(freeBuffers: Int)
    }

    val nativeHandle: Long = nativeCreate(buffersCount, bufferSize)

    val availableBuffers: Int
        get() = nativeAvailableBuffers(nativeHandle)

    /**
     * The callback learns the number of free buffers at once.
     */
    fun addCallback(callback: Callback) {
        callback.onBufferQueueStatusUpdated(availableBuffers)
    }

    fun removeCallback(callback: Callback) {
    }

    fun release() {
        nativeRelease(nativeHandle)
    }

    private external fun nativeCreate(buffersCount: Int, bufferSize: Int): Long
    private external fun nativeAvailableBuffers(handle: Long): Int
    private external fun nativeRelease(handle: Long)

    companion object {
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }
}
