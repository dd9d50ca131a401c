/*
 * Receives button events from the USB camera library on behalf of the UVC state callback passed in
 * at construction.
 */
package com.mitator.cameralibrary.camera.controller;

import com.serenegiant.usb.IButtonCallback;

class ButtonCallbackListener implements IButtonCallback {
    final UvcCamera.UvcStateCallback uvcStateCallback;

    ButtonCallbackListener(UvcCamera.UvcStateCallback uvcStateCallback) {
        this.uvcStateCallback = uvcStateCallback;
    }

    @Override
    public void onButton(int button, int state) {

    }
}
