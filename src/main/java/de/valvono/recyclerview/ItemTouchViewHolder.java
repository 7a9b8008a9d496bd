/*
 * Lets a view holder react when a gesture picks it up and when that gesture ends.
 */
package de.valvono.recyclerview;

public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemCleared();
}
