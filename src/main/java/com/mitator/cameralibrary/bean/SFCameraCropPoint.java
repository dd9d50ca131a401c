/*
 * Holds the four corner points of a quadrilateral crop region as mutable SFPoint fields. The
 * no-argument constructor gives each corner a fresh point. The four-point constructor stores the
 * given references as they are. The copy constructor builds new SFPoint objects from the source's
 * corners, so later edits to one crop do not reach the other. Getters and setters hand out and
 * replace the stored references directly.
 */
package com.mitator.cameralibrary.bean;

import java.io.Serializable;

public class SFCameraCropPoint implements Serializable {

    // 矩形框四个点的坐标
    public SFPoint leftTopPoint, leftBottomPoint, rightTopPoint, rightBottomPoint;

    public SFCameraCropPoint() {
        leftBottomPoint = new SFPoint();
        leftTopPoint = new SFPoint();
        rightTopPoint = new SFPoint();
        rightBottomPoint = new SFPoint();
    }

    /**
     * Stores the passed references without copying, so changing one of those points later also
     * changes this crop; null corners are accepted here.
     */
    public SFCameraCropPoint(SFPoint lt, SFPoint lb, SFPoint rt, SFPoint rb) {
        leftTopPoint = lt;
        leftBottomPoint = lb;
        rightTopPoint = rt;
        rightBottomPoint = rb;
    }

    public SFCameraCropPoint(SFCameraCropPoint point) {
        // A null source or a null corner in it fails with a NullPointerException, because
        // SFPoint(PointF) reads point.x.
        leftTopPoint = new SFPoint(point.leftTopPoint);
        leftBottomPoint = new SFPoint(point.leftBottomPoint);
        rightTopPoint = new SFPoint(point.rightTopPoint);
        rightBottomPoint = new SFPoint(point.rightBottomPoint);
    }

    public SFPoint getLeftBottomPoint() {
        return leftBottomPoint;
    }

    public SFPoint getLeftTopPoint() {
        return leftTopPoint;
    }

    public SFPoint getRightBottomPoint() {
        return rightBottomPoint;
    }

    public SFPoint getRightTopPoint() {
        return rightTopPoint;
    }

    public void setLeftBottomPoint(SFPoint leftBottomPoint) {
        this.leftBottomPoint = leftBottomPoint;
    }

    public void setLeftTopPoint(SFPoint leftTopPoint) {
        this.leftTopPoint = leftTopPoint;
    }

    public void setRightBottomPoint(SFPoint rightBottomPoint) {
        this.rightBottomPoint = rightBottomPoint;
    }

    public void setRightTopPoint(SFPoint rightTopPoint) {
        this.rightTopPoint = rightTopPoint;
    }

    @Override
    public String toString() {
        // Each corner prints through SFPoint.toString, and a null corner prints as "null".
        return "CropPoint{" +
                "lt=" + leftTopPoint +
                ", lb=" + leftBottomPoint +
                ", rt=" + rightTopPoint +
                ", rb=" + rightBottomPoint +
                '}';
    }
}
