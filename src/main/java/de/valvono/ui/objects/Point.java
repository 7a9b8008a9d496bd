/*
 * A mutable point with float coordinates that can be passed through a Parcel. It is written as one
 * two-element float array and read back in the same x-then-y order. Equality compares the
 * coordinates with Float.compare, and the hash is built to agree with that.
 */
package de.valvono.ui.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable point with float coordinates.
 */

public class Point implements Parcelable {

    private float x;
    private float y;

    public Point(float x, float y){
        this.x = x;
        this.y = y;
    }

    /**
     * Reads the array that writeToParcel writes, so the field order must match on both sides.
     */
    public Point(Parcel in){
        float[] data = new float[2];
        in.readFloatArray(data);
        this.x = data[0];
        this.y = data[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A raw Creator; its typed helpers build the Point instances that the overridden methods
     * return.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                public Point createPoint(Parcel in) {
                    return new Point(in);
                }

                public Point[] newPointArray(int size) {
                    return new Point[size];
                }

                @Override
                public Object createFromParcel(Parcel source) {
                    return createPoint(source);
                }

                @Override
                public Object[] newArray(int size) {
                    return newPointArray(size);
                }
            };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Point point = (Point) o;

        // Float.compare treats NaN as equal to NaN and tells 0.0f and -0.0f apart, unlike ==.
        if (Float.compare(point.x, x) != 0) return false;
        if (Float.compare(point.y, y) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Both zeros compare equal to +0.0f and hash to 0. Equal points therefore always share a
        // hash, even though the two zeros are unequal points.
        int result = x != +0.0f ? Float.floatToIntBits(x) : 0;
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        return result;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Point{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is x at index 0 and y at index 1.
        float[] data = new float[2];
        data[0] = this.x;
        data[1] = this.y;
        dest.writeFloatArray(data);
    }
}
