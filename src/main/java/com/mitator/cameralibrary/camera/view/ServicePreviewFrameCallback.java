/*
 * Handles frames for the service preview view. Each frame is copied into a new bitmap transformed
 * by the view's image matrix, handed to the preview listener and then drawn. Preview start sizes
 * go to the same listener.
 */
package com.mitator.cameralibrary.camera.view;

import android.graphics.Bitmap;

import com.mitator.cameralibrary.camera.controller.SFCamera;
import com.mitator.cameralibrary.utils.LogUtils;

class ServicePreviewFrameCallback implements SFCamera.CameraPreviewCallback {
    final SFCameraServicePreviewView view;

    ServicePreviewFrameCallback(SFCameraServicePreviewView view) {
        this.view = view;
    }

    @Override
    public void onPreviewFrame(Bitmap frame) {
        // Filtering is on, and previewImage is replaced on every frame before the listener and the
        // drawing step use it.
        view.previewImage = Bitmap.createBitmap(frame,
                0, 0, frame.getWidth(), frame.getHeight(), view.imageMatrix, true);
        if (view.cameraPreviewListener != null) {
            view.cameraPreviewListener.onCameraPreview(view.previewImage);
        }
        // Drawing errors are printed and swallowed so they do not escape to the frame source.
        // Errors thrown by the listener above are not caught.
        try {
            SFCameraServicePreviewView.drawCameraImage(view);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onPreviewStart(int width, int height) {
        LogUtils.print("sf camera sv on prev start this:" + this + ", cameraview:" + view);
        if (view.cameraPreviewListener != null) {
            view.cameraPreviewListener.onPreviewStart(width, height);
        }
    }

}
