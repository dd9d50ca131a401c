/*
 * Base for camera back ends: subclasses implement open, preview, close and size queries, while the
 * base holds the status and preview callbacks, a frame-rate tracker that decides how many frames
 * to skip, and a main-thread handler used as a watchdog. For each delivered frame the subclass
 * calls calSkipCount and needRefreshImageByTimeArray, then calTimeArray and scheduleCheck, so the
 * check message fires only after three seconds without frames. release cancels checks, closes the
 * camera and drops both callbacks.
 */
package com.mitator.cameralibrary.camera.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.mitator.cameralibrary.camera.SFCameraConfig;
import com.mitator.cameralibrary.camera.SFCameraPreviewSize;
import com.mitator.cameralibrary.config.SFCameraMethods;
import com.mitator.cameralibrary.utils.FpsCounter;

import java.util.List;

public abstract class SFCamera {
    //--------- 暂停图像转化
    protected boolean convertPaused = false;
    //--------- 相机工作状态回调
    protected CameraStatusCallback statusCallback;
    //--------- 处理数据回调
    protected CameraPreviewCallback previewCallback;
    //-------- fps计数器
    protected final FpsCounter frameRateTracker = new FpsCounter();
    //------- 跳帧间隔
    protected int skipCount = 1;
    protected SFCamera() {
    }

    protected abstract void setup(SFCameraConfig params);

    public abstract void openCamera();

    public abstract void stopPreview();

    public abstract void closeCamera();

    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();

    public abstract void startPreview();

    public void setCameraStatusCallback(CameraStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    public void setCameraPreviewCallback(CameraPreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public CameraPreviewCallback getCameraPreviewCallback() {
        return this.previewCallback;
    }

    public CameraStatusCallback getCameraStatusCallback() {
        return this.statusCallback;
    }

    /**
     * Pending handler messages are removed before the camera is closed, and both callbacks are
     * dropped afterwards, so the object no longer reaches its listeners.
     */
    public void release() {
        SFCameraMethods.printLogI("sf camera release enter");
        cancelPendingChecks();
        closeCamera();
        frameRateTracker.reset();
        statusCallback = null;
        previewCallback = null;
        SFCameraMethods.printLogI("sf camera release end");
    }

    public abstract List<SFCameraPreviewSize> getSupportedPreviewSize();

    public void pauseConvertImage(boolean pause) {
        convertPaused = pause;
    }

    boolean previewActive = false;
    final Handler handler = new CameraHandler(this, Looper.getMainLooper());

    /**
     * Each call replaces any pending check with a new one 3000 ms out, so a steady stream of calls
     * keeps postponing it.
     */
    protected void scheduleCheck() {
        cancelPendingChecks();
        handler.sendEmptyMessageDelayed(MESSAGE_CAMERA_CHECK, 3 * 1000);
    }

    protected final static int MESSAGE_CAMERA_CHECK = 0x10;
    protected static final int MESSAGE_RESET_PREVIEW_SIZE = 0x20;

    /**
     * removeCallbacksAndMessages(null) removes every message and runnable queued on this handler,
     * including both check types.
     */
    protected void cancelPendingChecks() {
        previewActive = false;
        handler.removeCallbacksAndMessages(null);
        handler.removeMessages(MESSAGE_CAMERA_CHECK);
        handler.removeMessages(MESSAGE_RESET_PREVIEW_SIZE);
    }

    /**
     * Recomputes only when the tracker's count is a multiple of 5. The cast truncates, so 60 fps
     * gives 4, 50 fps gives 3 and anything under 48 gives 1, which keeps skipCount above zero for
     * the modulo below.
     */
    public final void calSkipCount() {
        if (frameRateTracker.getCount() % 5 == 0) {
            final double fps = frameRateTracker.getFps();
            if (fps >= 58) {
                skipCount = (int) (fps / 15.0f);
            } else if (fps >= 48) {
                skipCount = (int) (fps / 15.0f);
            } else {
                skipCount = 1;
            }
        }
    }

    public final void calTimeArray() {
        frameRateTracker.recordFrame();
    }

    /**
     * With skipCount 4, only counts divisible by 4 pass, so one frame in four is refreshed.
     */
    public final boolean needRefreshImageByTimeArray() {
        return frameRateTracker.getCount() % skipCount == 0;
    }

    public interface CameraStatusCallback {
        void onOpenStart(SFCameraConfig configParams);

        void onOpenSuccess();

        void onOpenFailed(String msg);

        void onCameraError(Throwable erroMsg);

        void onClosed();

        void onCameraParamChanged(SFCameraConfig configParams);
    }

    public interface CameraPreviewCallback {
        void onPreviewStart(int width, int height);

        void onPreviewFrame(Bitmap img);
    }

}
