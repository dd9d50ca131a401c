/*
 * A Runnable that opens the camera through whichever manager the service holds at the moment it
 * runs.
 */
package com.mitator.cameralibrary.service;

/**
 * Auxiliary Task for Opening Camera.
 */
class OpenCameraTask implements Runnable
{
    final SFCameraService outer;

    OpenCameraTask(SFCameraService outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.cameraManager.openCamera();
    }
}
