/*
 * A mutable integer width and height with value equality; the constructor and setters accept any
 * int, including negative values.
 */
package de.valvono.ui.objects;

/**
 * Pure java data class of a size.
 */

public class Size {

    private int mWidth;
    private int mHeight;

    public Size(int width, int height){
        mWidth = width;
        mHeight = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Size size = (Size) o;

        if (mWidth != size.mWidth) return false;
        if (mHeight != size.mHeight) return false;

        return true;
    }

    /**
     * The stored height is an int but is returned widened to float.
     */
    public float getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public int hashCode() {
        // Example: a 2 x 3 size hashes to 31 * 2 + 3 = 65.
        int result = mWidth;
        result = 31 * result + mHeight;
        return result;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    public String toString() {
        return "Size{" +
                "Width=" + mWidth +
                ", Height=" + mHeight +
                '}';
    }
}
