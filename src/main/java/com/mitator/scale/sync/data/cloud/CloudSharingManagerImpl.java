/*
 * Runs cloud feature sync through FeatureCloudSyncService. Start stores the app auth globally,
 * then starts and binds the service; stop unbinds and stops it. When the binding connects, the
 * service's local binder receives the current cloud parameters and listener; later
 * setCloudSharingParam calls are pushed to the binder, but a listener set later is not. The
 * running flag, not the binding, guards against a second start.
 */
package com.mitator.scale.sync.data.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.mitator.scale.sync.data.SFDataSharingErrorCode;
import com.mitator.scale.sync.data.config.SFDataSharingGlobals;
import com.mitator.scale.sync.data.config.SyncExceptionLogger;
import com.mitator.scale.sync.data.service.FeatureCloudSyncService;
import com.mitator.scale.sync.data.util.FileLogger;

class CloudSharingManagerImpl extends SFDataSharingCloudManager {

    /**
     * The same connection object is used for bind and unbind, which Android requires to match.
     */
    private final CloudServiceConnection connection = new CloudServiceConnection();
    private SFDataSharingCloudParam cloudParam = new SFDataSharingCloudParam();
    private FeatureCloudSyncService.LocalBinder syncBinder;
    /**
     * Set as soon as binding is requested, before the service connects, and cleared by stop even
     * when stopping throws.
     */
    private boolean running = false;

    public CloudSharingManagerImpl(Context context) {
        super(context);
    }


    @Override
    public SFDataSharingCloudParam getCloudSharingParam() {
        if (cloudParam == null) {
            cloudParam = new SFDataSharingCloudParam();
        }
        return cloudParam;
    }


    @Override
    public void setCloudSharingParam(SFDataSharingCloudParam cloudParam) {
        if (cloudParam != null) {
            this.cloudParam = cloudParam;
        }
        if (syncBinder != null) {
            syncBinder.setCloudParam(this.cloudParam);
        }
    }

    /**
     * 启动云数据同步服务
     */
    @Override
    public SFDataSharingErrorCode startCloudFeatureAutoSharingService(String syncAppAuth) {

        if (TextUtils.isEmpty(syncAppAuth)) {
            // Checked before the running flag, so an empty auth reports PARAM_ERROR even while a
            // sync runs.
            return SFDataSharingErrorCode.PARAM_ERROR.setMessage("appAuth不能为空");
        }

        FileLogger.log("feature sync manager cloud start service:" + running);
        if (running) return SFDataSharingErrorCode.SERVER_BUSY;

        SFDataSharingGlobals.appAuth = syncAppAuth;

        //绑定服务
        Intent serviceIntent = new Intent(appContext, FeatureCloudSyncService.class);
        // Started as well as bound, so the service does not live only as long as this binding;
        // stop has to undo both.
        appContext.startService(serviceIntent);
        appContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

        running = true;

        return SFDataSharingErrorCode.SUCCESS;
    }

    /**
     * 停止云数据同步服务
     */
    @Override
    public void stopCloudFeatureAutoSharingService() {
        try {
            FileLogger.log("feature sync manager cloud stop service");
            // The binding made by start is released even before onServiceConnected has run, then
            // stopService runs.
            if (connection != null && (running || syncBinder != null)) {
                appContext.unbindService(connection);
                syncBinder = null;
            }
            Intent serviceIntent = new Intent(appContext, FeatureCloudSyncService.class);
            appContext.stopService(serviceIntent);
        } catch (Exception ex) {
            SyncExceptionLogger.logError("feature sync manager cloud stop exception:", ex);
        }
        running = false;
    }

    private class CloudServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FileLogger.log("feature sync manager cloud on connect");
            // The cast holds only for a binder returned from the same process.
            syncBinder = (FeatureCloudSyncService.LocalBinder) service;
            syncBinder.setCloudParam(cloudParam);
            syncBinder.setListener(listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // syncBinder is left as it was; only stop clears it.
            FileLogger.log("feature sync manager cloud on disconnect");
        }
    }

}
