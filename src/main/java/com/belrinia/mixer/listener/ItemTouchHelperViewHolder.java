package com.belrinia.mixer.listener;

/**
 * A view holder told by ItemTouchCallback when a drag or swipe starts and ends on it.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * A drag or swipe started on this item.
     */
    void onItemSelected();

    /**
     * That drag or swipe ended.
     */
    void onItemClear();
}
