/*
 * Drives a camera through the Camera2 API on behalf of SFCamera. setup stores the config and
 * preview size, openCamera checks the license, picks a camera id and opens the device on its own
 * handler thread, and startPreviewInner builds a capture session that feeds an ImageReader.
 * Separate device, session and image callback objects each hold a reference back to this wrapper
 * and share its package-private fields. stopPreview tears down only the session and the reader,
 * while closeCamera also closes the device, stops the handler thread and reports onClosed.
 */
package com.mitator.cameralibrary.camera.controller;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.mitator.cameralibrary.camera.SFCameraConfig;
import com.mitator.cameralibrary.camera.SFCameraPreviewSize;
import com.mitator.cameralibrary.config.SFCameraMethods;

import java.util.Arrays;
import java.util.List;

class Camera2Wrapper extends SFCamera {

    /**
     * Package-private, so other code in this package can set or read it; stopPreview and
     * closeCamera stop and close it.
     */
    CameraCaptureSession captureSession;

    /**
     * Taken from the config in setup; its width and height size the ImageReader and are reported
     * to previewCallback, so setup must run before a preview is built.
     */
    private SFCameraPreviewSize previewSize;
    CaptureRequest.Builder captureRequestBuilder;
    CameraDevice cameraDevice;
    private ImageReader imageReader;
    private String cameraId;
    private CameraManager cameraManager;


    /**
     * Its looper runs, through handler2, the device, session and image callbacks registered in
     * this class; it is created in openCamera and quit and joined in closeCamera.
     */
    private HandlerThread handlerThread;
    private Handler handler2;
    private final CameraCaptureSession.StateCallback sessionStateCallback = new CaptureSessionCallback(this);
    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageAvailableListener(this);
    private SFCameraConfig cameraConfig;
    private final CameraDevice.StateCallback deviceStateCallback = new DeviceStateCallback(this);
    private Context appContext;


    public Camera2Wrapper(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.cameraManager = (CameraManager) this.appContext.getSystemService(Context.CAMERA_SERVICE);
    }


    /**
     * Builds the session and reports onOpenSuccess; any exception is reported through onOpenFailed
     * with its message instead of being thrown, and scheduleCheck runs in both cases.
     */
    final void startPreviewInner() {
        try {
            createPreviewSession();
            if (statusCallback != null) {
                statusCallback.onOpenSuccess();
            }
            SFCameraMethods.printLogI("camera 2 startPreviewInner success:");
        } catch (Exception e) {
            SFCameraMethods.printLogE("camera 2 do start preview exception:", e);
            if (statusCallback != null) {
                statusCallback.onOpenFailed(e.getMessage());
            }
        }
        scheduleCheck();
    }

    /**
     * Needs an open cameraDevice and a previewSize from setup. Template 1 is TEMPLATE_PREVIEW, and
     * the reader uses format 256 (JPEG) at the preview size with at most 2 images held. Its
     * surface is both the request target and the only session output, so frames arrive through
     * imageAvailableListener on handler2.
     */
    private void createPreviewSession() throws CameraAccessException {
        if (previewCallback != null) {
            previewCallback.onPreviewStart(this.previewSize.width, this.previewSize.height);
        }
        this.captureRequestBuilder = this.cameraDevice.createCaptureRequest(1);
        this.imageReader = ImageReader.newInstance(this.previewSize.width, this.previewSize.height, 256, 2);
        this.imageReader.setOnImageAvailableListener(this.imageAvailableListener, this.handler2);
        this.captureRequestBuilder.addTarget(this.imageReader.getSurface());
        this.cameraDevice.createCaptureSession(Arrays.asList(new Surface[]{this.imageReader.getSurface()}), this.sessionStateCallback, this.handler2);
    }

    @Override
    public void closeCamera() {
        SFCameraMethods.printLogI("camera 2 close camera enter");
        // Each resource is released in its own try block, so a failure closing one is logged and
        // the later steps still run; the order is session, request target, reader, a second
        // session close, device, then handler thread.
        this.cancelPendingChecks();
        Throwable error;
        if (this.captureSession != null) {
            try {
                this.captureSession.stopRepeating();
                this.captureSession.abortCaptures();
                this.captureSession.close();
            } catch (Throwable e) {
                error = e;
                SFCameraMethods.printLogE("camera 2 stop preview cs close exception:", error);
            }
        }

        if (this.captureRequestBuilder != null) {
            if (this.imageReader != null) {
                // Detaches the reader's surface while the reader still exists, before the reader
                // is closed below.
                this.captureRequestBuilder.removeTarget(this.imageReader.getSurface());
            }
            this.captureRequestBuilder = null;
        }

        if (this.imageReader != null) {
            try {
                this.imageReader.close();
                this.imageReader = null;
            } catch (Throwable e) {
                error = e;
                SFCameraMethods.printLogE("camera 2 stop preview ir close exception:", error);
            }
        }

        if (this.captureSession != null) {
            try {
                this.captureSession.close();
                this.captureSession = null;
            } catch (Exception e) {
                SFCameraMethods.printLogE("camera 2 close camera cs exception:", e);
            }
        }

        if (this.cameraDevice != null) {
            try {
                this.cameraDevice.close();
                this.cameraDevice = null;
            } catch (Throwable e) {
                error = e;
                SFCameraMethods.printLogE("camera 2 close camera cd exception:", error);
            }
        }

        if (this.handlerThread != null) {
            try {
                this.handlerThread.quitSafely();
                // join waits for the thread to end after quitSafely, so once closeCamera returns
                // no further callback runs on handler2; an interruption here is logged and leaves
                // both fields set.
                this.handlerThread.join();
                this.handlerThread = null;
                this.handler2 = null;
            } catch (Throwable e) {
                error = e;
                SFCameraMethods.printLogE("camera 2 close camera cth exception:", error);
            }
        }

        this.cancelPendingChecks();
        if (this.statusCallback != null) {
            this.statusCallback.onClosed();
        }

        SFCameraMethods.printLogI("camera 2 close camera finish");
    }

    /**
     * Both preview size getters read previewSize and so need setup to have run.
     */
    public int getPreviewHeight() {
        return this.previewSize.height;
    }

    public int getPreviewWidth() {
        return this.previewSize.width;
    }

    /**
     * Returns null when no CameraManager was obtained; otherwise sizes are queried for the current
     * cameraId, which stays unset until openCamera runs.
     */
    public List<SFCameraPreviewSize> getSupportedPreviewSize() {
        if (this.cameraManager == null) {
            return null;
        } else {
            return SFCameraMethods.getSupportCameraPreviewSize(this.cameraManager, this.cameraId);
        }
    }

    /**
     * onOpenStart is reported before the license check; a non-zero code from SFCameraAuth ends the
     * call with onOpenFailed carrying that code, and no camera is opened.
     */
    public void openCamera() {
        if (this.statusCallback != null) {
            this.statusCallback.onOpenStart(this.cameraConfig);
        }

        int authCheckCode = SFCameraAuth.checkCameraLicense(this.appContext);
        SFCameraMethods.printLogI("camera 2 check sf res:" + authCheckCode);
        if (authCheckCode != 0) {
            if (this.statusCallback != null) {
                this.statusCallback.onOpenFailed("SF-2 未激活(" + authCheckCode + ")");
            }

        } else {
            try {
                // Supported sizes are fetched only to be logged, and an exception here is logged
                // without stopping the open.
                List<SFCameraPreviewSize> temp = null;
                if (this.cameraManager != null) {
                    temp = SFCameraMethods.getSupportCameraPreviewSize(this.cameraManager, this.cameraId);
                }

                SFCameraMethods.printLogI("camera 2 open supportedPreviewSize:" + temp);
            } catch (Exception e) {
                SFCameraMethods.printLogI("camera 2 open supportedPreviewSize exception:" + e.getMessage());
            }

            try {
                String[] idList = this.cameraManager.getCameraIdList();
                SFCameraMethods.printLogI("camera 2 open id list:" + Arrays.asList(idList));
                // A single camera is used directly; otherwise the configured id is taken
                if (idList.length == 1) {
                    this.cameraId = idList[0];
                } else {
                    // With zero or several cameras, the config's integer id is used as a string,
                    // for example 1 becomes "1".
                    this.cameraId = String.valueOf(this.cameraConfig.configSp.getCameraId());
                }

                SFCameraMethods.printLogI("camera wrap 2 open id:" + this.cameraId);
                this.handlerThread = new HandlerThread("SF_CAMERA2");
                this.handlerThread.start();
                this.handler2 = new Handler(this.handlerThread.getLooper());
                // Opening is asynchronous: the result arrives at deviceStateCallback on the new
                // thread, not here.
                this.cameraManager.openCamera(this.cameraId, this.deviceStateCallback, this.handler2);
            } catch (CameraAccessException e) {
                SFCameraMethods.printLogI("camera wrap 2 open exception:" + Log.getStackTraceString(e));
                // On an access failure, the new thread is quit before the exception is rethrown,
                // so the caller gets a RuntimeException wrapping the CameraAccessException.
                if (this.handlerThread != null) {
                    this.handlerThread.quitSafely();
                    this.handlerThread = null;
                    this.handler2 = null;
                }
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Does nothing here, because the Camera2 session is created by startPreviewInner.
     */
    @Override
    public void startPreview() {
    }

    /**
     * Releases only the session and the reader, leaving cameraDevice and the handler thread open
     * for a later session.
     */
    @Override
    public void stopPreview() {
        Throwable error;
        this.cancelPendingChecks();
        if (this.captureSession != null) {
            try {
                this.captureSession.stopRepeating();
                this.captureSession.abortCaptures();
                this.captureSession.close();
            } catch (Throwable e) {
                error = e;
                SFCameraMethods.printLogE("camera 2 stop preview cs close exception:", error);
            }
        }

        if (this.captureRequestBuilder != null) {
            if (this.imageReader != null) {
                this.captureRequestBuilder.removeTarget(this.imageReader.getSurface());
            }
            this.captureRequestBuilder = null;
        }

        if (this.imageReader != null) {
            try {
                this.imageReader.close();
                this.imageReader = null;
            } catch (Throwable e) {
                error = e;
                SFCameraMethods.printLogE("camera 2 stop preview ir close exception:", error);
            }
        }

    }

    @Override
    public void setup(SFCameraConfig cameraConfig) {
        // Must run before openCamera and before either size getter, since both read the stored
        // config and size.
        this.cameraConfig = cameraConfig;
        this.previewSize = this.cameraConfig.configSp.getPreviewSize();
    }
}
