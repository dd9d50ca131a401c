/*
 * Passes an open-failure message to the camera view's status listener, reached through the relay
 * that posted the task, when a listener is set.
 */
package com.mitator.cameralibrary.camera.view;

class ViewOpenFailedTask implements Runnable {
    final CameraStatusRelay owner;
    final String message;

    ViewOpenFailedTask(CameraStatusRelay cameraStatusRelay, String message) {
        this.owner = cameraStatusRelay;
        this.message = message;
    }

    @Override
    public void run() {
        if (owner.cameraView.statusListener != null) {
            owner.cameraView.statusListener.onOpenFailed(message);
        }
    }
}
