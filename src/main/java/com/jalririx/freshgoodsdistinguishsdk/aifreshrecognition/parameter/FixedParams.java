/*
 * Constants used across the SDK. The private constructor blocks instantiation, and TIME_FORMAT, a
 * millisecond timestamp pattern, names the new feature folders FilePathTool builds.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter;

/**
 * 存放程序中的固定值
 */
public class FixedParams {
    private FixedParams(){}

    public static final String UNKNOWN_ITEM_ID = "Unknown";

    public static final String EMPTY_SCALE_PAN_ITEM_ID = "-1";
    public static final String MISSING_SESSION_ID = "Missing";

    public static final int REG_RESULT_HISTORY_SIZE = 5;
    public static final int FALSE_CLASSIFY_TOP_COUNT = 99999;

    public final static String TIME_FORMAT = "yyyyMMddHHmmssSSS";
}
