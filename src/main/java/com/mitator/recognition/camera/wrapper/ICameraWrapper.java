/*
 * Base for camera wrappers that holds the open flag, the status and preview callbacks, and a
 * main-thread watchdog for stalled output. sendCheckMessage arms a 3-second check, replacing any
 * pending one; if it is not re-armed or cleared in time, the check marks an error and waits 2 more
 * seconds before reporting onCameraError. clearCheckMessage resets the flag and drops all pending
 * messages, so it cancels the watchdog at either stage. Lifecycle methods are abstract, with
 * resume, pause and release built on them.
 */
package com.mitator.recognition.camera.wrapper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitator.recognition.camera.CameraConfig;
import com.mitator.recognition.camera.PreviewSize;
import com.mitator.recognition.util.Logger;

import java.util.List;

/**
 * 相机包装类的基类，包含了一些列的基本方法
 */
public abstract class ICameraWrapper {

    private static final int WHAT_CAMERA_CHECK = 0x10;

    private static final int WHAT_CAMERA_ERROR = 0x20;

    protected boolean opened;

    protected CameraStatusCallback statusCallback;

    protected CameraPreviewCallback previewCallback;

    private boolean cameraError = false;

    /**
     * Bound to the main looper, so watchdog steps and the error callback run on the main thread
     * whatever thread armed it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CAMERA_CHECK: {
                    Logger.log("sfcamera WHAT_CAMERA_ERROR");
                    // Clearing first matters: clearCheckMessage resets cameraError to false, so
                    // the flag is set afterwards.
                    clearCheckMessage();
                    cameraError = true;
                    handler.sendEmptyMessageDelayed(WHAT_CAMERA_ERROR, 2000);
                    break;
                }
                case WHAT_CAMERA_ERROR: {
                    Logger.log("sfcamera re WHAT_CAMERA_ERROR:" + cameraError);
                    // Reports only if nothing cleared the flag during the 2-second grace period;
                    // either way all messages are removed.
                    if (cameraError) {
                        clearCheckMessage();
                        if (statusCallback != null) {
                            statusCallback.onCameraError(new RuntimeException("相机出图中断"));
                        }
                    } else {
                        clearCheckMessage();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    protected ICameraWrapper() {
    }

    /**
     * 发送检查相机状态消息，超时未清除时回调相机错误
     */
    public void sendCheckMessage() {
        // Removing the pending check before scheduling keeps a single countdown: calls 1 second
        // apart keep pushing the deadline back to 3 seconds from the latest call.
        handler.removeMessages(WHAT_CAMERA_CHECK);
        handler.sendEmptyMessageDelayed(WHAT_CAMERA_CHECK, 3000);
    }

    public void clearCheckMessage() {
        cameraError = false;
        // Removing with a null token drops every message and callback on this handler, which
        // already covers both watchdog stages.
        handler.removeCallbacksAndMessages(null);
        handler.removeMessages(WHAT_CAMERA_CHECK);
        handler.removeMessages(WHAT_CAMERA_ERROR);
    }

    /**
     * 设置相机状态回调，包括打开、参数变化、错误等信息回调
     * @param cameraStatusCallback CameraStatusCallback
     */
    public void setCameraStatusCallback(CameraStatusCallback cameraStatusCallback) {
        statusCallback = cameraStatusCallback;
    }

    /**
     * 设置相机预览回调，image流程的话就看这里即可
     * @param previewCallback CameraPreviewCallback
     */
    public void setCameraPreviewCallback(CameraPreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * 初始化相机参数
     * @param cameraConfig CameraConfig
     */
    public abstract void init(CameraConfig cameraConfig);

    /**
     * 打开相机，通过{@link #setCameraStatusCallback(CameraStatusCallback)}设置的回调接收状态
     */
    public abstract void openCamera();

    /**
     * 关闭相机
     */
    public abstract void closeCamera();

    /**
     * 恢复预览和开启预览是一样的
     */
    public void resume() {
        startPreview();
    }

    /**
     * 暂停预览和停止预览是一样的
     */
    public void pause() {
        stopPreview();
    }

    /**
     * 开始预览
     */
    public abstract void startPreview();

    /**
     * 停止预览
     */
    public abstract void stopPreview();

    /**
     * 释放：清除检查消息，关闭相机并清空回调
     */
    public void release() {
        // The watchdog is stopped before closing so no queued check or error message outlives the
        // release, and callbacks are nulled last.
        clearCheckMessage();
        closeCamera();
        statusCallback = null;
        previewCallback = null;
    }

    /**
     * 获取底层相机对象
     * @return 底层相机对象
     */
    public abstract Object getCamera();

    /**
     * 获取预览图像的高度
     * @return height 高度
     */
    public abstract int getPreviewHeight();

    /**
     * 获取预览图像的宽度
     * @return width 宽度
     */
    public abstract int getPreviewWidth();

    /**
     * 获取相机支持的预览size
     * @return previewSize
     */
    public abstract List<PreviewSize> getSupportedPreviewSize();

    public interface CameraPreviewCallback {

        void onPreviewStart(int width, int height);

        void onPreviewFrame(Bitmap bitmap);

    }

    public interface CameraStatusCallback {

        void onOpenStart(CameraConfig cameraConfig);

        void onOpenSuccess();

        void onOpenFailed(String error);

        void onCameraParamChanged(CameraConfig cameraConfig);

        void onCameraError(Exception ex);

    }

}
