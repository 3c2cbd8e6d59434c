package com.pellafen.price.comparison;

import androidx.room.RoomDatabase;

public abstract class HistoryDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(t4.f_2 marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Room generates the concrete subclass, including this accessor for history item queries.
     */
    public abstract HistoryItemDao historyItemDao();
}
