package com.fenriro.sdk.arcloud.data.source.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

/**
 * Room runs the suspend methods off the main thread, and re-emits the LiveData queries whenever
 * the arEffect table changes. On a key conflict, a REPLACE insert deletes the existing row and
 * writes the new one. updateEffect returns 0 when no stored row has the effect's primary key.
 * deleteInitialEffects removes only rows with isDefault = 1, the column added in version 3.
 */
@Dao
interface ArEffectDao {
    /**
     * Select all AR Effects
     */
    @Query("SELECT * FROM arEffect")
    suspend fun getAll(): List<ArEffect>

    /**
     * Get an Effect by its name
     *
     * @param name the effect name
     */
    @Query("SELECT * FROM arEffect where name = :name")
    suspend fun getEffectByName(name: String): ArEffect?

    /**
     * Observes list of effects.
     *
     * @return all effects.
     */
    @Query("SELECT * FROM arEffect")
    fun observeEffects(): LiveData<List<ArEffect>>

    /**
     * Observes a single effect by name.
     *
     * @param effectName the effect name.
     * @return the effect.
     */
    @Query("SELECT * FROM arEffect WHERE name = :effectName")
    fun observeEffectsByName(effectName: String): LiveData<ArEffect>

    /**
     * Insert a list of effects in the database. Effects that already exist are replaced.
     *
     * @param effect the list of effects to be inserted or replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(effect: List<ArEffect>)

    /**
     * Insert an effect in the database. If the effect already exists, replace it.
     *
     * @param effect the effect to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEffect(effect: ArEffect)

    /**
     * Update an effect.
     *
     * @param task effect to be updated
     * @return the number of effects updated.
     */
    @Update
    suspend fun updateEffect(task: ArEffect): Int

    /**
     * Delete an effect.
     */
    @Delete
    suspend fun deleteEffect(arEffect: ArEffect)

    /**
     * Delete all effects.
     */
    @Query("DELETE FROM arEffect")
    suspend fun deleteEffects()

    /**
     * Delete all initial effects.
     */
    @Query("DELETE FROM arEffect WHERE isDefault = 1")
    suspend fun deleteInitialEffects()
}
