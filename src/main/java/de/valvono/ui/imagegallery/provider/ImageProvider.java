/*
 * Lets an object supply its own thumbnail and fullscreen bitmaps; ImageGalleryAdapter calls the
 * thumbnail one.
 */
package de.valvono.ui.imagegallery.provider;

import android.graphics.Bitmap;

public interface ImageProvider {
    Bitmap ImageGalleryGetThumbnailImage();
    Bitmap ImageGalleryGetFullscreenImage();
}
