/*
 * Sets the wrapper's lifecycle to DESTROYED, which stops the lifecycle-bound CameraX use cases;
 * stopPreview and closeCamera post it.
 */
package com.mitator.cameralibrary.camera.controller;

import androidx.lifecycle.Lifecycle;

class DestroyedStateRunnable implements Runnable {
    final CameraXWrapper cameraX;

    DestroyedStateRunnable(CameraXWrapper cameraXWrapper) {
        this.cameraX = cameraXWrapper;
    }

    public void run() {
        this.cameraX.lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }
}
