/*
 * Gives callers stored AR effects either as LiveData streams or as one-shot suspend reads, each
 * wrapped in EffectsLoadingResult. Every suspend call runs its DAO work on the injected
 * dispatcher, IO by default. One-shot reads catch exceptions and return them as Error results,
 * while writes and deletes let DAO exceptions reach the caller.
 */
package com.fenriro.sdk.arcloud.data.source.local

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EffectsLocalDataSource(
    private val effectDao: ArEffectDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Every emission is mapped to Success, so this stream never emits an Error result.
     */
    fun observeEffects(): LiveData<EffectsLoadingResult<List<ArEffect>>> =
        effectDao.observeEffects().map { EffectsLoadingResult.Success(it) }

    suspend fun getEffectsList(): EffectsLoadingResult<List<ArEffect>> = withContext(ioDispatcher) {
        try {
            val effects = effectDao.getAll()
            return@withContext EffectsLoadingResult.Success(effects)
        } catch (e: Exception) {
            return@withContext EffectsLoadingResult.Error(e)
        }
    }

    fun observeEffect(effectName: String): LiveData<EffectsLoadingResult<ArEffect>> =
        effectDao.observeEffectsByName(effectName).map { EffectsLoadingResult.Success(it) }

    suspend fun getEffectsByName(name: String): EffectsLoadingResult<ArEffect> =
        withContext(ioDispatcher) {
            try {
                val effect = effectDao.getEffectByName(name)
                // A null lookup becomes an Error holding EffectNotFoundException, so callers can
                // tell "not found" from a thrown failure by the exception type.
                if (effect != null) {
                    return@withContext EffectsLoadingResult.Success(effect)
                } else {
                    return@withContext EffectsLoadingResult.Error(EffectNotFoundException())
                }
            } catch (e: Exception) {
                return@withContext EffectsLoadingResult.Error(e)
            }
        }

    /**
     * The explicit Unit type drops whatever the DAO insert returns; there is no try/catch here.
     */
    suspend fun saveEffects(effects: List<ArEffect>) = withContext<Unit>(ioDispatcher) {
        effectDao.insertAll(effects)
    }

    suspend fun saveEffect(effect: ArEffect) = withContext<Unit>(ioDispatcher) {
        effectDao.insertEffect(effect)
    }

    suspend fun deleteEffect(effect: ArEffect) = withContext<Unit>(ioDispatcher) {
        effectDao.deleteEffect(effect)
    }

    /**
     * Unlike the other writes, this passes the DAO's return value through unchanged.
     */
    suspend fun updateEffect(effect: ArEffect) = withContext(ioDispatcher) {
        return@withContext effectDao.updateEffect(effect)
    }

    suspend fun deleteAll() = withContext<Unit>(ioDispatcher) {
        effectDao.deleteEffects()
    }

    suspend fun deleteInitialEffects() = withContext<Unit>(ioDispatcher) {
        effectDao.deleteInitialEffects()
    }
}
