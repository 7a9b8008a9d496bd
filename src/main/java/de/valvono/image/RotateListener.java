/*
 * Receives the rotated bitmap when a RotateTask finishes.
 */
package de.valvono.image;

import android.graphics.Bitmap;

public interface RotateListener {

	void onRotated(Bitmap bmp);
}
