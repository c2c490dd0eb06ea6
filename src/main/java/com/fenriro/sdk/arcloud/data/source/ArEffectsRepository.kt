/*
 * Declares how AR effects are seeded from a prioritized name set, fetched once through suspend
 * calls, or watched as LiveData.
 */
package com.fenriro.sdk.arcloud.data.source

import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult

interface ArEffectsRepository {

    fun prepareInitialEffects(prioritizedEffects: Set<String>)

    /**
     * A null return means no result at all, which is separate from anything the
     * EffectsLoadingResult wrapper reports.
     */
    suspend fun getEffectData(effect: ArEffect): EffectsLoadingResult<ArEffect>?

    suspend fun getEffects(): EffectsLoadingResult<List<ArEffect>>?

    fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>>

    fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>>

    companion object {
        const val TAG = "EffectsRepository"
    }
}
