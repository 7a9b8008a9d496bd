/*
 * Shows one gallery page: the image at a given position plus an optional description label, with
 * tapping toggling the gallery's overlay controls. The image comes either from the image loader by
 * the URI string in GalleryService's image list or from a background task that asks the position's
 * ImageProvider for a bitmap. The description text is the entry at the same position in
 * GalleryService's getLargeImages list. A tap fades the thumbnail strip, toolbar and label out or
 * in, flips the GalleryStartup show-thumbnails flag and refreshes the labels of already created
 * neighbouring pages to match. setPosition must be called before onCreateView, because the
 * position indexes every one of these lists.
 */
package de.valvono.ui.imagegallery.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.iuk.software.capture.R;
import de.valvono.ui.components.MultiLineLabel;
import de.valvono.ui.imagegallery.adapter.ImagePagerAdapter;
import de.valvono.ui.imagegallery.provider.ImageProvider;
import de.valvono.ui.imagegallery.service.GalleryService;
import de.valvono.ui.imagegallery.startup.GalleryStartup;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ImageUtils;

/**
 * Fragment to show an image with or without a txt description.
 */

public class GalleryImageFragment extends Fragment implements View.OnClickListener {

    private static org.slf4j.Logger LOG = DSLogUtils.getLogger();

    private RelativeLayout imageFragmentLayout = null;
    private MultiLineLabel descriptionLabel;
    private GalleryImageView imageView;
    /**
     * True from a fade's onAnimationStart until its onAnimationEnd; onClick ignores taps while it
     * is set, so a second toggle cannot start mid-fade.
     */
    private boolean animating;
    /**
     * Index into GalleryService's image, provider and description lists; it must stay below
     * getImageCount.
     */
    private int position;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Needs descriptionLabel, so it is only valid after onCreateView. onCreateView calls it, and
     * so do neighbouring pages during a toggle. The label shows only when thumbnail mode is on and
     * the trimmed text is not empty. For example, an entry of "  " trims to "" and hides the label
     * even in thumbnail mode.
     */
    public void refreshDescription(){
        if(GalleryService.getInstance().getLargeImages()!=null){
            String text = GalleryService.getInstance().getLargeImages().get(position);
            // A null entry counts as no description, as in onClick.
            text = text != null ? text.trim() : "";
            descriptionLabel.setHTMLText(text);
            // if no txt available or screen not in the mode to show thumbnails, hide the
            // description textview.
            if(!GalleryStartup.getInstance().isShowThumbnails() || text.length()==0){
                descriptionLabel.setVisibility(View.GONE);
            }else{
                descriptionLabel.setVisibility(View.VISIBLE);
            }
        }else {
            // Without a description list there is never a label to show.
            descriptionLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Has to run before the view is created; changing it afterwards does not reload the image or
     * the label.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public GalleryImageView getImageView() {
        return this.imageView;
    }

    /**
     * Chooses the branch from the thumbnail view's current visibility. VISIBLE fades the controls
     * out and GONE fades them in. INVISIBLE, or a fade already running, does nothing.
     */
    @Override
    public void onClick(View v) {
        String descriptionText = "";
        if(GalleryService.getInstance().getLargeImages()!=null){
            descriptionText = GalleryService.getInstance().getLargeImages().get(position);
        }
        if(descriptionText!=null){
            descriptionText = descriptionText.trim();
        }else{
            descriptionText = "";
        }
        // The casts assume the host activity is a GalleryActivity.
        if (((GalleryActivity) getActivity()).getThumbnailView().getVisibility() == View.VISIBLE && !this.animating) {
            // fade out
            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            // The fade lasts 1000 ms.
            fadeOut.setDuration(1000);
            // The listener below needs an effectively final copy of the text.
            final String description = descriptionText;
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    // The flag is cleared before the neighbours refresh, so their
                    // refreshDescription sees the new mode and hides their labels.
                    GalleryStartup.getInstance().setShowThumbnails(false);
                    GalleryImageFragment.this.animating = true;
                    // update the label of the previous page
                    if (GalleryImageFragment.this.position - 1 >= 0) {
                        // neighbour may be null, so only pages the adapter has already created get
                        // refreshed.
                        ImagePagerAdapter adapter = (ImagePagerAdapter) GalleryStartup.getInstance().getGallery().getViewPager()
                                .getAdapter();
                        // getFragment can return null for pages the adapter has not created yet;
                        // those build their label later in onCreateView with the current flag.
                        GalleryImageFragment neighbour = (GalleryImageFragment) adapter.getFragment(GalleryImageFragment.this.position - 1);
                        if (neighbour != null) {
                            neighbour.refreshDescription();
                        }
                    }
                    // update the label of the next page
                    if (GalleryImageFragment.this.position + 1 < GalleryService.getInstance().getImageCount()) {
                        ImagePagerAdapter adapter = (ImagePagerAdapter) GalleryStartup.getInstance().getGallery().getViewPager()
                                .getAdapter();
                        GalleryImageFragment neighbour = (GalleryImageFragment) adapter.getFragment(GalleryImageFragment.this.position + 1);
                        if (neighbour != null) {
                            neighbour.refreshDescription();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Hides the label only under the same condition that started its fade below,
                    // so a label that was never animated keeps its visibility.
                    if(GalleryService.getInstance().getLargeImages()!=null){
                        if(description!=null && description.length()>0){
                            GalleryImageFragment.this.descriptionLabel.setVisibility(View.GONE);
                        }
                    }
                    // By the end of the fade the fragment may be detached, in which case
                    // getActivity returns null.
                    if(getActivity()!=null){
                        ((GalleryActivity) getActivity()).getThumbnailView().setVisibility(View.GONE);
                    }
                    if(GalleryService.getInstance().getToolbar()!=null){
                        GalleryService.getInstance().getToolbar().setVisibility(View.GONE);
                    }

                    // Cleared only after all views are GONE, so the next tap takes the fade-in
                    // branch.
                    GalleryImageFragment.this.animating = false;
                }
            });

            // The same animation object drives the label, the thumbnail strip and the toolbar, so
            // all three fade together and its listener's callbacks fire for that single object.
            if(GalleryService.getInstance().getLargeImages()!=null){
                if(descriptionText!=null && descriptionText.length()>0){
                    this.descriptionLabel.startAnimation(fadeOut);
                }
            }
            ((GalleryActivity) getActivity()).getThumbnailView().startAnimation(fadeOut);
            if(GalleryService.getInstance().getToolbar()!=null){
                GalleryService.getInstance().getToolbar().startAnimation(fadeOut);
            }


        } else if (((GalleryActivity) getActivity()).getThumbnailView().getVisibility() == View.GONE && !this.animating) {
            ((GalleryActivity) getActivity()).getThumbnailView().setVisibility(View.VISIBLE);
            if(GalleryService.getInstance().getToolbar()!=null){
                GalleryService.getInstance().getToolbar().setVisibility(View.VISIBLE);
            }
            // fade in
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(1000);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    // Set before the neighbours refresh so their labels reappear when they have
                    // text.
                    GalleryStartup.getInstance().setShowThumbnails(true);
                    GalleryImageFragment.this.animating = true;
                    // update the label of the previous page
                    if (GalleryImageFragment.this.position - 1 >= 0) {
                        ImagePagerAdapter adapter = (ImagePagerAdapter) GalleryStartup.getInstance().getGallery().getViewPager()
                                .getAdapter();
                        GalleryImageFragment neighbour = (GalleryImageFragment) adapter.getFragment(GalleryImageFragment.this.position - 1);
                        if (neighbour != null) {
                            neighbour.refreshDescription();
                        }
                    }
                    // update the label of the next page
                    if (GalleryImageFragment.this.position + 1 < GalleryService.getInstance().getImageCount()) {
                        ImagePagerAdapter adapter = (ImagePagerAdapter) GalleryStartup.getInstance().getGallery().getViewPager()
                                .getAdapter();
                        GalleryImageFragment neighbour = (GalleryImageFragment) adapter.getFragment(GalleryImageFragment.this.position + 1);
                        if (neighbour != null) {
                            neighbour.refreshDescription();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    GalleryImageFragment.this.animating = false;
                }
            });

            if(GalleryService.getInstance().getLargeImages()!=null){
                if(descriptionText!=null && descriptionText.length()>0){
                    // The label has to be visible for its fade-in to be seen.
                    this.descriptionLabel.setVisibility(View.VISIBLE);
                    this.descriptionLabel.startAnimation(fadeIn);
                }
            }
            ((GalleryActivity) getActivity()).getThumbnailView().startAnimation(fadeIn);
            if(GalleryService.getInstance().getToolbar()!=null){
                GalleryService.getInstance().getToolbar().startAnimation(fadeIn);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing false leaves attaching the view to the container to the fragment machinery.
        View view = inflater.inflate(R.layout.ds_image_gallery_image_fragment, container, false);

        this.animating = false;

        this.imageView = (GalleryImageView) view.findViewById(R.id.image_gallery_imageview);
        // The configured large-image size goes to the view even when one side is 0.
        this.imageView.setImageSize(
                GalleryService.getInstance().getLargeImageWidth(),
                GalleryService.getInstance().getLargeImageHeight()
        );
        // If both sizes are set by the config of the GalleryService, let the
        // imageview match its parent in width and height.
        if (GalleryService.getInstance().getLargeImageWidth() != 0 && GalleryService.getInstance().getLargeImageHeight() != 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.imageView.setLayoutParams(layoutParams);
        }
        // setMatchParent is called in either case.
        this.imageView.setMatchParent();
        // load the image by its uri through the image loader, or else from its provider
        if(GalleryStartup.getInstance().isShowLargeImage()){
            // The list entry at this position is passed to the loader as the image URI.
            imageLoader.displayImage(
                    GalleryService.getInstance().getImageList().get(this.position),
                    this.imageView.getImageView());
        }else{
            // The provider is passed as an ImageProvider array, so the task's varargs parameter is
            // that array itself and the cast in doInBackground holds.
            new ImageLoadTask(this.imageView).execute(new ImageProvider[]{GalleryService.getInstance().getImageProviders().get(position)});
        }

        this.descriptionLabel = (MultiLineLabel) view.findViewById(R.id.image_gallery_imageFragment_textview);

        if(GalleryService.getInstance().isAlignThumbnailBottom()){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) descriptionLabel.getLayoutParams();
            // Example: a 8 px margin resource and a 100 px thumbnail height give a bottom margin
            // of 8 * 2 + 100 = 116 px, which keeps the label above a bottom-aligned thumbnail
            // strip.
            int margin = getResources().getDimensionPixelOffset(R.dimen.image_gallery_large_image_margin) * 2;
            lp.setMargins(0,0,0, GalleryService.getInstance().getThumbnailHeight() + margin);
            descriptionLabel.setLayoutParams(lp);
        }

        // Runs after the margins are set so the label's first visibility matches the current mode.
        this.refreshDescription();

        this.imageFragmentLayout = (RelativeLayout) view.findViewById(R.id.image_gallery_imageFragment_layout);
        // The background layout and the image both route taps to onClick, so a tap anywhere on the
        // page toggles the controls.
        this.imageFragmentLayout.setOnClickListener(this);

        this.imageView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //recycle bitmaps
        ImageUtils.recycleImage(imageView.getImageView());
        imageView = null;
    }

    /**
     * onPreExecute shows a progress indicator on the UI thread, doInBackground fetches the
     * fullscreen bitmap off that thread, and onPostExecute hands the result back to the view.
     */
    private class ImageLoadTask extends AsyncTask {

        /**
         * This is the view the task was created for; it is kept separately from the fragment's own
         * field.
         */
        GalleryImageView imageView;

        /**
         * Constructor of the Task for loading the large fullscreen image.
         *
         * @param imageView view that shows the loaded image
         */
        public ImageLoadTask(GalleryImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Only the first provider is used; an empty or null argument yields null, which is still
         * passed to showBitmap.
         */
        protected Bitmap loadFullscreenImage(ImageProvider... images) {
            if (images != null && images.length > 0) {
                return images[0].ImageGalleryGetFullscreenImage();
            }
            return null;
        }

        protected void showImage(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            this.imageView.showBitmap(bitmap);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            return loadFullscreenImage((ImageProvider[]) objects);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showImage((Bitmap) bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress appears before the background load starts.
            this.imageView.showProgress();
        }
    }
}
