/*
 * Callbacks that let a row's view holder react when a drag or swipe starts and when it ends.
 */
package com.pellafen.price.comparison.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
