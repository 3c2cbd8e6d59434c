/*
 * Feeds paged history items into a RecyclerView. The paging base class diffs each new list with
 * diffCallback, onCreateViewHolder inflates a row, and onBindViewHolder hands the item and the
 * shared click listener to the holder.
 */
package com.pellafen.price.comparison;

import android.view.ViewGroup;

import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;

public final class HistoryItemAdapter extends PagingDataAdapter<HistoryItem, HistoryItemViewHolder> {
    public static final Companion Companion = new Companion();
    private static final DiffUtil.ItemCallback<HistoryItem> diffCallback = new DiffUtil.ItemCallback<HistoryItem>() {
        @Override
        public boolean areContentsTheSame(HistoryItem oldItem, HistoryItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(HistoryItem oldItem, HistoryItem newItem) {
            // Identity is the rowid, so an edited item keeps its row and is rebound only when
            // equals reports a change.
            return oldItem.getRowid() == newItem.getRowid();
        }
    };
    private final HistoryDialog.OnHistoryItemClickListener listener;

    public static final class Companion {
        private Companion() {
        }
    }

    public HistoryItemAdapter(HistoryDialog.OnHistoryItemClickListener onHistoryItemClickListener) {
        super(diffCallback);
        this.listener = onHistoryItemClickListener;
    }

    public final HistoryDialog.OnHistoryItemClickListener getListener() {
        return this.listener;
    }

    @Override
    public void onBindViewHolder(HistoryItemViewHolder historyItemViewHolder, int position) {
        // getItem may return null for a placeholder; bindTo returns early in that case.
        historyItemViewHolder.bindTo(getItem(position), this.listener);
    }

    @Override
    public HistoryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new HistoryItemViewHolder(viewGroup);
    }
}
