/*
 * Formats error messages, with an optional stack trace, and writes them through FileLogger.
 */
package com.mitator.scale.sync.data.config;

import android.util.Log;

import com.mitator.scale.sync.data.util.FileLogger;

/**
 * 异常信息通用方式获取
 */

public class SyncExceptionLogger {
    public static void logError(String message) {
        FileLogger.log("【Exception】:" + message);
    }

    /**
     * Log.getStackTraceString turns the throwable into its full trace text, which is placed after
     * the caller's message.
     */
    public static void logError(String message, Throwable throwable) {
        FileLogger.log(message + ", 【Exception】:" + Log.getStackTraceString(throwable));
    }
}
