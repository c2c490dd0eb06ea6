package com.fenriro.sdk.core.domain

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.media.ReleasableObject

/**
 * Provides data and check availability for [ArEffect] in [ArEffectInfo]
 */
interface EffectPlayerActionDataManager : ReleasableObject {
    /**
     * Lets callers check an effect before building a provider for it; ReleasableObject means
     * implementations also release what they hold.
     */
    fun isEffectAvailable(effect: ArEffect): Boolean

    fun createProvider(
        arEffectInfo: ArEffectInfo
    ): EffectPlayerActionDataProvider
}
