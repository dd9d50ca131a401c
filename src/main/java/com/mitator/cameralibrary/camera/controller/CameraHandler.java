/*
 * Handles two messages for an SFCamera on a given looper, turning an error signal into a reported
 * camera error after a 2-second re-check.
 */
package com.mitator.cameralibrary.camera.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitator.cameralibrary.utils.LogUtils;

class CameraHandler extends Handler {
    final SFCamera camera;

    CameraHandler(SFCamera sfCamera, Looper looper) {
        super(looper);
        this.camera = sfCamera;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
            // First error signal: mark it and re-check after 2 seconds
            case 16:
                LogUtils.print("sfcamera WHAT_CAMERA_ERROR");
                this.camera.cancelPendingChecks();
                this.camera.previewActive = true;
                this.camera.handler.sendEmptyMessageDelayed(32, 2000L);
                break;
            // On the re-check, pending checks are cancelled and onCameraError is raised only if
            // previewActive is still true. For example, message 16 at time 0 leads to message 32
            // at about 2000 ms.
            case 32:
                LogUtils.print("sfcamera re WHAT_CAMERA_ERROR:" + this.camera.previewActive);
                if (this.camera.previewActive) {
                    this.camera.cancelPendingChecks();
                    if (this.camera.statusCallback != null) {
                        this.camera.statusCallback.onCameraError(new RuntimeException("相机出图中断"));
                    }
                } else {
                    this.camera.cancelPendingChecks();
                }
        }

    }
}
