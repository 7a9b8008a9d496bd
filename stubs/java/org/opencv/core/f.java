/*
 * Stand-in for org.opencv.core.f, OpenCV's Size under its shrunk name: a width and a height.
 */
package org.opencv.core;

public class f {

    public double width;
    public double height;

    public f(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
