/*
 * Receives the result of fetching a product feature code list during a feature sync task and
 * reports it back to the LocalSharingManagerImpl that owns that task. Start sets the manager's
 * featureSyncRunning flag, and completion or failure clears it. On failure it logs the error,
 * tells the feature update listener which master device failed, then restarts the task on the IO
 * pool. On success the list is handed to a runnable on the IO pool.
 */
package com.mitator.scale.sync.data.local;

import com.blankj.utilcode.util.ThreadUtils;
import com.mitator.scale.sync.data.bean.SFDataSharingDeviceInfo;
import com.mitator.scale.sync.data.client.api.callback.GetProductFeatureCodeListCallback;
import com.mitator.scale.sync.data.config.SyncExceptionLogger;

import java.util.List;

class FeatureCodeListCallback
    implements GetProductFeatureCodeListCallback
{
    final LocalSharingManagerImpl.FeatureSyncTask syncTask;

    FeatureCodeListCallback(LocalSharingManagerImpl.FeatureSyncTask syncTask)
    {
        this.syncTask = syncTask;
    }

    @Override
    public void onGetProductFeatureCodeListComplete()
    {
        syncTask.manager.featureSyncRunning = false;
    }

    @Override
    public void onGetProductFeatureCodeListFailed(String exception)
    {
        syncTask.manager.featureSyncRunning = false;
        SyncExceptionLogger.logError((new StringBuilder()).append("sync feature get code list failed exception:").append(exception).toString());
        // deviceIndex must still be a valid index into masterDevices here, or get throws before
        // the listener is told and before the retry is queued.
        SFDataSharingDeviceInfo device = syncTask.manager.masterDevices.get(syncTask.deviceIndex);
        if(syncTask.manager.featureUpdateListener != null)
            syncTask.manager.featureUpdateListener.onSyncDeviceError(device, exception);
        // The restart runs on the IO pool, not inside this callback.
        ThreadUtils.getIoPool().execute(new FeatureCodeRetryRunnable(this));
    }

    @Override
    public void onGetProductFeatureCodeListStart()
    {
        syncTask.manager.featureSyncRunning = true;
    }

    @Override
    public void onGetProductFeatureCodeListSucceed(List<String> list)
    {
        // Processing moves off the calling thread, and featureSyncRunning is not cleared on this
        // path.
        ThreadUtils.getIoPool().execute(new FeatureCodeSucceedRunnable(this, list));
    }
}
