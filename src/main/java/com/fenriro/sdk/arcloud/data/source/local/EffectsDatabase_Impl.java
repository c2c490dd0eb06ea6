package com.fenriro.sdk.arcloud.data.source.local;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.bx3;
import unnamed.e18;
import unnamed.f18;
import unnamed.i57;
import unnamed.jd1;
import unnamed.k48;
import unnamed.kk1;
import unnamed.p45;

/**
 * Database holding the single ArEffect table. Its DAO is built lazily and shared.
 */
public final class EffectsDatabase_Impl extends EffectsDatabase {
  private volatile ArEffectDao _arEffectDao;

  @Override
  public f18 createOpenHelper(kk1 config) {
    final i57 _openCallback = new i57(config, new i57.b(3) {
      @Override
      public void createAllTables(e18 db) {
        // preview and eTag are the only nullable columns. deleteInitialEffects depends on eTag
        // being able to be null.
        db.n("CREATE TABLE IF NOT EXISTS `ArEffect` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `uri` TEXT NOT NULL, `preview` TEXT, `eTag` TEXT, `isDefault` INTEGER NOT NULL, `typeId` INTEGER NOT NULL, `arType` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash is the same string as the first hash passed to the callback below, and the two
        // must stay equal.
        db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bfa566d25c1eaf184dcbfe6aeb66e966')");
      }

      @Override
      public void dropAllTables(e18 db) {
        db.n("DROP TABLE IF EXISTS `ArEffect`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(db);
          }
        }
      }

      @Override
      public void onCreate(e18 db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(db);
          }
        }
      }

      @Override
      public void onOpen(e18 db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(db);
          }
        }
      }

      @Override
      public void onPreMigrate(e18 db) {
        jd1.b(db);
      }

      @Override
      public void onPostMigrate(e18 db) {
      }

      @Override
      public i57.c onValidateSchema(e18 db) {
        // This expected schema must mirror the CREATE TABLE exactly: type, NOT NULL flag, and
        // primary-key position (1 for id, 0 for the rest). Any difference makes validation fail.
        final HashMap<String, k48.a> _columnsArEffect = new HashMap<String, k48.a>(8);
        _columnsArEffect.put("id", new k48.a("id", "INTEGER", true, 1, null, 1));
        _columnsArEffect.put("name", new k48.a("name", "TEXT", true, 0, null, 1));
        _columnsArEffect.put("uri", new k48.a("uri", "TEXT", true, 0, null, 1));
        _columnsArEffect.put("preview", new k48.a("preview", "TEXT", false, 0, null, 1));
        _columnsArEffect.put("eTag", new k48.a("eTag", "TEXT", false, 0, null, 1));
        _columnsArEffect.put("isDefault", new k48.a("isDefault", "INTEGER", true, 0, null, 1));
        _columnsArEffect.put("typeId", new k48.a("typeId", "INTEGER", true, 0, null, 1));
        _columnsArEffect.put("arType", new k48.a("arType", "TEXT", true, 0, null, 1));
        final HashSet<k48.c> _foreignKeysArEffect = new HashSet<k48.c>(0);
        final HashSet<k48.e> _indicesArEffect = new HashSet<k48.e>(0);
        final k48 _infoArEffect = new k48("ArEffect", _columnsArEffect, _foreignKeysArEffect, _indicesArEffect);
        final k48 _existingArEffect = k48.a(db, "ArEffect");
        // On mismatch the failure message carries both the expected and the found table info for
        // diagnosis.
        if (!_infoArEffect.equals(_existingArEffect)) {
          return new i57.c(false, "ArEffect(com.fenriro.sdk.arcloud.data.source.model.ArEffect).\n"
                  + " Expected:\n" + _infoArEffect + "\n"
                  + " Found:\n" + _existingArEffect);
        }
        return new i57.c(true, null);
      }
    }, "bfa566d25c1eaf184dcbfe6aeb66e966", "f405241214c96c13243f0d01b245baa6");
    final f18.b _sqliteConfig = f18.b.a(config.a)
        .c(config.b)
        .b(_openCallback)
        .a();
    final f18 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public bx3 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new bx3(this, _shadowTablesMap, _viewTables, "ArEffect");
  }

  @Override
  public void clearAllTables() {
    // This call does blocking disk work, so it is refused on the main thread.
    super.assertNotMainThread();
    final e18 _db = super.getOpenHelper().t0();
    try {
      super.beginTransaction();
      _db.n("DELETE FROM `ArEffect`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after endTransaction even when the delete throws. VACUUM cannot run
      // inside a transaction, which is why it comes after endTransaction.
      _db.v0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.D0()) {
        _db.n("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ArEffectDao.class, ArEffectDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<p45> getAutoMigrations(
      Map<Class<Object>, Object> autoMigrationSpecsMap) {
    final List<p45> _autoMigrations = Arrays.asList(new p45[0]);
    return _autoMigrations;
  }

  @Override
  public ArEffectDao effectDao() {
    // Double-checked locking. The volatile field lets the unlocked read see a fully built DAO, and
    // the lock ensures only one instance is ever created.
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
