/*
 * Stand-in for the UVC library's frame callback (the UVC AAR is not served here).
 */
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
