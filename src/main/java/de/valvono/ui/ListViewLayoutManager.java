/*
 * Lays out RecyclerView items as a single list, adding nothing to LinearLayoutManager's defaults.
 */
package de.valvono.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class ListViewLayoutManager extends LinearLayoutManager {
    public ListViewLayoutManager(Context context) {
        super(context);
    }
}
