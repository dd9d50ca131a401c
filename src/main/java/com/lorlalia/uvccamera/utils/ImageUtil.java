/*
 * Turns raw NV21 camera frames into Bitmaps by way of an in-memory JPEG, and rotates or scales
 * Bitmaps with a Matrix. The rotating and scaling methods recycle the input Bitmap once the new
 * one exists, so callers must switch to the returned object. A frame conversion that fails returns
 * null rather than throwing.
 */
package com.lorlalia.uvccamera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * 图像处理Utils
 */
public class ImageUtil {
    /**
     * 将yuv类型的data转成Bitmap
     *
     * @param data
     * @param width
     * @param height
     * @return android.graphics.Bitmap
     */
    public static Bitmap yuv2Bitmap(byte[] data, int width, int height) {
        Bitmap bitmap = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
            // The data must be a full NV21 frame of width*height*3/2 bytes, for example 460800
            // bytes for 640x480; no stride array is passed, so rows are taken as tightly packed.
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            // The whole frame is encoded at quality 100 and then decoded back; when encoding fails
            // the method returns null.
            if (image.compressToJpeg(new Rect(0, 0, width, height), 100, baos)) {
                byte[] rawImage = baos.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            }
            baos.flush();
            baos.close();
        } catch (Exception e) {
            Log.e("context", e.toString());
        }
        return bitmap;
    }

    /**
     * 将yuv类型的data转成Bitmap并旋转
     *
     * @param data
     * @param width
     * @param height
     * @return android.graphics.Bitmap
     */
    public static Bitmap yuv2Bitmap(byte[] data, int width, int height, float degree) {
        Bitmap bitmap = yuv2Bitmap(data, width, height);
        bitmap = rotateBimap(bitmap, degree);
        return bitmap;
    }

    /**
     * 图片旋转
     *
     * @param bitmap
     * @param degree
     * @return android.graphics.Bitmap
     */
    public static Bitmap rotateBimap(Bitmap bitmap, float degree) {
        // At zero degrees no copy is made, so the same object comes back and is not recycled.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        //设置旋转角度
        m.postRotate(degree);
        // For 90 degrees a 640x480 source gives a 480x640 result.
        Bitmap targetBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return targetBmp;
    }

    /**
     * 将图片缩放到指定宽高
     *
     * @param bitmap
     * @param width
     * @param height
     * @return android.graphics.Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        Bitmap rotaBitmap = null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The two factors are independent, so the aspect ratio is not kept: 640x480 to 320x320
        // gives 0.5 and about 0.667.
        float scaleX = (float) width / bitmapWidth;
        float scaleY = (float) height / bitmapHeight;
        matrix.postScale(scaleX, scaleY);
        try {
            rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                    bitmapHeight, matrix, true);
        } catch (OutOfMemoryError oomError) {
            // 内存不足时回收后重试
            while (rotaBitmap == null) {
                System.gc();
                System.runFinalization();
                rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                        bitmapHeight, matrix, true);
            }
        }
        // createBitmap can return the source itself when the matrix changes nothing, so recycling
        // is skipped in that case to keep the result usable.
        if (!bitmap.equals(rotaBitmap)) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return rotaBitmap;
    }
}
