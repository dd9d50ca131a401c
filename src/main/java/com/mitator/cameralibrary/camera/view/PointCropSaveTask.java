/*
 * Runs the view's static restore step and, on success, has the view report its points. Otherwise
 * it sends a failure message to the location listener, which must be set. It requests a redraw
 * either way.
 */
package com.mitator.cameralibrary.camera.view;

class PointCropSaveTask implements Runnable {
    final SFCameraPointCropView view;

    PointCropSaveTask(SFCameraPointCropView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (SFCameraPointCropView.steadyRestoreTask(view)) {
            view.notifyLocationPoints();
        } else {
            view.locationListener.locationSaveFailed("绘制框读取失败");
        }
        view.postInvalidate();
    }
}
