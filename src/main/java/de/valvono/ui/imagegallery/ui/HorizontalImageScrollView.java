/*
 * Builds a horizontal strip of thumbnails from an Adapter into a single LinearLayout, turns short
 * taps into item clicks, and scrolls to or highlights a thumbnail by index. setAdapter adds the
 * first view, waits for its layout to learn the thumbnail size, then adds the rest and fires the
 * loading callback. Every index-to-pixel conversion assumes each thumbnail is as wide as the
 * first, and compares against the screen width rather than this view's width.
 */
package de.valvono.ui.imagegallery.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.iuk.software.capture.R;
import de.valvono.ui.imagegallery.provider.ImageCallback;
import de.valvono.ui.imagegallery.service.GalleryService;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DeviceUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class HorizontalImageScrollView extends HorizontalScrollView implements View.OnTouchListener {

    private static Logger log = DSLogUtils.getLogger();

    /**
     * Thumbnail views in adapter order, so a list index equals the adapter position.
     */
    private List views;

    private Adapter adapter;
    private LinearLayout container;
    private android.widget.AdapterView.OnItemClickListener itemClickListener;
    private ImageCallback callback;

    private int thumbnailWidth;
    private int thumbnailHeight;

    private int loadedCount;

    private long touchTime = 0;

    private float touchStartX = 0f;

    /**
     * Maps a touch x to a thumbnail index: with a scroll of 300, a touch at 150 and a width of
     * 200, this gives 450 / 200 = 2.
     */
    private int indexAt(float touchPositionX) {
        log.info("Touch position: " + touchPositionX);
        return (int) ((getScrollX() +  touchPositionX) / thumbnailWidth);
    }

    // Constructors

    public HorizontalImageScrollView(Context context) {
        super(context);
    }

    public HorizontalImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalImageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupViews() {

        if(GalleryService.getInstance().getBackgroundColor() != 0) {
            setBackgroundColor(GalleryService.getInstance().getBackgroundColor());
        }

        setHorizontalScrollBarEnabled(false);

        views = new LinkedList();

        container = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        // A scroll view holds one child, so the container of an earlier adapter goes first.
        removeAllViews();
        addView(container);

        setOnTouchListener(this);

        if(adapter.getCount() > 0) {

            final View firstView = adapter.getView(0, null, container);
            container.addView(firstView);
            views.add(0, firstView);

            // measure the first thumbnail, then add the remaining ones
            ViewTreeObserver viewTreeObserver = firstView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Width and height are zero until the first layout, so the remaining thumbnails
                // and the callback wait for it.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // The listener removes itself, so it runs once per setupViews; the older
                        // method name is the one available before Jelly Bean.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            firstView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            firstView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        thumbnailWidth = firstView.getWidth();
                        thumbnailHeight = firstView.getHeight();

                        // loadedCount is raised before each getView, so positions 1 to count-1
                        // follow the first view. With three items it adds 1 and 2, then stops at
                        // 3.
                        loadedCount = 0;
                        for (int i = 0; i < adapter.getCount(); ++i) {
                            loadedCount++;
                            if (adapter.getCount() <= loadedCount) {
                                break;
                            }
                            View adapterView = adapter.getView(loadedCount, null, container);
                            container.addView(adapterView);
                            views.add(adapterView);
                        }

                        // The callback is read here rather than when it is set, so it may be set
                        // after setAdapter.
                        if (callback != null) {
                            callback.onChange();
                        }
                    }
                });
            }
        }
    }

    /**
     * Left edge of the thumbnail at index, e.g. 3 × 200 = 600.
     */
    private float getOffset(int index) {
        return thumbnailWidth * index;
    }

    /**
     * The strip keeps its views, but a new setAdapter is needed before it can rebuild.
     */
    public void release() {
        adapter = null;
        container = null;
    }

    public void scrollToIndex(int index) {
        log.debug("Scroll to element with index: " + index);
        final float positionX = index * thumbnailWidth;

        // A thumbnail to the right of the scroll position is placed at the right edge, 5 px in.
        // Otherwise its left edge is aligned. With a screen of 1080, a width of 200 and index 10,
        // the target is 2000 - 875 = 1125.
        final float target = positionX > getScrollX() ? positionX - (DeviceUtils.getScreenWidth() - thumbnailWidth - 5) : positionX;
        // Posted so the scroll runs after any pending layout.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo((int) target, 0);
            }
        });
    }

    public void highlight(int index) {
        // Indexes outside the list, including those given before loading finishes, are ignored.
        // Every cell must contain the background view with this id.
        if(views != null && views.size() > index) {
            for (Iterator iterator = views.iterator(); iterator.hasNext(); ) {
                View view = (View) iterator.next();
                view.findViewById(R.id.image_gallery_horizontalScrollView_cell_background).setSelected(false);
            }

            View viewForIndex = (View) views.get(index);
            viewForIndex.findViewById(R.id.image_gallery_horizontalScrollView_cell_background).setSelected(true);
        }
    }

    public boolean isIndexVisible(int index) {
        float offset = getOffset(index);
        // Tests only the thumbnail's left edge. With a scroll of 400 on a 1080-wide screen, index
        // 3 at 600 is visible and index 1 at 200 is not.
        return getScrollX() + DeviceUtils.getScreenWidth() >= offset && getScrollX() <= offset;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean handled = false;

        log.debug("HorizontalImageScrollView#onTouch");

        // Unmasked, so only single-pointer down and up are matched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                log.debug("HorizontalImageScrollView#onTouch calculate start position");
                touchStartX = event.getX();
                touchTime = System.currentTimeMillis();
                // Returning false on down leaves scrolling to HorizontalScrollView.
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
                log.debug("HorizontalImageScrollView#onTouch calculate item clicked position");
                // A tap lasts under 150 ms and moves under 25 px horizontally.
                if (itemClickListener != null && !views.isEmpty() && System.currentTimeMillis() - touchTime < 150 && Math.abs(event.getX() -touchStartX) < 25.0f) {
                    int position = indexAt(event.getX());
                    // Clamped to the list: a negative index gives 0, and one past the end gives
                    // the last thumbnail.
                    position = position < views.size() ? (position >= 0 ? position : 0) : views.size()-1;
                    // No AdapterView exists, so parent is null and the position doubles as the id.
                    itemClickListener.onItemClick(null, (View) views.get(position), position, position);
                    handled = true;
                }
                break;
        }
        return handled;
    }

    /**
     * Replaces any earlier strip. The first thumbnail is built now and the rest after the first
     * layout.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        setupViews();
    }

    public void setDidFinishLoadingListener(ImageCallback callback) {
        this.callback = callback;
    }

    public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
