/*
 * Lays out a RecyclerView as a grid whose column count follows its width. Before each layout pass
 * it divides the width inside the padding by the column width, converted from dp to pixels.
 */
package de.valvono.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

public class AdaptiveGridLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private Context context;

    public AdaptiveGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
        this.context = context;
    }

    private int computeSpanCount() {
        int widthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.columnWidth, this.context.getResources().getDisplayMetrics());
        // For example, 1080 px wide with no padding and a 160 dp column at density 3 (480 px)
        // gives 2 columns; a view narrower than one column still gets 1.
        return Math.max(1, (getWidth() - getPaddingRight() - getPaddingLeft()) / widthInPx);
    }
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        setSpanCount(computeSpanCount());
        super.onLayoutChildren(recycler, state);
    }
}
