/*
 * Holds the store name, the sync interval in minutes and the per-sync feature limit, which default
 * to "def_store", the shared default interval and 5.
 */
package com.mitator.scale.sync.data.cloud;

import com.mitator.scale.sync.data.config.SFDSConstants;

import java.io.Serializable;

/**
 * 云同步使用的商户信息
 */
public class SFDataSharingCloudParam implements Serializable {

    //云数据提供商商户名
    private String storeName = "def_store";
    //同步间隔（分钟）
    private int sharingIntervalMinutes = SFDSConstants.DEFAULT_SHARING_INTERVAL_MINUTES;
    //每次同步时获取的最大特征数
    private int maxSyncFeatureCount = 5;

    public int getMaxSyncFeatureCount() {
        // Repairs the stored value on read: after setMaxSyncFeatureCount(0), this returns 5 and
        // the field becomes 5; values of 1 and above pass unchanged.
        if(maxSyncFeatureCount<1){
            maxSyncFeatureCount = 5;
        }
        return maxSyncFeatureCount;
    }

    public int getSharingIntervalMinutes() {
        return sharingIntervalMinutes;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * No range check; a count below 1 is corrected only when it is read.
     */
    public void setMaxSyncFeatureCount(int maxSyncFeatureCount) {
        this.maxSyncFeatureCount = maxSyncFeatureCount;
    }

    /**
     * Not validated, so zero or negative minutes are stored as given.
     */
    public void setSharingIntervalMinutes(int sharingIntervalMinutes) {
        this.sharingIntervalMinutes = sharingIntervalMinutes;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    @Override
    public String toString() {
        return "SFDataSharingCloudParam{" +
                "storeName='" + storeName + '\'' +
                ", sharingIntervalMinutes=" + sharingIntervalMinutes +
                ", maxSyncFeatureCount=" + maxSyncFeatureCount +
                '}';
    }
}
