/*
 * Adapts ItemTouchHelper gestures to an ItemTouchListener: drags between items of the same view
 * type are reported as moves by adapter position, and swipes are reported as dismissals. View
 * holders that implement ItemTouchViewHolder are told when a gesture picks them up and when it
 * ends. Drag directions depend on the layout manager, and getMovementFlags offers no swipe
 * direction in either case.
 */
package de.valvono.recyclerview;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ReorderItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every move and dismissal; BaseRecyclerView passes its ReorderableAdapter here.
     */
    private final ItemTouchListener listener;
    private boolean swipeEnabled;
    /**
     * Starts false, and while it is false ItemTouchHelper does not begin a drag on long press, so
     * a drag has to be started in code, for example with ItemTouchHelper.startDrag.
     */
    private boolean longPressDragEnabled;

    public ReorderItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        // Resets the alpha that the swipe branch of onChildDraw lowers, because the view is reused
        // for other items after the gesture.
        holder.itemView.setAlpha(1.0F);
        if (holder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder viewHolder = (ItemTouchViewHolder) holder;
            viewHolder.onItemCleared();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        int flags;
        // A grid can move an item sideways into the next column, so it gets all four drag
        // directions, while other layouts get only up and down; the second argument, 0, grants no
        // swipe direction.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            flags = makeMovementFlags(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            flags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        return flags;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY,
            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // fade the item out while it is swiped away
            final float alpha = 1 - Math.abs(dX) / (float) holder.itemView.getWidth();
            // Alpha falls linearly with distance: on an item 400 pixels wide, a dX of -100 gives 1
            // - 100/400 = 0.75, and a full-width swipe gives 0.
            holder.itemView.setAlpha(alpha);
            holder.itemView.setTranslationX(dX);
        } else {
            // Other states, such as dragging, keep the default drawing.
            super.onChildDraw(canvas, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        boolean moved;
        // Returning false tells ItemTouchHelper the items were not swapped, so items of different
        // view types never pass each other and the listener isn't called.
        if (source.getItemViewType() != target.getItemViewType()) {
            moved = false;
        } else {
            // The listener's boolean result is ignored here; the move counts as done whenever the
            // view types match.
            listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            moved = true;
        }
        return moved;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        // ItemTouchHelper reports the end of a gesture as ACTION_STATE_IDLE, where the holder may
        // be null, so only the start of a drag or swipe reaches onItemSelected; instanceof also
        // rejects null. The end of the gesture is handled in clearView.
        if ((actionState != ItemTouchHelper.ACTION_STATE_IDLE) && (holder instanceof ItemTouchViewHolder)) {
            ItemTouchViewHolder viewHolder = (ItemTouchViewHolder) holder;
            viewHolder.onItemSelected();
        }
        super.onSelectedChanged(holder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        // The position is read when the swipe completes, and the listener removes the item at that
        // position.
        listener.onItemDismiss(holder.getAdapterPosition());
    }
}
