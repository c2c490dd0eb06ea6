package com.fenriro.sdk.effects.ve.transitions

import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable

import java.util.UUID

abstract class BaseTransitionEffectDrawable(
    val durationSec: Float
) : VisualEffectDrawable {

    override val uuid: UUID = UUID.randomUUID()

    /**
     * The key depends only on the concrete class, so instances with different durations share one
     * key.
     */
    override val cacheKey: String
        get() = javaClass.name

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider {
        null
    }

    override val type: Int
        get() = 8
}
