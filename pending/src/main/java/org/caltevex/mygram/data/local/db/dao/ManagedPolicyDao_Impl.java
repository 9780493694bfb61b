/*
 * Stores and reads a managed policy record in the `managed_policy` table through Room. `upsert`
 * writes an entity with INSERT OR REPLACE inside a transaction, so writing again with the same key
 * replaces the old row rather than adding one. `get` reads the row whose id is 1 once as a
 * suspending call, and `observe` returns a Flow that re-runs the same query each time the table
 * changes. Both read paths map columns identically: the two flags are stored as 0/1 integers,
 * `iceTransportPolicy` is nullable text, and the result is null when no row with id 1 exists.
 */
package org.caltevex.mygram.data.local.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.caltevex.mygram.data.local.db.entity.ManagedPolicyEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ManagedPolicyDao_Impl implements ManagedPolicyDao {
  // Database shared by the insertion adapter and every query below; all reads and writes go
  // through it.
  private final RoomDatabase __db;

  // Built once in the constructor, so its compiled insert statement is reused by each `upsert`
  // call.
  private final EntityInsertionAdapter<ManagedPolicyEntity> __insertionAdapterOfManagedPolicyEntity;

  public ManagedPolicyDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfManagedPolicyEntity = new EntityInsertionAdapter<ManagedPolicyEntity>(__db) {
      @Override
      protected String createQuery() {
        // On a uniqueness conflict SQLite deletes the existing row and inserts this one, which
        // makes repeated writes of the same id act as an update.
        return "INSERT OR REPLACE INTO `managed_policy` (`id`,`revision`,`contentHash`,`managed`,`appliedAt`,`contactsApplied`,`iceTransportPolicy`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final ManagedPolicyEntity entity) {
        // Bind positions 1 to 7 follow the column order in the INSERT text, so adding or
        // reordering a column means changing both together.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRevision());
        statement.bindString(3, entity.getContentHash());
        // Booleans are written as integers; for example `managed = true` binds 1, and the read
        // side turns any nonzero value back into true.
        final int _tmp = entity.getManaged() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, entity.getAppliedAt());
        final int _tmp_1 = entity.getContactsApplied() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        // `iceTransportPolicy` is the only nullable column, so it gets an explicit NULL binding
        // instead of a string.
        if (entity.getIceTransportPolicy() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getIceTransportPolicy());
        }
      }
    };
  }

  @Override
  public Object upsert(final ManagedPolicyEntity policy, final Continuation<? super Unit> $completion) {
    // The `true` argument runs the callable as a transaction on Room's executor; the caller
    // suspends until it finishes and receives Unit through the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If `insert` throws, `setTransactionSuccessful` is skipped and `endTransaction` rolls the
        // write back, leaving the previous row intact.
        __db.beginTransaction();
        try {
          __insertionAdapterOfManagedPolicyEntity.insert(policy);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object get(final Continuation<? super ManagedPolicyEntity> $completion) {
    // The id is fixed at 1, so rows written with any other id are never returned by `get` or
    // `observe`.
    final String _sql = "SELECT * FROM managed_policy WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the calling coroutine abort the pending read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ManagedPolicyEntity>() {
      @Override
      public ManagedPolicyEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name and a missing one throws, so renaming a column without
          // matching this query fails at read time rather than returning wrong values.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
          final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
          final int _cursorIndexOfManaged = CursorUtil.getColumnIndexOrThrow(_cursor, "managed");
          final int _cursorIndexOfAppliedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "appliedAt");
          final int _cursorIndexOfContactsApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "contactsApplied");
          final int _cursorIndexOfIceTransportPolicy = CursorUtil.getColumnIndexOrThrow(_cursor, "iceTransportPolicy");
          final ManagedPolicyEntity _result;
          // No row yields null, for example before the first `upsert` with id 1.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final long _tmpRevision;
            _tmpRevision = _cursor.getLong(_cursorIndexOfRevision);
            final String _tmpContentHash;
            _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
            final boolean _tmpManaged;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfManaged);
            // Any nonzero stored value maps to true, not just 1.
            _tmpManaged = _tmp != 0;
            final long _tmpAppliedAt;
            _tmpAppliedAt = _cursor.getLong(_cursorIndexOfAppliedAt);
            final boolean _tmpContactsApplied;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContactsApplied);
            _tmpContactsApplied = _tmp_1 != 0;
            final String _tmpIceTransportPolicy;
            // Checking `isNull` first keeps a stored NULL as a Java null instead of whatever
            // `getString` would return for it.
            if (_cursor.isNull(_cursorIndexOfIceTransportPolicy)) {
              _tmpIceTransportPolicy = null;
            } else {
              _tmpIceTransportPolicy = _cursor.getString(_cursorIndexOfIceTransportPolicy);
            }
            // Arguments must follow the entity constructor's parameter order.
            _result = new ManagedPolicyEntity(_tmpId,_tmpRevision,_tmpContentHash,_tmpManaged,_tmpAppliedAt,_tmpContactsApplied,_tmpIceTransportPolicy);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The statement is acquired per call, so releasing it here, even when reading throws,
          // returns it to Room's pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<ManagedPolicyEntity> observe() {
    final String _sql = "SELECT * FROM managed_policy WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing `managed_policy` makes Room re-run the callable whenever that table is invalidated,
    // so each write emits the current row, or null if it is gone.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"managed_policy"}, new Callable<ManagedPolicyEntity>() {
      @Override
      public ManagedPolicyEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
          final int _cursorIndexOfContentHash = CursorUtil.getColumnIndexOrThrow(_cursor, "contentHash");
          final int _cursorIndexOfManaged = CursorUtil.getColumnIndexOrThrow(_cursor, "managed");
          final int _cursorIndexOfAppliedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "appliedAt");
          final int _cursorIndexOfContactsApplied = CursorUtil.getColumnIndexOrThrow(_cursor, "contactsApplied");
          final int _cursorIndexOfIceTransportPolicy = CursorUtil.getColumnIndexOrThrow(_cursor, "iceTransportPolicy");
          final ManagedPolicyEntity _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final long _tmpRevision;
            _tmpRevision = _cursor.getLong(_cursorIndexOfRevision);
            final String _tmpContentHash;
            _tmpContentHash = _cursor.getString(_cursorIndexOfContentHash);
            final boolean _tmpManaged;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfManaged);
            _tmpManaged = _tmp != 0;
            final long _tmpAppliedAt;
            _tmpAppliedAt = _cursor.getLong(_cursorIndexOfAppliedAt);
            final boolean _tmpContactsApplied;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContactsApplied);
            _tmpContactsApplied = _tmp_1 != 0;
            final String _tmpIceTransportPolicy;
            if (_cursor.isNull(_cursorIndexOfIceTransportPolicy)) {
              _tmpIceTransportPolicy = null;
            } else {
              _tmpIceTransportPolicy = _cursor.getString(_cursorIndexOfIceTransportPolicy);
            }
            _result = new ManagedPolicyEntity(_tmpId,_tmpRevision,_tmpContentHash,_tmpManaged,_tmpAppliedAt,_tmpContactsApplied,_tmpIceTransportPolicy);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed per emission; the statement must outlive each run because
          // the Flow re-queries on every table change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this callable is garbage-collected, since any later
        // invalidation may still need it.
        _statement.release();
      }
    });
  }

  // Empty because every column maps to a primitive or String, which needs no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
