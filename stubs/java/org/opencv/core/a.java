/*
 * Stand-in for org.opencv.core.a, OpenCV's CvType under its shrunk name. Only the type the code
 * uses: c = CV_8UC4 (8-bit unsigned, four channels), the type of an RGBA Mat made from a Bitmap.
 * Type numbers follow OpenCV: depth in the low 3 bits (0 = 8U), channels - 1 above them.
 */
package org.opencv.core;

public class a {

    public static final int c = 24;
}
