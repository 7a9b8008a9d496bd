/*
 * Stand-in for org.opencv.core.Mat (OpenCV's image matrix; the real library and its native part
 * can't be had here). A pure-Java matrix of 8-bit pixels: rows x cols, 1 to 4 interleaved
 * channels, held row by row in one byte array, with OpenCV's type numbers (see org.opencv.core.CvType).
 */
package org.opencv.core;

public class Mat {

    private int rows;
    private int cols;
    private int type;
    private byte[] data = new byte[0];

    public Mat() {
    }

    public Mat(int rows, int cols, int type) {
        create(rows, cols, type);
    }

    /** Gives the Mat this size and type; its pixels are kept if both already match, else zeroed. */
    public void create(int rows, int cols, int type) {
        if ((type & 7) != 0) {
            throw new UnsupportedOperationException("only 8-bit unsigned Mats are supported, type was " + type);
        }
        if (rows == this.rows && cols == this.cols && type == this.type) {
            return;
        }
        this.rows = rows;
        this.cols = cols;
        this.type = type;
        this.data = new byte[rows * cols * channels()];
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int type() {
        return type;
    }

    public int channels() {
        return (type >> 3) + 1;
    }

    public boolean empty() {
        return data.length == 0;
    }

    /** Copies pixel bytes from (row, col) on, row by row, into buf; returns how many were copied. */
    public int get(int row, int col, byte[] buf) {
        int start = (row * cols + col) * channels();
        int count = Math.min(buf.length, data.length - start);
        System.arraycopy(data, start, buf, 0, count);
        return count;
    }

    /** Copies buf into the pixel bytes from (row, col) on, row by row; returns how many were copied. */
    public int put(int row, int col, byte[] buf) {
        int start = (row * cols + col) * channels();
        int count = Math.min(buf.length, data.length - start);
        System.arraycopy(buf, 0, data, start, count);
        return count;
    }

    @Override
    public Mat clone() {
        Mat copy = new Mat(rows, cols, type);
        copy.put(0, 0, data);
        return copy;
    }
}
