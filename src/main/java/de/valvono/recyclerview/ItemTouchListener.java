/*
 * Receives drag moves as adapter positions and swipe dismissals from the touch callback.
 */
package de.valvono.recyclerview;

public interface ItemTouchListener {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
