/*
 * Room-style implementation of the app database at schema version 1, holding one table,
 * ServerExtraInfo, keyed by unique_id. The open delegate creates that table plus the master table
 * that stores the identity hash. dropAllTables removes the table, and each open compares the live
 * table layout with the expected one, rejecting any difference. The invalidation tracker watches
 * the same table, clearAllTables empties it, and the DAO is built lazily once and then shared. No
 * type converters, auto-migration specs or auto-migrations are declared.
 */
package com.zendavel.qmediatv.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked"})
public final class QmediaTVDatabase_Impl extends QmediaTVDatabase {
    // volatile so the double-checked locking in serverExtraInfoDao publishes a fully built DAO to
    // other threads.
    private volatile ServerExtraInfoDao _serverExtraInfoDao;

    @Override
    @NonNull
    protected RoomOpenDelegate createOpenDelegate() {
        // The first argument is schema version 1; the first hash is the same value that
        // createAllTables writes into room_master_table.
        final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "e666dee55f7341d37997bc5ad0d53feb", "19ec82dad9135a3772f9d6339acbbb7d") {
            @Override
            public void createAllTables(@NonNull final SQLiteConnection connection) {
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `ServerExtraInfo` (`unique_id` TEXT NOT NULL, `qumagie_qpkg_version` TEXT NOT NULL, PRIMARY KEY(`unique_id`))");
                // Holds one row, id 42, carrying the identity hash; INSERT OR REPLACE keeps it a
                // single row if the statement runs again.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e666dee55f7341d37997bc5ad0d53feb')");
            }

            @Override
            public void dropAllTables(@NonNull final SQLiteConnection connection) {
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `ServerExtraInfo`");
            }

            @Override
            public void onCreate(@NonNull final SQLiteConnection connection) {
            }

            @Override
            public void onOpen(@NonNull final SQLiteConnection connection) {
                // Runs on every open so that change notifications for ServerExtraInfo are wired to
                // this connection.
                internalInitInvalidationTracker(connection);
            }

            @Override
            public void onPreMigrate(@NonNull final SQLiteConnection connection) {
                // Runs before a migration so leftover FTS sync triggers do not fire while tables
                // are changed.
                DBUtil.dropFtsSyncTriggers(connection);
            }

            @Override
            public void onPostMigrate(@NonNull final SQLiteConnection connection) {
            }

            @Override
            @NonNull
            public RoomOpenDelegate.ValidationResult onValidateSchema(
                    @NonNull final SQLiteConnection connection) {
                final Map<String, TableInfo.Column> _columnsServerExtraInfo = new HashMap<String, TableInfo.Column>(2);
                // The boolean marks the column NOT NULL, and the next number is its primary-key
                // position: 1 for unique_id, 0 for the version column, matching PRIMARY
                // KEY(unique_id).
                _columnsServerExtraInfo.put("unique_id", new TableInfo.Column("unique_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsServerExtraInfo.put("qumagie_qpkg_version", new TableInfo.Column("qumagie_qpkg_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final Set<TableInfo.ForeignKey> _foreignKeysServerExtraInfo = new HashSet<TableInfo.ForeignKey>(0);
                final Set<TableInfo.Index> _indicesServerExtraInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoServerExtraInfo = new TableInfo("ServerExtraInfo", _columnsServerExtraInfo, _foreignKeysServerExtraInfo, _indicesServerExtraInfo);
                // Reads the actual layout from the open connection; any difference, such as a
                // missing column or a changed type, fails validation with both layouts in the
                // message.
                final TableInfo _existingServerExtraInfo = TableInfo.read(connection, "ServerExtraInfo");
                if (!_infoServerExtraInfo.equals(_existingServerExtraInfo)) {
                    return new RoomOpenDelegate.ValidationResult(false, "ServerExtraInfo(com.zendavel.qmediatv.model.ServerExtraInfo).\n"
                            + " Expected:\n" + _infoServerExtraInfo + "\n"
                            + " Found:\n" + _existingServerExtraInfo);
                }
                return new RoomOpenDelegate.ValidationResult(true, null);
            }
        };
        return _openDelegate;
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // Only ServerExtraInfo is tracked; both maps are empty because no shadow tables or views
        // are declared.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "ServerExtraInfo");
    }

    @Override
    public void clearAllTables() {
        // Deletes every row of ServerExtraInfo; the false flag matches the table declaring no
        // foreign keys.
        super.performClear(false, "ServerExtraInfo");
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The DAO's list is empty, so no converter instances have to be supplied.
        _typeConvertersMap.put(ServerExtraInfoDao.class, ServerExtraInfoDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(
            @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    @Override
    public ServerExtraInfoDao serverExtraInfoDao() {
        // Fast path with no lock once the DAO exists; the second check inside synchronized stops
        // two threads from each building one.
        if (_serverExtraInfoDao != null) {
            return _serverExtraInfoDao;
        } else {
            synchronized(this) {
                if(_serverExtraInfoDao == null) {
                    _serverExtraInfoDao = new ServerExtraInfoDao_Impl(this);
                }
                return _serverExtraInfoDao;
            }
        }
    }
}
