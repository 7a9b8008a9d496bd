/*
 * Opens a three-page draft, taps its second page and checks the full-screen gallery: which page
 * the pager starts on, swiping to the next page, picking a page from the thumbnail strip, and
 * moving the image with one finger after a pinch. centre reads the middle pixel of a page's bitmap
 * to tell the pages apart by AppDriver.draftColour. The touch overloads build one- or two-finger
 * MotionEvents and dispatch them straight to a view, and swipeLeft idles the looper between moves.
 */
package de.valvono.ui.imagegallery.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.ui.imagegallery.adapter.ImagePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A document's pages in the full-screen gallery. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void aTappedPageOpensFullScreenAndThePagesArePagedAndPickedFromTheThumbnails() {
        // AsyncTasks run inline so the page images are loaded before their pixels are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppDriver app = new AppDriver().register();
        app.draft(3);
        app.sideMenu("My documents").click(R.id.card_view);
        ((RecyclerView) app.view(R.id.document_infos_recycler)).getChildAt(1).performClick();
        app.follow();

        assertTrue(app.activity instanceof GalleryActivity);
        ViewPager pager = app.view(R.id.image_gallery_viewpager);
        // The pager opens on the tapped page, index 1, not on the first page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(AppDriver.draftColour(1), centre(pager, 1));

        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(AppDriver.draftColour(2), centre(pager, 2));

        HorizontalImageScrollView strip = app.view(R.id.image_gallery_gridview);
        // The strip's first child is its container of cells, and this is the cell for page 0.
        View first = ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
        // A down and an up at the cell's centre, without a move, count as a tap.
        touch(strip, MotionEvent.ACTION_DOWN, first.getWidth() / 2f);
        touch(strip, MotionEvent.ACTION_UP, first.getWidth() / 2f);
        app.follow();
        assertEquals(0, pager.getCurrentItem());
        // Tapping a thumbnail both shows its page in the pager and marks its cell as selected.
        assertTrue(first.findViewById(R.id.image_gallery_horizontalScrollView_cell_background).isSelected());

        // Pinched, then with the second finger lifted, the image follows the first finger.
        GalleryImageView image = ((GalleryImageFragment) ((ImagePagerAdapter) pager.getAdapter()).getFragment(0)).getImageView();
        // Encodes pointer index 1 in the action: 1 << 8 is 0x100, so ACTION_POINTER_DOWN (5)
        // becomes 0x105.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger stays at 100,100 while the second goes from 300,300 to 340,340, so the
        // gap between them grows from about 283 to about 339 px, a spread, before the second
        // finger lifts.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 300, 300);
        touch(image, MotionEvent.ACTION_MOVE, 100, 100, 340, 340);
        touch(image, MotionEvent.ACTION_POINTER_UP | second, 100, 100, 340, 340);
        float[] before = new float[9];
        float[] after = new float[9];
        image.getImageView().getImageMatrix().getValues(before);
        // The single finger moves 10 px to the right, so the matrix must shift by exactly 10 on x
        // and keep its y translation.
        touch(image, MotionEvent.ACTION_MOVE, 110, 100);
        image.getImageView().getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 10, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y], after[Matrix.MTRANS_Y], 0.01);
    }

    /** The colour in the middle of the page's full-screen image. */
    private static int centre(ViewPager pager, int page) {
        GalleryImageFragment fragment = (GalleryImageFragment) ((ImagePagerAdapter) pager.getAdapter()).getFragment(page);
        Bitmap image = ((BitmapDrawable) fragment.getImageView().getImageView().getDrawable()).getBitmap();
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    private static void swipeLeft(ViewPager pager) {
        float y = pager.getHeight() / 2f;
        // For example, with a width of 480 the finger goes down at 460, moves through 440, 400 and
        // so on to 40 in steps of 40, and lifts at 20.
        touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() - 20, y);
        for (float x = pager.getWidth() - 40; x > 20; x -= 40) {
            touch(pager, MotionEvent.ACTION_MOVE, x, y);
            AppDriver.idle();
        }
        touch(pager, MotionEvent.ACTION_UP, 20, y);
        AppDriver.idle();
        AppDriver.idle();
    }

    private static void touch(View view, int action, float x) {
        // Puts the touch at half the view's height, which is where the strip's cells are.
        touch(view, action, x, view.getHeight() / 2f);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A touch of two fingers, at (x0, y0) and (x1, y1). */
    private static void touch(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The fingers need distinct ids: the first keeps the default 0 and the second gets 1.
        fingers[1].id = 1;
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        long now = SystemClock.uptimeMillis();
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, device id 0, edge flags 0, source 0 and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
