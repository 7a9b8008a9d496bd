/*
 * Receives send and delete actions for a list item, together with its position and view holder.
 */
package de.valvono.listeners;

import android.support.v7.widget.RecyclerView;

public interface ItemLongClickListener {

  void onSendClick(int position, RecyclerView.ViewHolder viewHolder);
  void onDeleteClick(int position, RecyclerView.ViewHolder viewHolder);

}
