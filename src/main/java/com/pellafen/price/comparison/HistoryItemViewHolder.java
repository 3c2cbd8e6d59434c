/*
 * Holds the views of one history row. The constructor inflates the row layout and finds its views,
 * and bindTo fills them from a HistoryItem. bindTo hides the resolved name when it is blank and
 * chooses a date-only or a date-and-time format. It also attaches new click handlers to the card
 * and the more icon, each carrying the listener and the item.
 */
package com.pellafen.price.comparison;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.Format;

import kotlin.text.StringsKt;

public final class HistoryItemViewHolder extends RecyclerView.ViewHolder {
    private final CardView cardView;
    private final TextView dateView;
    private final TextView descriptionView;
    private final ViewGroup parent;
    /**
     * These initializers run after the super constructor returns, so itemView already exists when
     * they look up views.
     */
    private final TextView keywordView = (TextView) this.itemView.findViewById(R.id.history_keyword);
    private final ImageView moreView = (ImageView) this.itemView.findViewById(R.id.history_more);

    public HistoryItemViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent supplies
        // only layout parameters.
        super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_item, viewGroup, false));
        this.parent = viewGroup;
        this.descriptionView = (TextView) this.itemView.findViewById(R.id.history_resolved_name);
        this.dateView = (TextView) this.itemView.findViewById(R.id.history_date);
        this.cardView = (CardView) this.itemView.findViewById(R.id.history_card);
    }

    /**
     * With a null listener the click does nothing, so rows can be bound without one.
     */
    public static final void onItemClicked(HistoryDialog.OnHistoryItemClickListener onHistoryItemClickListener, HistoryItem historyItem, View view) {
        if (onHistoryItemClickListener != null) {
            onHistoryItemClickListener.onHistoryItemClicked(historyItem);
        }
    }

    /**
     * Reports the item to the listener as deleted; with a null listener nothing happens.
     */
    public static final void onItemActionClicked(HistoryDialog.OnHistoryItemClickListener onHistoryItemClickListener, HistoryItem historyItem, View view) {
        if (onHistoryItemClickListener != null) {
            onHistoryItemClickListener.onHistoryItemDeleted(historyItem);
        }
    }

    public final void bindTo(HistoryItem historyItem, HistoryDialog.OnHistoryItemClickListener onHistoryItemClickListener) {
        Format format;
        // A null item, such as a paging placeholder, leaves the row's previous contents in place.
        if (historyItem == null) {
            return;
        }
        this.keywordView.setText(historyItem.getKeyword());
        // Whitespace-only names count as blank, so a name of "  " hides the view as well.
        if (StringsKt.isBlank(historyItem.getResolvedName())) {
            // Hidden with GONE, so no space is reserved; the other branch makes the name visible.
            this.descriptionView.setVisibility(View.GONE);
        } else {
            this.descriptionView.setText(historyItem.getResolvedName());
            this.descriptionView.setVisibility(View.VISIBLE);
        }
        // Items from today also show the time
        if (DateUtils.isToday(historyItem.getDate())) {
            // SHORT style for both the date and time.
            format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        } else {
            format = DateFormat.getDateInstance(DateFormat.SHORT);
        }
        // The date is in epoch milliseconds, as DateUtils.isToday expects, and is boxed because
        // Format.format takes an Object.
        this.dateView.setText(format.format(Long.valueOf(historyItem.getDate())));
        // New handler objects are made on every bind, so a recycled holder never keeps a previous
        // item; 0 marks the card handler and 1 the more-icon handler.
        this.cardView.setOnClickListener(new HistoryItemClickListener(onHistoryItemClickListener, historyItem, 0));
        this.moreView.setOnClickListener(new HistoryItemClickListener(onHistoryItemClickListener, historyItem, 1));
    }

    public final ViewGroup getParent() {
        return this.parent;
    }
}
