/* Stand-in for the multi-selection library's left-list adapter: the items still to choose from, kept sorted. */
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import java.util.List;

/**
 * Keeps its items in a {@link SortedList} ordered by their {@link Comparable} order; the list
 * announces its own changes to this adapter.
 */
public abstract class BaseLeftAdapter<T> extends BaseAdapter {

    private final SortedList<T> items;

    public BaseLeftAdapter(Class<T> cls) {
        items = new SortedList<>(cls, new SortedListAdapterCallback<T>(this) {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(T o1, T o2) {
                return ((Comparable<Object>) o1).compareTo(o2);
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(T item1, T item2) {
                return item1 == item2 || item1.equals(item2);
            }
        });
    }

    /** The sorted items. */
    public SortedList<T> getItems() {
        return items;
    }

    /** The item at {@code position}. */
    public T getItemAt(int position) {
        return items.get(position);
    }

    /** Removes the item at {@code position}. */
    public void removeItemAt(int position) {
        items.removeItemAt(position);
    }

    /** Adds all {@code newItems}, each at its sorted place. */
    public void addAll(List<T> newItems) {
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
