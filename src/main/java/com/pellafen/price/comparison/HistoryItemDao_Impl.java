package com.pellafen.price.comparison;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import i0.F0_2;
import i0.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each write runs in its own transaction and rolls back if the adapter throws.
 */
public final class HistoryItemDao_Impl implements HistoryItemDao {
    private final RoomDatabase db;
    private final EntityDeletionOrUpdateAdapter deletionAdapterOfHistoryItem;
    private final EntityInsertionAdapter insertionAdapterOfHistoryItem;
    private final EntityDeletionOrUpdateAdapter updateAdapterOfHistoryItem;

    public HistoryItemDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapterOfHistoryItem = new EntityInsertionAdapter(database) {
            @Override
            public void bind(q0.f_2 statement, Object item) {
                bind(statement, (HistoryItem) item);
            }

            public void bind(q0.f_2 statement, HistoryItem historyItem) {
                // Through nullif(?, 0), a rowid of 0 is stored as NULL, so SQLite picks the rowid.
                // For example, with rows 1–5, a new item with rowid 0 gets 6.
                statement.t(1, historyItem.getRowid());
                if (historyItem.getKeyword() == null) {
                    statement.m(2);
                } else {
                    statement.h(2, historyItem.getKeyword());
                }
                // Booleans are stored as 1/0 and read back as != 0.
                statement.t(3, historyItem.isBarcode() ? 1L : 0L);
                statement.t(4, historyItem.getDate());
                if (historyItem.getResolvedName() == null) {
                    statement.m(5);
                } else {
                    statement.h(5, historyItem.getResolvedName());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT makes an insert with an explicit rowid that already exists fail instead
                // of replacing the row.
                return "INSERT OR ABORT INTO `HistoryItem` (`rowid`,`keyword`,`isBarcode`,`date`,`resolvedName`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        this.deletionAdapterOfHistoryItem = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(q0.f_2 statement, Object item) {
                bind(statement, (HistoryItem) item);
            }

            public void bind(q0.f_2 statement, HistoryItem historyItem) {
                // Deletion matches on rowid only; the other fields are ignored.
                statement.t(1, historyItem.getRowid());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `HistoryItem` WHERE `rowid` = ?";
            }
        };
        this.updateAdapterOfHistoryItem = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(q0.f_2 statement, Object item) {
                bind(statement, (HistoryItem) item);
            }

            public void bind(q0.f_2 statement, HistoryItem historyItem) {
                // The rowid is bound both as the new value (1) and in the WHERE clause (6). An
                // update therefore never moves a row to a different rowid.
                statement.t(1, historyItem.getRowid());
                if (historyItem.getKeyword() == null) {
                    statement.m(2);
                } else {
                    statement.h(2, historyItem.getKeyword());
                }
                statement.t(3, historyItem.isBarcode() ? 1L : 0L);
                statement.t(4, historyItem.getDate());
                if (historyItem.getResolvedName() == null) {
                    statement.m(5);
                } else {
                    statement.h(5, historyItem.getResolvedName());
                }
                statement.t(6, historyItem.getRowid());
            }

            @Override
            public String createQuery() {
                // If no row has this rowid, nothing changes and no error is raised.
                return "UPDATE OR ABORT `HistoryItem` SET `rowid` = ?,`keyword` = ?,`isBarcode` = ?,`date` = ?,`resolvedName` = ? WHERE `rowid` = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void delete(HistoryItem historyItem) {
        // Writes must not be called from inside a suspending transaction.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.deletionAdapterOfHistoryItem.handle(historyItem);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public F0_2 getAll() {
        // SQLite does not include an FTS4 table's rowid in its column list, so it is selected
        // explicitly. Results are newest first.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.a(0, "SELECT `HistoryItem`.`keyword` AS `keyword`, `HistoryItem`.`isBarcode` AS `isBarcode`, `HistoryItem`.`date` AS `date`, `HistoryItem`.`resolvedName` AS `resolvedName`, `rowid` FROM HistoryItem ORDER BY date DESC");
        return (F0_2) new k_2() {
            @Override
            public n0.b_2 create() {
                // Each create() builds a new n0.b_2 over the same statement.
                return new n0.b_2(HistoryItemDao_Impl.this.db, statement, false, false, "HistoryItem") {
                    @Override
                    public List<HistoryItem> convertRows(Cursor cursor) {
                        String resolvedName;
                        // Column indices are looked up by name once per batch, not once per row.
                        int keywordColumn = o2.f_2.r(cursor, "keyword");
                        int isBarcodeColumn = o2.f_2.r(cursor, "isBarcode");
                        int dateColumn = o2.f_2.r(cursor, "date");
                        int resolvedNameColumn = o2.f_2.r(cursor, "resolvedName");
                        int rowidColumn = o2.f_2.r(cursor, "rowid");
                        // The list is presized to the cursor's row count.
                        ArrayList arrayList = new ArrayList(cursor.getCount());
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
    public long insert(HistoryItem historyItem) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            long insertAndReturnId = this.insertionAdapterOfHistoryItem.insertAndReturnId(historyItem);
            this.db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public F0_2 search(String query) {
        // `HistoryItem MATCH ?` searches every indexed column. The query is FTS syntax, so prefix
        // terms like "abc*" work.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.a(1, "SELECT *, `rowid` FROM HistoryItem WHERE HistoryItem MATCH ? ORDER BY date DESC");
        if (query == null) {
            statement.m(1);
        } else {
            statement.h(1, query);
        }
        return (F0_2) new k_2() {
            @Override
            public n0.b_2 create() {
                return new n0.b_2(HistoryItemDao_Impl.this.db, statement, false, false, "HistoryItem") {
                    @Override
                    public List<HistoryItem> convertRows(Cursor cursor) {
                        String resolvedName;
                        int keywordColumn = o2.f_2.r(cursor, "keyword");
                        int isBarcodeColumn = o2.f_2.r(cursor, "isBarcode");
                        int dateColumn = o2.f_2.r(cursor, "date");
                        int resolvedNameColumn = o2.f_2.r(cursor, "resolvedName");
                        int rowidColumn = o2.f_2.r(cursor, "rowid");
                        // Row conversion matches getAll; keep both in step with the column list.
                        ArrayList arrayList = new ArrayList(cursor.getCount());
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
            this.updateAdapterOfHistoryItem.handle(historyItem);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }
}
