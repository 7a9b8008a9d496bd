/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind
 * DSCropImageProviderImpl: the crop selection on the captured photo (CoreScan), shown in the crop
 * view's coordinates (the photo fitted and centred in the crop size), moved by touches on its
 * corners and edge midpoints, and the perspective crop of the real pixels. Answers through
 * DSCropImageProviderImpl's static callbacks.
 */
package nativecore;

import de.valvono.provider.cropImage.DSCropImageProviderImpl;
import de.valvono.ui.objects.Point;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DSCropImageProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSCropImageProviderImpl {

    private static float cropWidth;
    private static float cropHeight;
    /** 0-3 a corner, 4-7 the edge from corner (n - 4) to the next, -1 nothing held. */
    private static int grabbed = -1;
    private static Point lastTouch;

    @Implementation
    protected void viewLoaded() {
    }

    @Implementation
    protected void viewAppeared() {
    }

    @Implementation
    protected void viewDisappeared() {
    }

    @Implementation
    protected void setCropSize(float width, float height) {
        cropWidth = width;
        cropHeight = height;
    }

    /** Scale and offsets that fit the photo, centred, into the crop size. */
    private static float[] fit() {
        Mat photo = CoreScan.captured;
        if (cropWidth <= 0 || cropHeight <= 0) {
            return new float[]{1, 0, 0};
        }
        float scale = Math.min(cropWidth / photo.cols(), cropHeight / photo.rows());
        return new float[]{scale, (cropWidth - photo.cols() * scale) / 2, (cropHeight - photo.rows() * scale) / 2};
    }

    private static Point toView(Point p, float[] fit) {
        return new Point(p.getX() * fit[0] + fit[1], p.getY() * fit[0] + fit[2]);
    }

    private static Point toPhoto(float x, float y) {
        float[] fit = fit();
        Mat photo = CoreScan.captured;
        float px = Math.min(Math.max((x - fit[1]) / fit[0], 0), photo.cols() - 1);
        float py = Math.min(Math.max((y - fit[2]) / fit[0], 0), photo.rows() - 1);
        return new Point(px, py);
    }

    @Implementation
    protected boolean doHandleTouchesBegan(float x, float y) {
        CoreScan.check();
        synchronized (CoreScan.class) {
            grabbed = -1;
            if (CoreScan.selection == null) {
                return false;
            }
            float[] fit = fit();
            Point[] s = CoreScan.selection;
            double radius = Math.max(48, 0.1 * Math.min(cropWidth, cropHeight));
            double nearest = radius;
            for (int i = 0; i < 8; i++) {
                Point p = i < 4 ? s[i] : new Point((s[i - 4].getX() + s[(i - 3) % 4].getX()) / 2, (s[i - 4].getY() + s[(i - 3) % 4].getY()) / 2);
                Point v = toView(p, fit);
                double d = Math.hypot(v.getX() - x, v.getY() - y);
                if (d <= nearest) {
                    nearest = d;
                    grabbed = i;
                }
            }
            lastTouch = toPhoto(x, y);
            return grabbed != -1;
        }
    }

    @Implementation
    protected void doHandleTouchesMoved(float x, float y) {
        CoreScan.check();
        synchronized (CoreScan.class) {
            if (grabbed == -1 || CoreScan.selection == null) {
                return;
            }
            Point touch = toPhoto(x, y);
            Point[] s = CoreScan.selection;
            if (grabbed < 4) {
                s[grabbed] = touch;
            } else {
                float dx = touch.getX() - lastTouch.getX();
                float dy = touch.getY() - lastTouch.getY();
                for (int i : new int[]{grabbed - 4, (grabbed - 3) % 4}) {
                    s[i] = new Point(Math.min(Math.max(s[i].getX() + dx, 0), CoreScan.captured.cols() - 1),
                            Math.min(Math.max(s[i].getY() + dy, 0), CoreScan.captured.rows() - 1));
                }
            }
            lastTouch = touch;
        }
        DSCropImageProviderImpl.cropImageProviderShouldShowCropPoints();
    }

    @Implementation
    protected void doHandleTouchesEnded() {
        boolean held = grabbed != -1;
        grabbed = -1;
        if (held) {
            DSCropImageProviderImpl.cropImageProviderShouldShowCropPoints();
        }
    }

    @Implementation
    protected void doCropCapturedImage() {
        Mat cropped = CoreScan.crop();
        if (cropped != null) {
            DSCropImageProviderImpl.cropImageProviderDidCompleteCrop(cropped);
        }
    }

    @Implementation
    protected Mat capturedImage() {
        CoreScan.check();
        synchronized (CoreScan.class) {
            return CoreScan.captured == null ? new Mat() : CoreScan.captured.clone();
        }
    }

    /** The selection's corners in the crop view: top-left, top-right, bottom-right, bottom-left. */
    @Implementation
    protected Point[] currentPoints() {
        CoreScan.check();
        synchronized (CoreScan.class) {
            if (CoreScan.selection == null) {
                return new Point[0];
            }
            float[] fit = fit();
            Point[] points = new Point[4];
            for (int i = 0; i < 4; i++) {
                points[i] = toView(CoreScan.selection[i], fit);
            }
            return points;
        }
    }

    @Implementation
    protected void undoCropSelection() {
        CoreScan.check();
        synchronized (CoreScan.class) {
            if (CoreScan.detected == null) {
                return;
            }
            CoreScan.selection = CoreScan.copy(CoreScan.detected);
        }
        DSCropImageProviderImpl.cropImageProviderShouldShowCropPoints();
    }
}
