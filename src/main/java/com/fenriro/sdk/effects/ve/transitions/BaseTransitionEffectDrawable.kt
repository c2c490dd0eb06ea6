/*
 * Shared base for transition drawables: each instance gets its own random UUID and a null
 * render-params provider, and reports type 8. Its durationSec is exposed to subclasses.
 */
package com.fenriro.sdk.effects.ve.transitions

import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable

import java.util.UUID

abstract class BaseTransitionEffectDrawable(
    val durationSec: Float
) : VisualEffectDrawable {

    private val uuid: UUID = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    /**
     * Keyed by class name only, so instances of one subclass share a key whatever their
     * durationSec.
     */
    override fun getCacheKey(): String = javaClass.name

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider {
        null
    }

    override fun getType() = 8
}
