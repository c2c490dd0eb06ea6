package com.fenriro.sdk.export.internal

import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.render.GLEffectsDrawer

/**
 * Exports one range of the video: draws each of its frames with effects into the encoder.
 * speedTimes gives, for each millisecond of the range, its output time (ns) after speed effects.
 */
internal abstract class BaseExportWork(
    protected val exportParams: ExportParams,
    protected val videoIndex: Int,
    protected val timeOffset: Long,
    protected val drawer: GLEffectsDrawer,
    protected val encodingBundle: EncodingBundle,
    protected val speedTimes: LongArray,
    protected val speedData: FloatArray,
) {
    /**
     * Receives the position processed in the range, in milliseconds.
     */
    fun interface OnProcessedPositionListener {
        fun onProcessed(positionMs: Long)
    }

    @Volatile
    protected var isStopped = false

    abstract fun decode(listener: OnProcessedPositionListener)

    open fun stop() {
        isStopped = true
    }

    /**
     * Output time (ns) of a position in the range, after the earlier ranges.
     */
    protected fun outputTimeNs(positionMs: Int): Long =
        timeOffset + speedTimes[positionMs.coerceIn(0, speedTimes.lastIndex.coerceAtLeast(0))]

    protected fun timeBundle(positionMs: Int) = TimeBundle(videoIndex, positionMs)
}
