/*
 * Takes crop points from the point crop view, converts them with the static resizePoint, stores
 * the result as the view's cropPoint and passes it to the status listener. Save failures go to the
 * same listener's error call.
 */
package com.mitator.cameralibrary.camera.view;

import com.mitator.cameralibrary.bean.SFCameraCropPoint;
import com.mitator.cameralibrary.config.SFCameraMethods;

class ServicePreviewPointListener implements SFCameraPointCropView.OnLocationListener {
    final SFCameraServicePreviewView view;

    ServicePreviewPointListener(SFCameraServicePreviewView view) {
        this.view = view;
    }

    @Override
    public void locationPoints(SFCameraCropPoint cameraCropPoint) {
        // The stored value is whatever resizePoint returns, and the log prints it next to the
        // original input.
        view.cropPoint = SFCameraServicePreviewView.resizePoint(view, cameraCropPoint);
        SFCameraMethods.printLogI("sf camera srv view location points cameraCropPoint:" + cameraCropPoint
                + ", after resize:" + view.cropPoint
                + ", pw:" + view.previewWidth
                + ", ph:" + view.previewHeight);
        if (view.cameraStatusListener != null) {
            view.cameraStatusListener.onCropRectUpdate(view.cropPoint);
        }
    }

    @Override
    public void locationSaveFailed(String msg) {
        if (view.cameraStatusListener != null) {
            view.cameraStatusListener.onCropRectError(msg);
        }
    }

}
