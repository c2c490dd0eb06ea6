/*
 * Keeps the local cache of AR effects in step with the backend and with effects bundled in the app
 * assets. Each effect listing and effect observer reads from the local data source, so the remote
 * data source and the assets only feed data into it. getEffects merges the backend list with
 * cached entries and saves the result. getEffectData downloads a single effect and writes its new
 * file and preview paths back to the cache. prepareInitialEffects seeds the cache from assets,
 * loading the prioritized names on the calling thread and the rest in the background.
 */
package com.fenriro.sdk.arcloud.data.source

import android.content.res.AssetManager
import android.os.SystemClock
import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.ArEffectsAssetsManager
import com.fenriro.sdk.arcloud.data.AssetEffectsProvider
import com.fenriro.sdk.arcloud.data.source.local.EffectsLocalDataSource
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.data.source.remote.EffectsRemoteDataSource
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *
 * Ar effects repository
 *
 * @property remoteDataSource remote data source.
 * @property localDataSource [EffectsLocalDataSource]
 * @property effectsPreviewManager [ArEffectsAssetsManager]
 * @property assets [android.content.res.AssetManager]
 * @property ioDispatcher [CoroutineDispatcher]
 *
 * {@label Ar-Effects}
 */
class BackendArEffectsRepository(
    private val remoteDataSource: EffectsRemoteDataSource,
    private val localDataSource: EffectsLocalDataSource,
    private val assetEffectsProvider: AssetEffectsProvider,
    private val effectsPreviewManager: ArEffectsAssetsManager,
    private val assets: AssetManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ArEffectsRepository {

    override suspend fun getEffectData(effect: ArEffect): EffectsLoadingResult<ArEffect> =
        when (val result = remoteDataSource.getEffectData(effect.uri)) {
            is EffectsLoadingResult.Success -> {
                // On success the remote result's data is the downloaded effect's files path, and
                // the preview path is derived from it.
                val filesPath = result.data
                val previewPath = effectsPreviewManager.createPreviewPath(filesPath)
                // The copy replaces the remote uri with the local files path, so later reads of
                // the cache point at the downloaded files.
                effect.copy(
                    uri = filesPath,
                    preview = previewPath
                ).also { updatedEffect ->
                    // update cache entry
                    localDataSource.saveEffect(updatedEffect)
                }.let(EffectsLoadingResult<ArEffect>::Success)
            }
            is EffectsLoadingResult.Error -> result
        }

    /**
     * Remote errors, local errors and any thrown exception are returned as errors instead of a
     * list.
     */
    override suspend fun getEffects(): EffectsLoadingResult<List<ArEffect>> {
        try {
            when (val remoteLoadingResult = remoteDataSource.getEffectsList()) {
                is EffectsLoadingResult.Success -> {

                    // The cache is read only after a successful backend fetch.
                    val localLoadingResult = localDataSource.getEffectsList()
                    if (localLoadingResult is EffectsLoadingResult.Success) {
                        // The backend list is the base. Cached entries are folded into it by name.
                        val effectsList = remoteLoadingResult.data.toMutableList()
                        localLoadingResult.data.forEach { cacheEntry ->
                            // Initial effects (eTag == null) are kept in the list
                            if (cacheEntry.eTag == null) {
                                effectsList.add(cacheEntry)
                                return@forEach
                            }
                            // Only the first backend entry with a matching name is considered.
                            val index = effectsList.indexOfFirst { it.name == cacheEntry.name }
                            if (index == -1) {
                                removeEffectDir(cacheEntry)
                            } else {
                                // keep cached effect but take AR Type from backend
                                if (effectsList[index].eTag == cacheEntry.eTag && effectsList[index].arType != cacheEntry.arType) {
                                    // Same eTag but a different AR type keeps the cached entry and
                                    // takes the backend's type. For example, a backend A(e1,
                                    // typeX) and a cached A(e1, typeY) become the cached A with
                                    // typeX.
                                    effectsList[index] = cacheEntry.copy(arType = effectsList[index].arType)
                                } else if (effectsList[index].eTag == cacheEntry.eTag) {
                                    // With the same eTag and type, the cached entry wins. If the
                                    // eTags differ, the backend entry stays.
                                    effectsList[index] = cacheEntry
                                }
                            }
                        }
                        // update cached effects
                        localDataSource.saveEffects(effectsList)
                    } else {
                        // A failed cache read aborts the merge, and nothing is saved.
                        return localLoadingResult
                    }
                }
                is EffectsLoadingResult.Error -> return remoteLoadingResult
            }
        } catch (ex: Exception) {
            return EffectsLoadingResult.Error(ex)
        }

        // The cache is read again, so the caller sees whatever the local source holds after
        // saving, not the merged list itself.
        return localDataSource.getEffectsList()
    }

    override fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>> {
        return localDataSource.observeEffects()
    }

    override fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>> {
        return localDataSource.observeEffect(effectName)
    }

    override fun prepareInitialEffects(prioritizedEffects: Set<String>) {

        // If the asset listing returns null, the list is empty.
        val allEffects = assets.list("bnb-resources/effects")?.toList() ?: emptyList()
        // Removes the prioritized names, so they are not loaded a second time in the background.
        val remainedEffects = allEffects - prioritizedEffects

        // The elapsed time covers only the blocking load of prioritized effects.
        val prioritizedLoadStart = SystemClock.elapsedRealtime()
        val prioritizedEffectsLoaded = assetEffectsProvider.loadMaskEffects(prioritizedEffects.toList())
        val prioritizedLoadTimeMs = SystemClock.elapsedRealtime() - prioritizedLoadStart

        "prepare backend effects: " +
                "available = $allEffects, " +
                "prioritized = $prioritizedEffects, " +
                "remaining = $remainedEffects, " +
                "time to load prioritized = $prioritizedLoadTimeMs " +
                ""

        // This function returns before the job finishes. Cached initial effects are replaced only
        // once both background loads complete.
        GlobalScope.launch(ioDispatcher) {
            val remainedEffectsLoaded = async { assetEffectsProvider.loadMaskEffects(remainedEffects) }
            val lutsLoaded = async { assetEffectsProvider.loadLutsEffects() }
            // Deleting starts while the two loads are still running. The combined save happens
            // only after both awaits.
            localDataSource.deleteInitialEffects()

            // save effects loaded from assets
            val effectsToSave = prioritizedEffectsLoaded +
                    remainedEffectsLoaded.await() +
                    lutsLoaded.await()

            localDataSource.saveEffects(effectsToSave)
        }
    }

    /**
     * @suppress
     */
    private suspend fun removeEffectDir(arEffect: ArEffect) {
        // File work is moved to the IO dispatcher.
        withContext(ioDispatcher) {
            val effectPath = arEffect.uri
            val effectDir = effectPath.let(::File)
            // delete effect from cache only if directory
            // was actually deleted
            if (effectDir.exists()) {
                // If the recursive delete fails, the cache entry is kept. A later getEffects call
                // will then try to remove it again while the backend still lacks the name.
                if(effectDir.deleteRecursively()) {
                    localDataSource.deleteEffect(arEffect)
                }
            } else {
                // If effect was downloaded, but effect
                // with this name was deleted from server,
                // we must delete its cache
                localDataSource.deleteEffect(arEffect)
            }
        }
    }
}
