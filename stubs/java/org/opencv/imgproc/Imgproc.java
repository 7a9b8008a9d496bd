/*
 * Stand-in for org.opencv.imgproc.Imgproc (OpenCV's image processing), pure Java over the
 * org.opencv.core.Mat stand-in: cvtColor for the channel-order codes 0..5 (BGR/RGB with or without
 * alpha) and resize with bilinear interpolation. src and dst may be the same Mat.
 */
package org.opencv.imgproc;

import org.opencv.core.Mat;
import org.opencv.core.Size;

public class Imgproc {

    public static final int COLOR_BGR2RGBA = 2;
    public static final int COLOR_RGB2BGR = 4;

    /** 0 BGR2BGRA, 1 BGRA2BGR, 2 BGR2RGBA, 3 RGBA2BGR, 4 BGR2RGB, 5 BGRA2RGBA (and their RGB twins). */
    public static void cvtColor(Mat src, Mat dst, int code, int dstCn) {
        // This stub takes only codes 0 to 5 and throws IllegalArgumentException for any other,
        // unlike OpenCV, which also converts to grey, HSV and many more.
        if (code < 0 || code > 5) {
            throw new IllegalArgumentException("color conversion code " + code + " is not supported");
        }
        int scn = src.channels();
        int dcn = dstCn > 0 ? dstCn : (code == 0 || code == 2 || code == 5 ? 4 : 3);
        boolean swap = code >= 2;
        if ((scn != 3 && scn != 4) || (dcn != 3 && dcn != 4)) {
            throw new IllegalArgumentException("cannot convert " + scn + " channels to " + dcn + " with code " + code);
        }
        int pixels = src.rows() * src.cols();
        byte[] in = new byte[pixels * scn];
        src.get(0, 0, in);
        byte[] out = new byte[pixels * dcn];
        for (int i = 0; i < pixels; i++) {
            int s = i * scn;
            int d = i * dcn;
            out[d] = in[swap ? s + 2 : s];
            out[d + 1] = in[s + 1];
            out[d + 2] = in[swap ? s : s + 2];
            if (dcn == 4) {
                out[d + 3] = scn == 4 ? in[s + 3] : (byte) 255;
            }
        }
        dst.create(src.rows(), src.cols(), (dcn - 1) << 3);
        dst.put(0, 0, out);
    }

    /** Resizes to dsize (width x height), bilinear as OpenCV's INTER_LINEAR (pixel centres aligned). */
    public static void resize(Mat src, Mat dst, Size dsize) {
        int dw = (int) Math.round(dsize.width);
        int dh = (int) Math.round(dsize.height);
        if (dw <= 0 || dh <= 0) {
            throw new IllegalArgumentException("resize needs a positive size, was " + dw + "x" + dh);
        }
        int sw = src.cols();
        int sh = src.rows();
        int cn = src.channels();
        byte[] in = new byte[sw * sh * cn];
        src.get(0, 0, in);
        byte[] out = new byte[dw * dh * cn];
        double fx = (double) sw / dw;
        double fy = (double) sh / dh;
        for (int y = 0; y < dh; y++) {
            double sy = Math.min(Math.max((y + 0.5) * fy - 0.5, 0), sh - 1);
            int y0 = (int) sy;
            int y1 = Math.min(y0 + 1, sh - 1);
            double wy = sy - y0;
            for (int x = 0; x < dw; x++) {
                double sx = Math.min(Math.max((x + 0.5) * fx - 0.5, 0), sw - 1);
                int x0 = (int) sx;
                int x1 = Math.min(x0 + 1, sw - 1);
                double wx = sx - x0;
                for (int c = 0; c < cn; c++) {
                    // This stub blends in floating point and then rounds, unlike OpenCV, whose
                    // 8-bit bilinear resize uses fixed-point weights, so a pixel here can differ
                    // slightly from the library's result.
                    double top = (in[(y0 * sw + x0) * cn + c] & 0xff) * (1 - wx) + (in[(y0 * sw + x1) * cn + c] & 0xff) * wx;
                    double bottom = (in[(y1 * sw + x0) * cn + c] & 0xff) * (1 - wx) + (in[(y1 * sw + x1) * cn + c] & 0xff) * wx;
                    out[(y * dw + x) * cn + c] = (byte) Math.round(top * (1 - wy) + bottom * wy);
                }
            }
        }
        dst.create(dh, dw, src.type());
        dst.put(0, 0, out);
    }
}
