package com.image.loader.core.aware;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.image.loader.core.model.ViewScaleType;
import com.image.loader.util.Logger;

import java.lang.reflect.Field;

public class ImageViewAware extends ViewAware {

  /**
   * @param imageView {@link ImageView} component for image displaying
   */
  public ImageViewAware(ImageView imageView) {
    super(imageView);
  }

  /**
   * Reads an int field of {@link ImageView} by reflection; returns 0 if it is unset or unreadable.
   */
  private static int getImageViewFieldValue(Object object, String fieldName) {
    // Looks the field up on ImageView itself, so it is found even when the object is a subclass.
    try {
      Field field = ImageView.class.getDeclaredField(fieldName);
      field.setAccessible(true);
      int fieldValue = (Integer) field.get(object);
      // Only values strictly between 0 and Integer.MAX_VALUE are returned; zero, negatives and
      // MAX_VALUE all give 0.
      if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
        return fieldValue;
      }
    } catch (Exception e) {
      // A missing or inaccessible field is logged rather than thrown, and the result is then 0.
      Logger.logException(e);
    }
    return 0;
  }

  @Override
  protected void displayDrawableIn(Drawable drawable, View view) {
    ((ImageView) view).setImageDrawable(drawable);

    // An AnimationDrawable is started right after it is set, so its frames play without further
    // calls.
    if (drawable instanceof AnimationDrawable) {
      ((AnimationDrawable) drawable).start();
    }
  }

  @Override
  protected void displayBitmapIn(Bitmap bitmap, View view) {
    ((ImageView) view).setImageBitmap(bitmap);
  }

  /**
   * Falls back to the ImageView's mMaxWidth field (read by reflection) when no width is known.
   */
  @Override
  public int getWidth() {
    int width = super.getWidth();
    // The reflection fallback runs only when the base class gives no positive width; for example,
    // WRAP_CONTENT (-2) falls through to mMaxWidth.
    if (width <= 0) {
      ImageView imageView = (ImageView) viewRef.get();
      if (imageView != null) {
        width = getImageViewFieldValue(imageView, "mMaxWidth");
      }
    }
    return width;
  }

  /**
   * Falls back to the ImageView's mMaxHeight field (read by reflection) when no height is known.
   */
  @Override
  public int getHeight() {
    int height = super.getHeight();
    if (height <= 0) {
      ImageView imageView = (ImageView) viewRef.get();
      if (imageView != null) {
        height = getImageViewFieldValue(imageView, "mMaxHeight");
      }
    }
    return height;
  }

  /**
   * If the view has been collected, the base class default, CROP, is returned.
   */
  @Override
  public ViewScaleType getScaleType() {
    ImageView imageView = (ImageView) viewRef.get();
    if (imageView != null) {
      return ViewScaleType.fromImageView(imageView);
    }
    return super.getScaleType();
  }

  @Override
  public ImageView getWrappedView() {
    return (ImageView) super.getWrappedView();
  }
}
