package com.fenriro.sdk.effects.ve.`object`

import android.util.Size

/**
 * Draws an animated GIF over the frame, looping: the frame shown is the one whose span the effect
 * time falls in. With frames of 100, 200 and 100 ms, 0.25 s shows the second one and 0.45 s the first.
 */
class GifRenderer(
    private val gifDecoder: GifDecoder,
    drawSize: Size
) : ObjectRenderer(drawSize, OBJECT_FRAGMENT_SHADER) {

    private val frameDurationsMs = gifDecoder.getFrameDurationsMs()
    private val totalDurationMs = frameDurationsMs.sum()
    private var currentFrame = -1

    override fun updateTexture(timeSec: Float) {
        val frame = frameAt((timeSec * 1000).toLong())
        if (frame != currentFrame) {
            gifDecoder.frameToTexture(frame)
            currentFrame = frame
        }
    }

    private fun frameAt(timeMs: Long): Int {
        if (totalDurationMs <= 0L) return 0
        var left = Math.floorMod(timeMs, totalDurationMs)
        frameDurationsMs.forEachIndexed { index, duration ->
            if (left < duration) return index
            left -= duration
        }
        return frameDurationsMs.lastIndex
    }

    override fun release() {
        super.release()
        gifDecoder.release()
    }
}
