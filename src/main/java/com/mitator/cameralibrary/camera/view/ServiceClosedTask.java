/*
 * Tells the service preview view's status listener that the camera has closed, and does nothing
 * when no listener is set.
 */
package com.mitator.cameralibrary.camera.view;

class ServiceClosedTask implements Runnable {
    final ServiceCameraStatusCallback manager;

    ServiceClosedTask(ServiceCameraStatusCallback manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.previewView.cameraStatusListener != null) {
            manager.previewView.cameraStatusListener.onCloseSuccess();
        }
    }
}
