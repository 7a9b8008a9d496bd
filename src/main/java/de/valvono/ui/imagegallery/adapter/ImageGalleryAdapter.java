/*
 * Supplies the thumbnail cells for an adapter-backed gallery widget. Images come from one of two
 * sources. The first is a list of path strings that Universal Image Loader loads into each cell.
 * The second is a list of ImageProvider objects whose thumbnail bitmaps are set directly. Every
 * cell's size comes from the thumbnail dimensions held by the GalleryService singleton plus margin
 * resources. Those dimensions must therefore be set, for example by GalleryStartup.startup, before
 * getView runs, or cells get zero size. A touch-down on the image triggers a click on the cell's
 * highlight background.
 */
package de.valvono.ui.imagegallery.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.valvono.ui.imagegallery.provider.ImageProvider;
import com.iuk.software.capture.R;
import de.valvono.ui.imagegallery.service.GalleryService;
import de.valvono.ui.imagegallery.ui.GalleryImageView;

import java.util.List;

public class ImageGalleryAdapter extends BaseAdapter {

    private List imagePaths;
    private List images;
    private Context context;
    /**
     * Fixed once in the constructor. A non-null path list wins even when a provider list is also
     * passed, and a null path list switches to the providers.
     */
    private boolean usePaths;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageGalleryAdapter(List imagePaths, List images, Context context) {
        this.imagePaths = imagePaths;
        this.images = images;
        this.context = context;
        this.usePaths = imagePaths != null;
    }

    @Override
    public int getCount() {
        int count;
        if (usePaths) {
            // A null selected list counts as empty, so passing two nulls yields 0 cells instead of
            // an exception.
            count = (imagePaths != null) ? imagePaths.size() : 0;
        } else {
            count = (images != null) ? images.size() : 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // No null or range check, so the position must be below getCount().
        return usePaths ? imagePaths.get(position) : images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it identifies a slot, not a particular image.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view may have been bound to another position, so all sizing, colours and the
        // image below are reapplied on every call.
        if (view == null) {
            LayoutInflater inflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.ds_image_gallery_horizontal_cell, null);
        }

        final GalleryImageView galleryImageView = view.findViewById(R.id.image_gallery_horizontalScrollView_cell_imageView);
        final View background = view.findViewById(R.id.image_gallery_horizontalScrollView_cell_background);
        RelativeLayout imageButtonLayout = view.findViewById(R.id.image_gallery_horizontalScrollView_cell_layout);

        // The image is exactly thumbnail-sized. The thumbnail margin is used left and right, and
        // the large-image margin top and bottom.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(GalleryService.getInstance().getThumbnailWidth(), GalleryService.getInstance().getThumbnailHeight());
        params.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.image_gallery_thumbnail_margin),
                context.getResources().getDimensionPixelOffset(R.dimen.image_gallery_large_image_margin),
                context.getResources().getDimensionPixelOffset(R.dimen.image_gallery_thumbnail_margin),
                context.getResources().getDimensionPixelOffset(R.dimen.image_gallery_large_image_margin));
        galleryImageView.setImageSize(GalleryService.getInstance().getThumbnailWidth(), GalleryService.getInstance().getThumbnailHeight());
        galleryImageView.setLayoutParams(params);
        galleryImageView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        galleryImageView.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN does anything. It invokes the background's click listener, and
                // any other action falls through to a plain break.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Forward the touch-down to the highlight background
                        background.callOnClick();
                        break;
                    default:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }

                // Returning false leaves the event unconsumed, so normal touch dispatch continues
                // after the forwarded click.
                return false;
            }
        });

        // The cell is the thumbnail plus both margins on each axis. For example, a 360x360
        // thumbnail with an 8px thumbnail margin and a 16px large-image margin gives 376x392.
        imageButtonLayout.setLayoutParams(new RelativeLayout.LayoutParams(GalleryService.getInstance().getThumbnailWidth() + context.getResources().getDimensionPixelOffset(R.dimen.image_gallery_thumbnail_margin) * 2,
                GalleryService.getInstance().getThumbnailHeight() + context.getResources().getDimensionPixelOffset(R.dimen.image_gallery_large_image_margin) * 2));

        // The background is the thumbnail plus one stroke width on every side. Centred behind the
        // image, it forms a frame, so a 4px stroke around 360x360 gives 368x368.
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(GalleryService.getInstance().getThumbnailWidth() + context.getResources().getDimensionPixelOffset(R.dimen.image_gallery_horizontal_scrollview_stroke) * 2,
                GalleryService.getInstance().getThumbnailHeight() + context.getResources().getDimensionPixelOffset(R.dimen.image_gallery_horizontal_scrollview_stroke) * 2);
        backgroundParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        background.setLayoutParams(backgroundParams);

        // A cell colour of 0 means unset, and only a non-zero value recolours the image, cell and
        // background.
        if (GalleryService.getInstance().getThumbnailCellColor() != 0) {
            galleryImageView.setBackgroundColor(GalleryService.getInstance().getThumbnailCellColor());
            view.setBackgroundColor(GalleryService.getInstance().getThumbnailCellColor());
            background.setBackgroundColor(GalleryService.getInstance().getThumbnailCellColor());
        }

        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background.setBackground(context.getResources().getDrawable(R.drawable.image_gallery_horizontal_highlight));
        } else {
            background.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.image_gallery_horizontal_highlight));
        }

        // Clears any selected state a recycled view may still carry from its previous position.
        background.setSelected(false);

        if (usePaths) {
            // Path elements must be Strings. The loader fills the ImageView asynchronously.
            imageLoader.displayImage((String) imagePaths.get(position), galleryImageView.getImageView());
        } else {
            // Provider elements must implement ImageProvider or the cast throws. The bitmap is set
            // synchronously on the UI thread.
            galleryImageView.getImageView().setImageBitmap(((ImageProvider) images.get(position)).ImageGalleryGetThumbnailImage());
        }

        return view;
    }
}
