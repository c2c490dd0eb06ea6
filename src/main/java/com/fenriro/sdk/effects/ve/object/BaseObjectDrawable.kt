/*
 * Shared base for object drawables, returning the caller-supplied uuid and render params as given
 * and leaving cache key, type, renderer and copying to subclasses.
 */
package com.fenriro.sdk.effects.ve.`object`

import com.fenriro.sdk.core.Copyable
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.UUID

abstract class BaseObjectDrawable<T>(val customUuid: UUID, val params: RenderParamsProvider) :
    VisualEffectDrawable, Copyable<T> {
    override fun getUuid(): UUID {
        return customUuid
    }

    override fun getRenderParamsProvider(): RenderParamsProvider {
        return params
    }
}
