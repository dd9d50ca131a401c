/*
 * Serializable settings for local sharing: the sharing interval in minutes, the maximum number of
 * features to sync, and whether features are shared at all.
 */
package com.mitator.scale.sync.data.local;

import com.mitator.scale.sync.data.config.SFDSConstants;

import java.io.Serializable;

public class SFDataSharingLocalParam implements Serializable {

    /**
     * Starts at SFDSConstants.DEFAULT_SHARING_INTERVAL_MINUTES (10); the setter accepts any value
     * without checking.
     */
    private int sharingIntervalInMinute = SFDSConstants.DEFAULT_SHARING_INTERVAL_MINUTES;
    private int maxSyncFeatureCount = 5;
    private boolean isSharingFeatures = true;

    public SFDataSharingLocalParam(){

    }

    /**
     * Repairs the stored value on read: any count below 1, such as 0 or -3, is reset to 5 and
     * stays 5 afterwards. The setter accepts any value, so toString can show such a count before
     * this getter runs.
     */
    public int getMaxSyncFeatureCount() {
        if(maxSyncFeatureCount < 1) {
            maxSyncFeatureCount = 5;
        }
        return maxSyncFeatureCount;
    }

    public int getSharingIntervalMinutes() {
        return sharingIntervalInMinute;
    }

    public boolean isSharingFeatures() {
        return isSharingFeatures;
    }

    public void setMaxSyncFeatureCount(int maxSyncFeatureCount) {
        this.maxSyncFeatureCount = maxSyncFeatureCount;
    }

    public void setSharingFeatures(boolean sharingFeatures) {
        isSharingFeatures = sharingFeatures;
    }

    public void setSharingIntervalMinutes(int sharingIntervalInMinute) {
        this.sharingIntervalInMinute = sharingIntervalInMinute;
    }

    @Override
    public String toString() {
        return "SFDataSharingLocalParam{" +
                "sharingIntervalInMinute=" + sharingIntervalInMinute +
                ", maxSyncFeatureCount=" + maxSyncFeatureCount +
                ", isSharingFeatures=" + isSharingFeatures +
                '}';
    }
}
