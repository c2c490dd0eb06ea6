package com.fenriro.sdk.ve.media

import android.view.Surface

/**
 * Decoder output into a surface. The decoder takes the lock before rendering a frame and the
 * consumer unlocks it once the frame is drawn; the retriever tells the consumer the frame's time.
 */
internal class DecoderOutputSurface(
    val surface: Surface,
    val outputSurfaceLock: SurfaceOutputLock,
    val decoderOutputTimestampRetriever: TimestampRetriever
) : DecoderOutputConfig() {

    interface SurfaceOutputLock {
        fun lock()
        fun unlock()
        fun onFrameReceived()
        fun awaitFrameReceive()
    }

    class TimestampRetriever {
        @Volatile
        var latestFrameTimestampUs: Long = 0L
    }
}
