/*
 * Implements the history database on Room. It builds the SQLite open helper, whose delegate
 * creates, drops, validates and opens a single FTS4 table. It wires an invalidation tracker so
 * observers of that table hear about writes, and it hands out one lazily built DAO. When the file
 * opens, onOpen stores the connection and starts the tracker before any registered callbacks run.
 * clearAllTables empties the table inside a transaction, then checkpoints and vacuums after that
 * transaction has ended.
 */
package com.pellafen.price.comparison;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HistoryDatabase_Impl extends HistoryDatabase {
    /**
     * Volatile so the unlocked first read in historyItemDao sees a DAO fully built by another
     * thread; it stays null until the first call.
     */
    private volatile HistoryItemDao _historyItemDao;

    @Override
    public void clearAllTables() {
        // The delete, checkpoint and vacuum below block on disk I/O, so the call is rejected on
        // the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `HistoryItem`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when the delete throws, so a failed delete is rolled back instead of
            // leaving the transaction open.
            super.endTransaction();
            // A full WAL checkpoint copies logged pages into the main file; the cursor is closed
            // at once because only the side effect matters.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while this connection is
            // still in one, for example when clearAllTables is called from an enclosing
            // transaction.
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Maps the FTS table to its content shadow table, so writes seen on HistoryItem_content
        // are reported as changes to HistoryItem, the one observed table.
        HashMap hashMap = new HashMap(1);
        hashMap.put("HistoryItem", "HistoryItem_content");
        return new InvalidationTracker(this, hashMap, new HashMap(0), "HistoryItem");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 is the schema version; the two strings after the delegate are identity hashes
        // that Room compares with the value stored in room_master_table.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // FTS4 tables keep an implicit rowid, which the DAO reads and writes as each
                // item's id.
                database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `HistoryItem` USING FTS4(`keyword` TEXT NOT NULL, `isBarcode` INTEGER NOT NULL, `date` INTEGER NOT NULL, `resolvedName` TEXT NOT NULL)");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash in row 42 so that later opens can tell whether
                // the stored schema matches.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd2b220bb3c4442d4fee5ffad540383a8')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `HistoryItem`");
                // mCallbacks is null when no callbacks were registered, hence the check before
                // each loop.
                if (HistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = HistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        HistoryDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(database);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase database) {
                if (HistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = HistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        HistoryDatabase_Impl.this.mCallbacks.get(i).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // The connection is stored before the tracker is initialised and the callbacks
                // run, since both may use it.
                HistoryDatabase_Impl.this.mDatabase = database;
                HistoryDatabase_Impl.this.internalInitInvalidationTracker(database);
                if (HistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = HistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        HistoryDatabase_Impl.this.mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase database) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase database) {
                // Drops Room's FTS content-sync triggers before any migration step touches the
                // table.
                DBUtil.dropFtsSyncTriggers(database);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // The column set and create statement are compared as a whole with what
                // FtsTableInfo reads from the file, so any difference in columns or FTS options
                // fails validation.
                HashSet expectedColumns = new HashSet(5);
                expectedColumns.add("keyword");
                expectedColumns.add("isBarcode");
                expectedColumns.add("date");
                expectedColumns.add("resolvedName");
                FtsTableInfo expected = new FtsTableInfo("HistoryItem", expectedColumns, "CREATE VIRTUAL TABLE IF NOT EXISTS `HistoryItem` USING FTS4(`keyword` TEXT NOT NULL, `isBarcode` INTEGER NOT NULL, `date` INTEGER NOT NULL, `resolvedName` TEXT NOT NULL)");
                FtsTableInfo found = FtsTableInfo.read(database, "HistoryItem");
                if (expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message shows both the expected and the found definition, to help diagnose
                // the mismatch.
                return new RoomOpenHelper.ValidationResult(false, "HistoryItem(com.pellafen.price.comparison.HistoryItem).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        }, "d2b220bb3c4442d4fee5ffad540383a8", "1102383f9b8c4641906db8f189549a8d");
        // The configured factory builds the real helper under the configured name;
        // openHelperCallback drives create, upgrade and open through the delegate above.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelperCallback).build());
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // There are no auto-migrations, so the spec map is ignored.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Maps the DAO to its converter classes, which is an empty list here.
        hashMap.put(HistoryItemDao.class, HistoryItemDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public HistoryItemDao historyItemDao() {
        HistoryItemDao historyItemDao;
        // Double-checked locking: after the first build this path takes no lock, and the check is
        // repeated under the lock so two threads cannot both build a DAO.
        if (this._historyItemDao != null) {
            return this._historyItemDao;
        }
        synchronized (this) {
            if (this._historyItemDao == null) {
                this._historyItemDao = new HistoryItemDao_Impl(this);
            }
            historyItemDao = this._historyItemDao;
        }
        return historyItemDao;
    }
}
