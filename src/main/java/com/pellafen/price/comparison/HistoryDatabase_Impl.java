package com.pellafen.price.comparison;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.t_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database for the HistoryItem full-text table. Schema version 1 has no auto-migrations and no
 * type converters.
 */
public final class HistoryDatabase_Impl extends HistoryDatabase {
    private volatile HistoryItemDao _historyItemDao;

    @Override
    public void clearAllTables() {
        // Wiping the table must not run on the main thread.
        super.assertNotMainThread();
        q0.a_2 database = super.getOpenHelper().y();
        try {
            // The delete runs in its own transaction. endTransaction sits in finally, so a failed
            // delete is rolled back.
            super.beginTransaction();
            database.g("DELETE FROM `HistoryItem`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // These steps run after endTransaction because SQLite rejects VACUUM inside a
            // transaction. The WAL checkpoint pushes the delete into the main file first, and its
            // result is closed at once.
            database.A("PRAGMA wal_checkpoint(FULL)").close();
            if (!database.q()) {
                database.g("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(1);
        // FTS4 keeps row data in the `HistoryItem_content` shadow table, and SQLite allows no
        // triggers on virtual tables. So HistoryItem observers are tied to that table.
        hashMap.put("HistoryItem", "HistoryItem_content");
        return new InvalidationTracker(this, hashMap, new HashMap(0), "HistoryItem");
    }

    @Override
    public q0.c_2 createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(q0.a_2 database) {
                // FTS4 uses an implicit rowid as the key. Every listed column is indexed for
                // MATCH, including isBarcode and date.
                database.g("CREATE VIRTUAL TABLE IF NOT EXISTS `HistoryItem` USING FTS4(`keyword` TEXT NOT NULL, `isBarcode` INTEGER NOT NULL, `date` INTEGER NOT NULL, `resolvedName` TEXT NOT NULL)");
                database.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity hash must match the first hash passed to RoomOpenHelper below.
                // Change both together when the schema changes.
                database.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd2b220bb3c4442d4fee5ffad540383a8')");
            }

            @Override
            public void dropAllTables(q0.a_2 database) {
                database.g("DROP TABLE IF EXISTS `HistoryItem`");
                // Each callback is cast to y0.f_2, so a callback of any other type throws
                // ClassCastException here.
                if (HistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = HistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((y0.f_2) HistoryDatabase_Impl.this.mCallbacks.get(i)).getClass();
                    }
                }
            }

            @Override
            public void onCreate(q0.a_2 database) {
                if (HistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = HistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((y0.f_2) HistoryDatabase_Impl.this.mCallbacks.get(i)).getClass();
                    }
                }
            }

            @Override
            public void onOpen(q0.a_2 database) {
                // mDatabase is set before the invalidation tracker is initialised and before any
                // callback runs.
                HistoryDatabase_Impl.this.mDatabase = database;
                HistoryDatabase_Impl.this.internalInitInvalidationTracker(database);
                if (HistoryDatabase_Impl.this.mCallbacks != null) {
                    int size = HistoryDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((y0.f_2) HistoryDatabase_Impl.this.mCallbacks.get(i)).getClass();
                        // This runs once per registered callback, with the opened database.
                        y0.f_2.a(database);
                    }
                }
            }

            @Override
            public void onPostMigrate(q0.a_2 database) {
            }

            @Override
            public void onPreMigrate(q0.a_2 database) {
                q3.a_2.p(database);
            }

            @Override
            public t_2 onValidateSchema(q0.a_2 database) {
                HashSet expectedColumns = new HashSet(5);
                expectedColumns.add("keyword");
                expectedColumns.add("isBarcode");
                expectedColumns.add("date");
                expectedColumns.add("resolvedName");
                o0.a_2 expected = new o0.a_2(expectedColumns);
                Cursor tableInfoCursor = database.A("PRAGMA table_info(`HistoryItem`)");
                HashSet foundColumns = new HashSet();
                try {
                    if (tableInfoCursor.getColumnCount() > 0) {
                        int columnIndex = tableInfoCursor.getColumnIndex("name");
                        while (tableInfoCursor.moveToNext()) {
                            foundColumns.add(tableInfoCursor.getString(columnIndex));
                        }
                    }
                } finally {
                    tableInfoCursor.close();
                }
                Cursor sqlCursor = database.A("SELECT * FROM sqlite_master WHERE `name` = 'HistoryItem'");
                String sql;
                try {
                    // With no sqlite_master row, sql is set to "" and no exception is thrown.
                    sql = sqlCursor.moveToFirst() ? sqlCursor.getString(sqlCursor.getColumnIndexOrThrow("sql")) : "";
                } finally {
                    sqlCursor.close();
                }
                o0.a_2 found = new o0.a_2(foundColumns, o0.a_2.a(sql));
                if (expected.equals(found)) {
                    return new t_2(null, true);
                }
                return new t_2("HistoryItem(com.pellafen.price.comparison.HistoryItem).\n Expected:\n" + expected + "\n Found:\n" + found, false);
            }
        }, "d2b220bb3c4442d4fee5ffad540383a8", "1102383f9b8c4641906db8f189549a8d");
        Context context = config.context;
        // The context check runs before any file is opened, so a bad config fails early.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return config.sqliteOpenHelperFactory.b(new N0.b_2(context, config.name, openHelperCallback, false));
    }

    @Override
    public List<m0.a_2> getAutoMigrations(Map<Class<Object>, Object> map) {
        return Arrays.asList(new m0.a_2[0]);
    }

    @Override
    public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        hashMap.put(HistoryItemDao.class, HistoryItemDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public HistoryItemDao historyItemDao() {
        HistoryItemDao historyItemDao;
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
