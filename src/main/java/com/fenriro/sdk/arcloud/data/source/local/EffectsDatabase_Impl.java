/*
 * Creates and opens the SQLite database behind EffectsDatabase. On first open it creates the
 * ArEffect table and records an identity hash. On later opens it checks the live table against the
 * expected column layout, drops the table on destructive migration, and forwards create, open and
 * migration events to registered callbacks. It also wires the invalidation tracker to the ArEffect
 * table, which the DAO's LiveData queries depend on. It can wipe all data, and it hands out one
 * lazily created ArEffectDao_Impl bound to this database.
 */
package com.fenriro.sdk.arcloud.data.source.local;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class EffectsDatabase_Impl extends EffectsDatabase {
  /**
   * volatile so the double-checked lazy creation in effectDao never publishes a half-built
   * instance to another thread.
   */
  private volatile ArEffectDao _arEffectDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 3 is the schema version; the first hash string passed below matches the one written
    // into room_master_table, and RoomOpenHelper compares them on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // id is the primary key; every column except preview and eTag is declared NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ArEffect` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `uri` TEXT NOT NULL, `preview` TEXT, `eTag` TEXT, `isDefault` INTEGER NOT NULL, `typeId` INTEGER NOT NULL, `arType` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in a fixed row so later opens can detect a schema mismatch.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bfa566d25c1eaf184dcbfe6aeb66e966')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // After the table is dropped, each registered callback is told about the destructive
        // migration.
        db.execSQL("DROP TABLE IF EXISTS `ArEffect`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The open database is stored before the invalidation tracker is initialized, because the
        // tracker works through it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration step.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsArEffect = new HashMap<String, TableInfo.Column>(8);
        // Column arguments are name, type, not-null flag, primary-key position (1 for id, 0
        // otherwise), default value and a trailing 1.
        _columnsArEffect.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsArEffect.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsArEffect.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, 1));
        _columnsArEffect.put("preview", new TableInfo.Column("preview", "TEXT", false, 0, null, 1));
        _columnsArEffect.put("eTag", new TableInfo.Column("eTag", "TEXT", false, 0, null, 1));
        _columnsArEffect.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, 1));
        _columnsArEffect.put("typeId", new TableInfo.Column("typeId", "INTEGER", true, 0, null, 1));
        _columnsArEffect.put("arType", new TableInfo.Column("arType", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArEffect = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArEffect = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArEffect = new TableInfo("ArEffect", _columnsArEffect, _foreignKeysArEffect, _indicesArEffect);
        final TableInfo _existingArEffect = TableInfo.read(db, "ArEffect");
        // Any column, type, nullability or key difference fails validation with a message showing
        // both the expected and the found layout.
        if (!_infoArEffect.equals(_existingArEffect)) {
          return new RoomOpenHelper.ValidationResult(false, "ArEffect(com.fenriro.sdk.arcloud.data.source.model.ArEffect).\n"
                  + " Expected:\n" + _infoArEffect + "\n"
                  + " Found:\n" + _existingArEffect);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bfa566d25c1eaf184dcbfe6aeb66e966", "f405241214c96c13243f0d01b245baa6");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The configured factory builds the helper, so the storage backend comes from config rather
    // than from this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ArEffect is tracked, with no shadow tables or views, so LiveData queries refresh only
    // on writes to that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ArEffect");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ArEffect`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, and VACUUM runs only when no outer
      // transaction is still open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the single DAO to its empty converter list.
    _typeConvertersMap.put(ArEffectDao.class, ArEffectDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations are declared, so the list is empty.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public ArEffectDao effectDao() {
    // The fast path reads without locking; the second check inside the lock ensures racing threads
    // create only one DAO.
    if (_arEffectDao != null) {
      return _arEffectDao;
    } else {
      synchronized(this) {
        if(_arEffectDao == null) {
          _arEffectDao = new ArEffectDao_Impl(this);
        }
        return _arEffectDao;
      }
    }
  }
}
