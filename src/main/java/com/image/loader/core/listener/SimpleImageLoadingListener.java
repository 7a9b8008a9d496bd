package com.image.loader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Empty implementation of {@link ImageLoadingListener}. Useful for the cases when your listener doesn't cover whole
 * set of events.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {
  /**
   * Each callback is a no-op, so any event a subclass does not override is silently ignored.
   */
  @Override
  public void onLoadingStarted(String imageUri, View view) {
  }

  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
  }

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
  }

  @Override
  public void onLoadingCancelled(String imageUri, View view) {
  }
}
