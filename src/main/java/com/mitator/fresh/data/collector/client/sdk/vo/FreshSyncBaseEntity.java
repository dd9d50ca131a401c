package com.mitator.fresh.data.collector.client.sdk.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * 基础同步信息
 */
@Data
public class FreshSyncBaseEntity implements Serializable {
    /**
     * 产品id
     */
    private String productNo;

    /**
     * 产品版本号
     */
    private String productVersion;
    /**
     * 设备码
     */
    private String deviceNo;
    /**
     * 授权码
     */
    private String licenseNo;

    /**
     * 店编码
     */
    private String storeNo;
    /**
     * 店名称
     */
    private String storeName;

    /**
     * 客户端IP
     */
    private String clientIp;
}
