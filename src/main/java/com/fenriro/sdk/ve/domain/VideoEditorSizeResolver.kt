/*
 * Turns a requested resolution and aspect ratio into a frame Size with even sides. Exact
 * resolutions are first capped to HD when the license lacks FHD. The size then sets the short
 * side, and ratios at or beyond 1:2 or 2:1 borrow a side from the provider's default aspect
 * instead.
 */
package com.fenriro.sdk.ve.domain

import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.getForOrientation
import com.fenriro.sdk.core.isVerticalOrientation
import com.fenriro.sdk.core.license.FenriroLicenseManager
import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt

class VideoEditorSizeResolver(
    private val aspectRatioProvider: AspectRatioProvider
) : MediaSizeResolver {
    /**
     * Read on every access, so license changes apply without a new resolver.
     */
    private val supportsFHD: Boolean
        get() = FenriroLicenseManager.getLicense().supportsFHD

    private fun provideForAspect(size: Int, aspectRatio: AspectRatio): Size {
        val doubleSize = size.toDouble()
        // A zero aspect is treated as unset and replaced by the provider's default.
        val ratio = aspectRatio.aspect.takeIf { it != 0.0 }
            ?: aspectRatioProvider.provide().aspect
        // Lazy, so this recursive call runs only for extreme ratios or a zero-sized result.
        val fallback by lazy(LazyThreadSafetyMode.NONE) {
            provideForAspect( size = size, aspectRatio = aspectRatioProvider.provide().getForOrientation(aspectRatio.isVerticalOrientation()))
        }
        val height: Double
        val width: Double
        when {
            ratio <= 0.5 -> {
                width = fallback.height * ratio
                height = fallback.height.toDouble()
            }
            // Portrait: size is the width, so 720 at 0.5625 gives height 1280.
            ratio < 1.0 -> {
                width = doubleSize
                height = width / ratio
            }
            ratio >= 2.0 -> {
                height = fallback.width.toDouble() / ratio
                width = fallback.width.toDouble()
            }
            else -> {
                height = doubleSize
                width = height * ratio
            }
        }
        // An odd side is bumped up by one, so 541 becomes 542.
        val result = Size(width.roundToInt().scaleToEven, height.roundToInt().scaleToEven)
        return result.takeIf { it.width != 0 && it.height != 0 } ?: fallback
    }

    private fun resolveByToken(resolution: VideoResolution.Exact) = when {
        !supportsFHD && resolution > VideoResolution.Exact.HD -> VideoResolution.Exact.HD
        else -> resolution
    }

    // rectangle sides length must be even
    private val Int.scaleToEven: Int get() = if (this % 2 == 1) this + 1 else this

    override fun resolveResolution(resolution: VideoResolution.Exact): VideoResolution.Exact =
        resolveByToken(resolution)

    override fun resolveSize(resolution: VideoResolution.Exact, aspectRatio: AspectRatio): Size =
        provideForAspect(resolveByToken(resolution).size, aspectRatio)

    override fun resolveSize(resolution: Int, aspectRatio: AspectRatio): Size =
        provideForAspect(resolution, aspectRatio)

}
