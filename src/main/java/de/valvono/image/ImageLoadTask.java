/*
 * Loads bitmaps for ImageViews in the background, where a view shows a TaskDrawable that points
 * back at the task loading into it. Before a new load, cancelPotentialWork cancels a different
 * task still tied to the view. doInBackground records the key and decodes through the listener.
 * onPostExecute hands the bitmap to the listener only if the view still shows this task's
 * drawable.
 */
package de.valvono.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask {

    private ImageLoadListener listener;
    private WeakReference viewRef;
    /**
     * Stays 0 until doInBackground stores the first execute argument; a key of 0 counts as not
     * matching any request.
     */
    private Integer taskKey = 0;


    /**
     * Create new asynchronous task that loads an image into a given image view.
     *
     * @param listener callback that decodes the image in the background and receives the result in AsyncTask::onPostExecute
     * @param viewRef   weak reference to the view holding the loaded image
     */
    public ImageLoadTask(ImageLoadListener listener, WeakReference viewRef) {
        this.listener = listener;
        this.viewRef = viewRef;
    }

    private static ImageLoadTask findTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof TaskDrawable) {
                return ((TaskDrawable) drawable).getTask();
            }
        }
        return null;
    }

    /**
     * For example, if the view's task has key 5, a request for 5 returns false and the running
     * load continues, a request for 7 cancels it and returns true, and a task still at key 0 is
     * always cancelled. A view with no task returns true.
     */
    public static boolean cancelPotentialWork(int taskKey, ImageView imageView) {
        boolean shouldLoad = true;
        ImageLoadTask loadTask = findTask(imageView);

        if (loadTask != null) {
            int loadTaskKey = loadTask.getTaskKey();
            if (loadTaskKey == 0 || loadTaskKey != taskKey) {
                loadTask.cancel(true);
            }
            else {
                shouldLoad = false;
            }
        }

        return shouldLoad;
    }

    /**
     * The key is recorded from the first argument, but decodeBitmap is called with no arguments,
     * so the listener never receives it.
     */
    protected Bitmap decodeImage(Integer... params) {
        taskKey = params[0];

        Bitmap bm = null;

        if(listener != null) {
            bm = listener.decodeBitmap();
        }
        return bm;
    }


    public Integer getTaskKey() {
        return taskKey;
    }

    /**
     * Nothing is delivered when the task was cancelled, when the view has been collected, or when
     * the view now points at a different task, as happens when a recycled view is reused.
     */
    protected void deliverBitmap(Bitmap result) {
        if(listener != null) {
            if (isCancelled()) {
                result = null;
            }

            if (viewRef != null && result != null) {
                ImageView attachedImageView = (ImageView) viewRef.get();
                ImageLoadTask task = findTask(attachedImageView);
                if (this == task) {
                    listener.onBitmapReady(result);
                }
            }
        }
    }

    /**
     * The first execute argument must be an Integer; it becomes the task key.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return decodeImage((Integer) params[0]);
    }


    @Override
    protected void onPostExecute(Object result) {
        deliverBitmap((Bitmap) result);
    }

}
