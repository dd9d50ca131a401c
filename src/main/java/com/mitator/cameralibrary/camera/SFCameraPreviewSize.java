/*
 * Represents a width-by-height preview resolution, with a "WxH" text form used for storage and
 * three shared preset sizes. convertFromString parses that text back. For empty, malformed or
 * non-numeric input, it falls back to the default preview size from SFCameraConstants rather than
 * throwing. equals and hashCode depend only on width and height, so sizes can serve as map keys or
 * be compared with the presets.
 */
package com.mitator.cameralibrary.camera;

import android.text.TextUtils;

import com.mitator.cameralibrary.config.SFCameraConstants;

import java.io.Serializable;

public class SFCameraPreviewSize implements Serializable {

    public int width;
    public int height;

    /**
     * Presets are shared instances with public non-final fields, so writing width or height on one
     * changes it for every user.
     */
    public static final SFCameraPreviewSize PreviewSize1280 = new SFCameraPreviewSize(1280, 720);
    public static final SFCameraPreviewSize PreviewSize1024 = new SFCameraPreviewSize(1024, 768);
    public static final SFCameraPreviewSize PreviewSize640 = new SFCameraPreviewSize(640, 480);

    public SFCameraPreviewSize(int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof, so null gives false and subclasses with equal dimensions compare equal.
        if (!(obj instanceof SFCameraPreviewSize)) {
            return false;
        }
        SFCameraPreviewSize sfCameraPreviewSize = (SFCameraPreviewSize) obj;
        return this.width == sfCameraPreviewSize.width && this.height == sfCameraPreviewSize.height;
    }

    public String getString() {
        return this.width + "x" + this.height;
    }

    @Override
    public int hashCode() {
        // For example, 640x480 gives 640 * 32713 + 480 = 20936800; very large widths wrap around
        // in int arithmetic.
        return this.width * 32713 + this.height;
    }

    @Override
    public String toString() {
        return this.getString();
    }

    public static SFCameraPreviewSize convertFromString(String sizeStr) {
        // Only a lowercase "x" separator is accepted, so "1280X720" returns the default size.
        if (TextUtils.isEmpty(sizeStr) || !sizeStr.contains("x")) {
            return SFCameraConstants.DefaultPreviewHolder.DEFAULT_SIZE;
        }
        try {
            // "1280x720" gives 1280 and 720; "1280x" splits into one part and hits the catch;
            // parts after the second are ignored.
            String[] split = sizeStr.split("x");
            int width = Integer.parseInt(split[0]);
            int height = Integer.parseInt(split[1]);
            return new SFCameraPreviewSize(width, height);
        } catch (Exception e) {
            return SFCameraConstants.DefaultPreviewHolder.DEFAULT_SIZE;
        }
    }

    public static String convertToString(SFCameraPreviewSize sfCameraPreviewSize) {
        if (sfCameraPreviewSize == null) {
            return null;
        }
        // Null input gives null, unlike convertFromString, which never returns null for bad input.
        return sfCameraPreviewSize.getString();
    }

}
