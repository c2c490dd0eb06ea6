/*
 * Defines the Room migrations that move the ArEffect table from schema version 1 to 2, then from 2
 * to 3.
 */
package com.fenriro.sdk.arcloud.data.source.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The DEFAULT is needed because SQLite cannot add a NOT NULL column to existing rows
        // without one.
        database.execSQL("ALTER TABLE ArEffect ADD COLUMN arType TEXT NOT NULL DEFAULT ''")
    }
}

// Clears stored effects before adding the isDefault column
val MIGRATION_2_3: Migration = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DELETE FROM ArEffect")
        database.execSQL("ALTER TABLE ArEffect ADD COLUMN isDefault INTEGER NOT NULL DEFAULT 0")
    }
}
