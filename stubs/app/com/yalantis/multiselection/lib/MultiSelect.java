/* Stand-in for the multi-selection library's MultiSelect: moves items between the two lists. */
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSelect<T> {

    private final BaseLeftAdapter<T> leftAdapter;
    private final BaseRightAdapter<T> rightAdapter;

    MultiSelect(BaseLeftAdapter<T> leftAdapter, BaseRightAdapter<T> rightAdapter) {
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;
    }

    /** Chooses the left item at {@code position}: it moves to the end of the right list. */
    public void select(int position) {
        if (position < 0 || position >= leftAdapter.getItemCount()) {
            return;
        }
        T item = leftAdapter.getItemAt(position);
        leftAdapter.removeItemAt(position);
        rightAdapter.add(item, true);
    }

    /** Unchooses the right item at {@code position}: it goes back to its sorted place on the left. */
    public void deselect(int position) {
        if (position < 0 || position >= rightAdapter.getItemCount()) {
            return;
        }
        T item = rightAdapter.getItemAt(position);
        rightAdapter.removeItemAt(position);
        leftAdapter.getItems().add(item);
    }

    /** A new list of the chosen items, in the order they were chosen. */
    public List<T> getSelectedItems() {
        return new ArrayList<>(rightAdapter.getItems());
    }
}
