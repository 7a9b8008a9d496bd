/*
 * Stand-in for the image work of the native core (libSmartCapture.so, which can't be had): page
 * images kept as PNG files, document corners found in a frame, perspective crop, rotation and
 * thumbnails, all on the real pixels of the org.opencv.core.Mat stand-in (BGR/BGRA or grey bytes).
 */
package nativecore;

import de.valvono.ui.objects.Point;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class CoreImages {

    private CoreImages() {
    }

    /** Writes a BGR, BGRA or grey Mat as a PNG file. */
    public static void writePng(Mat mat, File file) {
        int w = mat.cols();
        int h = mat.rows();
        int cn = mat.channels();
        byte[] px = new byte[w * h * cn];
        mat.get(0, 0, px);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            int s = i * cn;
            int b = px[s] & 0xff;
            int g = cn >= 3 ? px[s + 1] & 0xff : b;
            int r = cn >= 3 ? px[s + 2] & 0xff : b;
            int a = cn == 4 ? px[s + 3] & 0xff : 255;
            argb[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        image.setRGB(0, 0, w, h, argb, 0, w);
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a PNG file into a BGRA Mat (CV_8UC4); an empty Mat when the file is missing. */
    public static Mat readPng(File file) {
        Mat mat = new Mat();
        if (!file.exists()) {
            return mat;
        }
        BufferedImage image;
        try {
            image = ImageIO.read(file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
        byte[] px = new byte[w * h * 4];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            px[i * 4] = (byte) p;
            px[i * 4 + 1] = (byte) (p >> 8);
            px[i * 4 + 2] = (byte) (p >> 16);
            px[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, px);
        return mat;
    }

    /** Mean of the colour channels over the whole frame, 0 (black) to 255 (white). */
    public static double brightness(Mat mat) {
        int cn = mat.channels();
        byte[] px = pixels(mat);
        int colours = Math.min(cn, 3);
        long sum = 0;
        long count = 0;
        int step = Math.max(1, px.length / cn / 40000);
        for (int i = 0; i < px.length / cn; i += step) {
            for (int c = 0; c < colours; c++) {
                sum += px[i * cn + c] & 0xff;
            }
            count += colours;
        }
        return count == 0 ? 0 : (double) sum / count;
    }

    /**
     * Finds the document in a frame: every pixel that differs clearly from the frame's border colour
     * belongs to it, and its corners are the outermost such pixels towards the frame's corners.
     * Returns top-left, top-right, bottom-right, bottom-left, or null when nothing stands out.
     */
    public static Point[] findCorners(Mat mat) {
        int w = mat.cols();
        int h = mat.rows();
        if (w < 3 || h < 3) {
            return null;
        }
        int cn = mat.channels();
        int colours = Math.min(cn, 3);
        byte[] px = pixels(mat);
        double[] border = new double[colours];
        int borderCount = 0;
        for (int x = 0; x < w; x++) {
            borderCount += addPixel(border, px, (x) * cn, colours) + addPixel(border, px, ((h - 1) * w + x) * cn, colours);
        }
        for (int y = 1; y < h - 1; y++) {
            borderCount += addPixel(border, px, (y * w) * cn, colours) + addPixel(border, px, (y * w + w - 1) * cn, colours);
        }
        for (int c = 0; c < colours; c++) {
            border[c] /= borderCount;
        }
        int step = Math.max(1, Math.min(w, h) / 400);
        float[] best = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        Point[] corners = new Point[4];
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int s = (y * w + x) * cn;
                int diff = 0;
                for (int c = 0; c < colours; c++) {
                    diff = Math.max(diff, (int) Math.abs((px[s + c] & 0xff) - border[c]));
                }
                if (diff < 40) {
                    continue;
                }
                float[] keys = {-(x + y), x - y, x + y, y - x};
                for (int k = 0; k < 4; k++) {
                    if (keys[k] > best[k]) {
                        best[k] = keys[k];
                        corners[k] = new Point(x, y);
                    }
                }
            }
        }
        if (corners[0] == null || area(corners) < 16) {
            return null;
        }
        return corners;
    }

    /** The four corners of the whole image, in the same order as findCorners. */
    public static Point[] frameCorners(Mat mat) {
        float r = mat.cols() - 1;
        float b = mat.rows() - 1;
        return new Point[]{new Point(0, 0), new Point(r, 0), new Point(r, b), new Point(0, b)};
    }

    /** Area of the quadrilateral (shoelace formula). */
    public static double area(Point[] q) {
        double sum = 0;
        for (int i = 0; i < 4; i++) {
            Point a = q[i];
            Point b = q[(i + 1) % 4];
            sum += a.getX() * b.getY() - b.getX() * a.getY();
        }
        return Math.abs(sum) / 2;
    }

    public static double distance(Point a, Point b) {
        return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
    }

    /**
     * Crops the quadrilateral (top-left, top-right, bottom-right, bottom-left) out of the image and
     * straightens it into a rectangle as wide as its longer horizontal edge and as high as its
     * longer vertical edge, sampling bilinearly through the perspective transform.
     */
    public static Mat warp(Mat src, Point[] q) {
        int w = Math.max(1, (int) Math.round(Math.max(distance(q[0], q[1]), distance(q[3], q[2]))) + 1);
        int h = Math.max(1, (int) Math.round(Math.max(distance(q[0], q[3]), distance(q[1], q[2]))) + 1);
        double[] m = homography(new double[]{0, 0, w - 1, 0, w - 1, h - 1, 0, h - 1},
                new double[]{q[0].getX(), q[0].getY(), q[1].getX(), q[1].getY(), q[2].getX(), q[2].getY(), q[3].getX(), q[3].getY()});
        int sw = src.cols();
        int sh = src.rows();
        int cn = src.channels();
        byte[] in = pixels(src);
        byte[] out = new byte[w * h * cn];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double d = m[6] * x + m[7] * y + 1;
                double sx = Math.min(Math.max((m[0] * x + m[1] * y + m[2]) / d, 0), sw - 1);
                double sy = Math.min(Math.max((m[3] * x + m[4] * y + m[5]) / d, 0), sh - 1);
                int x0 = (int) sx;
                int y0 = (int) sy;
                int x1 = Math.min(x0 + 1, sw - 1);
                int y1 = Math.min(y0 + 1, sh - 1);
                double wx = sx - x0;
                double wy = sy - y0;
                for (int c = 0; c < cn; c++) {
                    double top = (in[(y0 * sw + x0) * cn + c] & 0xff) * (1 - wx) + (in[(y0 * sw + x1) * cn + c] & 0xff) * wx;
                    double bottom = (in[(y1 * sw + x0) * cn + c] & 0xff) * (1 - wx) + (in[(y1 * sw + x1) * cn + c] & 0xff) * wx;
                    out[(y * w + x) * cn + c] = (byte) Math.round(top * (1 - wy) + bottom * wy);
                }
            }
        }
        Mat result = new Mat(h, w, src.type());
        result.put(0, 0, out);
        return result;
    }

    /** Rotates clockwise by the given degrees, rounded to quarter turns. */
    public static Mat rotate(Mat src, int degrees) {
        int turns = (((Math.round(degrees / 90f)) % 4) + 4) % 4;
        Mat result = src.clone();
        for (int t = 0; t < turns; t++) {
            int w = result.cols();
            int h = result.rows();
            int cn = result.channels();
            byte[] in = pixels(result);
            byte[] out = new byte[in.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // (x, y) goes to column h - 1 - y, row x of the h-wide result.
                    System.arraycopy(in, (y * w + x) * cn, out, (x * h + (h - 1 - y)) * cn, cn);
                }
            }
            result = new Mat(w, h, result.type());
            result.put(0, 0, out);
        }
        return result;
    }

    /** A copy scaled down, keeping its aspect ratio, to fit width x height; never scaled up. */
    public static Mat fit(Mat src, double width, double height) {
        if (src.empty() || width <= 0 || height <= 0) {
            return src.clone();
        }
        double scale = Math.min(width / src.cols(), height / src.rows());
        if (scale >= 1) {
            return src.clone();
        }
        Mat result = new Mat();
        Imgproc.resize(src, result, new Size(Math.max(1, Math.round(src.cols() * scale)), Math.max(1, Math.round(src.rows() * scale))));
        return result;
    }

    private static byte[] pixels(Mat mat) {
        byte[] px = new byte[mat.rows() * mat.cols() * mat.channels()];
        mat.get(0, 0, px);
        return px;
    }

    private static int addPixel(double[] sum, byte[] px, int s, int colours) {
        for (int c = 0; c < colours; c++) {
            sum[c] += px[s + c] & 0xff;
        }
        return 1;
    }

    /** Solves the 3x3 perspective transform (m22 = 1) taking the four from-points to the to-points. */
    private static double[] homography(double[] from, double[] to) {
        double[][] a = new double[8][9];
        for (int i = 0; i < 4; i++) {
            double x = from[2 * i];
            double y = from[2 * i + 1];
            double u = to[2 * i];
            double v = to[2 * i + 1];
            a[2 * i] = new double[]{x, y, 1, 0, 0, 0, -u * x, -u * y, u};
            a[2 * i + 1] = new double[]{0, 0, 0, x, y, 1, -v * x, -v * y, v};
        }
        for (int col = 0; col < 8; col++) {
            int pivot = col;
            for (int r = col + 1; r < 8; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) {
                    pivot = r;
                }
            }
            double[] tmp = a[col];
            a[col] = a[pivot];
            a[pivot] = tmp;
            if (Math.abs(a[col][col]) < 1e-12) {
                continue;
            }
            for (int r = 0; r < 8; r++) {
                if (r != col) {
                    double factor = a[r][col] / a[col][col];
                    for (int k = col; k < 9; k++) {
                        a[r][k] -= factor * a[col][k];
                    }
                }
            }
        }
        double[] m = new double[8];
        for (int i = 0; i < 8; i++) {
            m[i] = Math.abs(a[i][i]) < 1e-12 ? 0 : a[i][8] / a[i][i];
        }
        return m;
    }
}
