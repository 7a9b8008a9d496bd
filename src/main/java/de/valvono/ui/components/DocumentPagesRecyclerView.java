/*
 * BaseRecyclerView subclass whose constructors each call an empty init, so it adds no behaviour of
 * its own to BaseRecyclerView.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import de.valvono.recyclerview.BaseRecyclerView;

public class DocumentPagesRecyclerView extends BaseRecyclerView {

    public DocumentPagesRecyclerView(Context context) {
        super(context);
        init();
    }

    public DocumentPagesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DocumentPagesRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }
}
