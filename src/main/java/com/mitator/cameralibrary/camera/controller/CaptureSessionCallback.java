/*
 * Handles the outcome of a camera2 capture session setup. On success it stores the session on the
 * owning Camera2Wrapper and starts a repeating request built from that wrapper's
 * captureRequestBuilder, so the builder must be filled before configuration finishes; on failure
 * it only logs.
 */
package com.mitator.cameralibrary.camera.controller;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;

import com.mitator.cameralibrary.config.SFCameraMethods;

/**
 * Capture session state callback; starts the repeating preview request.
 */

class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    final Camera2Wrapper controller;

    CaptureSessionCallback(Camera2Wrapper controller) {
        this.controller = controller;
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        SFCameraMethods.printLogI("camera 2 onConfigureFailed enter session:" +
                session);
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        SFCameraMethods.printLogI("camera 2 onConfigured enter session:" +
                session);
        controller.captureSession = session;
        try {
            // No capture callback or handler is passed, so results go unobserved; an access error
            // is logged and the stored session is kept.
            session.setRepeatingRequest(
                    controller.captureRequestBuilder.build(), null, null);
        } catch (CameraAccessException e) {
            SFCameraMethods.printLogE("camera 2 onConfigured exception:", e);
        }
    }
}
