/*
 * Turns ItemTouchHelper gestures into calls on an ItemTouchHelperAdapter: a swipe removes the row
 * through onItemDismiss, and a drag reorders rows through onItemMove. Rows in a GridLayoutManager
 * drag in four directions and cannot be swiped; in any other layout they drag up and down and
 * swipe sideways. A swiped row fades with distance, and clearView restores full opacity when the
 * gesture ends.
 */
package com.belrinia.mixer.adapter;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.mixer.listener.ItemTouchHelperAdapter;
import com.belrinia.mixer.listener.ItemTouchHelperViewHolder;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_OPAQUE = 1f;

    private final ItemTouchHelperAdapter adapter;

    public ItemTouchCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder sourceViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        // Rows of different view types never trade places.
        if (sourceViewHolder.getItemViewType() != targetViewHolder.getItemViewType()) {
            return false;
        }
        adapter.onItemMove(sourceViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
        // The adapter's own return value is not consulted; the helper is told the move happened.
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags never begin from a long press, only when ItemTouchHelper.startDrag is called for a
        // holder.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // For a 400 px wide row swiped 100 px either way, alpha is 1 - 100/400 = 0.75.
            final float alpha = ALPHA_OPAQUE - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            // super is skipped during a swipe, so the row is moved here by hand.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle callback arrives with no holder, so only the drag and swipe states signal
        // selection.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                final ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Undoes the swipe fade, since the same view may be recycled for another row.
        viewHolder.itemView.setAlpha(ALPHA_OPAQUE);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            final ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
