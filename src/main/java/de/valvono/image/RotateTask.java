/*
 * Rotates a bitmap on a background thread and hands the result to a RotateListener in
 * onPostExecute, which runs on the main thread.
 */
package de.valvono.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

public class RotateTask extends AsyncTask {

	private RotateListener listener;
	private Bitmap bitmap;

	public RotateTask(RotateListener listener, Bitmap bitmap) {
		this.listener = listener;
		this.bitmap = bitmap;
	}

	/**
	 * The angle comes from the first execute argument. With filtering on, createBitmap builds a
	 * bitmap sized to the rotated bounds, so a 400x300 bitmap turned 90 degrees becomes 300x400,
	 * and the field is then pointed at the result.
	 */
	protected Bitmap rotate(Integer... params) {
		Integer angle = params[0];

        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 

		return bitmap;
	}
	
	protected void deliverResult(Bitmap result) {
		if (listener != null) {
			listener.onRotated(result);
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return rotate((Integer) params[0]);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Bitmap)result);
	}

}
