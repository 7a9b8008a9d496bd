package de.valvono.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * Listener notified when an item is selected
 */
public interface ItemClickListener {

  /**
   * Gets the adapter position and view holder of the selected item.
   */
  void onItemClick(int position, RecyclerView.ViewHolder viewHolder);
  void onPlaceholderClick();
}
