/*
 * Picks the thumbnail shape, either following the video or using a fixed aspect ratio.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.AspectRatio

sealed class ThumbAspect {
    object ByVideo : ThumbAspect()
    data class Fixed(val aspectRatio: AspectRatio) : ThumbAspect()
}
