/*
 * Callbacks a list adapter implements to apply drag moves and swipe dismissals by position.
 */
package com.pellafen.price.comparison.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
