package com.pellafen.price.comparison;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import i0.O_2;

import j4.n_2;

import x0.o_2;

public final class HistoryViewModel extends AndroidViewModel {
    private final Application app;
    private D4.c_2 allItems;
    private final HistoryDatabase db;
    private final HistoryItemDao dao;

    public HistoryViewModel(Application application) {
        super(application);
        this.app = application;
        // Uses the application context, so the database is not tied to an activity.
        this.db = (HistoryDatabase) q3.a_2.o(application.getApplicationContext(), HistoryDatabase.class, "HistoryDatabase").b();
        this.dao = this.db.historyItemDao();
        s4.a_2 allItemsFactory = () -> this.dao.getAll();
        // allItems is built once; dao.getAll runs each time the factory is invoked.
        this.allItems = new O_2(allItemsFactory, new o_2()).c;
    }

    public final void deleteItem(HistoryItem historyItem) {
        // The delete goes to ioThread rather than running inline.
        ExecutorsKt.ioThread(() -> {
            this.dao.delete(historyItem);
            return n_2.a;
        });
    }

    public final D4.c_2 getAllItems() {
        return this.allItems;
    }

    public final Application getApp() {
        return this.app;
    }

    public final void saveItem(HistoryItem historyItem) {
        ExecutorsKt.ioThread(() -> {
            // The rowid returned by insert is dropped.
            this.dao.insert(historyItem);
            return n_2.a;
        });
    }

    public final D4.c_2 search(String keyword) {
        // Prefix match on the full-text index
        s4.a_2 searchFactory = () -> this.dao.search(keyword + "*");
        // Each search builds a new O_2; the result is not cached like allItems.
        return new O_2(searchFactory, new o_2()).c;
    }

    public final void setAllItems(D4.c_2 allItems) {
        this.allItems = allItems;
    }
}
