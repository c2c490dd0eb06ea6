/*
 * Finds the bitrate of the exact resolution whose size matches, or -1 when none does.
 */
package com.fenriro.sdk.core.ext

import com.fenriro.sdk.core.VideoResolution

object VideoResolutionUtils {

    @JvmStatic
    fun findBitrate(sizeP: Int): Int {
        return VideoResolution.Exact.values().firstOrNull { resolution ->
            resolution.size == sizeP
        }?.bitrateBps ?: -1
    }
}
