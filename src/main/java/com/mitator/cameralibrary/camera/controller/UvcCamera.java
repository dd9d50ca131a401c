/*
 * Drives a USB Video Class camera through the USB camera helper library and turns its frames into
 * bitmaps for the preview callback. setup must come first: it stores the config and creates the
 * RenderScript YUV-to-RGB intrinsic that UvcFrameListener uses. openCamera only builds a
 * CameraHelper with UvcStateCallback. The helper's callbacks then select the attached device,
 * check the license and open it, start preview, adopt the camera's reported size and attach an
 * offscreen surface. Frames flow through UvcFrameListener into previewBitmap, and closeCamera and
 * release tear down the helper, surface and RenderScript objects.
 */
package com.mitator.cameralibrary.camera.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;
import android.view.Surface;

import com.herohan.uvcapp.CameraHelper;
import com.herohan.uvcapp.ICameraHelper;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;
import com.mitator.cameralibrary.camera.SFCameraConfig;
import com.mitator.cameralibrary.camera.SFCameraPreviewSize;
import com.mitator.cameralibrary.config.SFCameraMethods;
import com.mitator.cameralibrary.utils.LogUtils;

import common.util.text.builder.LogPrefixBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * uvc camera wrapper
 */

public class UvcCamera extends SFCamera {
    private Context context;
    ICameraHelper cameraHelper;
    private final ICameraHelper.StateCallback stateCallback = new UvcStateCallback();
    /**
     * Starts at 640x480 and is overwritten in place by applyPreviewSize once the camera reports
     * its size; the same object is saved to the config.
     */
    private final SFCameraPreviewSize previewSize = new SFCameraPreviewSize(640, 480);
    private boolean cameraOpened = false;
    private UsbDevice usbDevice;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private SFCameraConfig cameraConfig;
    RenderScript renderScript;
    ScriptIntrinsicYuvToRGB yuvToRgb;
    Allocation yuvAllocation;
    Allocation rgbAllocation;
    Type.Builder yuvTypeBuilder;
    Type.Builder rgbTypeBuilder;
    private final IFrameCallback frameCallback = new UvcFrameListener(this);
    /**
     * Reused as the target of every frame conversion; it is recreated at preview start and on each
     * size change.
     */
    Bitmap previewBitmap;

    public UvcCamera(Context context) {
        this.context = context;
    }

    /**
     * Must run before any frame arrives, since the frame listener builds its allocations from
     * renderScript and converts with yuvToRgb.
     */
    @Override
    public void setup(SFCameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
        this.renderScript = RenderScript.create(context);
        this.yuvToRgb = ScriptIntrinsicYuvToRGB.create(this.renderScript, Element.U8_4(this.renderScript));
    }

    /**
     * Only the first device is kept; later attaches are ignored until onDetach or onCancel clears
     * usbDevice. With no helper yet, the device is stored but not selected.
     */
    public void attachDevice(UsbDevice device) {
        if (this.usbDevice == null) {
            this.usbDevice = device;
            this.cameraOpened = false;
            if (cameraHelper != null) {
                cameraHelper.selectDevice(device);
            }
        }
    }

    @Override
    public void openCamera() {
        LogUtils.print("camera uvc open camera start");
        ensureSurface();
        // A helper left from a camera that never finished opening is released so a fresh one is
        // built below; once cameraOpened is true, the existing helper is kept.
        if (!this.cameraOpened) {
            releaseCameraHelper();
        }
        if (cameraHelper == null) {
            cameraHelper = new CameraHelper();
            cameraHelper.setStateCallback(stateCallback);
            cameraHelper.setImageCaptureConfig(cameraHelper.getImageCaptureConfig().setJpegCompressionQuality(90));
            // Bit rate is 100 * 1024 * 64 = 6,553,600, with 25 fps and an I-frame interval of 1.
            cameraHelper.setVideoCaptureConfig(cameraHelper.getVideoCaptureConfig().setBitRate(100 * 1024 * 64).setVideoFrameRate(25).setIFrameInterval(1));
        }
        LogUtils.print("camera uvc open camera finish");
    }

    /**
     * stopPreview is synchronized on this as well, so the reentrant lock is re-entered. Surfaces
     * are released before the helper closes the camera.
     */
    @Override
    public void closeCamera() {
        synchronized (this) {
            LogUtils.print("camera uvc close camera start");
            stopPreview();
            releaseSurface();
            if (cameraHelper != null) {
                cameraHelper.closeCamera();
            }
            LogUtils.print("camera uvc close camera finish");
        }
    }

    @Override
    public synchronized void stopPreview() {
        cancelPendingChecks();
        if (this.cameraHelper != null) {
            this.cameraHelper.stopPreview();
        }
    }

    @Override
    public void startPreview() {

    }

    class UvcStateCallback implements ICameraHelper.StateCallback {

        @Override
        public void onAttach(UsbDevice usbDevice) {
            if (usbDevice == null) {
                LogUtils.print("sf camera uvc callback onAttach device is null");
            } else {
                LogUtils.print("sf camera uvc callback onAttach :" + usbDevice.getDeviceName());
            }
            attachDevice(usbDevice);
        }

        /**
         * Runs when the helper has opened the USB device. It reports onOpenStart, then opens the
         * camera only if the license check returns 0; otherwise it reports a failure containing
         * that code. Button and frame callbacks are installed in either case, but with no helper
         * it returns before installing them.
         */
        @Override
        public void onDeviceOpen(UsbDevice usbDevice, boolean b) {
            if (usbDevice == null) {
                LogUtils.print("sf camera uvc callback onConnect device is null");
            } else {
                LogUtils.print("sf camera uvc callback onConnect :" + usbDevice.getDeviceName() + ", createnew:" + b);
            }
            if (cameraHelper == null) {
                LogUtils.print("camera uvc do open");
                return;
            } else {
                if (statusCallback != null) {
                    statusCallback.onOpenStart(cameraConfig);
                }
                final int resSf = SFCameraAuth.checkCameraLicense(context);
                SFCameraMethods.printLogI("camera uvc check sf res:" + resSf);
                if (resSf != 0) {
                    if (statusCallback != null) {
                        statusCallback.onOpenFailed("SF-UVC 未激活(" + resSf + ")");
                    }
                } else {
                    cameraHelper.openCamera();
                }
            }
            cameraHelper.setButtonCallback(new ButtonCallbackListener(this));
            LogUtils.print("sf camera uvc callback onConnect cur select size:" + previewSize);
            cameraHelper.setFrameCallback(frameCallback, 3);
        }

        @Override
        public void onDeviceClose(UsbDevice usbDevice) {
            cancelPendingChecks();
            LogUtils.print("sf camera uvc callback onDeviceClose device:");
        }

        /**
         * beginPreview creates the bitmap at the current previewSize and reports onPreviewStart
         * with it before the camera's actual size is read. On a first open, listeners can
         * therefore see 640x480 and then get onCameraParamChanged with the real size.
         */
        @Override
        public void onCameraOpen(UsbDevice usbDevice) {
            if (usbDevice == null) {
                LogUtils.print("sf camera uvc callback onOpen device is null");
            } else {
                LogUtils.print("sf camera uvc callback onOpen :" + usbDevice.getDeviceName());
            }
            beginPreview();
            final Size size = cameraHelper.getPreviewSize();
            if (size != null) {
                applyPreviewSize(size);
            }
            LogUtils.print("uvc camera wrap on open, image width:" + previewBitmap.getWidth() + ", height:" + previewBitmap.getHeight() + ", getSupportedSizeList" + cameraHelper.getSupportedSizeList() + ", getSupportedFormatList" + cameraHelper.getSupportedFormatList());
            // The surface may have been released by closeCamera, so it is recreated before being
            // added to the helper.
            ensureSurface();
            if (surface != null) {
                cameraHelper.addSurface(surface, false);
            }
            // Marks the camera open so the next openCamera keeps this helper.
            cameraOpened = true;
        }

        /**
         * Removes the offscreen surface from the helper and clears cameraOpened, so the next
         * openCamera rebuilds the helper.
         */
        @Override
        public void onCameraClose(UsbDevice usbDevice) {
            LogUtils.print("sf camera uvc callback onCameraClose :");
            cancelPendingChecks();
            if (cameraHelper != null && surface != null) {
                cameraHelper.removeSurface(surface);
            }
            cameraOpened = false;
        }

        @Override
        public void onDetach(UsbDevice usbDevice) {
            LogUtils.print("sf camera uvc callback onDetach :");
            cancelPendingChecks();
            // The stored device is cleared only if it is the one detaching, which lets
            // attachDevice accept a new device.
            if (usbDevice.equals(UvcCamera.this.usbDevice)) {
                UvcCamera.this.usbDevice = null;
            }
        }

        @Override
        public void onCancel(UsbDevice usbDevice) {
            LogUtils.print("sf camera uvc callback onCancel new onAttach:");
            if (usbDevice.equals(UvcCamera.this.usbDevice)) {
                UvcCamera.this.usbDevice = null;
            }
        }
    }

    @Override
    public int getPreviewWidth() {
        return this.previewSize.width;
    }

    @Override
    public int getPreviewHeight() {
        return this.previewSize.height;
    }

    /**
     * Releases and nulls the helper; later checks see null, and openCamera creates a new one.
     */
    private void releaseCameraHelper() {
        LogUtils.print(LogPrefixBuilder.newStringBuilder("uvc camera wrap release helper:").append(cameraHelper).toString());
        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }
    }

    /**
     * Any failure while starting is caught and reported through onOpenFailed instead of
     * propagating into the helper's callback.
     */
    private void beginPreview() {
        try {
            previewBitmap = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
            if (previewCallback != null) {
                previewCallback.onPreviewStart(previewSize.width, previewSize.height);
            }
            cameraHelper.startPreview();
            scheduleCheck();
            if (statusCallback != null) {
                statusCallback.onOpenSuccess();
            }
        } catch (Throwable e) {
            LogUtils.print(LogPrefixBuilder.newStringBuilder("uvc camera wrapper do start preview exception:").append(Log.getStackTraceString(e)).toString());
            if (statusCallback != null) {
                statusCallback.onOpenFailed(e.getMessage());
            }
        }
    }

    /**
     * Creates the offscreen SurfaceTexture and its Surface once each; they are reused until
     * releaseSurface nulls them.
     */
    private void ensureSurface() {
        if (this.surfaceTexture == null) {
            this.surfaceTexture = new SurfaceTexture(0);
        }
        if (this.surface == null) {
            this.surface = new Surface(surfaceTexture);
        }
    }

    /**
     * Copies the reported size into the shared previewSize, persists it through the config's
     * configSp, recreates the bitmap at that size and notifies the status callback.
     */
    private void applyPreviewSize(Size size) {
        if (size == null) {
            LogUtils.print("uvc camera wrap, size is null");
            return;
        }
        this.previewSize.width = size.width;
        this.previewSize.height = size.height;
        this.cameraConfig.configSp.savePreviewSize(previewSize);
        this.previewBitmap = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
        if (this.statusCallback != null) {
            this.statusCallback.onCameraParamChanged(cameraConfig);
        }
    }

    private void releaseSurface() {
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
    }

    /**
     * Returns null when no helper exists; otherwise each size the helper lists is copied into a
     * new SFCameraPreviewSize.
     */
    @Override
    public List<SFCameraPreviewSize> getSupportedPreviewSize() {
        if (cameraHelper == null) {
            return null;
        }
        List<SFCameraPreviewSize> res = new ArrayList<>();
        List<Size> resAll = cameraHelper.getSupportedSizeList();
        for (Size md : resAll) {
            res.add(new SFCameraPreviewSize(md.width, md.height));
        }
        return res;
    }

    /**
     * The helper is released before the base release runs, so the base's closeCamera finds no
     * helper and only stops checks and clears surfaces that are already null. Nulling the type
     * builders makes the frame listener rebuild both allocations after a later setup.
     */
    @Override
    public void release() {
        LogUtils.print("uvc camera wrap release start");
        releaseCameraHelper();
        releaseSurface();
        if(previewBitmap!=null){
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if(yuvToRgb!=null){
            yuvToRgb.destroy();
            yuvToRgb = null;
        }
        if(renderScript!=null){
            renderScript.destroy();
            renderScript = null;
        }
        if(yuvAllocation!=null){
            yuvAllocation.destroy();
            yuvAllocation = null;
        }
        if(rgbAllocation!=null){
            rgbAllocation.destroy();
            rgbAllocation = null;
        }
        yuvTypeBuilder = null;
        rgbTypeBuilder = null;
        super.release();
        LogUtils.print("uvc camera wrap release finish");
    }
}
