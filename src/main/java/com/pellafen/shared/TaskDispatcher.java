package com.pellafen.shared;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import androidx.recyclerview.widget.L0_2;

import com.android.billingclient.api.SkuDetails;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import y2.c_2;

/**
 * One object serves several callback interfaces, and each method casts source and payload to its
 * own types. An instance must therefore be built with the types expected by the method its caller
 * will invoke. Inside a(), mode selects the branch.
 */
public final class TaskDispatcher implements c_2, L0.g_2, K.d_2, z1.b_2, y1.f_2 {
    public final int mode;
    public final Object source;
    public final Object payload;

    public TaskDispatcher(int mode, Object source, Object payload) {
        this.mode = mode;
        this.source = source;
        this.payload = payload;
    }

    @Override
    public Object a() {
        switch (mode) {
            case 3: {
                // Deletes the events whose ids are given in the payload
                y1.h store = (y1.h) ((x1.k_2) this.source).c;
                Iterable eventIds = (Iterable) this.payload;
                // Only the first element is probed; an empty id list issues no statement at all.
                if (eventIds.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + y1.h.w(eventIds);
                    store.a().compileStatement(sql).execute();
                }
                return null;
            }
            default: {
                // Records dropped events for each entry of the payload map
                x1.k_2 uploader = (x1.k_2) this.source;
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.payload).entrySet()) {
                    // Values must be Integer and are widened to long; a null value fails on
                    // unboxing. Every key is recorded with the INVALID_PAYLOD reason.
                    long count = ((Integer) entry.getValue()).intValue();
                    u1.c_2 reason = u1.c_2.INVALID_PAYLOD;
                    String key = (String) entry.getKey();
                    ((y1.h) uploader.i).o(count, reason, key);
                }
                return null;
            }
        }
    }

    /**
     * Loads up to config.b events for the given context, tops the batch up from the other
     * priorities, then attaches metadata. It works on the database it is handed.
     */
    @Override
    public Object apply(Object o) {
        SQLiteDatabase database = (SQLiteDatabase) o;
        y1.h store = (y1.h) this.source;
        y1.a_2 config = store.n;
        int batchSize = config.b;
        r1.i_2 transportContext = (r1.i_2) this.payload;
        ArrayList events = store.l(database, transportContext, batchSize);
        // Fill the batch with events of the other priorities
        for (o1.c_2 priority : o1.c_2.values()) {
            if (priority != transportContext.c) {
                // Capacity left in the batch. For example, a size of 100 with 60 loaded leaves 40
                // for the next priority. Priorities are visited in enum order, and the loop stops
                // once the batch is full.
                int remaining = config.b - events.size();
                if (remaining <= 0) {
                    break;
                }
                F3.b_2 contextBuilder = r1.i_2.a();
                contextBuilder.S(transportContext.a);
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                }
                contextBuilder.n_3 = priority;
                contextBuilder.m = transportContext.b;
                events.addAll(store.l(database, contextBuilder.n(), remaining));
            }
        }
        HashMap metadataByEvent = new HashMap<>();
        // Event ids are longs, so they are written straight into the text, for example "event_id
        // IN (4,7,9)".
        StringBuilder selection = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            selection.append(((y1.b_2) events.get(i)).a);
            if (i < events.size() - 1) {
                selection.append(',');
            }
        }
        selection.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.toString(),
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Rows are grouped by event id into a HashSet, so identical name/value pairs for
                // one event collapse.
                Set metadata = (Set) metadataByEvent.get(eventId);
                if (metadata == null) {
                    metadata = new HashSet<>();
                    metadataByEvent.put(eventId, metadata);
                }
                metadata.add(new y1.g_2(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        // Attach the loaded metadata to each event
        ListIterator iterator = events.listIterator();
        while (iterator.hasNext()) {
            y1.b_2 event = (y1.b_2) iterator.next();
            // Events without metadata are left as loaded.
            if (!metadataByEvent.containsKey(event.a)) {
                continue;
            }
            B3.n_2 eventBuilder = event.c.c();
            long eventId = event.a;
            for (y1.g_2 entry : (Set<y1.g_2>) metadataByEvent.get(eventId)) {
                eventBuilder.a(entry.a, entry.b);
            }
            r1.h rebuilt = eventBuilder.c();
            // set() replaces the element in place, so batch order is kept. The id and event.b are
            // kept too; only the event body is rebuilt.
            iterator.set(new y1.b_2(eventId, event.b, rebuilt));
        }
        return events;
    }

    @Override
    public void b() {
        ((u0.q_2) this.source).d();
        ((androidx.fragment.app.j_2) this.payload).run();
    }

    /**
     * Nothing is mapped unless the response code is 0 and the list is non-empty. The first
     * SkuDetails whose productId matches is used. With no match, the mapper receives "".
     */
    @Override
    public void c(L0.d_2 billingResult, ArrayList list) {
        PriceMapper priceMapper = (PriceMapper) this.source;
        String productId = (String) this.payload;
        t4.j_2.f(billingResult, "billingResult");
        if (billingResult.a == 0 && list != null && !list.isEmpty()) {
            list.toString();
            SkuDetails details = null;
            for (Object candidate : list) {
                if (t4.j_2.a(((SkuDetails) candidate).b.optString("productId"), productId)) {
                    details = (SkuDetails) candidate;
                    break;
                }
            }
            String price;
            if (details == null || (price = details.b.optString("price")) == null) {
                price = "";
            }
            priceMapper.mapper.d(price);
        }
    }

    /**
     * An unsuccessful task does nothing. When reviewInfo.l is set, nothing is launched. Otherwise
     * the wrapper activity gets the confirmation intent, the current system UI visibility and a
     * result receiver on the review manager's handler.
     */
    @Override
    public void y(y2.h reviewInfoTask) {
        L0_2 reviewManager = (L0_2) this.source;
        Activity activity = (BaseAdActivity2) this.payload;
        t4.j_2.f(reviewInfoTask, "reviewInfoTask");
        if (reviewInfoTask.i()) {
            i3.b_2 reviewInfo = (i3.b_2) (i3.a_2) reviewInfoTask.g();
            if (reviewInfo.l) {
                android.support.v4.media.session.a_2.K(null);
                return;
            }
            Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.k);
            intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
            y2.i_2 completionSource = new y2.i_2();
            Handler handler = (Handler) reviewManager.m;
            intent.putExtra("result_receiver", new i3.c_2(handler, completionSource));
            activity.startActivity(intent);
        }
    }
}
