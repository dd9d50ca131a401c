package com.jalririx.freshgoodsdistinguishsdk;

/**
 * 返回 App 的构建配置
 */
public final class BuildConfig {
    /**
     * 是否是调试模式
     */
    public static final boolean DEBUG = false;

    /**
     * 库的包名
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.jalririx.freshgoodsdistinguishsdk";

    /**
     * 所属公司 id
     */
    public static final String COMPANYID = "";
    /**
     * build type
     */
    public static final String BUILD_TYPE = "release";

    public static final String SDK_NAME = "v2.2.692";

    public static final String BUILD_TIME = "20230330103914";

    public static final String MESSAGE_SERVER = "service-host.example";

    public static final int MESSAGE_SERVER_PORT = 5672;

    /**
     * API server
     */
    public static final String API_SERVCER = "service-host.example";


    public static final String API_SERVCER_HTTP = "https://";


    public static final String API_SERVCER_PORT = "";


    public static final boolean versionUp = true;

    public static final boolean isLogDebug = false;

}
