/*
 * Backs ReorderableAdapter: supplies the list to reorder, removes items, and hears of each
 * finished move or removal.
 */
package de.valvono.recyclerview;

import java.util.List;

public interface ReorderableDataSource {

    List getItemList(int fromPosition, int toPosition);

	void onItemRemoved(int position);

	void removeItemAt(int position);

    void onItemMoved(int fromPosition, int toPosition);
}
