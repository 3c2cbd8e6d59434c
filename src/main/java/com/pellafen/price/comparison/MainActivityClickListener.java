/*
 * Sends clicks from the search button, the scan button and the scan button frame to MainActivity's
 * static handlers, keyed by id.
 */
package com.pellafen.price.comparison;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int id;

    public MainActivityClickListener(MainActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int i = this.id;
        // Ids 0 and 1 are search and scan; any other id falls through to the frame handler.
        if (i == 0) {
            MainActivity.onSearchButtonClicked(this.activity, view);
        } else if (i == 1) {
            MainActivity.onScanButtonClicked(this.activity, view);
        } else {
            MainActivity.onScanButtonFrameClicked(this.activity, view);
        }
    }
}
