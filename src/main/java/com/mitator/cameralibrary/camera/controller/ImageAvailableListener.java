/*
 * Turns each image an ImageReader delivers into a Bitmap for the Camera2Wrapper's preview
 * callback. It copies the first plane into a reusable byte array, decodes it with BitmapFactory
 * and hands the result over while holding the wrapper's monitor. Pending checks on the wrapper are
 * cancelled before every image and rescheduled after it, and each acquired image is closed so the
 * reader can deliver more.
 */
package com.mitator.cameralibrary.camera.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;

/**
 * Decodes each available image into a bitmap and forwards it to the preview callback.
 */

class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final Camera2Wrapper controller;

    /**
     * Resized to match each image's plane; e.g. a 120000-byte plane after a 100000-byte one gets a
     * new array, while an equal size reuses the old one.
     */
    private byte[] imageBuffer;

    ImageAvailableListener(Camera2Wrapper controller) {
        this.controller = controller;
        imageBuffer = null;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = null;
        try {
            controller.cancelPendingChecks();

            synchronized (controller) {
                image = reader.acquireNextImage();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int liveBytes = buffer.remaining();

                /** Reuse the buffer unless the size changed */
                if (imageBuffer == null || imageBuffer.length != liveBytes) {
                    imageBuffer = new byte[liveBytes];
                }
                buffer.get(imageBuffer);

                // A new Bitmap is decoded for each image; decodeByteArray returns null for bytes
                // it cannot decode, and that null is passed on as it is.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);

                if (controller.previewCallback != null) {
                    controller.previewCallback.onPreviewFrame(bitmap);
                }
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
        finally {
            if (image != null) {
                try {
                    image.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sits in finally, so images that fail to decode or throw still reschedule the check.
            controller.scheduleCheck();
        }
    }
}
