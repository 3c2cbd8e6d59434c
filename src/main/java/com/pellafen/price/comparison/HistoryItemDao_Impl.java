/*
 * Implements the history DAO against Room. The constructor builds three statement adapters once;
 * each binds a HistoryItem's fields to a prepared INSERT, DELETE or UPDATE, and every write method
 * runs its adapter in its own transaction. The two read methods prepare a query and wrap it in a
 * LimitOffsetDataSource, which pages with LIMIT/OFFSET and invalidates when HistoryItem changes.
 * Each page's cursor rows are then turned back into HistoryItem objects. All operations share the
 * one RoomDatabase passed in.
 */
package com.pellafen.price.comparison;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.paging.PagingSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HistoryItemDao_Impl implements HistoryItemDao {
    /**
     * Supplies transactions and compiled statements to every adapter and data source.
     */
    private final RoomDatabase db;
    private final EntityDeletionOrUpdateAdapter<HistoryItem> deletionAdapterOfHistoryItem;
    private final EntityInsertionAdapter<HistoryItem> insertionAdapterOfHistoryItem;
    private final EntityDeletionOrUpdateAdapter<HistoryItem> updateAdapterOfHistoryItem;

    public HistoryItemDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapterOfHistoryItem = new EntityInsertionAdapter<HistoryItem>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, HistoryItem historyItem) {
                // The query wraps this value in nullif(?, 0), so a rowid of 0 becomes NULL and
                // SQLite assigns a new rowid, while any other value is inserted as given.
                statement.bindLong(1, historyItem.getRowid());
                // bindString does not take null, so a null string is bound as SQL NULL instead.
                if (historyItem.getKeyword() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, historyItem.getKeyword());
                }
                // Booleans are stored as 1 or 0, matching the != 0 test when rows are read back.
                statement.bindLong(3, historyItem.isBarcode() ? 1L : 0L);
                statement.bindLong(4, historyItem.getDate());
                if (historyItem.getResolvedName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, historyItem.getResolvedName());
                }
            }

            @Override
            public String createQuery() {
                // With OR ABORT, a constraint failure makes the statement throw, so insert leaves
                // its transaction without marking it successful.
                return "INSERT OR ABORT INTO `HistoryItem` (`rowid`,`keyword`,`isBarcode`,`date`,`resolvedName`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        this.deletionAdapterOfHistoryItem = new EntityDeletionOrUpdateAdapter<HistoryItem>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, HistoryItem historyItem) {
                // Only the rowid is bound, so any item carrying that rowid deletes the row
                // whatever its other fields hold.
                statement.bindLong(1, historyItem.getRowid());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `HistoryItem` WHERE `rowid` = ?";
            }
        };
        this.updateAdapterOfHistoryItem = new EntityDeletionOrUpdateAdapter<HistoryItem>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, HistoryItem historyItem) {
                statement.bindLong(1, historyItem.getRowid());
                if (historyItem.getKeyword() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, historyItem.getKeyword());
                }
                statement.bindLong(3, historyItem.isBarcode() ? 1L : 0L);
                statement.bindLong(4, historyItem.getDate());
                if (historyItem.getResolvedName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, historyItem.getResolvedName());
                }
                // Position 6 is the WHERE key: the row is found by its rowid, and position 1
                // writes the same rowid back.
                statement.bindLong(6, historyItem.getRowid());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `HistoryItem` SET `rowid` = ?,`keyword` = ?,`isBarcode` = ?,`date` = ?,`resolvedName` = ? WHERE `rowid` = ?";
            }
        };
    }

    /**
     * No type converters are needed, since every field maps to a native SQLite type.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void delete(HistoryItem historyItem) {
        // Room check that this blocking call is not made inside a suspending transaction.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // If no row has the rowid, nothing is deleted and no error is raised.
            this.deletionAdapterOfHistoryItem.handle(historyItem);
            // Reached only when handle does not throw; otherwise endTransaction rolls the delete
            // back.
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public PagingSource<Integer, HistoryItem> getAll() {
        // A pooled query with no arguments that returns the newest rows first; every data source
        // the factory creates reuses this statement.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT `HistoryItem`.`keyword` AS `keyword`, `HistoryItem`.`isBarcode` AS `isBarcode`, `HistoryItem`.`date` AS `date`, `HistoryItem`.`resolvedName` AS `resolvedName`, `rowid` FROM HistoryItem ORDER BY date DESC", 0);
        // The DataSource.Factory is adapted with asPagingSourceFactory and invoked once, giving
        // one PagingSource; after it is invalidated, the Pager must call getAll again for a fresh
        // one.
        return new DataSource.Factory<Integer, HistoryItem>() {
            @Override
            public LimitOffsetDataSource<HistoryItem> create() {
                // Each create() builds a new LimitOffsetDataSource over the same statement.
                return new LimitOffsetDataSource<HistoryItem>(HistoryItemDao_Impl.this.db, statement, false, false, "HistoryItem") {
                    @Override
                    public List<HistoryItem> convertRows(Cursor cursor) {
                        String resolvedName;
                        // Columns are looked up by name once per page, so the reads below do not
                        // depend on column order; a missing column throws.
                        int keywordColumn = CursorUtil.getColumnIndexOrThrow(cursor, "keyword");
                        int isBarcodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isBarcode");
                        int dateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                        int resolvedNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "resolvedName");
                        int rowidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "rowid");
                        // Presized to the row count, which covers only the current page.
                        ArrayList<HistoryItem> arrayList = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String keyword = cursor.isNull(keywordColumn) ? null : cursor.getString(keywordColumn);
                            boolean isBarcode = cursor.getInt(isBarcodeColumn) != 0;
                            long date = cursor.getLong(dateColumn);
                            if (cursor.isNull(resolvedNameColumn)) {
                                resolvedName = null;
                            } else {
                                resolvedName = cursor.getString(resolvedNameColumn);
                            }
                            // For example, a row with keyword "milk", isBarcode 0, date 1000,
                            // resolvedName "" and rowid 7 yields HistoryItem(7, "milk", false,
                            // 1000, "").
                            arrayList.add(new HistoryItem(cursor.getLong(rowidColumn), keyword, isBarcode, date, resolvedName));
                        }
                        return arrayList;
                    }
                };
            }
        }.asPagingSourceFactory().invoke();
    }

    @Override
    public long insert(HistoryItem historyItem) {
        // Same pattern as delete: the insert is committed only if it does not throw.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns the rowid of the new row; an item with rowid 0 usually gets the largest
            // existing rowid plus one, for example 6 when the largest is 5.
            long insertAndReturnId = this.insertionAdapterOfHistoryItem.insertAndReturnId(historyItem);
            this.db.setTransactionSuccessful();
            // The return value is computed before the finally block runs, so endTransaction still
            // commits first.
            return insertAndReturnId;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public PagingSource<Integer, HistoryItem> search(String query) {
        // Matching against the table name searches every indexed column; the term is bound once,
        // so every data source from this factory reuses it.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT *, `rowid` FROM HistoryItem WHERE HistoryItem MATCH ? ORDER BY date DESC", 1);
        if (query == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, query);
        }
        return new DataSource.Factory<Integer, HistoryItem>() {
            @Override
            public LimitOffsetDataSource<HistoryItem> create() {
                // Also observes HistoryItem, so writes invalidate open search results too.
                return new LimitOffsetDataSource<HistoryItem>(HistoryItemDao_Impl.this.db, statement, false, false, "HistoryItem") {
                    @Override
                    public List<HistoryItem> convertRows(Cursor cursor) {
                        String resolvedName;
                        int keywordColumn = CursorUtil.getColumnIndexOrThrow(cursor, "keyword");
                        int isBarcodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isBarcode");
                        int dateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                        int resolvedNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "resolvedName");
                        int rowidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "rowid");
                        ArrayList<HistoryItem> arrayList = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String keyword = cursor.isNull(keywordColumn) ? null : cursor.getString(keywordColumn);
                            boolean isBarcode = cursor.getInt(isBarcodeColumn) != 0;
                            long date = cursor.getLong(dateColumn);
                            if (cursor.isNull(resolvedNameColumn)) {
                                resolvedName = null;
                            } else {
                                resolvedName = cursor.getString(resolvedNameColumn);
                            }
                            arrayList.add(new HistoryItem(cursor.getLong(rowidColumn), keyword, isBarcode, date, resolvedName));
                        }
                        return arrayList;
                    }
                };
            }
        }.asPagingSourceFactory().invoke();
    }

    @Override
    public void update(HistoryItem historyItem) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // An item whose rowid matches no row updates nothing and raises no error.
            this.updateAdapterOfHistoryItem.handle(historyItem);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }
}
