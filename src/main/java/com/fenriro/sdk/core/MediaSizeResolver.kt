/*
 * Maps a resolution, as a preset or an Int, plus an aspect ratio to a pixel Size; also adjusts
 * presets.
 */
package com.fenriro.sdk.core

import android.util.Size

interface MediaSizeResolver {
    fun resolveResolution(resolution: VideoResolution.Exact): VideoResolution.Exact
    fun resolveSize(resolution: VideoResolution.Exact, aspectRatio: AspectRatio): Size
    fun resolveSize(resolution: Int, aspectRatio: AspectRatio): Size
}
