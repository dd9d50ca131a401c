/*
 * Receives a crop rectangle, stores it as the camera view's crop rect, scales it to image
 * coordinates, clamps it to the preview size and reports it to the status listener.
 */
package com.mitator.cameralibrary.camera.view;

import android.graphics.Rect;

import com.mitator.cameralibrary.config.SFCameraMethods;

class ViewRectListener implements SFCameraCropView.OnLocationListener {
    final SFCameraView view;

    ViewRectListener(SFCameraView view) {
        this.view = view;
    }

    @Override
    public void locationRect(Rect rect) {
        // The rect is stored by reference, so rect and cameraCropRect are one object and the log
        // shows the same values twice.
        view.cameraCropRect = rect;
        SFCameraView.scaleRectToImage(view, view.cameraCropRect);
        SFCameraMethods.fixRectBoundsWithBitmap(view.cameraCropRect, view.previewWidth, view.previewHeight);
        SFCameraMethods.printLogI("sf camera view locationRect mCropRect:" + view.cameraCropRect
                + ", rect:" + rect
                + ", pw:" + view.previewWidth
                + ", ph:" + view.previewHeight);
        if (view.statusListener != null) {
            view.statusListener.onCropRectUpdate(view.cameraCropRect);
        }
    }

}
