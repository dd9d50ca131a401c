/*
 * Sets the wrapper's lifecycle to STARTED; startPreview posts it so the bound use cases become
 * active.
 */
package com.mitator.cameralibrary.camera.controller;

import androidx.lifecycle.Lifecycle;

class StartedStateRunnable implements Runnable {
    final CameraXWrapper cameraX;

    StartedStateRunnable(CameraXWrapper cameraXWrapper) {
        this.cameraX = cameraXWrapper;
    }

    public void run() {
        this.cameraX.lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }
}
