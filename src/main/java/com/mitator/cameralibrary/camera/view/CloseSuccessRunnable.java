/*
 * Posted to the main handler after the camera closes; it notifies the view's status listener of
 * the close if a listener is set.
 */
package com.mitator.cameralibrary.camera.view;

class CloseSuccessRunnable implements Runnable {
    final CameraStatusRelay statusRelay;

    CloseSuccessRunnable(CameraStatusRelay cameraStatusRelay) {
        this.statusRelay = cameraStatusRelay;
    }

    @Override
    public void run() {
        if (this.statusRelay.cameraView.statusListener != null) {
            this.statusRelay.cameraView.statusListener.onCloseSuccess();
        }
    }
}
