/*
 * Opens the manager's camera and starts its preview on a separate thread. Any exception from
 * either step marks the manager as not opened and, if a status callback is set, reports the
 * exception's message through onOpenFailed.
 */
package com.mitator.cameralibrary.camera.controller;

import com.mitator.cameralibrary.config.SFCameraMethods;
import com.mitator.cameralibrary.utils.LogUtils;

class CameraOpenThread extends Thread {
    final SFCameraManager manager;
    CameraOpenThread(SFCameraManager cameraManager){
       this.manager = cameraManager;
    }
    @Override
    public void run() {
        try {
            LogUtils.print("camera manager open camera before open:" + this.manager.camera);
            this.manager.camera.openCamera();
            this.manager.camera.startPreview();
            LogUtils.print("camera manager open camera finish open");
        } catch (Exception e) {
            this.manager.opened = false;
            SFCameraMethods.printLogE("camera manager onError exception:", e);
            if (this.manager.statusCallback != null) {
                this.manager.statusCallback.onOpenFailed(e.getMessage());
            }
        }finally {
           // Runs on both success and failure, so the camera check is requested after every open
           // attempt.
           this.manager.sendCameraCheckMessage();
        }
    }
}
