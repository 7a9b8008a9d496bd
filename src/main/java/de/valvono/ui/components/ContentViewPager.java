/*
 * A ViewPager that tells an optional ViewPagerListener when the pager's saved state has been
 * restored.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import de.valvono.listeners.ViewPagerListener;

public class ContentViewPager
extends ViewPager {
    private ViewPagerListener viewPagerListener;

    public ContentViewPager(Context context) {
        super(context);
    }

    public ContentViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ViewPagerListener getViewPagerListener() {
        return this.viewPagerListener;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        // The listener is called after the superclass restores the state, so it sees the restored
        // pager.
        super.onRestoreInstanceState(parcelable);
        if (this.viewPagerListener != null) {
            this.viewPagerListener.onStateRestored();
        }
    }

    public void setViewPagerListener(ViewPagerListener viewPagerListener) {
        this.viewPagerListener = viewPagerListener;
    }
}
