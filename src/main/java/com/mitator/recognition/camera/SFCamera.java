/*
 * A process-wide singleton wraps one CameraController and caches the newest preview frame for
 * recognition code. openCamera builds a fresh CameraConfig, then opens and starts the controller
 * with the status callback stored at that moment and the internal preview callback.
 * setCameraStatusCallback therefore has to come before openCamera to take effect. Each preview
 * frame replaces the cached bitmap under the instance lock, and generateAlgoImage takes a copy and
 * empties the cache.
 */
package com.mitator.recognition.camera;

import android.content.Context;
import android.graphics.Bitmap;

import com.mitator.recognition.camera.wrapper.ICameraWrapper;
import com.mitator.recognition.camera.wrapper.CameraController;
import com.mitator.recognition.config.KeepPublic;
import com.mitator.recognition.util.Logger;

public class SFCamera implements KeepPublic {

    private static final Object lock = new Object();
    private static SFCamera instance;
    private final CameraController cameraController;
    private Context context;
    private ICameraWrapper.CameraStatusCallback statusCallback;
    private Bitmap previewImage;  // 预览图像

    /**
     * The first call creates the instance from its context. Later calls return that instance and
     * ignore their argument. Locking on a static object makes concurrent first calls create only
     * one instance.
     */
    public static SFCamera getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new SFCamera(context);
            }
            return instance;
        }
    }

    /**
     * This blocks the calling thread for about 300 ms between stop and start. An interrupt during
     * the wait is swallowed, and the restart goes on at once.
     */
    public static void restartCamera(CameraController cameraWrapper) {
        Logger.log("sf camera restart camera start");
        cameraWrapper.stop();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        cameraWrapper.start();
        Logger.log("sf camera restart camera end");
    }

    private SFCamera(Context context) {
        // The application context is kept so the singleton holds no reference to the caller's
        // Activity or Service.
        this.context = context.getApplicationContext();
        cameraController = new CameraController(this.context);
    }

    /**
     * 返回当前预览帧的副本供算法使用，并清空缓存的预览帧
     */
    public synchronized Bitmap generateAlgoImage() {
        if (previewImage == null || previewImage.isRecycled()) {
            return null;
        }
        // The caller gets its own mutable bitmap, and clearing the cache makes the next call
        // return null until a new frame arrives, so one frame is handed out once.
        Bitmap copyBitmap = previewImage.copy(previewImage.getConfig(), true);
        previewImage = null;
        return copyBitmap;
    }

    public CameraConfig getCameraConfig() {
        return cameraController.getConfig();
    }

    /**
     * 获取预览画面坐标和canscan坐标的变换矩阵
     */
    public CameraMatrix getCameraMatrix(float preview_width, float canscan_width) {
        return cameraController.getMatrix(preview_width, canscan_width);
    }

    /**
     * This returns the cached bitmap itself. It neither copies it nor clears the cache, unlike
     * generateAlgoImage.
     */
    public Bitmap getPreviewImage() {
        return previewImage;
    }

    private ICameraWrapper.CameraPreviewCallback previewCallback = new ICameraWrapper.CameraPreviewCallback() {
        @Override
        public void onPreviewStart(int previewWidth, int previewHeight) {
        }

        @Override
        public void onPreviewFrame(Bitmap bitmap) {
            // This uses the same monitor as the synchronized methods, so a new frame cannot
            // replace previewImage while generateAlgoImage is copying it.
            synchronized (SFCamera.this) {
                previewImage = bitmap;
            }
        }
    };

    /**
     * 打开摄像头
     */
    public synchronized void openCamera() {
        CameraConfig cameraConfig = new CameraConfig(context);
        cameraController.open(cameraConfig, statusCallback, previewCallback);
        cameraController.start();
        Logger.log("sf camera open");
    }

    /**
     * 摄像头手动释放
     */
    public synchronized void releaseCamera() {
        cameraController.release();
    }

    /**
     * 重新开启摄像头
     */
    public void restartCamera() {
        restartCamera(cameraController);
    }

    public void sendCheckMessage() {
        cameraController.sendCheckMessage();
    }

    public void setCameraStatusCallback(ICameraWrapper.CameraStatusCallback callback) {
        statusCallback = callback;
    }

}
