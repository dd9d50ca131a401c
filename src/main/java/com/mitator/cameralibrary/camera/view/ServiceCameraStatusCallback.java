/*
 * Receives status events from the camera and re-posts each one as a small task on the service
 * preview view's shared main handler, so listener calls happen on that handler's thread. Errors
 * can also trigger a bounded number of camera restarts. Two counters set the limits: restartCount
 * caps restarts at the view's restartErrorLimit, and errorCount stops errors from being forwarded
 * after the fourth. A successful open resets both counters.
 */
package com.mitator.cameralibrary.camera.view;

import com.mitator.cameralibrary.camera.SFCameraConfig;
import com.mitator.cameralibrary.camera.controller.SFCamera;
import com.mitator.cameralibrary.utils.LogUtils;

class ServiceCameraStatusCallback implements SFCamera.CameraStatusCallback {

    private int restartCount;
    private int errorCount;
    final SFCameraServicePreviewView previewView;

    ServiceCameraStatusCallback(SFCameraServicePreviewView view) {
        previewView = view;
        errorCount = 0;
    }

    @Override
    public void onOpenStart(SFCameraConfig config) {
        SFCameraServicePreviewView.mainHandler.post(new ServiceOpenStartTask(this, config));
    }

    @Override
    public void onOpenSuccess() {
        restartCount = 0;
        errorCount = 0;
        SFCameraServicePreviewView.mainHandler.post(new ServiceOpenSuccessTask(this));
    }

    @Override
    public void onOpenFailed(String message) {
        SFCameraServicePreviewView.mainHandler.post(new ServiceOpenFailedTask(this, message));
    }

    @Override
    public void onCameraParamChanged(SFCameraConfig config) {
        SFCameraServicePreviewView.mainHandler.post(new ServiceParamChangedTask(this, config));
    }

    @Override
    public void onCameraError(Throwable throwable) {
        LogUtils.print("sf camera srv view camera error:"
                + previewView.restartOnError + ", cnt:" + restartCount
                + ", tnt:" + previewView.restartErrorLimit);
        // Restarts only while restarting is enabled and the count is under the limit. With a limit
        // of 3, the first three errors since the last successful open trigger a restart and the
        // fourth does not. The count rises before the dispatch, so a restart that throws still
        // uses up an attempt.
        if (previewView.restartOnError && restartCount < previewView.restartErrorLimit) {
            try {
                restartCount++;
                LogUtils.print("sf camera srv view restart:" + previewView.cameraBinder);
                previewView.dispatchOperation(SFCameraServicePreviewView.CameraOperation.RESTART_CAMERA_ONERROR);
            } catch (Exception exception) {
                LogUtils.print("sf camera srv view restart exception:" + exception.getMessage());
            }
        }
        // Because of the pre-increment, errors one to four reach the listener and later ones are
        // dropped until a successful open resets the count.
        if (++errorCount < 5) {
            SFCameraServicePreviewView.mainHandler.post(new ServiceCameraErrorTask(this, throwable));
        }
    }

    @Override
    public void onClosed() {
        SFCameraServicePreviewView.mainHandler.post(new ServiceClosedTask(this));
    }
}
