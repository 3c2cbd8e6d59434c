/*
 * Exposes the history data to the UI. The constructor gets the shared database and its DAO and
 * builds one paged flow of all items, while search builds a new paged flow for each keyword.
 * saveItem and deleteItem hand their DAO writes to ioThread, so the caller does not block on them.
 */
package com.pellafen.price.comparison;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.Flow;

public final class HistoryViewModel extends AndroidViewModel {
    /**
     * Number of items each Pager loads per page.
     */
    private static final int PAGE_SIZE = 20;
    private final Application app;
    private Flow<PagingData<HistoryItem>> allItems;
    private final HistoryDatabase db;
    private final HistoryItemDao dao;

    public HistoryViewModel(Application application) {
        super(application);
        this.app = application;
        this.db = HistoryDatabase.getInstance(application.getApplicationContext());
        this.dao = this.db.historyItemDao();
        // The Pager calls this factory for each new PagingSource, for example after a write
        // invalidates the previous one.
        Function0<PagingSource<Integer, HistoryItem>> allItemsFactory = () -> this.dao.getAll();
        this.allItems = new Pager<>(new PagingConfig(PAGE_SIZE), allItemsFactory).getFlow();
    }

    public final void deleteItem(HistoryItem historyItem) {
        // The write runs through ioThread, and Room's invalidation of HistoryItem then refreshes
        // the paged flows.
        ExecutorsKt.ioThread(() -> {
            this.dao.delete(historyItem);
            return Unit.INSTANCE;
        });
    }

    public final Flow<PagingData<HistoryItem>> getAllItems() {
        return this.allItems;
    }

    public final Application getApp() {
        return this.app;
    }

    public final void saveItem(HistoryItem historyItem) {
        ExecutorsKt.ioThread(() -> {
            // The new rowid returned by insert is discarded.
            this.dao.insert(historyItem);
            return Unit.INSTANCE;
        });
    }

    /**
     * For example, "mil" is searched as "mil*" and matches "milk"; a null keyword becomes "null*"
     * through string concatenation.
     */
    public final Flow<PagingData<HistoryItem>> search(String keyword) {
        // Prefix match on the full-text index
        Function0<PagingSource<Integer, HistoryItem>> searchFactory = () -> this.dao.search(keyword + "*");
        // Each search builds a new Pager; the result is not cached like allItems.
        return new Pager<>(new PagingConfig(PAGE_SIZE), searchFactory).getFlow();
    }

    /**
     * Replaces the flow that getAllItems returns.
     */
    public final void setAllItems(Flow<PagingData<HistoryItem>> allItems) {
        this.allItems = allItems;
    }
}
