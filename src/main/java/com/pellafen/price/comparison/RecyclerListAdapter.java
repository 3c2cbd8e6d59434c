/*
 * Backs the editable site list in a RecyclerView. The constructor loads the merged site entries
 * once, and the user can then drag rows to reorder, dismiss rows, edit or add custom sites, and
 * flip each row's selection switch. Every change touches only the in-memory list mItems until save
 * writes it to preferences in its current order. Entries keep their digit prefix: 0 or 1 means
 * unselected, 2 or 3 means selected, and 1 and 3 mark custom sites.
 */
package com.pellafen.price.comparison;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellafen.price.comparison.helper.ItemTouchHelperAdapter;
import com.pellafen.price.comparison.helper.ItemTouchHelperViewHolder;
import com.pellafen.price.comparison.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter  {

    private final List<String> mItems = new ArrayList<>();
    private final OnStartDragListener mDragStartListener;
    private final OnEditClickedListener mEditClickedListener;

    public RecyclerListAdapter(final Context context, final OnStartDragListener dragListener, final OnEditClickedListener editClickedListener) {
        mDragStartListener = dragListener;
        mEditClickedListener = editClickedListener;
        // retrieveAllSites merges the stored list with the config list and saves the result, so
        // building the adapter also writes preferences.
        mItems.addAll(PreferencesTracker.retrieveAllSites(context));
    }

    public void add(final String site) {
        // A new site starts as "3", selected and custom, so it shows the edit button and a checked
        // switch.
        mItems.add("3" + site);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // Later entries shift down by one, and notifyItemRemoved lets the RecyclerView renumber
        // and animate the rows after it.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries. For neighbouring positions this is a one-step move: swap(2,3)
        // on [a,b,c,d] gives [a,b,d,c]. Returning true reports that the move was applied.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Stores the entries with their prefixes in displayed order, so the order, switch states and
     * edits all persist.
     */
    public void save(final Context context) {
        PreferencesTracker.saveSites(context, mItems);
    }

    public void updateSite(final int position, final String site) {
        if (site.isEmpty()) {
            mItems.remove(position);
            notifyItemRemoved(position);
        } else {
            final String customSite = "3" + site;
            mItems.set(position, customSite);
            notifyItemChanged(position, customSite);
        }
    }

    /**
     * The site passed in still carries its prefix digit.
     */
    public interface OnEditClickedListener {
        void onEditClicked(final String site, final int position);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        final String site = mItems.get(position);
        // When getDomain cannot reduce a URL, it returns the whole entry, so the row then shows
        // the prefix digit too.
        holder.textView.setText(ResultsActivityKt.getDomain(site));

        // Setting GONE in the other branch matters because holders are recycled and may still show
        // the button from an earlier custom row.
        if (PreferencesTrackerKt.isCustom(site)) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder's current position: a drag moves rows without binding them again.
                    mEditClickedListener.onEditClicked(site, holder.getBindingAdapterPosition());
                }
            });
        } else {
            holder.editButton.setVisibility(View.GONE);
        }

        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag starts on the first touch of the handle. Returning false leaves the event
                // unconsumed.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });

        boolean selected = site.startsWith("2") || site.startsWith("3");
        // The old listener is removed before setChecked. Otherwise restoring a recycled holder's
        // state would fire the previous row's listener and rewrite its entry.
        holder.aSwitch.setOnCheckedChangeListener(null);
        holder.aSwitch.setChecked(selected);
        holder.aSwitch.setSelected(selected);
        holder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The row's current entry: a drag moves rows without binding them again, so the
                // bound position may be stale.
                final int position = holder.getBindingAdapterPosition();
                final String site = mItems.get(position);
                final String toggledSite;
                // Only the selection bit flips and the custom bit stays: 0 becomes 2 and 1 becomes
                // 3 when checked, and the reverse when unchecked. An entry already in the target
                // state is kept as is.
                if (isChecked) {
                    if (site.startsWith("0")) {
                        toggledSite  = "2" + site.substring(1);
                    } else if (site.startsWith("1")) {
                        toggledSite  = "3" + site.substring(1);
                    } else {
                        toggledSite = site;
                    }
                } else {
                    if (site.startsWith("2")) {
                        toggledSite = "0" + site.substring(1);
                    } else if (site.startsWith("3")) {
                        toggledSite = "1" + site.substring(1);
                    } else {
                        toggledSite = site;
                    }
                }
                mItems.set(position, toggledSite);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Looks up the row's child views once per holder. onItemSelected sets a light grey background,
     * which onItemClear removes.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final TextView textView;
        public final ImageView editButton;
        public final Switch aSwitch;
        public final ImageView handleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title_text);
            editButton = itemView.findViewById(R.id.edit_icon);
            aSwitch = itemView.findViewById(R.id.sync_switch);
            handleView = itemView.findViewById(R.id.drag_handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // TRANSPARENT has no colour, clearing the highlight set in onItemSelected.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
