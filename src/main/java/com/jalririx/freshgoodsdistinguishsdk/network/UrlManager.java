/*
 * Holds the backend endpoint URLs as static constants and hands each one out through a static
 * getter. Each constant is built once, when the class loads, by joining the HTTPS scheme, host and
 * port prefix with a path. The class is never instantiated, and callers read the strings only
 * through the getters.
 */
package com.jalririx.freshgoodsdistinguishsdk.network;

import androidx.annotation.NonNull;

public class UrlManager {
    /**
     * Every endpoint below concatenates these three prefixes, so changing one of them changes all
     * URLs together.
     */
    private final static String HTTP="https://";
    private final static String IP="aiscale.example";
    private static final String PORT = "";

    //下载合并后的特征
    private static final String DOWNLOAD_FEATURE=HTTP+IP
            + PORT
            + "/api_sdk_ai_scale/mergedFeature";
    /**
     * The constant is set from string literals when the class loads, so this getter never returns
     * null.
     */
    @NonNull
    public static String getDownloadFeatureUrl() {
        return DOWNLOAD_FEATURE;
    }

    //上传日志
    private static final String UPLOAD_LOGS=HTTP+IP
            + PORT
            + "/api_sdk_ai_scale/logInfo";
    @NonNull
    public static String getUploadLogsUrl() {
        return UPLOAD_LOGS;
    }

    //上传设备特征
    private static final String UPLOAD_FEATURE=HTTP+IP
            + PORT
            + "/api_sdk_ai_scale/deviceFeature";
    @NonNull
    public static String getUploadFeatureUrl() {
        return UPLOAD_FEATURE;
    }

    //模型id与名称映射表
    private static final String MODEL_ID_NAME_MAP=HTTP+IP
            + PORT
            + "/api_sdk_ai_scale/newVersionModelIdNameMap";
    @NonNull
    public static String getModelIdNameMap() {
        // Returns the id-to-name map endpoint, even though the getter name has no Url suffix.
        return MODEL_ID_NAME_MAP;
    }

    //下载模型
    private static final String DOWNLOAD_MODEL =HTTP+IP
            + PORT
            + "/api_sdk_ai_scale/model";

    @NonNull
    public static String getModelDownloadUrl() {
        return DOWNLOAD_MODEL;
    }

    //上传识别结果与用户选择结果
    private static final String RECOGNITION_SELECT_DATA_UPLOAD = HTTP+IP
            + PORT
            + "/api_sdk_ai_scale/result/recognitionAndSelected";

    @NonNull
    public static String getRecoSelectDataUploadUrl() {
        return RECOGNITION_SELECT_DATA_UPLOAD;
    }

    //上传模型特征
    private static final String UPLOAD_MODEL_FEATURE = HTTP + IP
            + PORT
            + "/api_sdk_ai_scale/model/feature";

    @NonNull
    public static String getUploadModelFeature() {
        return UPLOAD_MODEL_FEATURE;
    }

    /**
     * 设备绑定
     */
    private static final String DEVICE_BINDING_INFO = HTTP + IP
            + PORT
            + "/api_sdk_ai_scale/deviceBinding";
    /**
     * Both binding constants are built from the same parts, so this getter and getDeviceBindingUrl
     * return equal strings.
     */
    @NonNull
    public static String getDeviceBindingInfoUrl() {
        return DEVICE_BINDING_INFO;
    }

    /**
     * 设备绑定
     */
    private static final String DEVICE_BINDING = HTTP + IP
            + PORT
            + "/api_sdk_ai_scale/deviceBinding";
    @NonNull
    public static String getDeviceBindingUrl() {
        return DEVICE_BINDING;
    }

    /**
     * 远程激活
     */
    private static final String ACTIVATION = HTTP + IP
            + PORT
            + "/api_sdk_ai_scale/activationCode";
    @NonNull
    public static String getActivation() {
        // The unactivation and status update endpoints below are sub-paths under this activation
        // path.
        return ACTIVATION;
    }

    /**
     * 远程解绑
     */
    private static final String UN_ACTIVATION = HTTP + IP
            + PORT
            + "/api_sdk_ai_scale/activationCode/relieveActivationCode";
    @NonNull
    public static String getUnActivation() {
        return UN_ACTIVATION;
    }

    /**
     * 绑定状态更新
     */
    private static final String STATUS_UPDATE = HTTP + IP
            + PORT
            + "/api_sdk_ai_scale/activationCode/sbsUnbindState";
    @NonNull
    public static String getStatusUpdate() {
        return STATUS_UPDATE;
    }

    /**
     * Private, so the class only serves its static members.
     */
    private UrlManager() {
    }

}
