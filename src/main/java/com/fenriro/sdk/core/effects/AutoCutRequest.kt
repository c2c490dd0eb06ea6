package com.fenriro.sdk.core.effects

/**
 * Parameters of an auto-cut: how many frames per second are analysed and how many themes are made.
 */
data class AutoCutRequest(
    val frameIndexPerSecond: Int,
    val numThemes: Int
)

/**
 * A video used by auto-cut: the part of [path] from [startPosition] lasting [duration] (seconds).
 */
class AutoCutVideoSource(
    filePath: String,
    startTimeSec: Float,
    durationSec: Float
) {
    val path: String = filePath
    val startPosition: Float = startTimeSec
    val duration: Float = durationSec

    override fun toString() = "AutoCutVideoSource($path, $startPosition, $duration)"
}
