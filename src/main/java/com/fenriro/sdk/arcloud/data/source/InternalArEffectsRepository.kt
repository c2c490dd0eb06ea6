/*
 * Serves AR effects from a local data source and fills that source from bundled assets. Reads and
 * observations go straight to the source. Seeding loads the prioritized masks on the calling
 * thread. A background coroutine then loads the other masks and the LUT effects in parallel,
 * clears the earlier initial effects and saves all three groups together.
 */
package com.fenriro.sdk.arcloud.data.source

import android.content.res.AssetManager
import android.os.SystemClock
import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.AssetEffectsProvider
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class InternalArEffectsRepository(
    private val localDataSource: EffectsLocalDataSource,
    private val assetEffectsProvider: AssetEffectsProvider,
    private val assets: AssetManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ArEffectsRepository {

    override suspend fun getEffectData(effect: ArEffect): EffectsLoadingResult<ArEffect>? {
        return localDataSource.getEffectsByName(effect.name)
    }

    override suspend fun getEffects(): EffectsLoadingResult<List<ArEffect>>? {
        return localDataSource.getEffectsList()
    }

    override fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>> {
        return localDataSource.observeEffect(effectName)
    }

    override fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>> {
        return localDataSource.observeEffects()
    }

    override fun prepareInitialEffects(prioritizedEffects: Set<String>) {
        // Each entry in the effects asset folder counts as one effect name, and a null listing
        // becomes empty.
        val availableEffects = assets.list("bnb-resources/effects")?.toList().orEmpty()
        // List minus set keeps asset order: [a, b, c] minus {b} gives [a, c].
        val secondaryLoadEffects = availableEffects - prioritizedEffects

        val startTimeMeasure = SystemClock.elapsedRealtime()

        // This blocks the caller, but these results are only saved later, along with the rest.
        val primaryEffects = assetEffectsProvider.loadMaskEffects(prioritizedEffects.toList())

        val timeSpent = SystemClock.elapsedRealtime() - startTimeMeasure

        val message = "prepare local effects: " +
                "available = $availableEffects, " +
                "prioritized = $prioritizedEffects, " +
                "remaining = $secondaryLoadEffects, " +
                "time to load prioritized = $timeSpent "

        // GlobalScope ties this job to no lifecycle, so it outlives the call and nothing cancels
        // it.
        GlobalScope.launch(ioDispatcher) {
            val secondaryEffects = async { assetEffectsProvider.loadMaskEffects(secondaryLoadEffects) }
            val lutEffects = async { assetEffectsProvider.loadLutsEffects() }

            // Both loads are already running here, and the single save call puts the prioritized
            // effects first.
            localDataSource.deleteInitialEffects()
            localDataSource.saveEffects(primaryEffects + secondaryEffects.await() + lutEffects.await())
        }
    }
}
