/*
 * Opens the camera through the camera view's manager on whatever thread runs this task.
 */
package com.mitator.cameralibrary.camera.view;

class ViewOpenCameraTask implements Runnable {
    final SFCameraView view;

    ViewOpenCameraTask(SFCameraView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.cameraManager.openCamera();
    }
}
