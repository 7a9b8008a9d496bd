/*
 * Keeps the gallery activity, the Context used to launch it, and two display flags in one shared
 * instance. startup is called with the gallery activity. It initialises the global Universal Image
 * Loader once and reads the screen size. For each of the thumbnail and large-image pairs in
 * GalleryService whose width and height are both still 0, it computes a default size.
 * GalleryService.initialize writes the Context and the show-large-image flag here.
 */
package de.valvono.ui.imagegallery.startup;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import com.iuk.software.capture.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.valvono.ui.imagegallery.service.GalleryService;
import de.valvono.ui.imagegallery.ui.GalleryActivity;
import de.valvono.utils.DSLogUtils;

import org.slf4j.Logger;

public class GalleryStartup {

    private static Logger log = DSLogUtils.getLogger();
    private static GalleryStartup instance = new GalleryStartup();

    private GalleryActivity activity;
    private Context context;
    private boolean showThumbnails = true;
    /**
     * Both flags start true. GalleryService.initialize sets this one to false, which makes
     * GalleryService.getImageCount count providers.
     */
    private boolean showLargeImage = true;

    private GalleryStartup() {
        init();
    }

    private void init() {

    }

    public static GalleryStartup getInstance() {
        return instance;
    }

    public void startup(GalleryActivity activity) {

        this.activity = activity;
        // The global loader is configured only on the first startup, and later calls reuse that
        // configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        }

        log.debug("Image Gallery startup calculations");

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Defaults apply only when both dimensions are 0, so setting just one keeps it and leaves
        // the other at 0. A 1080px-wide screen gives a square 360x360 thumbnail.
        if (GalleryService.getInstance().getThumbnailWidth() == 0 && GalleryService.getInstance().getThumbnailHeight() == 0) {
            GalleryService.getInstance().setThumbnailWidth(width / 3);
            GalleryService.getInstance().setThumbnailHeight(GalleryService.getInstance().getThumbnailWidth());

            log.info("No thumbnail size is set using calculated size of: " + GalleryService.getInstance().getThumbnailWidth() + "/" + GalleryService.getInstance().getThumbnailHeight());
        }

        if (GalleryService.getInstance().getLargeImageWidth() == 0 && GalleryService.getInstance().getLargeImageHeight() == 0) {

            // Large height is 0 inside this branch, so the result is the screen height minus two
            // margins. On a 1080x1920 screen with a 16px margin, the size becomes 1048x1888.
            GalleryService.getInstance().setLargeImageHeight(height - GalleryService.getInstance().getLargeImageHeight() - activity.getResources().getDimensionPixelSize(R.dimen.image_gallery_large_image_margin) * 2);
            GalleryService.getInstance().setLargeImageWidth(width - activity.getResources().getDimensionPixelSize(R.dimen.image_gallery_large_image_margin) * 2);

            log.info("No large image size is set using calculated size of: " + GalleryService.getInstance().getLargeImageWidth() + "/" + GalleryService.getInstance().getLargeImageHeight());
        }
    }

    public GalleryActivity getGallery() {
        return activity;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isShowThumbnails() {
        return showThumbnails;
    }

    public void setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
    }

    public boolean isShowLargeImage() {
        return showLargeImage;
    }

    /**
     * Read by GalleryService.getImageCount to choose between the image list and the provider list.
     */
    public void setShowLargeImage(boolean showLrgeImage) {
        this.showLargeImage = showLrgeImage;
    }
}
