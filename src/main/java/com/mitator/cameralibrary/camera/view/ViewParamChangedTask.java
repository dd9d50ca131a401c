/*
 * Applies a changed camera config to the camera view through the static updateCameraParam that
 * also runs when an open starts.
 */
package com.mitator.cameralibrary.camera.view;

import com.mitator.cameralibrary.camera.SFCameraConfig;

class ViewParamChangedTask implements Runnable {
    final CameraStatusRelay owner;
    final SFCameraConfig config;

    ViewParamChangedTask(CameraStatusRelay cameraStatusRelay, SFCameraConfig config) {
        this.owner = cameraStatusRelay;
        this.config = config;
    }

    @Override
    public void run() {
        SFCameraView.updateCameraParam(owner.cameraView, config);
    }
}
