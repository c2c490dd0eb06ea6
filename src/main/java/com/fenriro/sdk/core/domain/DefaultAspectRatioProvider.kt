package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.AspectRatio

/**
 * Portrait 9:16, the aspect of a phone held upright.
 */
class DefaultAspectRatioProvider : AspectRatioProvider {
    override fun provide() = AspectRatio(9.0 / 16.0)
}
