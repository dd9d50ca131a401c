/*
 * Drives a camera through CameraX on behalf of SFCamera, acting as its own LifecycleOwner.
 * Lifecycle states are set on the main thread by posted runnables, and the image analysis use case
 * is bound to that lifecycle once the process camera provider is ready. openCamera checks the
 * license, queues CREATED then STARTED, builds the analysis use case and registers
 * BindCameraRunnable. startPreview queues STARTED, while stopPreview and closeCamera queue
 * DESTROYED, and closeCamera also unbinds all use cases.
 */
package com.mitator.cameralibrary.camera.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.common.util.concurrent.ListenableFuture;
import com.mitator.cameralibrary.camera.SFCameraConfig;
import com.mitator.cameralibrary.camera.SFCameraPreviewSize;
import com.mitator.cameralibrary.config.SFCameraMethods;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

class CameraXWrapper extends SFCamera implements LifecycleOwner {
    private Bitmap lastBitmap;
    /**
     * Package-private so the state runnables can move it; each state change is posted to
     * mainHandler and so runs on the main thread.
     */
    LifecycleRegistry lifecycleRegistry;
    /**
     * Two threads run the analyzer; release shuts them down.
     */
    private final Executor analysisExecutor = Executors.newFixedThreadPool(2);
    ImageAnalysis imageAnalysis;
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    ProcessCameraProvider cameraProvider;
    private Context appContext;
    private SFCameraPreviewSize previewSize;
    private SFCameraConfig cameraConfig;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs provider-future listeners on the main thread by posting them to mainHandler.
     */
    private HandlerExecutor mainExecutor;
    /**
     * Copied from the config in openCamera; BindCameraRunnable maps it to a lens.
     */
    int cameraId;

    public CameraXWrapper(Context appContext) {
        this.mainExecutor = new HandlerExecutor(this.mainHandler);
        this.appContext = appContext.getApplicationContext();
        this.lifecycleRegistry = new LifecycleRegistry(this);
    }

    public void closeCamera() {
        Log.i("camlogI", "CameraXWrapper closeCamera 111:");
        Log.i("camlogI", "CameraXWrapper stopPreview :");
        // The DESTROYED state is only posted, so it is applied on the main thread, possibly after
        // this method has already unbound everything and reported onClosed.
        this.mainHandler.post(new DestroyedStateRunnable(this));
        this.cancelPendingChecks();
        if (this.lastBitmap != null) {
            this.lastBitmap.recycle();
            this.lastBitmap = null;
        }

        if (this.imageAnalysis != null) {
            this.imageAnalysis.clearAnalyzer();
        }

        if (this.cameraProvider != null) {
            this.cameraProvider.unbindAll();
        }

        if (this.statusCallback != null) {
            this.statusCallback.onClosed();
        }

        this.cancelPendingChecks();
        SFCameraMethods.printLogE("camera x close camera finish");
        Log.i("camlogI", "CameraXWrapper closeCamera 222:");
    }

    public Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }

    public int getPreviewHeight() {
        return this.previewSize.height;
    }

    public int getPreviewWidth() {
        return this.previewSize.width;
    }

    /**
     * Always null for this backend, which does not query sizes.
     */
    public List<SFCameraPreviewSize> getSupportedPreviewSize() {
        return null;
    }

    public void openCamera() {
        Log.i("camlogI", "CameraXWrapper openCamera 111:");
        // cameraConfig is read before anything else, so setup must have run.
        this.cameraId = this.cameraConfig.configSp.getCameraId();
        SFCameraMethods.printLogI("camera wrap x open id:" + this.cameraId);
        if (this.statusCallback != null) {
            this.statusCallback.onOpenStart(this.cameraConfig);
        }

        int res = SFCameraAuth.checkCameraLicense(this.appContext);
        SFCameraMethods.printLogI("camera x check sf res:" + res);
        if (res != 0) {
            if (this.statusCallback != null) {
                this.statusCallback.onOpenFailed("SF-X 未激活(" + res + ")");
            }

        } else {
            // This post and the provider listener both go through mainHandler, so CREATED and
            // STARTED are applied before the binding runs, even if the future has already
            // completed.
            this.mainHandler.post(new CreateAndStartRunnable(this));
            Log.i("camlogI", "CameraXWrapper openCamera 222:");
            this.setupImageAnalysis();
            this.cameraProviderFuture = ProcessCameraProvider.getInstance(this.appContext);
            this.cameraProviderFuture.addListener(new BindCameraRunnable(this), this.mainExecutor);
            Log.i("camlogI", "CameraXWrapper openCamera 333:");
        }
    }

    /**
     * The cast below holds because newFixedThreadPool returns an ExecutorService.
     */
    public void release() {
        super.release();
        ((ExecutorService) this.analysisExecutor).shutdown();
    }

    /**
     * Reports onOpenSuccess right away, without waiting for the STARTED state to be applied, then
     * schedules the check.
     */
    public void startPreview() {
        Log.i("camlogI", "CameraXWrapper startPreview :");
        this.mainHandler.post(new StartedStateRunnable(this));
        if (this.statusCallback != null) {
            this.statusCallback.onOpenSuccess();
        }

        this.scheduleCheck();
    }

    public void stopPreview() {
        Log.i("camlogI", "CameraXWrapper stopPreview :");
        this.mainHandler.post(new DestroyedStateRunnable(this));
        this.cancelPendingChecks();
        if (this.lastBitmap != null) {
            this.lastBitmap.recycle();
            this.lastBitmap = null;
        }

    }

    private void setupImageAnalysis() {
        // Any earlier use case loses its analyzer before it is replaced.
        if (this.imageAnalysis != null) {
            this.imageAnalysis.clearAnalyzer();
            this.imageAnalysis = null;
        }

        // Strategy 0 keeps only the latest frame, so frames are dropped rather than queued while
        // the analyzer threads are busy; the target resolution is the configured preview size.
        this.imageAnalysis = (new ImageAnalysis.Builder()).setTargetResolution(new Size(this.previewSize.width, this.previewSize.height)).setBackpressureStrategy(0).build();
        this.imageAnalysis.setAnalyzer(this.analysisExecutor, (image) -> {
            analyzeImage(image);
        });
    }

    /**
     * 35, 39 and 40 are YUV_420_888, YUV_422_888 and YUV_444_888; closing the frame lets CameraX
     * deliver the next one.
     */
    private static void analyzeImage(ImageProxy image) {
        Log.i("camlogI", "CameraXWrapper initImageAnalysis :" + image);
        // Only three-plane YUV frames are read (the data is discarded) and closed
        if ((image.getFormat() == 35 || image.getFormat() == 39 || image.getFormat() == 40)
                && image.getPlanes().length == 3) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] ba = new byte[buffer.remaining()];
            buffer.get(ba);
            image.close();
        }

    }

    /**
     * Stores the config and its preview size, which openCamera, setupImageAnalysis and the size
     * getters all depend on.
     */
    public void setup(SFCameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
        this.previewSize = this.cameraConfig.configSp.getPreviewSize();
    }

    /**
     * Adapts a Handler to Executor: post returns false when the handler's looper is quitting, and
     * that becomes a RejectedExecutionException naming the handler.
     */
    private static class HandlerExecutor implements Executor {
        private final Handler handler;

        HandlerExecutor(Handler handler) {
            this.handler = handler;
        }

        public void execute(Runnable runnable) {
            if (!this.handler.post(runnable)) {
                throw new RejectedExecutionException(this.handler + " is shutting down");
            }
        }
    }
}
