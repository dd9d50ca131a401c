/*
 * Carries the product, version, store, device and license identifiers that describe the requesting
 * client. Lombok @Data generates the getters, equals, hashCode and toString, and skips setters
 * because this class defines them.
 */
package com.mitator.fresh.model.sync.client.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class FreshFeatureInfoReq implements Serializable {
    private String productNo;
    private  String version;
    private  String storeNo;
    private  String deviceNo;
    private  String productVersion;
    private  String licenseNo;
    private  String storeName;

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
