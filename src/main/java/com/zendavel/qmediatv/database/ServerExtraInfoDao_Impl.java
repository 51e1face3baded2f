/*
 * Runs the three data operations on the ServerExtraInfo table over the database passed in: an
 * insert that overwrites any row with the same unique_id, a lookup by unique_id that returns at
 * most one entity, and a delete by unique_id. Each call goes through DBUtil.performBlocking and
 * blocks the calling thread; the read is read-only without a transaction, and the two writes run
 * inside a transaction. Every prepared statement is closed in a finally block.
 */
package com.zendavel.qmediatv.database;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.zendavel.qmediatv.model.ServerExtraInfo;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServerExtraInfoDao_Impl implements ServerExtraInfoDao {
    private final RoomDatabase __db;

    // Built once in the constructor and reused for every insert; it supplies the SQL and binds an
    // entity's two fields.
    private final EntityInsertAdapter<ServerExtraInfo> __insertAdapterOfServerExtraInfo;

    public ServerExtraInfoDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfServerExtraInfo = new EntityInsertAdapter<ServerExtraInfo>() {
            @Override
            @NonNull
            protected String createQuery() {
                // OR REPLACE makes an insert with an existing unique_id overwrite that row instead
                // of raising a conflict.
                return "INSERT OR REPLACE INTO `ServerExtraInfo` (`unique_id`,`qumagie_qpkg_version`) VALUES (?,?)";
            }

            @Override
            protected void bind(@NonNull final SQLiteStatement statement,
                    @NonNull final ServerExtraInfo entity) {
                // A null field is bound as SQL NULL; both columns are NOT NULL with no default, so
                // such an insert is rejected.
                if (entity.getUniqueId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.getUniqueId());
                }
                if (entity.getQumagieQPKGVersion() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getQumagieQPKGVersion());
                }
            }
        };
    }

    @Override
    public void insertServerExtraInfo(@NonNull final ServerExtraInfo serverExtraInfo) {
        // false, true: a write, run inside a transaction.
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            __insertAdapterOfServerExtraInfo.insert(_connection, serverExtraInfo);
            return null;
        });
    }

    @Override
    public ServerExtraInfo loadServerExtraInfo(final String uniqueId) {
        final String _sql = "SELECT * FROM ServerExtraInfo WHERE unique_id=?";
        // true, false: read-only, with no transaction.
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // A null id binds NULL, and unique_id=NULL matches no row, so the result is null.
                if (uniqueId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, uniqueId);
                }
                // Looked up by name so the mapping does not depend on the column order of SELECT
                // *.
                final int _columnIndexOfUniqueId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unique_id");
                final int _columnIndexOfQumagieQPKGVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qumagie_qpkg_version");
                final ServerExtraInfo _result;
                // Only the first row is read; unique_id is the primary key, so at most one row
                // matches, and no match returns null.
                if (_stmt.step()) {
                    final String _tmpUniqueId;
                    if (_stmt.isNull(_columnIndexOfUniqueId)) {
                        _tmpUniqueId = null;
                    } else {
                        _tmpUniqueId = _stmt.getText(_columnIndexOfUniqueId);
                    }
                    final String _tmpQumagieQPKGVersion;
                    if (_stmt.isNull(_columnIndexOfQumagieQPKGVersion)) {
                        _tmpQumagieQPKGVersion = null;
                    } else {
                        _tmpQumagieQPKGVersion = _stmt.getText(_columnIndexOfQumagieQPKGVersion);
                    }
                    _result = new ServerExtraInfo(_tmpUniqueId,_tmpQumagieQPKGVersion);
                } else {
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public void deleteServerExtraInfoByUniqueId(final String uniqueId) {
        final String _sql = "DELETE FROM ServerExtraInfo WHERE unique_id=?";
        // Deleting an id that is not stored changes nothing and raises no error.
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                if (uniqueId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, uniqueId);
                }
                // One step executes the DELETE; it produces no result rows.
                _stmt.step();
            } finally {
                _stmt.close();
            }
            return null;
        });
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // Empty because both entity fields are strings that SQLite stores directly.
        return Collections.emptyList();
    }
}
