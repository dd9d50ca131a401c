/*
 * When an open starts, applies the camera config to the camera view through its static
 * updateCameraParam, which also runs on parameter changes.
 */
package com.mitator.cameralibrary.camera.view;

import com.mitator.cameralibrary.camera.SFCameraConfig;

class ViewOpenStartTask implements Runnable {
    final CameraStatusRelay owner;
    final SFCameraConfig config;

    ViewOpenStartTask(CameraStatusRelay cameraStatusRelay, SFCameraConfig config) {
        this.owner = cameraStatusRelay;
        this.config = config;
    }

    @Override
    public void run() {
        SFCameraView.updateCameraParam(owner.cameraView, config);
    }
}
