/*
 * Stand-in for the UVC camera helper interface of the UVC library (its AAR is not served here):
 * the members the camera library's UvcCamera calls.
 */
package com.herohan.uvcapp;

import android.hardware.usb.UsbDevice;
import android.view.Surface;

import com.serenegiant.usb.IButtonCallback;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;

import java.util.List;

public interface ICameraHelper {
    void setStateCallback(StateCallback callback);

    ImageCaptureConfig getImageCaptureConfig();

    void setImageCaptureConfig(ImageCaptureConfig config);

    VideoCaptureConfig getVideoCaptureConfig();

    void setVideoCaptureConfig(VideoCaptureConfig config);

    void selectDevice(UsbDevice device);

    void openCamera();

    void closeCamera();

    void startPreview();

    void stopPreview();

    void release();

    void setButtonCallback(IButtonCallback callback);

    void setFrameCallback(IFrameCallback callback, int pixelFormat);

    Size getPreviewSize();

    List<Size> getSupportedSizeList();

    List<Integer> getSupportedFormatList();

    void addSurface(Surface surface, boolean isRecordable);

    void removeSurface(Surface surface);

    interface StateCallback {
        void onAttach(UsbDevice device);

        void onDeviceOpen(UsbDevice device, boolean isFirstOpen);

        void onCameraOpen(UsbDevice device);

        void onCameraClose(UsbDevice device);

        void onDeviceClose(UsbDevice device);

        void onDetach(UsbDevice device);

        void onCancel(UsbDevice device);
    }

    class ImageCaptureConfig {
        /**
         * Drops the quality and only returns this for chaining, where the library's config keeps
         * the value for still captures.
         */
        public ImageCaptureConfig setJpegCompressionQuality(int quality) {
            return this;
        }
    }

    /**
     * These setters likewise drop their argument and only return this, where the library's config
     * keeps each value for recording.
     */
    class VideoCaptureConfig {
        public VideoCaptureConfig setBitRate(int bitRate) {
            return this;
        }

        public VideoCaptureConfig setVideoFrameRate(int frameRate) {
            return this;
        }

        public VideoCaptureConfig setIFrameInterval(int interval) {
            return this;
        }
    }
}
