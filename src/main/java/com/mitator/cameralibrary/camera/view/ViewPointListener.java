/*
 * Receives crop points from the point crop view, stores them as the camera view's cropPoints,
 * scales them to image coordinates through scaleCropPointToImage and reports them to the status
 * listener. Save failures go to the listener's error call.
 */
package com.mitator.cameralibrary.camera.view;

import com.mitator.cameralibrary.bean.SFCameraCropPoint;
import com.mitator.cameralibrary.config.SFCameraMethods;

class ViewPointListener implements SFCameraPointCropView.OnLocationListener {
    final SFCameraView view;

    ViewPointListener(SFCameraView view) {
        this.view = view;
    }

    @Override
    public void locationPoints(SFCameraCropPoint cameraCropPoint) {
        SFCameraMethods.printLogI("sf camera view location points cameraCropPoint:" + cameraCropPoint
                + ", pw:" + view.previewWidth
                + ", ph:" + view.previewHeight);
        // Unlike the service view, the incoming points are scaled in place. The
        // second log shows cropPoints after the call.
        view.cropPoints = cameraCropPoint;
        SFCameraView.scaleCropPointToImage(view, view.cropPoints);
        SFCameraMethods.printLogI("sf camera view location points mCameraCropPoint:" + view.cropPoints);
        if (view.statusListener != null) {
            view.statusListener.onCropRectUpdate(view.cropPoints);
        }
    }

    @Override
    public void locationSaveFailed(String msg) {
        if (view.statusListener != null) {
            view.statusListener.onCropRectError(msg);
        }
    }

}
