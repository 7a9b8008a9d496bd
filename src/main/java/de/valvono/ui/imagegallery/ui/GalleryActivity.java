/*
 * Shows a gallery as a page-per-image pager together with a horizontal thumbnail strip, both
 * configured from the shared GalleryService instance. onCreate wires the two together. A swipe
 * updates currentIndex, scrolls the strip when the new thumbnail is off screen, and highlights it.
 * A thumbnail tap moves the pager and sets itemClicked, so the page change that follows skips that
 * scroll. A touch listener on the pager hands gestures to the current page's image while it is
 * zoomed. Once the strip has added all its thumbnails, a callback scrolls to and highlights the
 * selected index.
 */
package de.valvono.ui.imagegallery.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iuk.software.capture.R;
import de.valvono.ui.imagegallery.adapter.ImageGalleryAdapter;
import de.valvono.ui.imagegallery.adapter.ImagePagerAdapter;
import de.valvono.ui.imagegallery.provider.ImageCallback;
import de.valvono.ui.imagegallery.service.GalleryService;
import de.valvono.ui.imagegallery.startup.GalleryStartup;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DeviceUtils;

public class GalleryActivity extends AppCompatActivity {

    private static org.slf4j.Logger log = DSLogUtils.getLogger();

    /**
     * True only between a thumbnail tap that changes the page and the onPageSelected call it
     * triggers. The tapped thumbnail was already on screen, so no scroll is needed then.
     */
    private boolean itemClicked = false;

    /**
     * Page the pager shows; the touch listener uses it to look up that page's fragment.
     */
    private int currentIndex;

    private ImagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private HorizontalImageScrollView imageScrollView;

    private RelativeLayout toolbarLayout;
    private LinearLayout thumbnailLayout;

    public GalleryActivity() {
        super();
        // Read before onCreate, so it matches the page selected at the end of onCreate. When that
        // index is out of range, the pager stays on its first page and the touch listener's bounds
        // check guards the lookup.
        currentIndex = GalleryService.getInstance().getSelectedIndex();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public LinearLayout getThumbnailView() {
        return thumbnailLayout;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	// Phones are held in portrait; tablets follow the device orientation.
	if (!DeviceUtils.isTablet())
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runs before the layout is inflated and before any GalleryService value below is read.
        GalleryStartup.getInstance().startup(this);

        setContentView(R.layout.ds_image_gallery_gallery_activity);

        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.image_gallery_viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Only a swipe scrolls the strip, and only when the new thumbnail's left edge lies
                // off screen.
                if(!itemClicked) {
                    if(!imageScrollView.isIndexVisible(position)) {
                        imageScrollView.scrollToIndex(position);
                    }
                }
                // Cleared on every selection, so the next swipe scrolls again.
                itemClicked = false;
                imageScrollView.highlight(position);

                log.debug("Page Selected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // While the current image is zoomed, the event goes to that image's handler, and returning
        // true keeps the pager from turning the page. Otherwise false leaves paging as it is.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent e) {
                ImagePagerAdapter adapter = (ImagePagerAdapter) viewPager.getAdapter();
                boolean result = false;
                // Guards against a currentIndex at or beyond the page count, such as an
                // out-of-range selected index.
                if (adapter != null && currentIndex < adapter.getCount()) {
                    // Assumes every page item is a GalleryImageFragment.
                    GalleryImageFragment current = (GalleryImageFragment) adapter.getItem(currentIndex);
                    if (current != null) {
                        if (current.getImageView().isZoomed()) {
                            result = true;
                            current.getImageView().onTouch(v, e);
                        }
                    }
                }
                return result;
            }
        });

        toolbarLayout = (RelativeLayout) findViewById(R.id.image_gallery_layout);
        // Zero means no colour is configured, so the layout keeps its own background.
        if (GalleryService.getInstance().getBackgroundColor() != 0) {
            toolbarLayout.setBackgroundColor(GalleryService.getInstance().getBackgroundColor());
        }

        if (GalleryService.getInstance().getToolbar() != null) {
            Toolbar toolbar = GalleryService.getInstance().getToolbar();
            toolbar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A view can have only one parent, and this toolbar comes from the service, so it is
            // detached from any earlier parent before being added here.
            if (toolbar.getParent() != null) {
                ((ViewGroup) toolbar.getParent()).removeView(toolbar);
            }
            toolbarLayout.addView(toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // Clears the title the action bar would otherwise show.
                getSupportActionBar().setTitle("");
            }
        }

        imageScrollView = (HorizontalImageScrollView) findViewById(R.id.image_gallery_gridview);
        imageScrollView.setAdapter(new ImageGalleryAdapter(GalleryService.getInstance().getImages(), GalleryService.getInstance().getImageProviders(), this));
        imageScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps past the last image are ignored.
                if(GalleryService.getInstance().getImageCount() > position) {
                    // Set before setCurrentItem because that call triggers onPageSelected, which
                    // reads the flag. A tap on the page already shown triggers none, so it stays
                    // clear.
                    itemClicked = position != viewPager.getCurrentItem();
                    viewPager.setCurrentItem(position);
                    imageScrollView.highlight(position);
                    log.info("Show image: " + position);
                }
            }
        });
        // Runs once the strip has measured its first thumbnail and added the rest. Before that the
        // thumbnail width is zero, so index-based scrolling done earlier in onCreate lands at the
        // start.
        imageScrollView.setDidFinishLoadingListener(new ImageCallback() {
            @Override
            public void onChange() {
                imageScrollView.scrollToIndex(GalleryService.getInstance().getSelectedIndex());
                imageScrollView.highlight(GalleryService.getInstance().getSelectedIndex());
            }
        });

        thumbnailLayout = (LinearLayout) findViewById(R.id.image_gallery_thumbnail_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnailLayout.getLayoutParams();

        // Places the strip at the bottom, under the toolbar when one is configured, or else at the
        // top.
        if (GalleryService.getInstance().isAlignThumbnailBottom()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        else {
            if (GalleryService.getInstance().getToolbar() != null) {
                layoutParams.addRule(RelativeLayout.BELOW, GalleryService.getInstance().getToolbar().getId());
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        }

        thumbnailLayout.setLayoutParams(layoutParams);
        thumbnailLayout.setBackgroundColor(GalleryService.getInstance().getThumbnailBackgroundColor());

        // An out-of-range selection leaves the pager on its first page. setCurrentItem can trigger
        // onPageSelected before the thumbnails exist; the loading callback then repeats the scroll
        // and highlight.
        if(GalleryService.getInstance().getSelectedIndex() < GalleryService.getInstance().getImageCount()) {
            viewPager.setCurrentItem(GalleryService.getInstance().getSelectedIndex());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the strip's adapter and container and the view references, so they are not held
        // past destruction.
        imageScrollView.release();
        imageScrollView = null;

        thumbnailLayout = null;

        toolbarLayout = null;

        viewPager = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
