package com.mitator.cameralibrary.service;

import android.os.SystemClock;

/**
 * coustomized thread to reinit the camera.
 */
class ReinitCameraThread extends Thread {
    final SFCameraService outer;

    ReinitCameraThread(SFCameraService outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        // Release, init and open run in strict order off the caller's thread, with 300 ms gaps
        // between them; a service destroyed in a gap gets no new camera.
        outer.releaseCamera();
        SystemClock.sleep(300);
        if (outer.destroyed) return;
        outer.initCamera();
        SystemClock.sleep(300);
        if (outer.destroyed) return;
        outer.openCamera2();
    }
}
