/*
 * A Lombok @Data bean, so its accessors are generated. LicenseCheckThread creates an empty one,
 * has SFAuthManager fill it and sends it for the licence check.
 */
package com.mitator.saas.fresh.vm;

import lombok.Data;

/**
 * The device as the licence server knows it.
 */
@Data
public class AndroidDeviceVM {
    private String storeNo;
    private String licenseNo;
    private String productNo;
    private String productVersion;
    private String deviceNo;
    /**
     * The activation's device JSON.
     */
    private String info;
    private String remark;
    private DeviceOS os;

    @Data
    public static class DeviceOS {
        private String os;
        private String mac;
        private String bluetooth;
        private String ip;
        private String disk;
        private String memory;
        private String processor;
    }
}
