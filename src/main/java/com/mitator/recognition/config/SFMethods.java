package com.mitator.recognition.config;

import android.content.Context;

import com.mitator.check.jni.ImageProc;

/**
 * The store and licence numbers of the device's licence; empty without one.
 */
public class SFMethods {
    public static String getAuthStoreNo(Context context) {
        return ImageProc.getStoreNo(context);
    }

    public static String getAuthLicenseNo(Context context) {
        return ImageProc.getLicenseNo(context);
    }
}
