/* Stand-in for the multi-selection library's builder: two lists side by side, all items left, chosen right. */
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

public class MultiSelectBuilder<T> {

    /** Light background of the chosen list, so the two lists can be told apart. */
    private static final int RIGHT_LIST_BACKGROUND = 0xFFE3EAF2;

    private Context context;
    private ViewGroup container;
    private float rightWidthDp;
    private BaseLeftAdapter<T> leftAdapter;
    private BaseRightAdapter<T> rightAdapter;

    /**
     * @param cls the item class (the left adapter keeps its items by it)
     */
    public MultiSelectBuilder(Class<T> cls) {
    }

    public MultiSelectBuilder<T> withContext(Context context) {
        this.context = context;
        return this;
    }

    /** The view the two lists are mounted into. */
    public MultiSelectBuilder<T> mountOn(ViewGroup container) {
        this.container = container;
        return this;
    }

    /** The width of the chosen list, in dp. */
    public MultiSelectBuilder<T> withSidebarWidth(float rightWidthDp) {
        this.rightWidthDp = rightWidthDp;
        return this;
    }

    /** The adapter of all items, on the left. */
    public MultiSelectBuilder<T> withLeftAdapter(BaseLeftAdapter<T> adapter) {
        this.leftAdapter = adapter;
        return this;
    }

    /** The adapter of the chosen items, on the right. */
    public MultiSelectBuilder<T> withRightAdapter(BaseRightAdapter<T> adapter) {
        this.rightAdapter = adapter;
        return this;
    }

    /** Mounts both lists into the container and returns the selection that moves items between them. */
    public MultiSelect<T> build() {
        Context ctx = context != null ? context : container.getContext();

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.HORIZONTAL);

        RecyclerView leftList = new RecyclerView(ctx);
        leftList.setLayoutManager(new LinearLayoutManager(ctx));
        leftList.setAdapter(leftAdapter);
        root.addView(leftList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        RecyclerView rightList = new RecyclerView(ctx);
        rightList.setLayoutManager(new LinearLayoutManager(ctx));
        rightList.setAdapter(rightAdapter);
        rightList.setBackgroundColor(RIGHT_LIST_BACKGROUND);
        int rightWidthPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                rightWidthDp, ctx.getResources().getDisplayMetrics()));
        root.addView(rightList, new LinearLayout.LayoutParams(rightWidthPx, ViewGroup.LayoutParams.MATCH_PARENT));

        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new MultiSelect<>(leftAdapter, rightAdapter);
    }
}
