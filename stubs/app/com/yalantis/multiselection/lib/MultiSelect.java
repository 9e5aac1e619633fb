/* Stand-in for the multi-selection library's MultiSelect: moves items between the two lists. */
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.a.b;
import com.yalantis.multiselection.lib.a.c;

import java.util.ArrayList;
import java.util.List;

public class MultiSelect<T> {

    private final b<T> leftAdapter;
    private final c<T> rightAdapter;

    MultiSelect(b<T> leftAdapter, c<T> rightAdapter) {
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;
    }

    /** Chooses the left item at {@code position}: it moves to the end of the right list. */
    public void a(int position) {
        if (position < 0 || position >= leftAdapter.getItemCount()) {
            return;
        }
        T item = leftAdapter.i(position);
        leftAdapter.h(position);
        rightAdapter.a(item, true);
    }

    /** Unchooses the right item at {@code position}: it goes back to its sorted place on the left. */
    public void b(int position) {
        if (position < 0 || position >= rightAdapter.getItemCount()) {
            return;
        }
        T item = rightAdapter.g(position);
        rightAdapter.removeItem(position);
        leftAdapter.f().add(item);
    }

    /** A new list of the chosen items, in the order they were chosen. */
    public List<T> getSelectedItems() {
        return new ArrayList<>(rightAdapter.getItems());
    }
}
