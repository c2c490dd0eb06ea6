package com.fenriro.sdk.core.encoding.sync

/**
 * Keeps a renderer from running ahead of the encoder: a frame is marked started before it is
 * drawn, the encoder marks it encoded, and the renderer waits for that before the next one.
 */
interface EncoderSync {
    fun setEncodingStarted()
    fun setVideoEncoded()
    fun waitForEncodingReady()
}

/**
 * [EncoderSync] of a video-only encoding. Waiting gives up after [timeoutMs], so a stalled
 * encoder does not hang the renderer.
 */
class EncoderVideoSync @JvmOverloads constructor(private val timeoutMs: Long = 1000L) : EncoderSync {
    private val lock = Object()
    private var videoEncoded = true

    override fun setEncodingStarted() = synchronized(lock) {
        videoEncoded = false
    }

    override fun setVideoEncoded() = synchronized(lock) {
        videoEncoded = true
        lock.notifyAll()
    }

    override fun waitForEncodingReady() = synchronized(lock) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!videoEncoded) {
            val left = deadline - System.currentTimeMillis()
            if (left <= 0) break
            lock.wait(left)
        }
    }
}
