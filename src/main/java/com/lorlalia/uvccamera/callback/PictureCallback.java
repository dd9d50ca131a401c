package com.lorlalia.uvccamera.callback;

import android.graphics.Bitmap;

/**
 * 拍照回调
 */
public interface PictureCallback {

    /**
     * 照片的路径
     *
     * @param picPath
     */
    void onPictureTaken(String picPath);

    /**
     * 照片的Bitmap对象
     *
     * @param bitmap
     */
    void onPictureBitmap(Bitmap bitmap);
}
