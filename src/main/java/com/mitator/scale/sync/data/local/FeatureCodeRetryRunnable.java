/*
 * Runnable queued by FeatureCodeListCallback after a failed code list fetch; it restarts the sync
 * task that callback belongs to.
 */
package com.mitator.scale.sync.data.local;

class FeatureCodeRetryRunnable implements Runnable
{
    final FeatureCodeListCallback callback;

    FeatureCodeRetryRunnable(FeatureCodeListCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.syncTask.restartSync();
    }
}
