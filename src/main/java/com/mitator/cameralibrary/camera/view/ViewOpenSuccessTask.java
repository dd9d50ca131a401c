package com.mitator.cameralibrary.camera.view;

class ViewOpenSuccessTask implements Runnable {
    final CameraStatusRelay owner;

    ViewOpenSuccessTask(CameraStatusRelay cameraStatusRelay) {
        this.owner = cameraStatusRelay;
    }

    @Override
    public void run() {
        // retryCount is cleared before notifying, so the listener sees a fresh count.
        owner.view.retryCount = 0;
        if (owner.view.statusListener != null) {
            owner.view.statusListener.onOpenSuccess();
        }
    }
}
