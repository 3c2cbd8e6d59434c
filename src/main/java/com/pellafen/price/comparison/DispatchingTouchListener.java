package com.pellafen.price.comparison;

import android.view.MotionEvent;
import android.view.View;

import f3.j_2;

/**
 * id 0 routes the touch to MainActivity; any other id expects obj to be a j_2.
 */
public final class DispatchingTouchListener implements View.OnTouchListener {
    public final int id;
    public final Object obj;

    public DispatchingTouchListener(Object obj, int id) {
        this.id = id;
        this.obj = obj;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (this.id) {
            case 0:
                return MainActivity.onViewTouched((MainActivity) this.obj, v, event);
            default:
                {
                    j_2 target = (j_2) this.obj;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // This uses wall-clock time. A negative gap, such as one caused by a clock
                        // change, counts as not recent.
                        long elapsed = System.currentTimeMillis() - target.o;
                        // Clear the flag unless the previous release was at most 300 ms ago.
                        if (!(elapsed >= 0L && elapsed <= 300L)) {
                            target.m = false;
                        }
                        // u() runs before m and o are updated, and the next release is timed
                        // against this one.
                        target.u();
                        target.m = true;
                        target.o = System.currentTimeMillis();
                    }
                    // Returning false leaves the event unconsumed, so the view still handles the
                    // touch.
                    return false;
                }
        }
    }
}
