/*
 * Declares the history table operations: single-item insert, update and delete, plus a paged
 * listing and a paged full-text search.
 */
package com.pellafen.price.comparison;

import androidx.paging.PagingSource;

public interface HistoryItemDao {
    void delete(HistoryItem historyItem);

    PagingSource<Integer, HistoryItem> getAll();

    long insert(HistoryItem historyItem);

    PagingSource<Integer, HistoryItem> search(String query);

    void update(HistoryItem historyItem);
}
