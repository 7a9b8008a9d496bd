/*
 * ViewPager whose swiping can be switched off. While swipeEnabled is false, both touch handlers
 * return false without calling super, so drags neither page nor get intercepted from child views.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DocumentFragmentViewPager extends ViewPager{

    private boolean swipeEnabled = true;

    public DocumentFragmentViewPager(Context context) {
        super(context);
    }

    public DocumentFragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (swipeEnabled) {
            return super.onTouchEvent(motionEvent);
        }

        return false;
    }

    /**
     * Only touch input is gated; setCurrentItem still changes pages while swiping is off.
     */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }
}
