package com.fenriro.sdk.export.internal

import com.fenriro.sdk.ve.media.DecoderOutputSurface
import java.util.concurrent.Semaphore

/**
 * A binary lock built on a one-permit semaphore. It is not reentrant: calling lock twice without
 * unlock blocks forever.
 */
internal class DecoderSurfaceLockImpl :
    DecoderOutputSurface.SurfaceOutputLock {

    private val semaphore = Semaphore(1)

    override fun lock() {
        semaphore.acquire()
    }

    /**
     * Any thread may release the permit. Each unlock must match a lock, or the permit count grows
     * past one.
     */
    override fun unlock() {
        semaphore.release()
    }

    override fun onFrameReceived() {
        // No-op: frame delivery is not tracked
    }

    override fun awaitFrameReceive() {
        // No-op: returns immediately without waiting for a frame
    }
}
