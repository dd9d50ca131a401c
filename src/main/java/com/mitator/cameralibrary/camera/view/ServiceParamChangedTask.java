/*
 * Applies a changed camera config to the service preview view through the same static
 * updateCameraParam that runs when an open starts.
 */
package com.mitator.cameralibrary.camera.view;

import com.mitator.cameralibrary.camera.SFCameraConfig;

class ServiceParamChangedTask implements Runnable {
    final ServiceCameraStatusCallback manager;
    final SFCameraConfig config;

    ServiceParamChangedTask(ServiceCameraStatusCallback manager, SFCameraConfig config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public void run() {
        SFCameraServicePreviewView.updateCameraParam(manager.previewView, config);
    }
}
