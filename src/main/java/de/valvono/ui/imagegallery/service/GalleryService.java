/*
 * Holds process-wide gallery settings and data in a single shared instance. These include
 * thumbnail and large-image sizes, colours, image lists, image providers and the index to open at.
 * initialize must run before launchGallery or openGalleryAt, because it stores the Context in
 * GalleryStartup and the launch reads it back. initialize also turns GalleryStartup's
 * show-large-image flag off, so getImageCount counts providers. Size getters return 0 until set,
 * and GalleryStartup.startup fills in defaults for any pair still both 0.
 */
package de.valvono.ui.imagegallery.service;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.iuk.software.capture.R;
import de.valvono.ui.imagegallery.provider.ImageProvider;
import de.valvono.ui.imagegallery.startup.GalleryStartup;
import de.valvono.ui.imagegallery.ui.GalleryActivity;
import de.valvono.utils.DSLogUtils;

import java.util.List;

import org.slf4j.Logger;

public class GalleryService {

    private static Logger log = DSLogUtils.getLogger();
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static GalleryService instance = new GalleryService();

    public static GalleryService getInstance() {
        return instance;
    }

    private int thumbnailWidth;
    private int thumbnailHeight;
    private int largeImageWidth;
    private int largeImageHeight;
    /**
     * A value of 0 means no cell colour, and ImageGalleryAdapter skips recolouring when it sees 0.
     */
    private int thumbnailCellColor = 0;
    private int thumbnailBackgroundColor = 0;
    /**
     * Stays 0 unless changed; the gallery layout and the thumbnail strip keep their own background
     * while it is 0.
     */
    private int backgroundColor = 0;

    private List<String> imageList;
    private List<String> largeImageList;
    private List<ImageProvider> imageProviders;
    private List filteredImageList;

    private int selectedIndex = 0;
    private boolean alignThumbnailBottom = false;

    private Toolbar toolbar = null;

    private GalleryService() {
        log.debug("Image Gallery Service was created.");
    }

    private void loadThumbnailBackground() {
        // Resolves a colour resource through GalleryStartup's stored Context, so that Context must
        // already be set, as initialize does just before calling this.
        this.thumbnailBackgroundColor = GalleryStartup.getInstance().getContext().getResources().getColor(R.color.image_gallery_thumbnail_background);
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        log.debug("Thumbnail width is set to: " + thumbnailWidth);
        this.thumbnailWidth = thumbnailWidth;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        log.debug("Thumbnail height is set to: " + thumbnailHeight);
        this.thumbnailHeight = thumbnailHeight;
    }

    public void setLargeImageWidth(int largeImageWidth) {
        log.debug("LargeImage width is set to: " + largeImageWidth);
        this.largeImageWidth = largeImageWidth;
    }

    public void setLargeImageHeight(int largeImageHeight) {
        log.debug("LargeImage height is set to: " + largeImageHeight);
        this.largeImageHeight = largeImageHeight;
    }

    /**
     * The Context is stored before loadThumbnailBackground needs it. A null provider list throws
     * at the size() call in the log line after the fields are already assigned.
     */
    public void initialize(List imageProviders, Context context) {
        this.imageProviders = imageProviders;
        GalleryStartup.getInstance().setContext(context);
        GalleryStartup.getInstance().setShowLargeImage(false);
        loadThumbnailBackground();
        log.info("Image Gallery Service was initialized with imageProviderList of size: " + imageProviders.size());
    }

    public void setAlignThumbnailBottom(boolean alignThumbnailBottom) {
        log.debug("set alignTumbnailBottom is set to: " + alignThumbnailBottom);
        this.alignThumbnailBottom = alignThumbnailBottom;
    }

    public void launchGallery() {
        log.info("Launch image gallery");
        Intent intent = new Intent(GalleryStartup.getInstance().getContext(), GalleryActivity.class);
        // The stored Context need not be an Activity, and starting an activity from a non-Activity
        // Context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GalleryStartup.getInstance().getContext().startActivity(intent);
    }

    public void openGalleryAt(int index) {
        log.info("Launch image gallery with selected image index: " + index);
        // The index is stored before launching so the new activity can read it. It is not
        // range-checked.
        this.selectedIndex = index;
        launchGallery();
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public int getLargeImageWidth() {
        return largeImageWidth;
    }

    public int getLargeImageHeight() {
        return largeImageHeight;
    }

    public int getThumbnailCellColor() {
        return thumbnailCellColor;
    }

    public List getImages() {

        // The filtered list is used only when its size equals imageList's. Otherwise imageList is
        // returned, possibly null: with 5 images, a filtered list of 5 is returned, but a filtered
        // list of 3 falls back to all 5.
        if (filteredImageList != null) {
            if (imageList != null && filteredImageList.size() == imageList.size()) {
                return filteredImageList;
            }
        }
        return imageList;
    }

    public List<String> getLargeImages() {

        // The large list is returned only when its size matches imageList or the provider list,
        // and null otherwise. For example, 4 large images against 4 providers returns them, but 3
        // against 4 returns null.
        if (largeImageList != null) {
            if ((imageList != null && largeImageList.size() == imageList.size())
                    || (imageProviders != null && imageProviders.size() == largeImageList.size())) {
                return largeImageList;
            }
        }
        return null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isAlignThumbnailBottom() {
        return alignThumbnailBottom;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<ImageProvider> getImageProviders() {
        return imageProviders;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getThumbnailBackgroundColor() {
        return thumbnailBackgroundColor;
    }

    public void setThumbnailBackgroundColor(int thumbnailBackgroundColor) {
        log.debug("ThumbnailBackground color is set to: " + thumbnailBackgroundColor);
        this.thumbnailBackgroundColor = thumbnailBackgroundColor;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public int getImageCount() {
        int result = 0;
        // With large images shown, the count is imageList's size. Otherwise it is the provider
        // count, and a missing list counts as 0.
        if (GalleryStartup.getInstance().isShowLargeImage()) {
            if (imageList != null) {
                result = imageList.size();
            }
        } else {
            if (imageProviders != null) {
                result = imageProviders.size();
            }
        }

        return result;
    }
}
