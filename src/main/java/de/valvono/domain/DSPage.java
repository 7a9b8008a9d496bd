/*
 * Java handle for a scanned page held in native memory that also supplies images to the image
 * gallery. Images come back from native code as OpenCV Mat objects and are converted into Bitmaps
 * through ImageUtils. Equality and hashing use only the native page id.
 * loadThumbnailAsyncForImageView cancels other work on the view, shows a placeholder drawable that
 * holds the new task, and decodes the thumbnail inside an ImageLoadTask.
 */
package de.valvono.domain;

import android.graphics.Bitmap;
import android.widget.ImageView;

import de.valvono.DSConfigurationUtils;
import de.valvono.image.ImageLoadListener;
import de.valvono.image.ImageLoadTask;
import de.valvono.image.TaskDrawable;
import de.valvono.ui.imagegallery.provider.ImageProvider;
import de.valvono.utils.DeviceUtils;
import de.valvono.utils.ImageUtils;

import java.lang.ref.WeakReference;

import org.opencv.core.Mat;

public class DSPage implements ImageProvider {

	public static enum PageKey {

		PAGE_IMAGE_ORIGINAL(0),
		PAGE_IMAGE_THUMB_LARGE(1),
		PAGE_IMAGE_THUMB_SMALL(2),
		PAGE_IMAGE_THUMB_TABLE(3);

		private final int value;


		PageKey(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

	}
	
	public final long nativeObj;

	public DSPage() {
		this.nativeObj = createNativeObj();
	}

	public DSPage(final long ptr) {
		if (ptr == 0) {
			throw new UnsupportedOperationException("Native object " + getClass().getName() + " address is NULL");
		}
		this.nativeObj = ptr;
	}

	protected void finalize() throws Throwable {
		deleteNativeObj();
        super.finalize();
    }
	
	public native int getId();

	public native Mat getImage();

	public native Mat getThumbnail();
	
	public native int getSortOrder();

    private native long createNativeObj();

    private native void deleteNativeObj();

	/**
	 * Two handles with different native addresses are equal when getId matches, and hashCode
	 * returns that same id, so the two stay consistent in hash sets and maps.
	 */
	@Override public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof DSPage) {
			final DSPage pageToCompareWith = (DSPage) o;
			if (getId() == pageToCompareWith.getId()) {
				result = true;
			}
		}
		return result;
	}

	@Override public int hashCode() {
		return getId();
	}

	@Override
	public Bitmap ImageGalleryGetFullscreenImage() {
		final Bitmap bmpTemp = ImageUtils.matToBitmap(getImage());
		// Screen width is used for both target dimensions.
		final Bitmap result = ImageUtils.scaleBitmap(bmpTemp, DeviceUtils.getScreenWidth(), DeviceUtils.getScreenWidth(), true);
		// The unscaled bitmap is released at once, since only the scaled copy is returned.
		bmpTemp.recycle();
		System.gc();
		return result;
	}

	@Override
	public Bitmap ImageGalleryGetThumbnailImage() {
		return ImageUtils.matToBitmap(getThumbnail());
	}

	public void loadThumbnailAsyncForImageView(final ImageView imageView) {
		ImageUtils.recycleImage(imageView);
		// A new load starts only when cancelPotentialWork returns true for this page id and view.
		if (ImageLoadTask.cancelPotentialWork(getId(), imageView)) {
			// The view is held weakly, so the task does not keep it alive, and onBitmapReady skips
			// it once it has been collected.
			final WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
			final ImageLoadTask loadTask = new ImageLoadTask(new ImageLoadListener() {
				@Override public Bitmap decodeBitmap(final Integer... params) {
					return ImageUtils.matToBitmap(getThumbnail());
				}

				@Override public void onBitmapReady(Bitmap bitmap) {
					if (bitmap != null && imageViewWeakReference != null && imageViewWeakReference.get() != null) {
						imageViewWeakReference.get().setImageBitmap(bitmap);
					}
				}
			}, imageViewWeakReference);
			// The placeholder is filled with the new-document background color and holds the task
			// until the bitmap replaces it.
			final TaskDrawable taskDrawable = new TaskDrawable(DSConfigurationUtils.newDocumentBackgroundColor(), loadTask);
			imageView.setImageDrawable(taskDrawable);
			loadTask.execute(getId());
		}
	}
}
