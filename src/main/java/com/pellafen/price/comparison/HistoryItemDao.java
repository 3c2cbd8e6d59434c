package com.pellafen.price.comparison;

import i0.F0_2;

public interface HistoryItemDao {
    void delete(HistoryItem historyItem);

    F0_2 getAll();

    /**
     * Returns the rowid of the new row.
     */
    long insert(HistoryItem historyItem);

    F0_2 search(String query);

    void update(HistoryItem historyItem);
}
