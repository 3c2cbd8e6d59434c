/*
 * Forwards a click to one of three static handlers chosen by id, casting obj to the handler's
 * owner and arg to its value.
 */
package com.pellafen.price.comparison;

import android.view.View;

public final class DispatchingClickListener implements View.OnClickListener {
    public final Object arg;
    public final int id;
    public final Object obj;

    public DispatchingClickListener(int id, Object obj, Object arg) {
        this.id = id;
        this.obj = obj;
        this.arg = arg;
    }

    @Override
    public void onClick(View v) {
        // Ids 0, 1 and 2 reach HistoryDialog, MainActivity and RetailerViewAdapter. Any other id
        // ignores the click, and a wrong obj or arg type fails only when the view is clicked.
        switch (this.id) {
            case 0:
                HistoryDialog.onUndoClicked((HistoryDialog) this.obj, (HistoryItem) this.arg, v);
                return;
            case 1:
                MainActivity.onTextClicked((MainActivity) this.obj, (String) this.arg, v);
                return;
            case 2:
                RetailerViewAdapter.onProductUrlClicked((RetailerViewAdapter) this.obj, (String) this.arg, v);
                return;
        }
    }
}
