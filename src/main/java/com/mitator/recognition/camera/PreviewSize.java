/*
 * Holds a width and height pair that converts to and from "WxH" text and compares by both values,
 * so equal sizes match as map keys or set members. Each nested class holds one fixed size twice:
 * as two int constants and as a shared PreviewSize instance.
 */
package com.mitator.recognition.camera;

import android.text.TextUtils;

import java.io.Serializable;

public class PreviewSize implements Serializable {
    public int width;
    public int height;

    public PreviewSize(int width,int height){
        this.width = width;
        this.height = height;
    }

    public static class PreviewSize640 implements Serializable{
        public static final int PreviewWidth = 640;
        public static final int PreviewHeight = 480;
        public static final com.mitator.recognition.camera.PreviewSize size = new com.mitator.recognition.camera.PreviewSize(640,480);
    }

    public static class PreviewSize1280 implements Serializable{
        public static final int PreviewWidth = 1280;
        public static final int PreviewHeight = 720;
        public static final com.mitator.recognition.camera.PreviewSize size = new com.mitator.recognition.camera.PreviewSize(1280,720);
    }

    public static class PreviewSize1024 implements Serializable{
        public static final int PreviewWidth = 1024;
        public static final int PreviewHeight = 768;
        public static final com.mitator.recognition.camera.PreviewSize size = new com.mitator.recognition.camera.PreviewSize(1024,768);
    }

    /**
     * Empty input or input without 'x' gives 0x0, while input with 'x' that fails to parse gives
     * 640x480. For example, "1280x720" gives 1280x720, "640x" gives 640x480 because the index is
     * out of range, and "1x2x3" gives 1x2.
     */
    public static PreviewSize convertFromString(String str){
        if(TextUtils.isEmpty(str) || !str.contains("x")){
            return new PreviewSize(0,0);
        }
        try {
            String[] values = str.split("x");
            return new PreviewSize(Integer.parseInt(values[0]),Integer.parseInt(values[1]));
        }catch (Exception e){
            return new PreviewSize(640,480);
        }
    }

    /**
     * The output is in the form convertFromString reads back, e.g. 640x480 gives "640x480".
     */
    public String getString(){
        return width + "x" + height;
    }

    @Override
    public int hashCode() {
        // Equal sizes give equal hashes, as equals requires, e.g. 640x480 gives 640*32713+480 =
        // 20936800.
        return width*32713+height;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PreviewSize)) return false;
        PreviewSize preview = (PreviewSize)other;
        return this.width == preview.width && this.height == preview.height;
    }

    @Override
    public String toString() {
        return getString();
    }
}
