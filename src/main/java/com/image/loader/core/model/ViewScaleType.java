/*
 * Maps an ImageView's scale type onto two display modes: the fitting types and CENTER_INSIDE
 * become FIT_INSIDE, while CENTER_CROP and every other type become CROP.
 */
package com.image.loader.core.model;

import android.widget.ImageView;

public enum ViewScaleType {
  FIT_INSIDE,
  CROP;

  /**
   * Defines scale type for ImageView
   */
  public static ViewScaleType fromImageView(ImageView imageView) {
    switch (imageView.getScaleType()) {

      case FIT_CENTER:
      case FIT_XY:
      case FIT_START:
      case FIT_END:
      case CENTER_INSIDE:
        return FIT_INSIDE;

      case CENTER_CROP:
      // The default branch also catches CENTER and MATRIX, so any type not listed above is treated
      // as cropping.
      default:
        return CROP;
    }
  }
}
