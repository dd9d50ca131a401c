/*
 * Turns each preview frame into the view's current preview image. The frame is copied through the
 * view's matrix and rotated if needed. It is then handed to the preview listener, optionally used
 * to compute crop points, and finally drawn. Preview-start sizes pass straight to the listener.
 */
package com.mitator.cameralibrary.camera.view;

import android.graphics.Bitmap;

import com.mitator.cameralibrary.camera.controller.SFCamera;
import com.mitator.cameralibrary.config.SFCameraMethods;

class PreviewCallbackRelay implements SFCamera.CameraPreviewCallback {
    final SFCameraView cameraView;

    PreviewCallbackRelay(SFCameraView sfCameraView) {
        this.cameraView = sfCameraView;
    }

    @Override
    public void onPreviewFrame(Bitmap bitmap) {
        // Each frame is copied through the view's matrix with filtering on, and the copy replaces
        // previewImage before any listener sees it.
        this.cameraView.previewImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), this.cameraView.unitCameraMatrix, true);
        // Rotation runs only for a positive angle; zero or a negative value keeps the
        // matrix-transformed copy.
        if (this.cameraView.imageRotateAngle > 0) {
            SFCameraView view = this.cameraView;
            view.previewImage = SFCameraMethods.rotate(view.previewImage, this.cameraView.imageRotateAngle);
        }
        if (this.cameraView.previewListener != null) {
            this.cameraView.previewListener.onCameraPreview(this.cameraView.previewImage);
        }
        if (this.cameraView.useCropMat) {
            SFCameraView view = this.cameraView;
            view.algoCropMat = SFCameraView.getCropPointsMat(view, view.previewImage);
        }
        // Drawing errors are caught and printed, so they never reach the camera callback that
        // delivered the frame.
        try {
            SFCameraView.drawPreviewFrame(this.cameraView);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onPreviewStart(int i, int i2) {
        if (this.cameraView.previewListener != null) {
            this.cameraView.previewListener.onPreviewStart(i, i2);
        }
    }
}
