/* Stand-in for the multi-selection library's right-list adapter: the chosen items, in the order chosen. */
package com.yalantis.multiselection.lib.a;


import java.util.ArrayList;
import java.util.List;

public abstract class c<T> extends a {

    private final List<T> items = new ArrayList<>();

    /** The item at {@code position}. */
    public T g(int position) {
        return items.get(position);
    }

    /**
     * Appends {@code item}. The insert is always announced to the list, so the item shows whatever
     * {@code notify} says.
     */
    public void a(T item, boolean notify) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /** Removes the item at {@code position}. */
    public void removeItem(int position) {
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
