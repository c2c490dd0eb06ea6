/*
 * Returns the one wrapped repository after asking it to prepare initial effects from the given
 * masks, so every provide call repeats that preparation on the same instance.
 */
package com.fenriro.sdk.arcloud.data.source

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class ArEffectsRepositoryProvider(
    private val arEffectsRepository: ArEffectsRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    fun provide(prioritizedMasks: Set<String>): ArEffectsRepository {
        arEffectsRepository.prepareInitialEffects(prioritizedMasks)
        return arEffectsRepository
    }
}
