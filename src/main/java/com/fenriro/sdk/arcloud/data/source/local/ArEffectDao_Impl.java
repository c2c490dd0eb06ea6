/*
 * Implements the ArEffect data-access interface on top of a RoomDatabase, and every operation
 * works on the single ArEffect table. Writes go through adapters or shared DELETE statements that
 * the constructor builds once and every call reuses. Each write runs inside its own transaction
 * that commits or rolls back as a unit, and each is handed to CoroutinesRoom.execute so its result
 * resumes the given Continuation. Reads map cursor rows into ArEffect objects by column name. They
 * do this either once per suspend call, or again through LiveData that the database's invalidation
 * tracker re-runs each time the table changes.
 */
package com.fenriro.sdk.arcloud.data.source.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.fenriro.sdk.arcloud.data.source.model.ArEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ArEffectDao_Impl implements ArEffectDao {
  /**
   * Owner of every statement, transaction and invalidation tracker used below; the DAO keeps no
   * other connection of its own.
   */
  private final RoomDatabase __db;

  /**
   * Replace-on-conflict insert: inserting an ArEffect whose id already exists overwrites the
   * stored row instead of throwing.
   */
  private final EntityInsertionAdapter<ArEffect> __insertionAdapterOfArEffect;

  /**
   * Matches rows by id alone, so the other fields of the passed entity do not affect which row is
   * deleted.
   */
  private final EntityDeletionOrUpdateAdapter<ArEffect> __deletionAdapterOfArEffect;

  /**
   * Rewrites every column of the row whose id matches the entity; it is used for updates only,
   * never for inserts.
   */
  private final EntityDeletionOrUpdateAdapter<ArEffect> __updateAdapterOfArEffect;

  /**
   * The two shared statements are compiled once and handed out with acquire/release, so repeated
   * calls reuse one prepared statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteInitialEffects;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEffects;

  public ArEffectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfArEffect = new EntityInsertionAdapter<ArEffect>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind positions used below: id=1, name=2, uri=3, preview=4,
        // eTag=5, isDefault=6, typeId=7, arType=8.
        return "INSERT OR REPLACE INTO `ArEffect` (`id`,`name`,`uri`,`preview`,`eTag`,`isDefault`,`typeId`,`arType`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ArEffect entity) {
        // id and typeId are primitive ints, so they are bound directly with no null branch.
        statement.bindLong(1, entity.getId());
        // Each nullable string field is bound as SQL NULL when absent, because bindString takes no
        // null.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getUri() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUri());
        }
        if (entity.getPreview() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPreview());
        }
        if (entity.getETag() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getETag());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0; the readers below turn any
        // nonzero value back into true.
        _tmp = entity.isDefault() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getTypeId());
        if (entity.getArType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getArType());
        }
      }
    };
    this.__deletionAdapterOfArEffect = new EntityDeletionOrUpdateAdapter<ArEffect>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ArEffect` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ArEffect entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfArEffect = new EntityDeletionOrUpdateAdapter<ArEffect>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint conflict aborts this statement with an exception instead of
        // replacing a row; the ninth parameter is the WHERE id.
        return "UPDATE OR ABORT `ArEffect` SET `id` = ?,`name` = ?,`uri` = ?,`preview` = ?,`eTag` = ?,`isDefault` = ?,`typeId` = ?,`arType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ArEffect entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getUri() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUri());
        }
        if (entity.getPreview() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPreview());
        }
        if (entity.getETag() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getETag());
        }
        final int _tmp;
        _tmp = entity.isDefault() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getTypeId());
        if (entity.getArType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getArType());
        }
        // Binds the same id as position 1, so the row is found by its current id and its key stays
        // unchanged.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteInitialEffects = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose eTag is NULL are removed. Example: rows with eTags null, "a", null leave
        // just the "a" row.
        final String _query = "DELETE FROM areffect WHERE eTag IS NULL";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEffects = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM areffect";
        return _query;
      }
    };
  }

  @Override
  public Object insertEffect(final ArEffect arEffect,
      final Continuation<? super Unit> continuation) {
    // The true flag marks the callable as transactional work; the Unit result resumes the
    // continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the work back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfArEffect.insert(arEffect);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<ArEffect> effect,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is written in one transaction, so either every row lands or none does;
          // an empty list commits nothing.
          __insertionAdapterOfArEffect.insert(effect);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteEffect(final ArEffect arEffect,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A row with no matching id is simply not found; nothing is deleted and no error is
          // raised.
          __deletionAdapterOfArEffect.handle(arEffect);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateEffect(final ArEffect task, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, 1 when the id exists and 0 otherwise, and
          // that count becomes the suspend result.
          int _total = 0;
          _total += __updateAdapterOfArEffect.handle(task);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteInitialEffects(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction starts and released in finally after it
        // ends, so it returns to the pool even if the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInitialEffects.acquire();
        __db.beginTransaction();
        try {
          // The deleted-row count from executeUpdateDelete is discarded, so callers cannot tell
          // how many rows were removed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteInitialEffects.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteEffects(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEffects.acquire();
        __db.beginTransaction();
        try {
          // Same acquire, transact and release order as deleteInitialEffects, applied to the
          // unfiltered delete.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteEffects.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<ArEffect>> continuation) {
    final String _sql = "SELECT * FROM areffect";
    // The query takes 0 bind arguments; the statement is used once and released in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets CoroutinesRoom cancel the database work when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a plain read, not a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ArEffect>>() {
      @Override
      public List<ArEffect> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query, so the table's physical column
          // order does not matter; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
          final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfArType = CursorUtil.getColumnIndexOrThrow(_cursor, "arType");
          // The list is presized to the row count; an empty table yields an empty list, never
          // null.
          final List<ArEffect> _result = new ArrayList<ArEffect>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ArEffect _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            // A NULL column becomes a null field instead of going through getString.
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final String _tmpPreview;
            if (_cursor.isNull(_cursorIndexOfPreview)) {
              _tmpPreview = null;
            } else {
              _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
            }
            final String _tmpETag;
            if (_cursor.isNull(_cursorIndexOfETag)) {
              _tmpETag = null;
            } else {
              _tmpETag = _cursor.getString(_cursorIndexOfETag);
            }
            final boolean _tmpIsDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
            // Any nonzero stored value reads as true, for example 1 gives true and 0 gives false.
            _tmpIsDefault = _tmp != 0;
            final int _tmpTypeId;
            _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
            final String _tmpArType;
            if (_cursor.isNull(_cursorIndexOfArType)) {
              _tmpArType = null;
            } else {
              _tmpArType = _cursor.getString(_cursorIndexOfArType);
            }
            // The constructor arguments follow the same column order as the insert bindings.
            _item = new ArEffect(_tmpId,_tmpName,_tmpUri,_tmpPreview,_tmpETag,_tmpIsDefault,_tmpTypeId,_tmpArType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the one-shot statement released even when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<ArEffect>> observeEffects() {
    final String _sql = "SELECT * FROM areffect";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The returned LiveData re-runs call() each time the tracker reports a change to the areffect
    // table, so observers see fresh lists after any write above.
    return __db.getInvalidationTracker().createLiveData(new String[] {"areffect"}, false, new Callable<List<ArEffect>>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public List<ArEffect> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
          final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfArType = CursorUtil.getColumnIndexOrThrow(_cursor, "arType");
          final List<ArEffect> _result = new ArrayList<ArEffect>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ArEffect _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final String _tmpPreview;
            if (_cursor.isNull(_cursorIndexOfPreview)) {
              _tmpPreview = null;
            } else {
              _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
            }
            final String _tmpETag;
            if (_cursor.isNull(_cursorIndexOfETag)) {
              _tmpETag = null;
            } else {
              _tmpETag = _cursor.getString(_cursorIndexOfETag);
            }
            final boolean _tmpIsDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp != 0;
            final int _tmpTypeId;
            _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
            final String _tmpArType;
            if (_cursor.isNull(_cursorIndexOfArType)) {
              _tmpArType = null;
            } else {
              _tmpArType = _cursor.getString(_cursorIndexOfArType);
            }
            _item = new ArEffect(_tmpId,_tmpName,_tmpUri,_tmpPreview,_tmpETag,_tmpIsDefault,_tmpTypeId,_tmpArType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the statement must survive for the next
          // re-query.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Object getEffectByName(final String name, final Continuation<? super ArEffect> continuation) {
    // In SQL, "name = ?" with a NULL argument matches no row, so passing null always yields a null
    // result.
    final String _sql = "SELECT * FROM areffect WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ArEffect>() {
      @Override
      public ArEffect call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
          final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfArType = CursorUtil.getColumnIndexOrThrow(_cursor, "arType");
          final ArEffect _result;
          // Only the first row is read. If several rows share the name, which one comes back
          // depends on SQLite's row order.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final String _tmpPreview;
            if (_cursor.isNull(_cursorIndexOfPreview)) {
              _tmpPreview = null;
            } else {
              _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
            }
            final String _tmpETag;
            if (_cursor.isNull(_cursorIndexOfETag)) {
              _tmpETag = null;
            } else {
              _tmpETag = _cursor.getString(_cursorIndexOfETag);
            }
            final boolean _tmpIsDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp != 0;
            final int _tmpTypeId;
            _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
            final String _tmpArType;
            if (_cursor.isNull(_cursorIndexOfArType)) {
              _tmpArType = null;
            } else {
              _tmpArType = _cursor.getString(_cursorIndexOfArType);
            }
            _result = new ArEffect(_tmpId,_tmpName,_tmpUri,_tmpPreview,_tmpETag,_tmpIsDefault,_tmpTypeId,_tmpArType);
          } else {
            // No matching row gives null instead of an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<ArEffect> observeEffectsByName(final String name) {
    final String _sql = "SELECT * FROM areffect WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // Emits null while no row has the name, and emits again each time the table changes.
    return __db.getInvalidationTracker().createLiveData(new String[] {"areffect"}, false, new Callable<ArEffect>() {
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public ArEffect call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
          final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfArType = CursorUtil.getColumnIndexOrThrow(_cursor, "arType");
          final ArEffect _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpUri;
            if (_cursor.isNull(_cursorIndexOfUri)) {
              _tmpUri = null;
            } else {
              _tmpUri = _cursor.getString(_cursorIndexOfUri);
            }
            final String _tmpPreview;
            if (_cursor.isNull(_cursorIndexOfPreview)) {
              _tmpPreview = null;
            } else {
              _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
            }
            final String _tmpETag;
            if (_cursor.isNull(_cursorIndexOfETag)) {
              _tmpETag = null;
            } else {
              _tmpETag = _cursor.getString(_cursorIndexOfETag);
            }
            final boolean _tmpIsDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp != 0;
            final int _tmpTypeId;
            _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
            final String _tmpArType;
            if (_cursor.isNull(_cursorIndexOfArType)) {
              _tmpArType = null;
            } else {
              _tmpArType = _cursor.getString(_cursorIndexOfArType);
            }
            _result = new ArEffect(_tmpId,_tmpName,_tmpUri,_tmpPreview,_tmpETag,_tmpIsDefault,_tmpTypeId,_tmpArType);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Every ArEffect field maps straight to an SQLite type, so no type converters are needed and the
   * list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
