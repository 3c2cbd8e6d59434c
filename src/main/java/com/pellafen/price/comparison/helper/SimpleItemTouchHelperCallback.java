/*
 * Connects ItemTouchHelper gestures to an ItemTouchHelperAdapter and to row holders that implement
 * ItemTouchHelperViewHolder. A long press starts a vertical drag, and each move between rows of
 * the same view type is passed to onItemMove as two adapter positions. A swipe is passed to
 * onItemDismiss. While an item is active, onChildDraw positions it: a swipe fades it by distance,
 * and a drag raises its elevation above every sibling and saves the old value in a view tag.
 * clearView reads that tag back, resets translation and alpha, and tells the holder it is idle, so
 * raising and restoring pair through the tag.
 */
package com.pellafen.price.comparison.helper;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.R;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Opacity used at the start of the swipe fade and restored in clearView.
     */
    public static final float ALPHA_FULL = 1.0f;

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder) {
        // Items can be dragged up and down; no swipe directions are set
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returning false refuses the move, so rows of different view types never trade places and
        // the adapter is not told.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's boolean result is not consulted; true is returned once the adapter has
        // been told the two positions.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                            boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the item view being swiped
            final float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            final View itemView = viewHolder.itemView;

            if (isCurrentlyActive) {
                // Set the view to the highest z-order when the current item is being dragged
                if (itemView.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                    final float original = ViewCompat.getElevation(itemView);
                    float max = 0.0f;
                    // Scans every visible child except the dragged one for the highest elevation;
                    // with siblings at 2 and 4 the dragged row is set to 5.
                    for (int i = 0, childCount = recyclerView.getChildCount(); i < childCount; i++) {
                        final View child = recyclerView.getChildAt(i);
                        if (child == itemView) {
                            continue;
                        }
                        float elevation = ViewCompat.getElevation(child);
                        if (elevation > max) {
                            max = elevation;
                        }
                    }
                    ViewCompat.setElevation(itemView, max + 1.0f);
                    // The original elevation is stored so that clearView can put it back when the
                    // drag ends.
                    itemView.setTag(R.id.item_touch_helper_previous_elevation, original);
                }
            }

            // Translation is applied directly here for drags and for any other non-swipe state,
            // following the finger offsets.
            itemView.setTranslationX(dX);
            itemView.setTranslationY(dY);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final View view = viewHolder.itemView;

        // Set the view to its default elevation when the current item is no longer being dragged
        final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
        // The tag holds a boxed Float only if a drag raised this view; otherwise the elevation is
        // left unchanged.
        if (tag instanceof Float) {
            final float previousElevation = (float) tag;
            ViewCompat.setElevation(view, previousElevation);
        }
        // Clearing the tag lets the next drag measure and raise the elevation afresh.
        view.setTag(R.id.item_touch_helper_previous_elevation, null);

        view.setTranslationX(0f);
        view.setTranslationY(0f);

        // Undoes any fade left by a swipe so a recycled row is fully opaque.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        // Tell the view holder it's time to restore the idle state
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
