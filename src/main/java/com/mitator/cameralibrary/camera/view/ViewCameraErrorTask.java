/*
 * Passes a camera error's message to the camera view's status listener when one is set. The owner
 * is the relay that posted the task.
 */
package com.mitator.cameralibrary.camera.view;

class ViewCameraErrorTask implements Runnable {
    final CameraStatusRelay owner;
    final Throwable throwable;

    ViewCameraErrorTask(CameraStatusRelay cameraStatusRelay, Throwable throwable) {
        this.owner = cameraStatusRelay;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        if (owner.cameraView.statusListener != null) {
            owner.cameraView.statusListener.onCameraError(throwable.getMessage());
        }
    }
}
