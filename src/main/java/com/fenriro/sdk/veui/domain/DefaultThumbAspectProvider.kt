/*
 * Always supplies a fixed thumbnail aspect ratio taken from the interface's default constant.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.AspectRatio

internal class DefaultThumbAspectProvider : ThumbAspectProvider {

    override fun provide(): ThumbAspect {
        return ThumbAspect.Fixed(AspectRatio(ThumbAspectProvider.DEFAULT_IMAGE_ASPECT_RATIO.toDouble()))
    }
}
