/*
 * Keeps one Bitmap in a lazily created process-wide instance, so an image set by one caller can be
 * read later by another.
 */
package com.jalririx.freshgoodsdistinguishsdk.utils;

import android.graphics.Bitmap;

/**
 * 保存最近获取的一张图片到内存中
 */
public class LatestObtainBitmap {

    private static LatestObtainBitmap mLatestObtainBitmap;

    private Bitmap bitmap;

    private LatestObtainBitmap() {
    }

    public static LatestObtainBitmap getInstance() {
        if (mLatestObtainBitmap == null) {
            mLatestObtainBitmap = new LatestObtainBitmap();
        }

        return mLatestObtainBitmap;
    }

    /**
     * Stores only the reference; the previous bitmap is dropped without being recycled.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
