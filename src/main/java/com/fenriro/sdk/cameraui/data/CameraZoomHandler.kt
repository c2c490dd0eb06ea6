/*
 * Keeps one shared zoom level, built up from gesture deltas and clamped to 0 to 1000.
 */
package com.fenriro.sdk.cameraui.data

import kotlin.math.max
import kotlin.math.min

object CameraZoomHandler {
    private const val ZOOM_MULTIPLY_FACTOR = 0.5f
    @Volatile
    private var recentZoom: Float = 0f

    fun calculateZoom(diff: Float, onChanged: (Int) -> Unit) {
        if (diff != 0f) {
            // For example, a zoom of 10 with diff 8 becomes 14 and is reported as 14; negative
            // diffs stop at 0.
            recentZoom += ZOOM_MULTIPLY_FACTOR * diff
            recentZoom = min(1000f, max(recentZoom, 0f))
            onChanged.invoke(recentZoom.toInt())
        }
    }

    fun reset() {
        recentZoom = 0f
    }

    fun setValue(zoom: Int) = setValue(zoom.toFloat())

    fun setValue(zoom: Float) {
        recentZoom = zoom
    }
}
