package com.fenriro.sdk.playback.internal.avplayer.video

import com.fenriro.sdk.ve.media.DecoderOutputSurface
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Held by the decoder while a rendered frame waits to be drawn; the player unlocks it after
 * drawing. awaitFrameReceive waits a little for the frame to reach the surface texture.
 */
internal class AVPlayerSurfaceLock : DecoderOutputSurface.SurfaceOutputLock {
    private val lock = Semaphore(1)
    private val frameReceived = Semaphore(0)

    override fun lock() {
        lock.acquire()
    }

    override fun unlock() {
        if (lock.availablePermits() == 0) lock.release()
    }

    override fun onFrameReceived() {
        frameReceived.release()
    }

    override fun awaitFrameReceive() {
        frameReceived.tryAcquire(FRAME_WAIT_MS, TimeUnit.MILLISECONDS)
    }

    private companion object {
        const val FRAME_WAIT_MS = 100L
    }
}
