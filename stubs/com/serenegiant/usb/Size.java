/*
 * Stand-in for the UVC library's frame size (the UVC AAR is not served here).
 */
package com.serenegiant.usb;

public class Size {
    public int width;
    public int height;
}
