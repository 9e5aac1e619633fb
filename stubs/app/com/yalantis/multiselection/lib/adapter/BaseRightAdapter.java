/* Stand-in for the multi-selection library's right-list adapter: the chosen items, in the order chosen. */
package com.yalantis.multiselection.lib.adapter;


import java.util.ArrayList;
import java.util.List;

public abstract class BaseRightAdapter<T> extends BaseAdapter {

    private final List<T> items = new ArrayList<>();

    /** The item at {@code position}. */
    public T getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Appends {@code item}. The insert is always announced to the list, so the item shows whatever
     * {@code hide} says.
     */
    public void add(T item, boolean hide) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /** Removes the item at {@code position}. */
    public void removeItemAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /** The chosen items in order; not a copy. */
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
