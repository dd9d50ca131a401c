package com.mitator.auth.bean;

import android.text.TextUtils;

public class SFAuthInfo {
    /**
     * The licence server; empty for the default.
     */
    public String authIp;
    public String appAuth;
    public String storeNo;
    public String licenseNo;
    public String productNo;
    public String productVersion;

    /**
     * Activation needs the app auth, the product number and the licence number.
     */
    public static boolean isInvalid(SFAuthInfo authInfo) {
        return authInfo == null || TextUtils.isEmpty(authInfo.appAuth) || TextUtils.isEmpty(authInfo.productNo)
                || TextUtils.isEmpty(authInfo.licenseNo);
    }
}
