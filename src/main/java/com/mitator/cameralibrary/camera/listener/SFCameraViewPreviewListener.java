/*
 * Receives the preview size once it starts, then each preview frame as a bitmap.
 */
package com.mitator.cameralibrary.camera.listener;

import android.graphics.Bitmap;

/**
 * 摄像头view预览图像监听
 */
public interface SFCameraViewPreviewListener {
    void onPreviewStart(int width, int height);

    void onCameraPreview(Bitmap bitmap);
}
