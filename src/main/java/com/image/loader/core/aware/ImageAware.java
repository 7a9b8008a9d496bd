package com.image.loader.core.aware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.image.loader.core.model.ViewScaleType;

/**
 * A view that can show a loaded image, as {@link ViewAware} implements it.
 */
public interface ImageAware {

  int getWidth();

  int getHeight();

  ViewScaleType getScaleType();

  View getWrappedView();

  boolean isCollected();

  int getViewId();

  boolean setBitmap(Bitmap bitmap);

  boolean setDrawable(Drawable drawable);
}
