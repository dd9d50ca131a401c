/*
 * Stand-in for the UVC library's camera-button callback (the UVC AAR is not served here).
 */
package com.serenegiant.usb;

public interface IButtonCallback {
    void onButton(int button, int state);
}
