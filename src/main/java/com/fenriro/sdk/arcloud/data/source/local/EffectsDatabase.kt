/*
 * Declares the Room database that stores ArEffect rows at schema version 3. It builds the database
 * from a file named Effects and registers both migrations so older files can be upgraded.
 */
package com.fenriro.sdk.arcloud.data.source.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

@Database(entities = [ArEffect::class], version = 3, exportSchema = false)
internal abstract class EffectsDatabase : RoomDatabase() {
    abstract fun effectDao(): ArEffectDao

    companion object {
        fun buildDatabase(context: Context): EffectsDatabase {
            // A version 1 file runs MIGRATION_1_2 and then MIGRATION_2_3. If a step has no
            // registered migration, Room fails when it opens the database.
            return Room.databaseBuilder(
                    context.applicationContext,
                    EffectsDatabase::class.java, "Effects"
                )
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .build()
        }
    }
}
