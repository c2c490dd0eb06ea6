package com.fenriro.sdk.effects.ve.visual

import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.UUID

/**
 * A full-frame visual effect (type 1): no render params, and one cache key for all instances of a
 * class since they render the same.
 */
abstract class BaseVisualEffectDrawable : VisualEffectDrawable {

    private val uuid: UUID = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getCacheKey(): String = javaClass.name

    override fun getType(): Int = 1

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }
}
