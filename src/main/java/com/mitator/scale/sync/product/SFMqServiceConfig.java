package com.mitator.scale.sync.product;

import android.text.TextUtils;

/**
 * MQ服务参数; 门店编号与小票机构码来自设备授权
 */
public class SFMqServiceConfig {
    // 鉴权码
    public String appAuth;
    // 门店编号
    public String storeNo;
    // 小票机构码
    public String licenseNo;
    public SFProductSyncConfig productSyncConfig = new SFProductSyncConfig();
    public LossPreventConfig productLossPreventConfig = new LossPreventConfig();

    /**
     * 防损配置
     */
    public static class LossPreventConfig {
        // 开启防损服务
        public boolean open;

        @Override
        public String toString() {
            return "LossPreventConfig{open=" + open + '}';
        }
    }

    /**
     * Without the auth code, store or license number no MQ service can be had.
     */
    public boolean isParamInvalid() {
        return TextUtils.isEmpty(appAuth) || TextUtils.isEmpty(storeNo) || TextUtils.isEmpty(licenseNo);
    }

    @Override
    public String toString() {
        return "SFMqServiceConfig{storeNo='" + storeNo + '\'' +
                ", licenseNo='" + licenseNo + '\'' +
                ", productSyncConfig=" + productSyncConfig +
                ", productLossPreventConfig=" + productLossPreventConfig +
                '}';
    }
}
