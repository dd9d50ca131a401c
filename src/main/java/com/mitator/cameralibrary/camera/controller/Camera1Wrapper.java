/*
 * Drives a device camera through the android.hardware.Camera API and turns its NV21 preview frames
 * into RGBA bitmaps with RenderScript for the SFCamera callbacks. setup must run before openCamera
 * or startPreview, because both read the camera id and the stored preview size from its config.
 * When no camera is open, startPreview opens and configures one itself. It then queues one
 * reusable byte buffer, builds the RenderScript converter and a bitmap, and starts frames flowing
 * into onPreviewFrame, which converts each accepted frame into that one shared bitmap. stopPreview
 * frees the converter but keeps the camera open, while closeCamera also releases the camera.
 */
package com.mitator.cameralibrary.camera.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.mitator.cameralibrary.camera.SFCameraConfig;
import com.mitator.cameralibrary.camera.SFCameraPreviewSize;
import com.mitator.cameralibrary.config.SFCameraMethods;

import java.util.List;

/**
 * Camera controller based on the legacy android.hardware.Camera API.
 */

class Camera1Wrapper extends SFCamera  implements android.hardware.Camera.PreviewCallback {

    /** API1 */
    private Camera camera;

    /**
     * Set by setup and read by openCamera and startPreview for the camera id and stored preview
     * size, so setup must run before either of them.
     */
    private SFCameraConfig config;

    private Context appContext;

    /** Camera Id */
    private int cameraId;

    /** Current preview size */
    private SFCameraPreviewSize mPreviewSize;

    /** Off-screen texture the preview is rendered into */
    private SurfaceTexture mSurfaceTexture;
    /** preview callback buffer */
    private byte[] previewBuffer;

    /**
     * Created anew by each startPreview and destroyed by stopPreview or closeCamera;
     * onPreviewFrame builds its allocations against whichever instance is current.
     */
    private RenderScript renderScript;

    /** YUV input allocation */
    private Allocation inputAllocation;
    /**
     * A null value tells onPreviewFrame to build inputAllocation, so it must be cleared whenever
     * the allocations are destroyed, or the next session would reuse the destroyed ones.
     */
    private Type.Builder inputTypeBuilder;
    /** RGBA output allocation */
    private Allocation outputAllocation;
    /**
     * Plays the same role for outputAllocation, and also fixes the output dimensions to the
     * preview size that is current at the first converted frame.
     */
    private Type.Builder outputTypeBuilder;

    /** YUV to RGB converter */
    private ScriptIntrinsicYuvToRGB yuvConverter;

    /** Converted preview frame */
    private Bitmap previewBitmap;


    public Camera1Wrapper(Context context) {
        // Only the application context is kept, so no Activity stays reachable through this
        // object; it is later used for the check in openCamera and to create RenderScript.
        appContext = context.getApplicationContext();
        // Camera1 needs a preview target before startPreview, and this texture serves as one; the
        // frames used here come from the byte-buffer callback, not from the texture.
        mSurfaceTexture = new SurfaceTexture(0);
    }


    @Override
    public void setup(SFCameraConfig config) {
        this.config = config;
        // A default size, so that getPreviewWidth and getPreviewHeight answer before any camera is
        // opened; openCamera or startPreview replaces it with the stored size.
        mPreviewSize = SFCameraPreviewSize.PreviewSize640;

    }

    @Override
    public void closeCamera() {
        SFCameraMethods.printLogI("sf camera wrap 1 close enter");
        // Cancelled first so that no pending check fires while the camera is being torn down.
        cancelPendingChecks();
        if (camera != null) {
            // Detaching the callback before stopPreview keeps onPreviewFrame from running against
            // the resources freed below.
            camera.setPreviewCallbackWithBuffer(null);
            SFCameraMethods.printLogI("sf camera manager stopPreview 1");
            camera.stopPreview();
            SFCameraMethods.printLogI("sf camera manager stopPreview 2");
        }

        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }

        if (yuvConverter != null) {
            yuvConverter.destroy();
            yuvConverter = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }
        // Clearing the builders makes the next onPreviewFrame rebuild both allocations against the
        // new RenderScript and the preview size current at that time.
        inputTypeBuilder = null;
        outputTypeBuilder = null;

        // Released only after the preview is stopped and the converter freed; the field stays
        // non-null until after onClosed is sent.
        if (camera != null) {
            camera.release();
        }

        if (statusCallback != null) {
            statusCallback.onClosed();
        }

        // A second cancel covers any check that onPreviewFrame queued while shutdown ran, since
        // its finally block calls scheduleCheck.
        cancelPendingChecks();

        camera = null;
        // With camera and buffer both null, a later startPreview goes through the full open path
        // again.
        previewBuffer = null;

        SFCameraMethods.printLogI("sf camera 1 close finish");
    }


    @Override
    public int getPreviewHeight() {
        return mPreviewSize.height;
    }

    @Override
    public int getPreviewWidth() {
        return mPreviewSize.width;
    }

    @Override
    public List<SFCameraPreviewSize> getSupportedPreviewSize() {
        // Returns null, not an empty list, until a camera is open; openCamera logs this value and
        // falls back using it.
        if (camera == null) {
            return null;
        }
        return SFCameraMethods.getSupportCameraPreviewSize(camera);
    }


    @Override
    public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
        try {
            // Checks are cancelled on entry and rescheduled in finally, so every delivered frame,
            // including paused, skipped or failing ones, restarts the check.
            cancelPendingChecks();
            calSkipCount();
            // Only previewBuffer is ever queued, so returning it at once is what lets the camera
            // deliver the next frame; doing so before the early return keeps frames coming while
            // conversion is paused.
            this.camera.addCallbackBuffer(data);
            if (convertPaused) {
                return;
            }
            // Frames that fail this test are dropped after their buffer is returned; calTimeArray
            // in finally still runs for them.
            if (needRefreshImageByTimeArray()) {
                int yuvSize = data.length;

                /** Lazily create the input allocation sized to the raw frame */
                if (inputTypeBuilder == null) {
                    // The input is a flat byte array whose length comes from the first frame
                    // converted in this session, e.g. 1,382,400 for a 1280x720 NV21 frame; it is
                    // not resized until stopPreview or closeCamera clears the builder.
                    inputTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript))
                            .setX(yuvSize);
                    inputAllocation = Allocation.createTyped(renderScript, inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
                }

                /** Lazily create the RGBA output allocation sized to the preview */
                if (outputTypeBuilder == null) {
                    // Width and height must match previewBitmap, which startPreview created from
                    // the same preview size, for copyTo to succeed.
                    outputTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                            .setX(mPreviewSize.width).setY(mPreviewSize.height);
                    outputAllocation = Allocation.createTyped(renderScript, outputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
                }

                // The copy, conversion, bitmap write and callback run as one step under this
                // object's monitor.
                synchronized (this) {
                    inputAllocation.copyFrom(data);

                    yuvConverter.setInput(inputAllocation);

                    yuvConverter.forEach(outputAllocation);

                    // The same Bitmap is overwritten on every converted frame, so receivers get
                    // one shared object whose pixels change with the next frame.
                    outputAllocation.copyTo(previewBitmap);

                    if (previewCallback != null) {
                        previewCallback.onPreviewFrame(previewBitmap);
                    }
                }

            }
        }
        catch (Throwable ex) {
            // A failure in one frame is printed and swallowed, so the callback keeps running for
            // later frames.
            ex.printStackTrace();
        }
        finally {
            calTimeArray();
            scheduleCheck();
        }

    }


    /**
     * Opens the camera and applies preview size, format and frame rate.
     */
    @Override
    public void openCamera() {
        cameraId = config.configSp.getCameraId();
        SFCameraMethods.printLogI("camera wrap 1 open id:" + cameraId);
        if (statusCallback != null) {
            statusCallback.onOpenStart(config);
        }
        // A nonzero result aborts before any camera is opened, and that result is appended to the
        // failure message.
        int checkRes= SFCameraAuth.checkCameraLicense(appContext);
        SFCameraMethods.printLogI("camera 1 check sf res:" + checkRes);
        if (checkRes != 0) {
            if (statusCallback != null) {
                statusCallback.onOpenFailed("SF-1 \u672a\u6fc0\u6d3b(" + checkRes + ")");
            }
            return;
        }

        // A camera that is already open is kept and only reconfigured.
        if (camera == null) {
            try {
                camera = android.hardware.Camera.open(cameraId);
                SFCameraMethods.printLogI("camera wrap 1 open success");
            } catch (Exception ex) {
                /** Retry once with the default camera */
                SFCameraMethods.printLogE("camera wrap openCamera:" + cameraId + ", camera count:" + Camera.getNumberOfCameras() + ", exception:", ex);
                SystemClock.sleep(500);
                camera = android.hardware.Camera.open();
                if (camera == null) {
                    SFCameraMethods.printLogE("camera wrap openCamera try failed");
                    // Camera.open() returns null when there is no back-facing camera, and only
                    // then is the original exception rethrown; an exception from this second open
                    // propagates on its own.
                    throw ex;
                }
                SFCameraMethods.printLogE("camera wrap openCamera try success");
            }
        }

        if (camera != null) {
            List<SFCameraPreviewSize> supportedSize = null;
            try {
                Camera.Parameters para = camera.getParameters();

                // The stored size is tried first, and the lines below log it alongside the
                // camera's supported sizes and formats.
                mPreviewSize = config.configSp.getPreviewSize();

                supportedSize = getSupportedPreviewSize();
                SFCameraMethods.printLogI("set camera param mPreviewSize:" + mPreviewSize +
                        ", support size:" + supportedSize +
                        ", support formats:" + para.getSupportedPreviewFormats());

                para.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                // setParameters throws if the camera rejects the size, which leads to the fallback
                // below.
                camera.setParameters(para);
            }
            catch (Exception ex) {
                SFCameraMethods.printLogE("camera 1 setCameraParameters exception:", ex);
                try {
                    /** Fall back to a supported size and persist it */
                    mPreviewSize = SFCameraMethods.getSuitablePreviewSize(supportedSize);
                    SFCameraMethods.printLogI("camera 1 getSuitablePreviewSize size:" + mPreviewSize);
                    Camera.Parameters para = camera.getParameters();
                    para.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                    camera.setParameters(para);

                    config.configSp.savePreviewSize(mPreviewSize);
                    if (statusCallback != null) {
                        statusCallback.onCameraParamChanged(config);
                    }
                }
                catch (Exception ex2) {
                    SFCameraMethods.printLogE("camera 1-2 setCameraParameters exception:", ex2);
                    if (statusCallback != null) {
                        statusCallback.onOpenFailed("Set camera preview size failed, current:" + mPreviewSize +
                                ", supported:" + supportedSize);
                    }
                    // If the fallback size is also rejected, the camera is released and left null
                    // and no preview state is set up.
                    camera.release();
                    camera = null;
                    return;
                }
            }
            /** NV21 frame: 12 bits per pixel */
            previewBuffer = new byte[(mPreviewSize.width * mPreviewSize.height * 3) / 2];

            // Format and frame rate are applied as a separate step; the buffer just sized assumes
            // NV21's 12 bits per pixel, e.g. 640x480 gives 640*480*3/2 = 460800 bytes.
            try {
                Camera.Parameters para = camera.getParameters();

                para.setPreviewFormat(ImageFormat.NV21);

                /** Prefer a frame rate in [20, 30), else the first supported one */
                List<Integer> supportedPreviewFrameRates = para.getSupportedPreviewFrameRates();
                SFCameraMethods.printLogI("camera 1 getSuitablePreviewSize supportedPreviewFrameRates:" +
                        supportedPreviewFrameRates);
                if (supportedPreviewFrameRates != null && !supportedPreviewFrameRates.isEmpty()) {
                    // Starting from the first rate means one is always set; e.g. [15, 24, 30]
                    // gives 24 from the loop, while [30, 60] has nothing in range and keeps 30.
                    int frameRate = supportedPreviewFrameRates.get(0);
                    for (Integer rateInteger : supportedPreviewFrameRates) {
                        if (rateInteger >= 20 && rateInteger < 30) {
                            frameRate = rateInteger;
                            break;
                        }
                    }
                    para.setPreviewFrameRate(frameRate);
                    SFCameraMethods.printLogI("camera 1 getSuitablePreviewSize frameRate:" +
                            frameRate);
                }

                camera.setParameters(para);
            }
            catch (Exception ex) {
                // A rejected format or rate is only logged; the camera keeps its previous settings
                // and opening continues.
                SFCameraMethods.printLogE("camera 2 setCameraParameters exception:", ex);
            }
            try {
                // A failure here is also only logged.
                camera.setPreviewTexture(mSurfaceTexture);
            }
            catch (Exception ex) {
                SFCameraMethods.printLogE("camera 3 setPreviewTexture exception:", ex);
            }
        }
    }

    /**
     * Starts the preview, opening the camera first if needed.
     */
    @Override
    public void startPreview() {
        // Repeats openCamera's steps when no camera is open, so startPreview alone can open,
        // configure and start; if openCamera already ran, this block is skipped and the existing
        // configuration is used.
        if (camera == null) {
            SFCameraMethods.printLogI("sf camera 1 start preview open");
            cameraId = config.configSp.getCameraId();
            SFCameraMethods.printLogI("camera wrap 1 open id:" + cameraId);
            if (statusCallback != null) {
                statusCallback.onOpenStart(config);
            }
            int checkRes = SFCameraAuth.checkCameraLicense(appContext);
            SFCameraMethods.printLogI("camera 1 check sf res:" + checkRes);
            if (checkRes != 0) {
                if (statusCallback != null) {
                    statusCallback.onOpenFailed("SF-1 \u672a\u6fc0\u6d3b(" + checkRes + ")");
                }
                return;
            }
            else if (camera == null) {
                try {
                    camera = android.hardware.Camera.open(cameraId);
                    SFCameraMethods.printLogI("camera wrap 1 open success");
                }
                catch (Exception ex) {
                    /** Retry once with the default camera */
                    SFCameraMethods.printLogE("camera wrap openCamera:" + cameraId + ", camera count:" + Camera.getNumberOfCameras() + ", exception:", ex);
                    SystemClock.sleep(500);
                    camera = android.hardware.Camera.open();
                    if (camera == null) {
                        SFCameraMethods.printLogE("camera wrap openCamera try failed");
                        throw ex;
                    }
                    SFCameraMethods.printLogE("camera wrap openCamera try success");
                }
            }

            if (camera != null) {
                List<SFCameraPreviewSize> supportedSize = null;
                try {
                    Camera.Parameters para = camera.getParameters();

                    mPreviewSize = config.configSp.getPreviewSize();

                    supportedSize = getSupportedPreviewSize();
                    SFCameraMethods.printLogI("set camera param mPreviewSize:" + mPreviewSize +
                            ", support size:" + supportedSize +
                            ", support formats:" + para.getSupportedPreviewFormats());

                    para.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                    camera.setParameters(para);
                }
                catch (Exception ex) {
                    SFCameraMethods.printLogE("camera 1 setCameraParameters exception:", ex);
                    try {
                        /** Fall back to a supported size and persist it */
                        mPreviewSize = SFCameraMethods.getSuitablePreviewSize(supportedSize);
                        SFCameraMethods.printLogI("camera 1 getSuitablePreviewSize size:" + mPreviewSize);
                        Camera.Parameters para = camera.getParameters();
                        para.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                        camera.setParameters(para);

                        config.configSp.savePreviewSize(mPreviewSize);
                        if (statusCallback != null) {
                            statusCallback.onCameraParamChanged(config);
                        }
                    }
                    catch (Exception ex2) {
                        SFCameraMethods.printLogE("camera 1-2 setCameraParameters exception:", ex2);
                        if (statusCallback != null) {
                            statusCallback.onOpenFailed("Set camera preview size failed, current:" + mPreviewSize +
                                    ", supported:" + supportedSize);
                        }
                        camera.release();
                        camera = null;
                        return;
                    }
                }
                /** NV21 frame: 12 bits per pixel */
                previewBuffer = new byte[(mPreviewSize.width * mPreviewSize.height * 3) / 2];

                try {
                    Camera.Parameters para = camera.getParameters();

                    para.setPreviewFormat(ImageFormat.NV21);

                    /** Prefer a frame rate in [20, 30), else the first supported one */
                    List<Integer> supportedPreviewFrameRates = para.getSupportedPreviewFrameRates();
                    SFCameraMethods.printLogI("camera 1 getSuitablePreviewSize supportedPreviewFrameRates:" +
                            supportedPreviewFrameRates);
                    if (supportedPreviewFrameRates != null && !supportedPreviewFrameRates.isEmpty()) {
                        int frameRate = supportedPreviewFrameRates.get(0);
                        for (Integer rateInteger : supportedPreviewFrameRates) {
                            if (rateInteger >= 20 && rateInteger < 30) {
                                frameRate = rateInteger;
                                break;
                            }
                        }
                        para.setPreviewFrameRate(frameRate);
                        SFCameraMethods.printLogI("camera 1 getSuitablePreviewSize frameRate:" +
                                frameRate);
                    }

                    camera.setParameters(para);
                }
                catch (Exception ex) {
                    SFCameraMethods.printLogE("camera 2 setCameraParameters exception:", ex);
                }
                try {
                    camera.setPreviewTexture(mSurfaceTexture);
                }
                catch (Exception ex) {
                    SFCameraMethods.printLogE("camera 3 setPreviewTexture exception:", ex);
                }
            }
        }

        // Queues the single NV21 buffer sized during configuration; onPreviewFrame hands it back
        // after each frame.
        camera.addCallbackBuffer(previewBuffer);
        // With buffer-based delivery, frames arrive only while a queued buffer is free.
        camera.setPreviewCallbackWithBuffer(this);


        int previewWidth = mPreviewSize.width;
        int previewHeight = mPreviewSize.height;

        // A fresh RenderScript and converter are made on each start and stopPreview destroys them,
        // so start and stop must alternate.
        renderScript = RenderScript.create(appContext);
        yuvConverter = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));

        // Sized to the preview so that it matches the output allocation onPreviewFrame builds from
        // the same mPreviewSize.
        previewBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);

        SFCameraMethods.printLogI("before preview width:" + previewWidth +
                ", height:" + previewHeight);
        if (previewCallback != null) {
            // Listeners receive the dimensions before the first frame can arrive.
            previewCallback.onPreviewStart(previewWidth, previewHeight);
        }
        camera.startPreview();
        SFCameraMethods.printLogI("start preview size:" + mPreviewSize.getString() + ", buffer size:" +
                (previewBuffer != null? previewBuffer.length : null));

        // Success is reported only after startPreview returns without throwing.
        if (statusCallback != null) {
            statusCallback.onOpenSuccess();
        }

        // Begins the check cycle that every frame then cancels and reschedules.
        scheduleCheck();
    }


    /**
     * Stops the preview and releases the conversion resources.
     */
    @Override
    public void stopPreview() {
        // The same teardown as closeCamera without the release and onClosed, so the camera stays
        // open and a later startPreview skips the open path and reuses it.
        cancelPendingChecks();

        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            SFCameraMethods.printLogI("sf camera manager stopPreview 1");
            camera.stopPreview();
            SFCameraMethods.printLogI("sf camera manager stopPreview 2");
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }

        if (yuvConverter != null) {
            yuvConverter.destroy();
            yuvConverter = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }
        // Cleared so that the next session rebuilds its allocations.
        inputTypeBuilder = null;
        outputTypeBuilder = null;
    }



}
