package com.alibaba.sdk.android.oss.common;

/**
 * Stand-in for the Aliyun OSS Android SDK's log switch; the stand-in logs nothing.
 */
public class OSSLog {
    public static void disableLog() {
    }
}
