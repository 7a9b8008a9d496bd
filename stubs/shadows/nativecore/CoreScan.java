/*
 * Stand-in for the capture session of the native core (libSmartCapture.so, which can't be had):
 * what the live scan captured, the corners found in it, the crop selection on it and the scanned
 * image that becomes the next page. Held in memory like the core's own session; shared by the
 * live scan, crop, scanned image and document shadows.
 */
package nativecore;

import de.valvono.ui.objects.Point;

import org.opencv.core.Mat;

public final class CoreScan {

    /** The photo taken by the live scan, as it came from the camera. */
    static Mat captured;
    /** The document's corners found in the captured photo (or its own corners). */
    static Point[] detected;
    /** The crop selection on the captured photo, in its pixel coordinates. */
    static Point[] selection;
    /** The image that createPage adds: the cropped photo, turned by `rotation`. */
    static Mat scanned;
    static int rotation;
    private static String run;

    private CoreScan() {
    }

    /** Forgets the session when a new run of the app (a new files folder) began. */
    static synchronized void check() {
        String now = CoreState.dir().getPath();
        if (!now.equals(run)) {
            run = now;
            reset();
        }
    }

    static synchronized void reset() {
        captured = null;
        detected = null;
        selection = null;
        scanned = null;
        rotation = 0;
    }

    /** A new photo: find the document in it and crop it straight away. */
    static synchronized void capture(Mat photo) {
        check();
        captured = photo.clone();
        Point[] corners = CoreImages.findCorners(captured);
        detected = corners != null ? corners : CoreImages.frameCorners(captured);
        selection = copy(detected);
        rotation = 0;
        scanned = CoreImages.warp(captured, selection);
    }

    /** Crops the captured photo to the selection; the turns made on the scanned image stay. */
    static synchronized Mat crop() {
        check();
        if (captured == null) {
            return null;
        }
        scanned = CoreImages.rotate(CoreImages.warp(captured, selection), rotation);
        return scanned.clone();
    }

    static synchronized void setScanned(Mat image) {
        check();
        scanned = image.clone();
        rotation = 0;
    }

    static synchronized void rotate(int degrees) {
        check();
        if (scanned != null) {
            scanned = CoreImages.rotate(scanned, degrees);
            rotation = (rotation + degrees) % 360;
        }
    }

    static Point[] copy(Point[] points) {
        Point[] result = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = new Point(points[i].getX(), points[i].getY());
        }
        return result;
    }
}
