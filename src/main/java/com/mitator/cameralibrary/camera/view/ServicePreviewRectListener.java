/*
 * Takes a crop rectangle from the crop view, scales it with the static resizeRect, clamps it to
 * the preview size and passes it to the status listener.
 */
package com.mitator.cameralibrary.camera.view;

import android.graphics.Rect;

import com.mitator.cameralibrary.config.SFCameraMethods;

class ServicePreviewRectListener implements SFCameraCropView.OnLocationListener {
    final SFCameraServicePreviewView view;

    ServicePreviewRectListener(SFCameraServicePreviewView view) {
        this.view = view;
    }

    @Override
    public void locationRect(Rect rect) {
        // The rect is stored by reference, so rect and cameraCropRect are the same object and the
        // log prints the same values twice. The clamp against previewWidth and previewHeight comes
        // after the scaling step.
        view.cameraCropRect = rect;
        SFCameraServicePreviewView.resizeRect(view, view.cameraCropRect);
        SFCameraMethods.fixRectBoundsWithBitmap(view.cameraCropRect, view.previewWidth, view.previewHeight);
        SFCameraMethods.printLogI("sf camera srv view locationRect mCropRect:" + view.cameraCropRect
                + ", rect:" + rect
                + ", pw:" + view.previewWidth
                + ", ph:" + view.previewHeight);
        if (view.cameraStatusListener != null) {
            view.cameraStatusListener.onCropRectUpdate(view.cameraCropRect);
        }
    }

}
