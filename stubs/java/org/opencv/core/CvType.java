/*
 * Stand-in for org.opencv.core.CvType, OpenCV's type numbers. Only the type the code uses: CV_8UC4 (8-bit unsigned, four channels), the type of an RGBA Mat made from a Bitmap.
 * Type numbers follow OpenCV: depth in the low 3 bits (0 = 8U), channels - 1 above them.
 */
package org.opencv.core;

public class CvType {

    public static final int CV_8UC4 = 24;
}
