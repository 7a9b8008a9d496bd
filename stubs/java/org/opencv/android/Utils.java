/*
 * Stand-in for org.opencv.android.Utils (OpenCV's Bitmap <-> Mat bridge), pure Java over the
 * org.opencv.core.Mat stand-in. bitmapToMat gives an 8-bit RGBA Mat (CV_8UC4); matToBitmap takes
 * a 1-channel (grey), 3-channel (RGB) or 4-channel (RGBA) Mat of the bitmap's size.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Unlike OpenCV, which accepts only ARGB_8888 or RGB_565 bitmaps and reports misfits as
 * CvException, this stub reads any bitmap config through getPixels and throws
 * IllegalArgumentException.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int cn = mat.channels();
        if (mat.cols() != width || mat.rows() != height || cn == 2) {
            throw new IllegalArgumentException("Mat " + mat.cols() + "x" + mat.rows() + " with " + cn
                    + " channels does not fit a bitmap of " + width + "x" + height);
        }
        byte[] in = new byte[width * height * cn];
        mat.get(0, 0, in);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int s = i * cn;
            int r = in[s] & 0xff;
            int g = cn == 1 ? r : in[s + 1] & 0xff;
            int b = cn == 1 ? r : in[s + 2] & 0xff;
            int alpha = cn == 4 ? in[s + 3] & 0xff : 255;
            pixels[i] = (alpha << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
