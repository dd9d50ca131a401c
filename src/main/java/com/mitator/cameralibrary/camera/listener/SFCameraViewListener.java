/*
 * Callbacks for the camera view's open, close and error events, and for crop area changes, which
 * arrive either as a Rect or as crop points.
 */
package com.mitator.cameralibrary.camera.listener;

import android.graphics.Rect;

import com.mitator.cameralibrary.bean.SFCameraCropPoint;

/**
 * 摄像头view状态监听，回调在主线程
 */
public interface SFCameraViewListener {
    void onOpenSuccess();

    void onCloseSuccess();

    void onOpenFailed(String errorMessage);

    void onCameraError(String errorMessage);

    void onCropRectError(String errorMessage);

    void onCropRectUpdate(Rect rect);

    void onCropRectUpdate(SFCameraCropPoint pointF);
}
