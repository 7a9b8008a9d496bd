package de.valvono.services;

import android.graphics.Bitmap;
import android.widget.ImageView;

import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentEditHelper;
import de.valvono.domain.DSPage;
import de.valvono.image.ImageLoadListener;
import de.valvono.image.ImageLoadTask;
import de.valvono.image.TaskDrawable;
import de.valvono.utils.ImageUtils;

import java.lang.ref.WeakReference;

import org.opencv.core.Mat;

public class DSDocumentService {

    /**
     * End point: load title image with given size
     *
     * @param size
     * @return cv::Mat with the image data
     */
    private native static Mat loadTitleImageWithSize(int pageId, int size);

    /**
     * End point: load title image with given size
     *
     * @param pageKey
     * @param size
     * @return cv::Mat with the image data
     */
    public static Mat loadTitleImageWithSize(DSPage.PageKey pageKey, int size) {
        // Unwraps the page key to the integer id that the native method takes.
        return loadTitleImageWithSize(pageKey.getValue(), size);
    }

    public native static void setRemark1ForCurrentDocument(String remark1);

    public native static DSDocumentEditHelper checkShowMyDocumentsEditButtons();

    public native static int getMaxProcessStep();

    /**
     * Loads the thumbnail image of the document into an image view asynchronously
     *
     * @param document  the document for which to load the thumbnail image
     * @param imageView The image view to show the loaded image. To cancel the pending task a
     * {@link de.valvono.image.TaskDrawable} is set.
     */
    public static void loadTitleImageAsyncForImageViewWithSize(final DSPage.PageKey pageKey,
                                                               final DSDocument document, final ImageView imageView) {

        ImageUtils.recycleImage(imageView);

        // A new task is started only when cancelPotentialWork returns true for this document id
        // and view.
        if (ImageLoadTask.cancelPotentialWork(document.getId(), imageView)) {
            // The listener and task reach the view only through this weak reference, so a pending
            // load does not keep the view alive.
            final WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView);

            final ImageLoadTask imageLoadTask = new ImageLoadTask(new ImageLoadListener() {

                @Override
                public Bitmap decodeBitmap(Integer... pars) {
                    return ImageUtils
                            .matToBitmap(document.thumbnail());
                }

                @Override
                public void onBitmapReady(Bitmap bm) {
                    // This skips the result when decoding produced nothing or the view has already
                    // been collected.
                    if (bm != null && imageViewRef != null && imageViewRef.get() != null) {
                        imageViewRef.get().setImageBitmap(bm);
                    }
                }
            }, imageViewRef);
            TaskDrawable taskDrawable = new TaskDrawable(
                    DSConfigurationUtils.newDocumentBackgroundColor(), imageLoadTask);

            // The drawable is set before execute, so the task is attached to the view before it
            // can finish.
            imageView.setImageDrawable(taskDrawable);

            imageLoadTask.execute(document.getId());
        }
    }

}
