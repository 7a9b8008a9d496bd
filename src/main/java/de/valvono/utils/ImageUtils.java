/*
 * Static helpers for camera preview and image work: fitting sizes, OpenCV Mat and Bitmap
 * conversion, display and camera orientation, and mapping points between rotated and resized
 * frames, plus keyboard helpers. getDisplayOrientation chains the back camera's sensor orientation
 * with the current activity's display rotation. matToBitmap uses fitScale to shrink a Mat to the
 * screen before converting it. mapPoints runs each point through rotatePoint and then mapPoint,
 * and both normalise the angle with normalizeAngle. Most methods need a registered activity or a
 * non-null argument, and several change their inputs in place.
 */
package de.valvono.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.IBinder;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import de.valvono.controller.UiRegistry;
import de.valvono.image.RotateListener;
import de.valvono.image.RotateTask;
import de.valvono.ui.objects.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Utility class that contains code for image operations.
 */
public class ImageUtils {

    /**
     * Used for the orientation trace and the out-of-memory warning.
     */
    private static org.slf4j.Logger log = DSLogUtils.getLogger();

    /**
     * Returns the factor to scale the source size down into the target size, or 0 if no scaling is needed.
     */
    public static double fitScale(final int sourceWidth, final int targetWidth, final int sourceHeight, final int targetHeight) {
        // Both values are target/source ratios. A zero source size gives infinity, not an
        // exception.
        final double widthRatio = divide(targetWidth, sourceWidth);
        final double heightRatio = divide(targetHeight, sourceHeight);

        // Returns the smaller ratio when it shrinks the image. Example: source 2000x1000 into
        // 1000x1000 gives 0.5 and 1.0, so 0.5 is returned; two equal ratios below 1 give that
        // ratio. Nothing above 1 is returned, so images are never enlarged.
        if(widthRatio < 1.0f && heightRatio >= widthRatio) {
            return widthRatio;
        }

        if (heightRatio < 1.0f && widthRatio > heightRatio) {
            return heightRatio;
        }

        // 0 signals no shrinking, and callers such as matToBitmap test for scale > 0. Example:
        // 800x600 into 1080x1920 gives ratios 1.35 and 3.2, so 0 is returned.
        return 0;
    }

    public static float normalizeAngle(float angle) {
        // Java's % keeps the sign of the dividend, so the result lies in (-180, 360). Example: 450
        // gives 90, -270 gives -270 and then 90, and 190 stays 190.
        float result = (float) (angle % 360.0);
        if (result <= -180.0) {
            result += 360.0f;
        }
        return result;
    }

    /**
     * Plain floating-point division: a zero denominator gives infinity, and 0/0 gives NaN, which
     * fails every comparison in fitScale so that call returns 0.
     */
    public static double divide(double numerator, double denominator) {
        return numerator / denominator;
    }

    public static int getDisplayOrientation() {
        // The id is -1 when no camera faces back, and that value is passed on to getCameraInfo as
        // is.
        int cameraIdBack = ImageUtils.getCurrentCameraId();
        android.hardware.Camera.CameraInfo info = CameraUtils.getCameraInfo(cameraIdBack);
        int displayOrientation = calculateTargetOrientation(info.orientation);
        log.info("Current Camera (id: " + cameraIdBack + ") rotation: " + info.orientation + " DisplayOrientationAngle: " + displayOrientation);
        return displayOrientation;
    }

    public static int getCurrentCameraId() {
        return CameraUtils.findCameraIdFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static int calculateTargetOrientation(int cameraOrientation) {
        int rotation = ImageUtils.getDisplayRotation();
        int orientation = ImageUtils.orientationToDegrees(rotation);
        // Adding 360 keeps the left operand non-negative for values in [0, 360). Example: camera
        // 90 with display ROTATION_90 gives (90 - 90 + 360) % 360 = 0, and with ROTATION_0 it
        // gives 90.
        int targetCameraOrientation = (cameraOrientation - orientation + 360) % 360;
        log.debug("target camera orientation is=" + targetCameraOrientation);
        return targetCameraOrientation;
    }

    public static int getDisplayRotation() {
        // Needs UiRegistry to hold an activity; the call chain has no null check.
        return UiRegistry.getInstance().getActivity().getWindowManager().getDefaultDisplay().getRotation();
    }

    public static int orientationToDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                // Any value outside the four Surface constants is treated as no rotation.
                return 0;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight, boolean fixratio) {
        final Bitmap output;
        if (bitmap != null) {
            int height;
            if (fixratio == true) {
                // With fixratio the height follows the bitmap's aspect ratio and wantedHeight is
                // ignored. Example: a 400x200 bitmap at wantedWidth 100 gives 100 / 2.0 = 50.
                height = (int) (wantedWidth / ((float)bitmap.getWidth() / bitmap.getHeight()));
            }
            else{
                height = wantedHeight;
            }
            // The filter flag false scales without bilinear filtering.
            output = Bitmap.createScaledBitmap(bitmap, wantedWidth, height, false);
        } else {
            output = null;
        }
        return output;
    }

    public static Bitmap matToBitmap(Mat mat) {
        Bitmap bitmap = null;
        // An empty Mat yields null.
        if (!mat.empty()) {
            System.gc();
            Mat convertedMat = new Mat();
            // Three or more channels are converted from BGR to RGBA; otherwise the caller's own
            // Mat is used, so the resize below changes it in place.
            if(mat.channels() >= 3){
                Imgproc.cvtColor(mat, convertedMat, Imgproc.COLOR_BGR2RGBA, 4);
            } else {
                convertedMat = mat;
            }
            int imageWidth = convertedMat.cols();
            int imageHeight = convertedMat.rows();
            int width = DeviceUtils.getScreenWidth();
            int height = DeviceUtils.getScreenHeight();
            // Example: a 4000x3000 image on a 1080x1920 screen gives ratios 0.27 and 0.64, so it
            // is shrunk to 1080x810.
            double scale = fitScale(imageWidth, width, imageHeight, height);
            if (scale > 0) {
                int scaledWidth = (int) (imageWidth * scale);
                int scaledHeight = (int) (imageHeight * scale);
                ImageUtils.resizeMat(convertedMat, scaledWidth, scaledHeight);
                imageWidth = scaledWidth;
                imageHeight = scaledHeight;
            }
            // The bitmap gets the possibly scaled size so it matches the Mat's dimensions, which
            // Utils.matToBitmap requires.
            bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(convertedMat, bitmap);
            System.gc();
        }
        return bitmap;
    }

    public static void resizeMat(Mat mat, int width, int height) {
        // Source and destination are the same Mat, so the resize replaces its contents.
        Imgproc.resize(mat, mat, new org.opencv.core.Size(width, height));
    }

    public static void showMat(Mat mat, ImageView view) {
        if (!mat.empty()) {
            // The Mat is known to be non-empty here, so matToBitmap returns a bitmap.
            view.setImageBitmap(matToBitmap(mat));
        }
    }

    /**
     * Rotates by the given degrees about pivot. Returns a new Point and leaves the input
     * unchanged. Example: (10, 0) around (0, 0) by 90 gives (0, 10), up to float rounding.
     */
    public static Point rotatePoint(Point point, float degrees, Point pivot) {
        final Point p = new Point(point.getX(), point.getY());
        float cos;
        float sin;
        float xRotated;
        float yRotated;
        sin = (float)Math.sin((float)Math.toRadians(degrees));
        cos = (float)Math.cos((float)Math.toRadians(degrees));
        p.setX(p.getX() - pivot.getX());
        p.setY(p.getY() - pivot.getY());
        xRotated = p.getX() * cos - p.getY() * sin;
        yRotated = p.getX() * sin + p.getY() * cos;
        p.setX(xRotated + pivot.getX());
        p.setY(yRotated + pivot.getY());
        return p;
    }

    public static Point center(float wantedWidth, float wantedHeight){
        // Half of each given size, as a new Point.
        return new Point(wantedWidth / 2, wantedHeight /2);
    }

    /**
     * Changes and returns the given point. For 90, 270 or -90 the size is swapped, the point is
     * shifted by the width/height difference, and then it is scaled to wantedSize. Example: source
     * 400x300 at 90, point (350, 50) shifts to (250, 150), and with wantedSize 150x200 both factors
     * are 2, giving (125, 75).
     */
    public static Point mapPoint(Point point, final Point sourceSize, final Point wantedSize, final float rotation) {
        final double normalizedRotation = normalizeAngle(rotation);
        Point targetSize = new Point(sourceSize.getX(), sourceSize.getY());
        // This is an exact float comparison, so only these three normalised values swap the size;
        // -90 is the same turn as 270.
        if (normalizedRotation == 90 || normalizedRotation == -90 ||
                normalizedRotation == 270) {
            targetSize = new Point(sourceSize.getY(), sourceSize.getX());
        }

        float diffX = Math.abs(targetSize.getX() - sourceSize.getX());
        float diffY = Math.abs(targetSize.getY() - sourceSize.getY());
        point.setX(point.getX() - diffX);
        point.setY(point.getY() + diffY);

        float fx = targetSize.getX() / wantedSize.getX();
        float fy = targetSize.getY() / wantedSize.getY();

        point.setX(point.getX() / fx);
        point.setY(point.getY() / fy);
        return point;
    }

    public static List mapPoints(final List points,
                                  final Point source,
                                  final Point target,
                                  final float rotationInDegrees){
        final List mappedPoints = new ArrayList();
        float normalizedAngle = normalizeAngle(rotationInDegrees);
        Iterator iterator = points.iterator();

        while (iterator.hasNext()) {
            final Point point = (Point) iterator.next();
            // The pivot is the source size point itself; rotatePoint returns a new Point, so the
            // caller's points are left unchanged and only the copy is moved by mapPoint.
            Point p = rotatePoint(point, normalizedAngle, source);
            // The angle is already normalised, and normalising it again in mapPoint leaves it
            // unchanged.
            final Point mappedPoint = mapPoint(p, source, target, normalizedAngle);
            mappedPoints.add(mappedPoint);
        }
        return mappedPoints;
    }

    /**
     * Moves the given points in place instead of returning copies.
     */
    public static void offsetPoints(List points, int offsetX, int offsetY) {
        for (Iterator iterator = points.iterator(); iterator.hasNext(); ) {
            final Point point = (Point) iterator.next();
            point.setX(point.getX() + offsetX);
            point.setY(point.getY() + offsetY);
        }
    }

    /**
     * Returns null for a null bitmap, or when memory runs out before the Mat is filled.
     */
    public static Mat bitmapToMat(final Bitmap bitmap) {
        Mat mat = null;
        if (bitmap != null) {
            try {
                System.gc();
                // The Mat is allocated with four 8-bit channels to match the ARGB_8888 copy filled
                // into it below.
                mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), org.opencv.core.CvType.CV_8UC4);
                // A mutable ARGB_8888 copy is made so the conversion always receives that pixel
                // format, whatever the input's format.
                Bitmap bmpTemp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Utils.bitmapToMat(bmpTemp, mat);
                // Swaps the channel order to BGR for OpenCV while keeping four channels.
                Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2BGR, 4);
                System.gc();
            } catch (final OutOfMemoryError ex) {
                log.warn("device is running out of memory, cannot convert bitmap to mat");
                mat = null;
            }
        }
        return mat;
    }

    public static void rotateBitmapAsync(final Bitmap bitmap,
                                          final int rotation,
                                          final RotateListener listener) {
        new RotateTask(listener, bitmap).execute(rotation);
    }

    public static void recycleImage(final ImageView imageView) {
        final Drawable drawable = imageView.getDrawable();
        // Only bitmap drawables are recycled; any other drawable is left on the view.
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            final Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
                System.gc();
            }
            // The view is cleared so it never tries to draw the recycled bitmap.
            imageView.setImageBitmap(null);
        }
    }

    public static boolean isKeyboardVisible(View rootView) {
        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
        // The keyboard counts as visible when the root view is more than 300 pixels taller than
        // the given view.
        return heightDiff > 300;
    }

    public static void hideKeyboard(final Context context, final IBinder viewToken) {
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard without any extra hide condition.
        imm.hideSoftInputFromWindow(viewToken, 0);
    }

    public static void hideKeyboardFromView(final View view, final Activity activity) {
        // A null view is ignored, but the activity must not be null.
        if (view != null) {
            final InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
