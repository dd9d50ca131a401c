/*
 * Abstract layer over SFDataSharingLocalManager that adds a local feature update operation and a
 * listener type for product label sharing events.
 */
package com.mitator.scale.sync.data.local;

import android.content.Context;

import com.mitator.scale.sync.data.SFDataSharingErrorCode;
import com.mitator.scale.sync.data.bean.SFDataSharingDeviceInfo;

public abstract class SFDataSharingInnerManager extends SFDataSharingLocalManager {

    protected SFDataSharingInnerManager(Context appContext) {
        super(appContext);
    }

    /**
     * 更新本地特征数据
     */
    public abstract SFDataSharingErrorCode updateLocalFeatures();

    /**
     * Callbacks for label data reception: start, completion, and an error tied to the device being
     * synced.
     */
    public interface SFProductLabelSharingListener {

        void onSyncError(SFDataSharingDeviceInfo currentSyncedDevice, String errorMessage);

        //标签数据开始接收
        void onSyncStart();

        //标签数据接收完成
        void onSyncCompleted();
    }
    /**
     * Empty here, so a listener passed in is not stored unless a subclass overrides this method.
     */
    public void setProductLabelSharingListener(SFProductLabelSharingListener listener) {

    }


}
