package com.mitator.cameralibrary.camera;

import android.graphics.Matrix;

/**
 * Camera image matrix that also keeps the scale it was given, so that views can scale a canvas
 * or map crop coordinates by it whatever rotation the matrix holds.
 */
public class CameraMatrix extends Matrix {
    // 缩放系数，镜像时为负
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    @Override
    public boolean postScale(float sx, float sy, float px, float py) {
        scaleX *= sx;
        scaleY *= sy;
        return super.postScale(sx, sy, px, py);
    }

    public float getAbsScaleX() {
        return Math.abs(scaleX);
    }

    public float getAbsScaleY() {
        return Math.abs(scaleY);
    }
}
