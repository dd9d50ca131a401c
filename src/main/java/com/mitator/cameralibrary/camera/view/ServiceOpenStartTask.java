/*
 * When an open starts, applies the camera config to the service preview view through its static
 * updateCameraParam, the same step used when parameters change.
 */
package com.mitator.cameralibrary.camera.view;

import com.mitator.cameralibrary.camera.SFCameraConfig;

class ServiceOpenStartTask implements Runnable {
    final ServiceCameraStatusCallback manager;
    final SFCameraConfig config;

    ServiceOpenStartTask(ServiceCameraStatusCallback manager, SFCameraConfig config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public void run() {
        SFCameraServicePreviewView.updateCameraParam(manager.previewView, config);
    }
}
