/*
 * Binds one history item and its listener to a view, so a click reports that item through
 * HistoryItemViewHolder.
 */
package com.pellafen.price.comparison;

import android.view.View;

public final class HistoryItemClickListener implements View.OnClickListener {
    public final int id;
    public final HistoryItem item;
    public final HistoryDialog.OnHistoryItemClickListener onHistoryItemClickListener;

    public HistoryItemClickListener(HistoryDialog.OnHistoryItemClickListener listener, HistoryItem item, int id) {
        this.id = id;
        this.onHistoryItemClickListener = listener;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        int i = this.id;
        // Id 0 means the item itself was clicked; every other id, not only 1, goes to the action
        // handler.
        if (i == 0) {
            HistoryItemViewHolder.onItemClicked(this.onHistoryItemClickListener, this.item, view);
        } else {
            HistoryItemViewHolder.onItemActionClicked(this.onHistoryItemClickListener, this.item, view);
        }
    }
}
