package com.pellafen.price.comparison;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class HistoryDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion();
    private static Context instanceContext;
    private static HistoryDatabase instance;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * The one database the history screen and the searches share, built on first use with the
     * application context. A new application context (as each Robolectric test has) gets its own.
     */
    public static synchronized HistoryDatabase getInstance(Context context) {
        final Context appContext = context.getApplicationContext();
        if (instance == null || instanceContext != appContext) {
            instance = Room.databaseBuilder(appContext, HistoryDatabase.class, "HistoryDatabase").build();
            instanceContext = appContext;
        }
        return instance;
    }

    /**
     * Room generates the concrete subclass, including this accessor for history item queries.
     */
    public abstract HistoryItemDao historyItemDao();
}
