package com.belrinia.mixer.listener;

/**
 * An adapter that ItemTouchCallback reorders and swipes.
 */
public interface ItemTouchHelperAdapter {

    /** Returns true when the item was moved. */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The item at this position was swiped away.
     */
    void onItemDismiss(int position);
}
