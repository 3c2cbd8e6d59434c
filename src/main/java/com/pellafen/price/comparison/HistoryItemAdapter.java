package com.pellafen.price.comparison;

import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import i0.v0_2;

public final class HistoryItemAdapter extends v0_2 {
    public static final Companion Companion = new Companion();
    /**
     * Rows count as the same item when their rowid matches. They are redrawn when any field
     * differs under HistoryItem.equals.
     */
    private static final DiffUtil.ItemCallback diffCallback = new DiffUtil.ItemCallback() {
        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            return areContentsTheSame((HistoryItem) oldItem, (HistoryItem) newItem);
        }

        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            return areItemsTheSame((HistoryItem) oldItem, (HistoryItem) newItem);
        }

        public boolean areContentsTheSame(HistoryItem historyItem, HistoryItem historyItem2) {
            return historyItem.equals(historyItem2);
        }

        // Identity is the rowid alone, so an edited entry is updated in place rather than removed
        // and re-added.
        public boolean areItemsTheSame(HistoryItem historyItem, HistoryItem historyItem2) {
            return historyItem.getRowid() == historyItem2.getRowid();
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates HistoryItemViewHolder.
        onBindViewHolder((HistoryItemViewHolder) holder, position);
    }

    public void onBindViewHolder(HistoryItemViewHolder historyItemViewHolder, int position) {
        // bindTo ignores a null item, leaving the holder showing its previous row.
        historyItemViewHolder.bindTo((HistoryItem) getItem(position), this.listener);
    }

    @Override
    public HistoryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored; every row uses the same layout.
        return new HistoryItemViewHolder(viewGroup);
    }
}
