/*
 * Writes info-level messages to Android's log under the tag sf_fresh.
 */
package com.mitator.recognition.util;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.i("sf_fresh", msg);
    }
}
