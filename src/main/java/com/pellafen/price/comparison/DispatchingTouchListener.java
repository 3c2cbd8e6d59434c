package com.pellafen.price.comparison;

import android.view.MotionEvent;
import android.view.View;

/**
 * id 0 routes the touch to MainActivity; any other id leaves the touch to the view.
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
                    // Returning false leaves the event unconsumed, so the view still handles the
                    // touch.
                    return false;
                }
        }
    }
}
