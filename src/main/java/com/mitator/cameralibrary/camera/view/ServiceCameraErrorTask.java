/*
 * Passes a camera error's message to the service preview view's status listener when one is set.
 * The status callback posts this task on the main handler.
 */
package com.mitator.cameralibrary.camera.view;

class ServiceCameraErrorTask implements Runnable {
    final ServiceCameraStatusCallback manager;
    final Throwable throwable;

    ServiceCameraErrorTask(ServiceCameraStatusCallback manager, Throwable throwable) {
        this.manager = manager;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        if (manager.previewView.cameraStatusListener != null) {
            manager.previewView.cameraStatusListener.onCameraError(throwable.getMessage());
        }
    }
}
