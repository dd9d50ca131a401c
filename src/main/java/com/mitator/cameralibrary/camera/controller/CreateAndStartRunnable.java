/*
 * Moves the wrapper's lifecycle to CREATED and then to STARTED; openCamera posts it to the main
 * handler before the camera is bound.
 */
package com.mitator.cameralibrary.camera.controller;

import androidx.lifecycle.Lifecycle;

class CreateAndStartRunnable implements Runnable {
    final CameraXWrapper cameraX;

    CreateAndStartRunnable(CameraXWrapper cameraXWrapper) {
        this.cameraX = cameraXWrapper;
    }

    public void run() {
        this.cameraX.lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        this.cameraX.lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }
}
