package de.valvono.image;

import android.graphics.Bitmap;

public interface ImageLoadListener {

	/**
	 * Loads the image into a bitmap and returns the loaded bitmap.
	 *
	 * @param params In case that this argument list has any integer values specified, then they are interpreted by concrete implementations of this method.
	 * @return the loaded bitmap
	 */
	Bitmap decodeBitmap(Integer... params);

	/**
	 * Called on the main thread, with a non-null bitmap, only for the view's current task.
	 */
	void onBitmapReady(Bitmap bitmap);
}
