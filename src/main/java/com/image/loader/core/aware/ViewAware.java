package com.image.loader.core.aware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.image.loader.core.model.ViewScaleType;
import com.image.loader.util.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ViewAware implements ImageAware {

  /**
   * The reference is weak, so a pending load does not keep the view alive; every get() may return
   * null and must be checked.
   */
  protected Reference viewRef;
  protected boolean checkActualSize;

  /**
   * The view is held through a {@link java.lang.ref.WeakReference weak reference}.
   *
   * @param view {@link View} that will presents image
   */
  public ViewAware(View view) {
    this(view, true);
  }

  /**
   * The view is held through a {@link java.lang.ref.WeakReference weak reference}.
   *
   * @param view            {@link View} that will presents image
   * @param checkActualSize <b>true</b> - then {@link #getWidth()} and {@link #getHeight()} will check actual
   *                        view size unless the layout parameter is WRAP_CONTENT.
   */
  public ViewAware(View view, boolean checkActualSize) {
    // A null view is rejected here so that a null from viewRef.get() can only mean the view was
    // collected.
    if (view == null) throw new IllegalArgumentException("view must not be null");

    this.viewRef = new WeakReference(view);
    this.checkActualSize = checkActualSize;
  }

  @Override
  public int getWidth() {
    View view = (View) viewRef.get();
    if (view != null) {
      final ViewGroup.LayoutParams params = view.getLayoutParams();
      int width = 0;
      // With WRAP_CONTENT the measured size is ignored and only the layout value is used.
      if (checkActualSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
        width = view.getWidth(); // Get actual image width
      }
      // An unmeasured view reports 0, so the layout value is used. That value may be negative, for
      // example MATCH_PARENT is -1 and WRAP_CONTENT is -2, and it is returned as is.
      if (width <= 0 && params != null) width = params.width; // Get layout width parameter
      return width;
    } else {
      // A collected view reports size 0.
      return 0;
    }
  }

  @Override
  public int getHeight() {
    View view = (View) viewRef.get();
    if (view != null) {
      final ViewGroup.LayoutParams params = view.getLayoutParams();
      int height = 0;
      if (checkActualSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
        height = view.getHeight(); // Get actual image height
      }
      if (height <= 0 && params != null) height = params.height; // Get layout height parameter
      return height;
    } else {
      return 0;
    }
  }

  @Override
  public ViewScaleType getScaleType() {
    return ViewScaleType.CROP;
  }

  @Override
  public View getWrappedView() {
    return (View) viewRef.get();
  }

  @Override
  public boolean isCollected() {
    return viewRef.get() == null;
  }

  @Override
  public int getViewId() {
    View view = (View) viewRef.get();
    // Once the view is collected, the id becomes this wrapper's own hash and no longer equals the
    // id the view gave earlier.
    return view == null ? super.hashCode() : view.hashCode();
  }

  @Override
  public boolean setBitmap(Bitmap bitmap) {
    // Views may only be changed on the main thread; from any other thread nothing is set and false
    // is returned.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      View view = (View) viewRef.get();
      if (view != null) {
        displayBitmapIn(bitmap, view);
        return true;
      }
    } else {
      Logger.warn("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");
    }
    // False is also returned when the view has already been collected.
    return false;
  }

  @Override
  public boolean setDrawable(Drawable drawable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      View view = (View) viewRef.get();
      if (view != null) {
        displayDrawableIn(drawable, view);
        return true;
      }
    } else {
      Logger.warn("Can't set a drawable into view. You should call ImageLoader on UI thread for it.");
    }
    return false;
  }

  protected abstract void displayDrawableIn(Drawable drawable, View view);

  protected abstract void displayBitmapIn(Bitmap bitmap, View view);
}
