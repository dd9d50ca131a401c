/*
 * Follows a camera2 device's lifecycle for a Camera2Wrapper. When the device opens, it is stored
 * on the wrapper and the wrapper's startPreviewInner runs, and any exception from that is reported
 * as an open failure. Disconnection and errors both close the device and report a message through
 * the same onOpenFailed path.
 */
package com.mitator.cameralibrary.camera.controller;

import android.hardware.camera2.CameraDevice;

import com.mitator.cameralibrary.config.SFCameraMethods;

/**
 * Camera device state callback; starts the preview once the camera is open.
 */

class DeviceStateCallback extends CameraDevice.StateCallback {
    final Camera2Wrapper controller;

    DeviceStateCallback(Camera2Wrapper controller) {
        this.controller = controller;
    }

    @Override
    public void onOpened(CameraDevice camera) {
        try {
            SFCameraMethods.printLogI("camera 2 on open success:" +
                    camera);
            // Assigned first, so the wrapper holds the device before its preview setup is invoked.
            controller.cameraDevice = camera;
            controller.startPreviewInner();
        }
        catch (Exception ex) {
            SFCameraMethods.printLogE("camera 2 onOpened exception:", ex);
            if (controller.statusCallback != null) {
                // getMessage can be null, and in that case null is what onOpenFailed receives.
                controller.statusCallback.onOpenFailed(ex.getMessage());
            }
        }
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        // Disconnect and error close the device and report it through the status callback.
        SFCameraMethods.printLogI("camera 2 on onDisconnected:" + camera);
        closeAndReport(camera, "camera disconnected");
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        SFCameraMethods.printLogI("camera 2 on onError:" +
                camera + ", error:" + error);
        closeAndReport(camera, "camera error:" + error);
    }

    /**
     * Shared by both failure paths, so the device is always closed before the failure is reported.
     */
    private void closeAndReport(CameraDevice camera, String message) {
        camera.close();
        if (controller.statusCallback != null) {
            controller.statusCallback.onOpenFailed(message);
        }
    }
}
