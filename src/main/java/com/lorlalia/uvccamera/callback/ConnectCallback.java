package com.lorlalia.uvccamera.callback;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * 连接状态的回调
 */
public interface ConnectCallback {

    /**
     * 相机连接成功回调
     *
     * @param device
     */
    void onConnected(UsbDevice device);

    /**
     * 相机断开连接回调
     *
     * @param device
     */
    void onDetached(UsbDevice device);

    /**
     * 枚举到相机回调
     *
     * @param devList
     */
    void onAttached(List<UsbDevice> devList);

    /**
     * 获取到相机权限
     *
     * @param device
     * @param isGranted
     */
    void onGranted(UsbDevice device, boolean isGranted);

    /**
     * 相机打开成功（获取到相机权限后）
     */
    void onCameraOpened();
}
