/*
 * Passes an open-failure message to the service preview view's status listener on the handler
 * thread, and does nothing when no listener is set.
 */
package com.mitator.cameralibrary.camera.view;

class ServiceOpenFailedTask implements Runnable {
    final ServiceCameraStatusCallback manager;
    final String message;

    ServiceOpenFailedTask(ServiceCameraStatusCallback manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        if (manager.previewView.cameraStatusListener != null) {
            manager.previewView.cameraStatusListener.onOpenFailed(message);
        }
    }
}
