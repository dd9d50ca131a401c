/*
 * Resets the four crop corners of the point crop view to its edges, inset by 15 pixels; for a
 * 400x300 view they become (15,15), (15,285), (385,15) and (385,285).
 */
package com.mitator.cameralibrary.camera.view;

class DefaultPointsResetTask implements Runnable {
    final SFCameraPointCropView view;

    DefaultPointsResetTask(SFCameraPointCropView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.leftTop.set(15, 15);
        view.leftBottom.set(15, view.viewHeight - 15);
        view.rightTop.set(view.viewWidth - 15, 15);
        view.rightBottom.set(view.viewWidth - 15, view.viewHeight - 15);
    }
}
