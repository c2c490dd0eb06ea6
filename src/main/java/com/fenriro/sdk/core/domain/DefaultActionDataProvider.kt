package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.effects.ArEffectInfo

/**
 * Action data of an effect with no actions of its own: only the default commands on activation.
 */
class DefaultActionDataProvider(
    override val effectInfo: ArEffectInfo
) : EffectPlayerActionDataProvider()
