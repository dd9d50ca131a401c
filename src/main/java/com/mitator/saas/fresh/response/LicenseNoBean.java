/*
 * Carries a device's license binding: device and store identity, distributor and merchant ids,
 * dish type, and a free-form map of machine details, each exposed through a getter and setter.
 */
package com.mitator.saas.fresh.response;

import java.util.Map;

/**
 * 设备授权信息
 */
public class LicenseNoBean {
    /**
     * 设备编号
     */
    private String deviceNo;
    /**
     * 门店编号
     */
    private String storeNo;
    /**
     * 门店名称
     */
    private String storeName;
    /**
     * 分销商ID
     */
    private int distributorId;
    /**
     * 商户ID
     */
    private int merchantId;
    /**
     * 主营菜系
     */
    private String dishType;
    /**
     * 机器信息
     */
    private Map<String, Object> clientInfo;

    /**
     * Returns the same map instance that was set, not a copy, so changes made through it alter
     * this bean's state; it is null until setClientInfo runs.
     */
    public Map<String, Object> getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(Map<String, Object> clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public String getStoreNo() {
        return storeNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * The two int ids default to 0 when never set, so a stored 0 cannot be told apart from an
     * unset id.
     */
    public void setDistributorId(int distributorId) {
        this.distributorId = distributorId;
    }

    public int getDistributorId() {
        return distributorId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public void setDishType(String dishType) {
        this.dishType = dishType;
    }

    public String getDishType() {
        return dishType;
    }

}
