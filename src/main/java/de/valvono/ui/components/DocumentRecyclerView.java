/*
 * RecyclerView that keeps its layout manager's state, such as scroll position, across state saves.
 * onSaveInstanceState bundles that state with the view's own state. onRestoreInstanceState unpacks
 * it and holds the layout manager part as pending, and setAdapter applies the pending state once
 * an adapter is set.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import de.valvono.recyclerview.BaseRecyclerView;

public class DocumentRecyclerView extends BaseRecyclerView {
    private Parcelable savedLayoutManagerState;

    public DocumentRecyclerView(Context context) {
        super(context);
        configure();
    }

    public DocumentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public DocumentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }


    private void configure() {
        this.setVerticalScrollBarEnabled(true);
        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip
        // relayouts of itself.
        this.setHasFixedSize(true);
    }

    /**
     * Applies the pending state at most once and then clears it, so a later setAdapter call does
     * not jump back to the old position.
     */
    private void restoreLayoutManagerState() {
        if (savedLayoutManagerState != null) {
            getLayoutManager().onRestoreInstanceState(savedLayoutManagerState);
            savedLayoutManagerState = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Parcelable superState;
        // Any state that is not a Bundle is passed to super unchanged, with no layout manager
        // state to restore.
        if (state instanceof Bundle) {
            Bundle customState = (Bundle) state;
            superState = customState.getParcelable("super-state");
            savedLayoutManagerState = customState.getParcelable("layout-manager-state");
        } else {
            superState = state;
        }
        super.onRestoreInstanceState(superState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("super-state", superState);
        // Requires a layout manager to be set by the time state is saved.
        state.putParcelable("layout-manager-state", getLayoutManager().onSaveInstanceState());

        return state;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The pending state is applied only after the new adapter is in place.
        super.setAdapter(adapter);
        restoreLayoutManagerState();
    }
}
