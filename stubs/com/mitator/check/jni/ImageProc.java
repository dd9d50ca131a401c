package com.mitator.check.jni;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

/**
 * Stand-in for the vendor's native licence checker. No licence can be had here, so it always
 * refuses: the device is deactivated, every check answers -1007 (not activated), and there is no
 * licence or store number. Only the device tag and the licence file paths are real.
 */
public class ImageProc {

    public static void setAppAuth(String appAuthMd5) {
    }

    public static int check(Context context) {
        return -1007;
    }

    public static boolean isDeActivated(Context context) {
        return true;
    }

    public static int setDeActivated(Context context, boolean deActivated) {
        return -1007;
    }

    public static String getLicenseNo(Context context) {
        return "";
    }

    public static String getStoreNo(Context context) {
        return "";
    }

    /**
     * yyyyMMdd of the licence's last day; 0 without a licence.
     */
    public static int getExpirationDay(Context context) {
        return 0;
    }

    public static String getDeviceTag(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "SF-" + (androidId == null ? Build.MODEL : androidId).toUpperCase();
    }

    public static String getLicenseInfoFilePathInner(Context context) {
        return new File(context.getFilesDir(), "sf_license.dat").getAbsolutePath();
    }

    public static String getLicenseInfoFilePathOuter(Context context) {
        return new File(context.getExternalFilesDir(null), "sf_license.dat").getAbsolutePath();
    }

    public static void moveV2LicenseFile(Context context) {
    }
}
