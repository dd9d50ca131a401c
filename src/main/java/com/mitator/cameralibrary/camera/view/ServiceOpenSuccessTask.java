/*
 * Reports a successful open to the service preview view's status listener. The status callback
 * resets its counters before it posts this task.
 */
package com.mitator.cameralibrary.camera.view;

class ServiceOpenSuccessTask implements Runnable {
    final ServiceCameraStatusCallback manager;

    ServiceOpenSuccessTask(ServiceCameraStatusCallback manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.previewView.cameraStatusListener != null) {
            manager.previewView.cameraStatusListener.onOpenSuccess();
        }
    }
}
