/*
 * Stand-in for the UVC library's camera helper (its AAR is not served here). A UVC camera is a
 * USB device: this helper watches no USB bus, so no device is ever attached or opened, its state
 * callback is never called and no frame is delivered.
 */
package com.herohan.uvcapp;

import android.hardware.usb.UsbDevice;
import android.view.Surface;

import com.serenegiant.usb.IButtonCallback;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;

import java.util.ArrayList;
import java.util.List;

public class CameraHelper implements ICameraHelper {
    private StateCallback stateCallback;
    private ImageCaptureConfig imageCaptureConfig = new ImageCaptureConfig();
    private VideoCaptureConfig videoCaptureConfig = new VideoCaptureConfig();

    @Override
    public void setStateCallback(StateCallback callback) {
        this.stateCallback = callback;
    }

    @Override
    public ImageCaptureConfig getImageCaptureConfig() {
        return imageCaptureConfig;
    }

    @Override
    public void setImageCaptureConfig(ImageCaptureConfig config) {
        this.imageCaptureConfig = config;
    }

    @Override
    public VideoCaptureConfig getVideoCaptureConfig() {
        return videoCaptureConfig;
    }

    @Override
    public void setVideoCaptureConfig(VideoCaptureConfig config) {
        this.videoCaptureConfig = config;
    }

    @Override
    public void selectDevice(UsbDevice device) {
    }

    @Override
    public void openCamera() {
    }

    @Override
    public void closeCamera() {
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void release() {
        stateCallback = null;
    }

    @Override
    public void setButtonCallback(IButtonCallback callback) {
    }

    @Override
    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
    }

    @Override
    public Size getPreviewSize() {
        return null;
    }

    @Override
    public List<Size> getSupportedSizeList() {
        return new ArrayList<>();
    }

    @Override
    public List<Integer> getSupportedFormatList() {
        return new ArrayList<>();
    }

    @Override
    public void addSurface(Surface surface, boolean isRecordable) {
    }

    @Override
    public void removeSurface(Surface surface) {
    }
}
