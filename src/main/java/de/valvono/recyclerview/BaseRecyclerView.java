package de.valvono.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

import de.valvono.utils.DSLogUtils;

public class BaseRecyclerView extends RecyclerView {

    protected org.slf4j.Logger logger = DSLogUtils.getLogger();

    private ItemTouchHelper itemTouchHelper;
    protected ReorderItemTouchCallback itemTouchCallback;
    ReorderableAdapter adapter;

    public BaseRecyclerView(Context context) {
        super(context);

    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    private void initTouchHelper(Adapter adapter) {
        // Any adapter that is not a ReorderableAdapter fails this cast before the adapter is
        // attached.
        this.adapter = (ReorderableAdapter) adapter;
        // The helper of an earlier adapter is detached before the new one is attached.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }

        itemTouchCallback = new ReorderItemTouchCallback(this.adapter);
        // Long press never starts a drag. Swiping also stays off because the callback has no way
        // to enable it.
        itemTouchCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(this);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // This runs before super.setAdapter, so the touch callback already points at the adapter
        // when it is attached. Each call replaces the helper with a new one.
        initTouchHelper(adapter);

        super.setAdapter(adapter);
    }
}
