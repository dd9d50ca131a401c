/*
 * All state comes from the FeatureCodeListCallback's sync task: the manager and the index of the
 * master device being synced. An empty code list goes straight to deviceCompleted. A successful
 * fetch reaches deviceCompleted only after its features are stored. deviceCompleted tells the
 * listener and calls restartSync.
 */
package com.mitator.scale.sync.data.local;

import com.blankj.utilcode.util.ThreadUtils;
import com.mitator.recognition.db.bean.ProductFeature;
import com.mitator.scale.sync.data.bean.SFDataSharingDeviceInfo;
import com.mitator.scale.sync.data.client.api.ProductFeatureApi;
import com.mitator.scale.sync.data.client.api.callback.GetProductFeatureCallback;
import com.mitator.scale.sync.data.config.SyncExceptionLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * With the master device's code list: fetches the newest features of those codes (at most the
 * param's max sync feature count each), keeps them for the round, and goes on with the next
 * device.
 */
class FeatureCodeSucceedRunnable implements Runnable {
    final FeatureCodeListCallback callback;
    final List<String> codes;

    FeatureCodeSucceedRunnable(FeatureCodeListCallback callback, List<String> codes) {
        this.callback = callback;
        this.codes = codes;
    }

    @Override
    public void run() {
        final LocalSharingManagerImpl.FeatureSyncTask syncTask = callback.syncTask;
        final LocalSharingManagerImpl manager = syncTask.manager;
        // deviceIndex has to be a valid index into masterDevices, because List.get throws
        // otherwise.
        final SFDataSharingDeviceInfo device = manager.masterDevices.get(syncTask.deviceIndex);
        // With a null or empty list there is nothing to fetch, so the device counts as done at
        // once.
        if (codes == null || codes.isEmpty()) {
            deviceCompleted(manager, device, syncTask);
            return;
        }
        // The cap is per code, so 3 codes with a max of 5 fetch up to 15 features.
        int maxCount = manager.getLocalSharingParam().getMaxSyncFeatureCount();
        ProductFeatureApi.getInstance(manager.appContext).fetchFeatures(maxCount, codes, new GetProductFeatureCallback() {
            @Override
            public void onGetProductFeatureStart() {
            }

            @Override
            public void onGetProductFeatureError(String message) {
                // An error only logs and tells the listener; deviceCompleted is not called on this
                // path.
                SyncExceptionLogger.logError("sync feature get features failed exception:" + message);
                if (manager.featureUpdateListener != null) {
                    manager.featureUpdateListener.onSyncDeviceError(device, message);
                }
            }

            @Override
            public void onGetProductFeatureCompleted(List<ProductFeature> list) {
                // The api reuses its list for the next fetch.
                final List<ProductFeature> features = new ArrayList<>(list);
                // Adding the features runs before deviceCompleted, so the device is reported done
                // only once its features are kept.
                ThreadUtils.getIoPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        manager.addPulledFeatures(features);
                        deviceCompleted(manager, device, syncTask);
                    }
                });
            }
        });
    }

    /**
     * Both the empty-list path and the fetched path end here. The listener may be null, so it is
     * checked before restartSync moves the round on.
     */
    private static void deviceCompleted(LocalSharingManagerImpl manager, SFDataSharingDeviceInfo device,
                                        LocalSharingManagerImpl.FeatureSyncTask syncTask) {
        if (manager.featureUpdateListener != null) {
            manager.featureUpdateListener.onSyncDeviceCompleted(device);
        }
        syncTask.restartSync();
    }
}
