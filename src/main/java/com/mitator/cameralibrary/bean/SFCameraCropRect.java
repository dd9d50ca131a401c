/*
 * A serializable crop rectangle given by its top-left corner and its size; toString prints the
 * four values for logs.
 */
package com.mitator.cameralibrary.bean;

import java.io.Serializable;

/**
 * 算法使用的裁剪矩形：左上角坐标与宽高
 */
public class SFCameraCropRect implements Serializable {
    public int x, y, width, height;

    public SFCameraCropRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "CropRect{x=" + x + ", y=" + y + ", w=" + width + ", h=" + height + '}';
    }
}
