/*
 * Stand-in for the outside logging library com.shuilan.loglib (CLog), which no registry serves.
 * It keeps the three calls the code makes and writes them to android.util.Log under one tag.
 */
package com.shuilan.loglib;

import android.util.Log;

public class CLog {
    private static final String TAG = "CLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
