/*
 * Checks the crop screen reached from a scan made with the CameraDevice setup. The corners found
 * in the 800x600 photo appear in the crop view as FOUND. Dragging the top edge to the view's top
 * crops from the photo's top edge. A touch away from the corners moves nothing, and undo puts a
 * moved corner back.
 */
package de.valvono.ui;

import android.view.MotionEvent;
import android.view.View;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.ui.objects.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {

    /** The sheet's corners found in the photo (800x600), fitted into the crop view (320x414). */
    static final String FOUND = "[Point{x=64.0, y=117.0}, Point{x=255.6, y=117.0}, Point{x=255.6, y=296.6}, Point{x=64.0, y=296.6}]";

    @Before
    public void device() {
        CameraDevice.install();
    }

    private static CropFragment openCrop(AppDriver app) {
        CameraDevice.scan(app).cropButton.performClick();
        return (CropFragment) app.follow().screen();
    }

    /**
     * A drag is one down, one move and one up event at times 0, 50 and 100, with the move and up
     * events offset by the same amount.
     */
    private static void drag(AppDriver app, View view, Point from, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.getX(), from.getY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, from.getX() + dx, from.getY() + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, from.getX() + dx, from.getY() + dy, 0));
        app.follow();
    }

    /** The top edge, dragged up to the photo's top, crops the sheet and the table above it. */
    @Test
    public void cropsToTheCornersMoved() {
        AppDriver app = new AppDriver().register();
        CropFragment crop = openCrop(app);
        assertEquals(800, crop.capturedImage.cols());
        Point[] corners = crop.cropRectangleView.getPoints();
        assertEquals(FOUND, Arrays.toString(corners));

        // The photo fits the 320x414 view at scale 0.4, so 800x600 becomes 320x240, centred with
        // (414 - 240) / 2 = 87 free above it; a drag to y 0 therefore leaves the corner at 87, the
        // photo's top.
        drag(app, crop.cropRectangleView, new Point((corners[0].getX() + corners[1].getX()) / 2, corners[0].getY()), 0, -corners[0].getY());
        assertEquals(87, crop.cropRectangleView.getPoints()[0].getY(), 0.01);
        app.menu(R.id.navbar_save_image);

        Mat cropped = ((ImageEditFragment) app.screen()).editedImage;
        // In photo pixels the new box is 191.6 / 0.4 = 479 wide and (296.6 - 87) / 0.4 = 524 high,
        // which the crop gives as 480 columns and 525 rows.
        assertEquals(480, cropped.cols());
        assertEquals(525, cropped.rows());
        // Near the top of the crop lies the dark table above the sheet; lower down lies the bright
        // sheet.
        assertTrue(CameraDevice.grey(cropped, 240, 20) < 60);
        assertTrue(CameraDevice.grey(cropped, 240, 300) > 200);
    }

    /** A touch beside the corners moves nothing; undo puts a moved corner back where it was found. */
    @Test
    public void undoRestoresTheCornersFound() {
        AppDriver app = new AppDriver().register();
        CropFragment crop = openCrop(app);
        Point[] corners = crop.cropRectangleView.getPoints();

        // The point (160, 207) is the view's centre, inside the sheet but away from every corner,
        // so the points stay as found.
        drag(app, crop.cropRectangleView, new Point(160, 207), 30, 30);
        assertEquals(FOUND, Arrays.toString(crop.cropRectangleView.getPoints()));
        drag(app, crop.cropRectangleView, corners[2], -30, -30);
        assertNotEquals(FOUND, Arrays.toString(crop.cropRectangleView.getPoints()));
        app.menu(R.id.navbar_undo_action);
        assertEquals(FOUND, Arrays.toString(crop.cropRectangleView.getPoints()));
    }
}
