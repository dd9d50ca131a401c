/*
 * An Android service that holds one SFCameraManager and exposes it to bound clients through
 * CameraBinder, whose methods delegate to the matching service methods ending in 2. Creating,
 * releasing, opening and closing the manager go through methods synchronized on the service. Most
 * of them also clear every pending task on a static main-thread handler, so a delayed open posted
 * by openCamera2 is dropped if another such call follows within 100 ms. The preview and status
 * callbacks are stored on the service and handed to each new manager, so they survive recreation.
 * Recreate and restart-on-error run on worker threads with 300 ms gaps. onStartCommand promotes
 * the service to foreground on API 26 and later.
 */
package com.mitator.cameralibrary.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.mitator.cameralibrary.camera.CameraMatrix;
import com.mitator.cameralibrary.camera.SFCameraConfig;
import com.mitator.cameralibrary.camera.SFCameraPreviewSize;
import com.mitator.cameralibrary.camera.controller.SFCameraAuth;
import com.mitator.cameralibrary.camera.controller.SFCamera;
import com.mitator.cameralibrary.camera.controller.SFCameraManager;
import com.mitator.cameralibrary.config.SFCameraMethods;
import com.mitator.cameralibrary.utils.LogUtils;

import java.util.List;

/**
 * The service for camera manager.
 *
 */
public class SFCameraService extends Service
{
    /**
     * This handler is static and bound to the main looper. removeCallbacksAndMessages(null) on it
     * drops every pending task, including any queued OpenCameraTask.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Package-visible so the helper task and threads can read it. initCamera replaces it, and
     * releaseCamera sets it to null.
     */
    SFCameraManager cameraManager;

    /** Set at destroy, so a restart or recreate thread still sleeping opens no camera after it. */
    volatile boolean destroyed;

    /**
     * Kept here, along with statusCallback, so that managers created later by initCamera start
     * with callbacks that were set before them.
     */
    private SFCamera.CameraPreviewCallback previewCallback;

    private SFCamera.CameraStatusCallback statusCallback;

    /**
     * Holds the service lock and releases the old manager before building a new one, so this field
     * never refers to more than one live manager. The lock is reentrant, so the nested
     * synchronized releaseCamera call does not block.
     */
    final synchronized void initCamera()
    {
        SFCameraMethods.printLogI("sf camera sv init");

        // 把之前的清理掉
        releaseCamera();

        this.cameraManager = new SFCameraManager(this);
        SFCameraConfig config = new SFCameraConfig(this);

        // Hands the stored callbacks to the new manager, which is why the setters save them even
        // when no manager exists.
        cameraManager.init(config, statusCallback, previewCallback);

        SFCameraMethods.printLogI("sf camera sv init end");

    }

    /**
     * 释放CameraManager, 并移除所有延时message.
     */
    final synchronized void releaseCamera()
    {
        SFCameraMethods.printLogI("sf camera sv release enter");
        if (cameraManager != null)
        {
            cameraManager.release();
            // Leaving the field null tells openCamera2 and the restart methods that they must call
            // initCamera first.
            cameraManager = null;
        }

        // 清理完成之后, 同时移除掉所有延时message.
        mainHandler.removeCallbacksAndMessages(null);

        SFCameraMethods.printLogI("sf camera sv release end");
    }


    /**
     * Builds a manager if none exists, then clears pending tasks so that only the latest request
     * opens the camera, 100 ms later on the main thread. Two calls within 100 ms produce a single
     * open.
     */
    public synchronized void openCamera2()
    {
        if (cameraManager == null)
        {
            initCamera();
        }
        // 清理之前的
        mainHandler.removeCallbacksAndMessages(null);
        // 延迟100ms后在主线程打开相机.
        mainHandler.postDelayed(new OpenCameraTask(this), 100);
    }

    public void recreateCamera2()
    {
        // Returns at once; the release, init and open sequence runs on a separate thread.
        new ReinitCameraThread(this).start();
    }

    public void restartCamera2()
    {
        SFCameraMethods.printLogI("sf camera sv restart");
        // 移除所有Message
        mainHandler.removeCallbacksAndMessages(null);
        // The manager is captured under the lock, but close, sleep and open run outside it on that
        // captured reference. A concurrent release therefore does not swap it out in the middle of
        // the sequence.
        final SFCameraManager manager;
        synchronized (this)
        {
            if (cameraManager == null)
            {
                initCamera();
            }
            manager = cameraManager;
        }
        manager.closeCamera();
        // Blocks the calling thread for 300 ms between close and open.
        SystemClock.sleep(300);
        manager.openCamera();
        manager.sendCameraCheckMessage();
    }

    /**
     * 出错后在后台线程中关闭并重新打开相机.
     */
    public void restartCameraOnError2()
    {
        SFCameraMethods.printLogI("sf camera sv restart on error 1, mCameraManager:" + cameraManager);
        // 移除所有Message
        mainHandler.removeCallbacksAndMessages(null);
        // Makes sure a manager exists before the worker thread reads the field; the worker does
        // nothing if it finds null.
        if (cameraManager == null)
        {
            initCamera();
        }
        // Close, a 300 ms pause and reopen happen on the new thread, so this call returns without
        // waiting.
        new RestartCameraThread(this).start();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        LogUtils.print("sf camera sv bind");
        // Each bind returns a new binder, but every binder acts on this same service instance.
        return new CameraBinder();
    }

    @Override
    public void onCreate()
    {
        try
        {
            LogUtils.print("sf camera sv create, sdk:" + Build.VERSION.SDK_INT);
            // If construction throws before the field is assigned, the field stays null, and a
            // later openCamera2 or restart calls initCamera again. The failure is shown to the
            // user as a toast.
            initCamera();
        }
        catch (Exception e)
        {
            LogUtils.print("sf camera service init exception:" + Log.getStackTraceString(e));
            Toast.makeText(this, "Camera service init exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy()
    {
        LogUtils.print("sf camera sv destroy");
        // Set before releasing, so worker threads that wake from their 300 ms sleep see it and
        // skip reopening.
        destroyed = true;
        try
        {
            releaseCamera();
        }
        catch (Exception e)
        {
            LogUtils.print("sf camera sv dest exception:" + e.getMessage());
        }
        // Leaves the foreground state and removes its notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent arg0)
    {
        super.onRebind(arg0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogUtils.print("sf camera sv on start cmd");
        // sdk 26以上使用这种方式.
        if(Build.VERSION.SDK_INT >= 26)
        {
            if (Build.VERSION.SDK_INT >= 26)
            {
                try {
                    String CHANNEL_ID = "SFCameraService";
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                            "Camera Service",
                            NotificationManager.IMPORTANCE_LOW);

                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

                    final Notification notification = new Notification.Builder(this, CHANNEL_ID)
                            .setContentTitle("Camera service is running")
                            .setWhen(System.currentTimeMillis())
                            .build();

                    // On API 26 and later, a started service needs this notification to run in the
                    // foreground; 2 is the notification id.
                    startForeground(2, notification);
                    LogUtils.print("sf camera service start foreground finish");
                }
                catch (Exception ex)
                {
                    LogUtils.print("sf camera service start foreground exception:" + ex.getMessage());
                }
            }
        }
        // Asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        LogUtils.print("sf camera sv un bind");
        return super.onUnbind(intent);
    }

    /**
     * Camera binder, PUBLIC Method's Class.
     */
    public class CameraBinder extends Binder
    {
        /**
         * Close camera.
         */
        public void closeCamera()
        {
            SFCameraService.this.closeCamera2();
        }

        public CameraMatrix getCameraMatrix(float width, float height)
        {
            return SFCameraService.this.getCameraMatrix2(width, height);
        }

        public List<SFCameraPreviewSize> getSupportedPreviewSize()
        {
            return SFCameraService.this.getSupportedPreviewSize2();
        }

        /**
         * 用于camera中相关的参数发生改变时通知camera service.
         */
        public void notifyCameraParamChanged()
        {
            SFCameraService.this.notifyCameraParamChanged2();
        }

        /**
         * Open the camera.
         */
        public void openCamera()
        {
            SFCameraService.this.openCamera2();
        }

        /**
         * Stop or Restart converting image.
         *
         * @param isStop true - stop, false - restart
         */
        public void pauseConvertImage(boolean isStop)
        {
            SFCameraService.this.pauseConvertImage2(isStop);
        }

        /**
         * Recreate CameraManager, initCamera --&gt; openCamera.
         */
        public void recreateCamera()
        {
            SFCameraService.this.recreateCamera2();
        }

        /**
         * Close the camera, then open it.
         */
        public void restartCamera()
        {
            // Unlike restartCameraOnError, this blocks the calling thread for about 300 ms.
            SFCameraService.this.restartCamera2();
        }

        /**
         * 出错后重启相机.
         */
        public void restartCameraOnError()
        {
            SFCameraService.this.restartCameraOnError2();
        }

        /**
         * set camera auth.
         * @param authString string.
         */
        public void setAppAuth(String authString) {
            // Sets the auth through SFCameraAuth directly, independent of this service's manager.
            SFCameraAuth.setAppAuth(authString);
        }

        /**
         * Set the callback for Camera.
         *
         * @param callback
         *            callback.
         */
        public void setCameraPreviewCallback(SFCamera.CameraPreviewCallback callback)
        {
            SFCameraService.this.setCameraPreviewCallback2(callback);
        }

        public void setCameraStatusCallback(SFCamera.CameraStatusCallback callback)
        {
            SFCameraService.this.setCameraStatusCallback2(callback);
        }
    }

    /**
     * Returns null when no manager exists, so callers must check before iterating.
     */
    public List<SFCameraPreviewSize> getSupportedPreviewSize2()
    {
        if (cameraManager != null)
        {
            return cameraManager.getSupportedPreviewSize();
        }
        else
        {
            return null;
        }
    }


    /**
     * 接收相机相关参数发生改变的通知.
     *
     */
    public void notifyCameraParamChanged2()
    {
        if (cameraManager != null)
        {
            cameraManager.notifyCameraParamChanged();
        }
    }

    /**
     * Set callback of Streaming Camera Frames.
     *
     * @param callback
     *            callback.
     */
    public void setCameraPreviewCallback2(SFCamera.CameraPreviewCallback callback)
    {
        // Stored first so that a manager created later by initCamera receives this callback too.
        previewCallback = callback;
        if (null != cameraManager)
        {
            cameraManager.setCameraPreviewCallback(callback);
        }
    }

    /**
     * Set callback of Camera Status.
     *
     * @param callback
     *            callback.
     */
    public void setCameraStatusCallback2(SFCamera.CameraStatusCallback callback)
    {
        statusCallback = callback;
        if (null != cameraManager)
        {
            cameraManager.setCameraStatusCallback(callback);
        }
    }

    /**
     * Pause converting image.
     *
     * @param isPause
     *            true - pause, false - restart
     */
    public void pauseConvertImage2(boolean isPause)
    {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        final SFCameraManager manager = cameraManager;
        if (null != manager)
        {
            manager.pauseConvertImage(isPause);
        }
    }

    /**
     * Close the camera.
     */
    public synchronized void closeCamera2()
    {
        // Synchronized with init and release, so it cannot interleave with them. It also cancels
        // any open still queued by openCamera2.
        if (cameraManager != null)
        {
            cameraManager.closeCamera();
        }

        // 移除所有的handler message.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取CameraMatrix, CameraManager不存在时返回null.
     *
     * @param fullWidth 全图宽.
     * @param bitmapWidth Bitmap宽.
     */
    public CameraMatrix getCameraMatrix2(float fullWidth, float bitmapWidth)
    {
        // Returns null when no manager exists.
        if(null != cameraManager)
        {
            return cameraManager.getCameraMatrix(fullWidth, bitmapWidth);
        }
        else
        {
            return null;
        }
    }
}
