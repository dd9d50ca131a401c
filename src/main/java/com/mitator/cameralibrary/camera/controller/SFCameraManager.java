/*
 * Builds one camera backend, chosen by the stored camera type, wires the status and preview
 * callbacks into it and passes open, close and release calls through to it. init must run first.
 * openCamera checks a license and then hands the open to a separate thread. closeCamera only
 * clears the opened flag and closes the backend, so the same backend can be opened again. release
 * drops the backend and callbacks and clears both flags, so init can run again. The callback
 * setters pass the new callback on to the backend when one exists.
 */
package com.mitator.cameralibrary.camera.controller;

import android.content.Context;

import com.mitator.cameralibrary.camera.CameraMatrix;
import com.mitator.cameralibrary.camera.SFCameraConfig;
import com.mitator.cameralibrary.camera.SFCameraPreviewSize;
import com.mitator.cameralibrary.config.SFCameraMethods;
import com.mitator.cameralibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SFCameraManager {
    private Context context;
    private SFCameraConfig config;
    /**
     * Package-private, as are statusCallback and opened. It is null before init and after release.
     */
    SFCamera camera;
    private SFCamera.CameraPreviewCallback previewCallback;
    SFCamera.CameraStatusCallback statusCallback;
    /**
     * initialized guards init and opened guards openCamera. release clears both, while closeCamera
     * clears only opened.
     */
    private boolean initialized = false;
    boolean opened = false;
    public static final String ProductNo = "31000";

    public SFCameraManager(Context context) {
        this.context = context;
    }

    public synchronized void init(SFCameraConfig config, SFCamera.CameraStatusCallback statusCallback,
                                  SFCamera.CameraPreviewCallback previewCallback) {
        // A second init before release is ignored, even if it passes a different config or
        // different callbacks.
        if (initialized) {
            return;
        }
        this.config = config;
        this.statusCallback = statusCallback;
        this.previewCallback = previewCallback;

        // Any type value other than the four known ones falls back to the Camera1 wrapper. config
        // must be non-null here because it is dereferenced at once.
        int cameraType = this.config.configSp.getCameraType();
        if (cameraType == SFCameraConfig.SFCameraType.TYPE_CAMERA1) {
            camera = new Camera1Wrapper(context);
        } else if (cameraType == SFCameraConfig.SFCameraType.TYPE_CAMERA2) {
            camera = new Camera2Wrapper(context);
        } else if (cameraType == SFCameraConfig.SFCameraType.TYPE_CAMERA_UVC) {
            camera = new UvcCamera(context);
        } else if (cameraType == SFCameraConfig.SFCameraType.TYPE_CAMERA_X) {
            camera = new CameraXWrapper(context);
        } else camera = new Camera1Wrapper(context);

        // Callbacks are attached before setup, so the backend already holds them while it sets up.
        camera.setCameraStatusCallback(this.statusCallback);
        camera.setCameraPreviewCallback(this.previewCallback);
        camera.setup(this.config);
        SFCameraMethods.printLogI("sf camera manager init enter, cameraType:" + cameraType + ", wrap:" + camera);

        initialized = true;
    }

    public synchronized void openCamera() {
        LogUtils.print("open camera already open, already open:" + opened);
        // When the camera is already open, success is reported again and no new thread is started.
        if (opened) {
            if (statusCallback != null) {
                statusCallback.onOpenSuccess();
            }
            return;
        }
        int sfRes = SFCameraAuth.checkCameraLicense(context);
        SFCameraMethods.printLogI("camera manager check sf res:" + sfRes);
        // Any non-zero license result fails the open with a message that carries the camera type
        // and that code. opened stays false, so a later call checks the license again.
        if (sfRes != 0) {
            if (statusCallback != null) {
                statusCallback.onOpenFailed("SFM-" + config.configSp.getCameraType() + " 未激活" + "(" + sfRes + ")");
            }
            return;
        }

        // The flag is set before the thread starts, so calls that arrive while the thread runs
        // take the early branch above.
        opened = true;
        new CameraOpenThread(this).start();
    }

    public List<SFCameraPreviewSize> getSupportedPreviewSize() {
        List<SFCameraPreviewSize> resList = new ArrayList<>();
        if (camera != null) {
            List<SFCameraPreviewSize> list = camera.getSupportedPreviewSize();
            if (list != null && !list.isEmpty()) {
                for (SFCameraPreviewSize s : list) {
                    // Sizes narrower than 640 are dropped; for example, 320x240 is skipped while
                    // 640x480 and 1280x720 are kept.
                    if (s.width < 640) {
                        continue;
                    }
                    // contains relies on the size type's equals to skip repeats. With no backend,
                    // the method returns an empty list rather than null.
                    if (!resList.contains(s)) {
                        resList.add(s);
                    }
                }
            }
        }
        return resList;
    }

    /**
     * Needs init to have run, with no release since, because camera and config are used without
     * null checks. Both the rotation and the scale pivot on the preview centre; for 640x480 the
     * pivot is (320, 240), and integer division drops the half for odd sizes.
     */
    public CameraMatrix getCameraMatrix(float scaleX, float scaleY) {
        CameraMatrix matrix = new CameraMatrix();
        int pw = camera.getPreviewWidth();
        int ph = camera.getPreviewHeight();
        int sf = config.configSp.getCameraId();
        float rotate = config.configSp.getRotateAngle(sf);
        matrix.setRotate(rotate, pw / 2, ph / 2);
        boolean flip = config.configSp.getFlipFlag(sf);
        // With the flip flag off, the x scale is negated, which mirrors the image horizontally.
        // With the flag on, the image is not mirrored.
        int cameraScale = flip ? 1 : -1;
        matrix.postScale(cameraScale * scaleX, 1 * scaleY, pw / 2, ph / 2);
        return matrix;
    }

    public void setCameraStatusCallback(SFCamera.CameraStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
        if (camera != null) {
            camera.setCameraStatusCallback(this.statusCallback);
        }
    }

    public SFCamera.CameraStatusCallback getCameraStatusCallback() {
        // Prefers the backend's callback and falls back to the stored one before init or after
        // release.
        if (camera != null) return camera.getCameraStatusCallback();
        return statusCallback;
    }

    public void setCameraPreviewCallback(SFCamera.CameraPreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        if (camera != null) {
            camera.setCameraPreviewCallback(this.previewCallback);
        }
    }

    public SFCamera.CameraPreviewCallback getCameraPreviewCallback() {
        if (camera != null) return camera.getCameraPreviewCallback();
        return previewCallback;
    }

    public void sendCameraCheckMessage() {
        if (camera != null) {
            camera.scheduleCheck();
        }
    }

    public synchronized void notifyCameraParamChanged() {
        // Before init, config is still null and is passed on as null.
        if (statusCallback != null) {
            statusCallback.onCameraParamChanged(config);
        }
    }

    public synchronized void closeCamera() {
        SFCameraMethods.printLogI("sf camera manager close:" + camera);
        // The backend and initialized are kept, so openCamera can run again without another init.
        opened = false;
        if (camera != null) {
            camera.closeCamera();
        }
        SFCameraMethods.printLogI("sf camera manager end");
    }

    public synchronized void release() {
        SFCameraMethods.printLogI("sf camera manager release enter:" + camera);
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewCallback = null;
        statusCallback = null;
        initialized = false;
        opened = false;
        SFCameraMethods.printLogI("sf camera manager release end");
    }

    public static String getVersion() {
        return "20250528.4e65c64";
    }

    public void pauseConvertImage(boolean pause) {
        if (camera != null) camera.pauseConvertImage(pause);
    }
}
