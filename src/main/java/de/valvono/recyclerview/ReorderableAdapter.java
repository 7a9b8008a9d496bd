/*
 * Applies drag moves and swipe dismissals from ReorderItemTouchCallback to an optional
 * ReorderableDataSource and tells RecyclerView about each change. The data source supplies the
 * list to reorder and gets a callback after each change has been announced to RecyclerView.
 */
package de.valvono.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReorderableAdapter extends RecyclerView.Adapter implements ItemTouchListener{

    /**
     * May be null; moves and dismissals then only notify RecyclerView.
     */
    protected ReorderableDataSource dataSource;

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        List itemList = new ArrayList();
        if (dataSource != null) {
            // The data source decides which list is reordered; the swap loops index it with the
            // adapter positions, so it must hold at least max(from, to) + 1 items.
            itemList = dataSource.getItemList(fromPosition, toPosition);
        }
        if (dataSource == null) {
            // Without a data source there is no list to reorder; only the view is told of the move.
        } else if (fromPosition < toPosition) {
            // Adjacent swaps carry the item one slot at a time: moving from 1 to 3 swaps 1 with 2,
            // then 2 with 3, so [A,B,C,D] becomes [A,C,D,B], with the item at the target and the
            // ones between shifted back by one.
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(itemList, i, i + 1);
            }
        } else {
            // Moving upward mirrors this: 3 to 1 on [A,B,C,D] gives [A,B,D,C] and then [A,D,B,C].
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(itemList, i, i - 1);
            }
        }

        // The list is reordered before RecyclerView hears of the move, and the data source is told
        // last.
        notifyItemMoved(fromPosition, toPosition);
        if (dataSource != null) {
            dataSource.onItemMoved(fromPosition, toPosition);
        }

        // Always true; ReorderItemTouchCallback does not use this result.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        if (dataSource != null) {
            dataSource.removeItemAt(position);
        }
        // The item is already gone from the data when RecyclerView is notified, and onItemRemoved
        // follows as a separate notice.
        notifyItemRemoved(position);
        if (dataSource != null) {
            dataSource.onItemRemoved(position);
        }
    }
}
