/*
 * Callback for asking that a drag begin on a given row's view holder.
 */
package com.pellafen.price.comparison.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
