/*
 * A float x/y point built on android.graphics.PointF. It adds a "x,y" text form, checks for
 * negative or non-positive coordinates, and value-based equality. The x and y fields belong to
 * PointF, so writeObject and readObject write and read them by hand after the default fields, and
 * the two must keep the same order. equals and hashCode compare exact coordinates and only match
 * objects of exactly this class.
 */
package com.mitator.cameralibrary.bean;

import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

public class SFPoint extends PointF implements Serializable {

    public SFPoint() {
        super();
    }

    public SFPoint(float xx, float yy) {
        super(xx, yy);
    }

    /**
     * Throws a NullPointerException on a null point, since its fields are read directly.
     */
    public SFPoint(PointF point) {
        super(point.x, point.y);
    }

    /**
     * 将SFPoint类型的点转换为字符串,字符串格式为  x,y
     *
     * @param point SFPoint类型
     */
    public static String convertToString(SFPoint point) {
        if (point == null) {
            return null;
        }
        // Float concatenation always adds a decimal part, e.g. (1.5, 2) gives "1.5,2.0".
        return point.x + "," + point.y;
    }

    /**
     * Any failure, such as null input, a missing second part or a non-number, is caught and
     * printed, and null is returned; parts after the second are ignored, so "3.5,4,9" gives (3.5,
     * 4.0).
     */
    public static SFPoint convertFromString(String pointStr) {
        try {
            SFPoint point = new SFPoint();
            String[] split = pointStr.split(",");
            point.x = Float.parseFloat(split[0]);
            point.y = Float.parseFloat(split[1]);
            return point;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isInvalid(SFPoint point) {
        if (point == null) {
            return true;
        }
        // Zero counts as valid here, unlike in isInvalidOrZero.
        return point.x < 0 || point.y < 0;
    }

    public static boolean isInvalidOrZero(SFPoint point) {
        if (point == null) {
            return true;
        }
        return point.x <= 0 || point.y <= 0;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Order x then y must match readObject exactly.
        out.writeFloat(x);
        out.writeFloat(y);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        x = in.readFloat();
        y = in.readFloat();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class check, so a plain PointF or a subclass never equals an SFPoint even
        // with the same coordinates.
        if (o == null || SFPoint.class != o.getClass()) return false;
        SFPoint point = (SFPoint) o;
        return x == point.x && y == point.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }

    @Override
    public String toString() {
        return "SFPoint(" + x + ", " + y + ")";
    }
}
