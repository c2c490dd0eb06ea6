package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.ve.domain.TimeBundle
import java.io.Serializable

/**
 * Start and end of an effect, each as a window (video index) with a time in that window, and as a
 * total timeline position. An end of Int.MAX_VALUE means the effect is still open.
 */
open class BaseTimedEffect(
    var startWindow: Int,
    var startTime: Int,
    var startTotal: Int,
    var endWindow: Int,
    var endTime: Int,
    var endTotal: Int
) : Serializable {

    val isNotFinished: Boolean
        get() = endTotal == Int.MAX_VALUE

    /**
     * True when the bundle lies from the start (inclusive) to the end (exclusive).
     */
    fun isIncludesIn(timeBundle: TimeBundle): Boolean {
        val afterStart = timeBundle.window > startWindow ||
            (timeBundle.window == startWindow && timeBundle.time >= startTime)
        val beforeEnd = timeBundle.window < endWindow ||
            (timeBundle.window == endWindow && timeBundle.time < endTime)
        return afterStart && beforeEnd
    }

    override fun toString(): String =
        "start = [$startWindow, $startTime, $startTotal], end = [$endWindow, $endTime, $endTotal]"
}
