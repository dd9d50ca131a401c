/*
 * A mutable float point; CropPoints uses it for crop corners.
 */
package com.mitator.recognition.bean;

public class SFPointF {
    public float x;
    public float y;

    public SFPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
