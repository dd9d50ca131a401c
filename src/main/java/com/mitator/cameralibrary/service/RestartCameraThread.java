package com.mitator.cameralibrary.service;

import android.os.SystemClock;

import com.mitator.cameralibrary.camera.controller.SFCameraManager;
import com.mitator.cameralibrary.config.SFCameraMethods;

/**
 * coustomized thread to restart the camera.
 */
class RestartCameraThread extends Thread {
    final SFCameraService outer;

    RestartCameraThread(SFCameraService outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        SFCameraMethods.printLogI("sf camera sv restart on error 1");
        final SFCameraManager manager = outer.cameraManager;
        if (manager == null) return;
        manager.closeCamera();
        // The 300 ms gap between close and open runs on this worker thread, not on the thread that
        // requested the restart; a service destroyed in the gap does not reopen.
        SystemClock.sleep(300);
        if (outer.destroyed) return;
        manager.openCamera();
        // The check message is sent only after the reopen has been issued.
        manager.sendCameraCheckMessage();
        SFCameraMethods.printLogI("sf camera sv restart on error 2");
    }
}
