/*
 * Receives camera status callbacks and forwards each one to the main thread as a task holding this
 * relay, so the view's listeners run on the UI thread. On error it may first try to restart the
 * camera, counting attempts against the view's limit. It then reports the error whether or not a
 * restart was tried or failed.
 */
package com.mitator.cameralibrary.camera.view;

import com.mitator.cameralibrary.camera.SFCameraConfig;
import com.mitator.cameralibrary.camera.controller.SFCamera;
import com.mitator.cameralibrary.utils.LogUtils;

class CameraStatusRelay implements SFCamera.CameraStatusCallback {
    final SFCameraView cameraView;

    CameraStatusRelay(SFCameraView sfCameraView) {
        this.cameraView = sfCameraView;
    }

    @Override
    public void onCameraError(Throwable th) {
        LogUtils.print("sf camera view camera error:" + cameraView.restartOnError + ", cnt:" + cameraView.retryCount + ", tnt:" + cameraView.restartLimit);
        // Restarts are tried only while retryCount is below restartLimit: with a limit of 3, the
        // fourth error is reported without a restart.
        if (cameraView.restartOnError && cameraView.retryCount < cameraView.restartLimit) {
            try {
                // The counter is raised before restartCamera runs, so a restart that throws still
                // uses up one attempt.
                cameraView.retryCount = cameraView.retryCount + 1;
                LogUtils.print("sf camera view restart");
                cameraView.restartCamera();
            } catch (Exception e) {
                LogUtils.print("sf camera view restart exception:" + e.getMessage());
            }
        }
        SFCameraView.mainHandler.post(new ViewCameraErrorTask(this, th));
    }

    @Override
    public void onCameraParamChanged(SFCameraConfig config) {
        SFCameraView.mainHandler.post(new ViewParamChangedTask(this, config));
    }

    @Override
    public void onClosed() {
        SFCameraView.mainHandler.post(new CloseSuccessRunnable(this));
    }

    @Override
    public void onOpenFailed(String str) {
        SFCameraView.mainHandler.post(new ViewOpenFailedTask(this, str));
    }

    @Override
    public void onOpenStart(SFCameraConfig config) {
        SFCameraView.mainHandler.post(new ViewOpenStartTask(this, config));
    }

    @Override
    public void onOpenSuccess() {
        SFCameraView.mainHandler.post(new ViewOpenSuccessTask(this));
    }
}
