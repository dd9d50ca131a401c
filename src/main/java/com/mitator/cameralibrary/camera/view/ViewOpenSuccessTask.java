/*
 * On a successful open, resets the camera view's retryCount to zero and then tells its status
 * listener, if one is set.
 */
package com.mitator.cameralibrary.camera.view;

class ViewOpenSuccessTask implements Runnable {
    final CameraStatusRelay owner;

    ViewOpenSuccessTask(CameraStatusRelay cameraStatusRelay) {
        this.owner = cameraStatusRelay;
    }

    @Override
    public void run() {
        owner.cameraView.retryCount = 0;
        if (owner.cameraView.statusListener != null) {
            owner.cameraView.statusListener.onOpenSuccess();
        }
    }
}
