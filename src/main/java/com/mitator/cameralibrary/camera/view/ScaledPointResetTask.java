/*
 * Places the four crop corners at fixed fractions of the view's size, taken from static ratio
 * points. It then validates and saves them and requests a redraw; postInvalidate can be called off
 * the UI thread.
 */
package com.mitator.cameralibrary.camera.view;

import com.mitator.cameralibrary.utils.LogUtils;

class ScaledPointResetTask implements Runnable {
    final SFCameraPointCropView view;

    ScaledPointResetTask(SFCameraPointCropView view) {
        this.view = view;
    }

    @Override
    public void run() {
        LogUtils.print("sf camera point, reset point");
        // Each coordinate is the view width or height times its ratio, so an x ratio of 0.1 on a
        // 400-wide view gives 40.
        view.leftTop.set(view.viewWidth * SFCameraPointCropView.topLeftRatio.x,
                view.viewHeight * SFCameraPointCropView.topLeftRatio.y);
        view.leftBottom.set(view.viewWidth * SFCameraPointCropView.bottomLeftRatio.x,
                view.viewHeight * SFCameraPointCropView.bottomLeftRatio.y);
        view.rightTop.set(view.viewWidth * SFCameraPointCropView.topRightRatio.x,
                view.viewHeight * SFCameraPointCropView.topRightRatio.y);
        view.rightBottom.set(view.viewWidth * SFCameraPointCropView.bottomRightRatio.x,
                view.viewHeight * SFCameraPointCropView.bottomRightRatio.y);
        view.validateAndSaveCropPoints();
        view.postInvalidate();
    }
}
