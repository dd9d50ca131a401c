/*
 * Converts each incoming frame from the UVC camera into the camera's preview bitmap and hands it
 * to the preview callback. Frames are dropped when there is no preview callback or helper.
 * Otherwise the pending check is cancelled and the skip count recomputed, and only frames selected
 * by the skip count are converted. The finally block records the frame and reschedules the check,
 * so the check fires only three seconds after the last processed frame.
 */
package com.mitator.cameralibrary.camera.controller;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Type;

import com.serenegiant.usb.IFrameCallback;

import java.nio.ByteBuffer;

class UvcFrameListener implements IFrameCallback {
    private long frameIndex = 0;
    final UvcCamera uvcCamera;
    UvcFrameListener(UvcCamera uvcCamera){
        this.uvcCamera = uvcCamera;
    }

    private byte[] frame;
    @Override
    public void onFrame(ByteBuffer frame) {
        if(uvcCamera.previewCallback==null){
            return;
        }
        if(uvcCamera.cameraHelper==null){
            return;
        }
        try{
            uvcCamera.cancelPendingChecks();
            uvcCamera.calSkipCount();
            if(uvcCamera.needRefreshImageByTimeArray()){
                // The byte array is sized once from the first frame's capacity and reused. get
                // reads exactly that many bytes, so a later buffer with fewer remaining bytes
                // throws and is caught below.
                if(this.frame == null) {
                    this.frame = new byte[frame.capacity()];
                }
                if(uvcCamera.yuvTypeBuilder==null){
                    // The YUV allocation is a one-dimensional byte array matching the frame array.
                    // The RGBA allocation takes the bitmap's width and height at the time of the
                    // first converted frame.
                    uvcCamera.yuvTypeBuilder = new Type.Builder(uvcCamera.renderScript, Element.U8(uvcCamera.renderScript)).setX(this.frame.length);
                    uvcCamera.yuvAllocation  = Allocation.createTyped(uvcCamera.renderScript, uvcCamera.yuvTypeBuilder.create(), Allocation.USAGE_SCRIPT);
                }
                if(uvcCamera.rgbTypeBuilder==null){
                    uvcCamera.rgbTypeBuilder = new Type.Builder(uvcCamera.renderScript, Element.RGBA_8888(uvcCamera.renderScript)).setX(uvcCamera.previewBitmap.getWidth()).setY(uvcCamera.previewBitmap.getHeight());
                    uvcCamera.rgbAllocation = Allocation.createTyped(uvcCamera.renderScript, uvcCamera.rgbTypeBuilder.create(), Allocation.USAGE_SCRIPT);
                }
                synchronized (this){
                    frame.get(this.frame , 0, this.frame.length);
                    uvcCamera.yuvAllocation.copyFrom(this.frame);
                    uvcCamera.yuvToRgb.setInput(uvcCamera.yuvAllocation);
                    uvcCamera.yuvToRgb.forEach(uvcCamera.rgbAllocation);
                    // The same bitmap is overwritten on every converted frame, so the callback
                    // always receives one shared object.
                    uvcCamera.rgbAllocation.copyTo(uvcCamera.previewBitmap);
                    if(uvcCamera.previewCallback!=null){
                        uvcCamera.previewCallback.onPreviewFrame(uvcCamera.previewBitmap);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            uvcCamera.calTimeArray();
            uvcCamera.scheduleCheck();
        }
    }

}
