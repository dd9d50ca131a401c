/*
 * Finishes CameraX startup for a CameraXWrapper once its provider future has completed. It stores
 * the provider, picks the lens from the wrapper's cameraId and binds the wrapper's image analysis
 * use case, with the wrapper itself as lifecycle owner. A failure from the future is only logged
 * and printed, and no status callback is raised.
 */
package com.mitator.cameralibrary.camera.controller;

import android.util.Log;

import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;

import java.util.concurrent.ExecutionException;

class BindCameraRunnable implements Runnable {
    final CameraXWrapper cameraX;

    BindCameraRunnable(CameraXWrapper cameraXWrapper) {
        this.cameraX = cameraXWrapper;
    }

    public void run() {
        try {
            Log.i("camlogI", "CameraXWrapper run 111:");
            // This runs as the future's listener, so get() returns without waiting; the provider
            // is kept on the wrapper so that closeCamera can later call unbindAll on it.
            this.cameraX.cameraProvider = (ProcessCameraProvider) this.cameraX.cameraProviderFuture.get();
            // Camera id 0 selects lens facing 1 (back), any other id lens facing 0 (front)
            int lensFacing = this.cameraX.cameraId == 0 ? 1 : 0;
            Log.i("camlogI", "CameraXWrapper run lens 11 newX:" + lensFacing);
            CameraSelector cameraSelector = (new CameraSelector.Builder()).requireLensFacing(lensFacing).build();
            this.cameraX.cameraProvider.bindToLifecycle(this.cameraX, cameraSelector, this.cameraX.imageAnalysis);
        } catch (ExecutionException | InterruptedException exception) {
            Log.i("camlogI", "CameraXWrapper run exception:" + exception.getMessage());
            exception.printStackTrace();
        }

    }
}
