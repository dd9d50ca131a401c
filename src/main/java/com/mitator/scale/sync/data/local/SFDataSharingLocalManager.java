/*
 * Defines the API for local data sharing: managing the list of master devices, starting and
 * stopping the sharing server, running the local auto-update thread and holding sharing
 * parameters. getInstance lazily creates one LocalSharingManagerImpl under a static lock and
 * returns that same object on every later call, ignoring any Context passed after the first. The
 * constructor stores the application context both on the instance and in SFDataSharingGlobals.
 * Listeners set here are kept in protected fields so the implementation can report server status
 * and feature sync progress.
 */
package com.mitator.scale.sync.data.local;

import android.content.Context;

import com.mitator.scale.sync.data.SFDataSharingErrorCode;
import com.mitator.scale.sync.data.bean.SFDataSharingDeviceInfo;
import com.mitator.scale.sync.data.config.SFDataSharingGlobals;

import java.util.List;

public abstract class SFDataSharingLocalManager {
    private static final Object LOCK = new Object();
    /**
     * Typed as the concrete implementation; it is created once and never reset.
     */
    private static LocalSharingManagerImpl instance;

    protected Context appContext;
    protected SFLocalSharingServerStatusListener serverStatusListener;

    /**
     * Read by FeatureCodeListCallback through the manager; it may be null, so callers check it
     * before use.
     */
    protected SFFeatureUpdateListener featureUpdateListener;

    protected SFDataSharingLocalManager(Context appContext) {
        // Keeps the application context rather than the one given, so that a shorter-lived Context
        // passed in is not retained.
        this.appContext = appContext.getApplicationContext();
        SFDataSharingGlobals.appContext = this.appContext;
    }

    public static SFDataSharingLocalManager getInstance(Context appContext) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LocalSharingManagerImpl(appContext);
            }
        }
        return instance;
    }

    public abstract List<SFDataSharingDeviceInfo> getAllMasterDevices();

    public abstract void addMasterDevices(SFDataSharingDeviceInfo info);

    public abstract void clearMasterDevices();

    public abstract void removeMasterDevices(SFDataSharingDeviceInfo info);

    public abstract boolean isUpdateThreadRunning();

    public abstract SFDataSharingErrorCode startServer(int maxThreadCount);
    public abstract SFDataSharingErrorCode restartServer();
    public abstract void stopServer();

    public abstract void stopLocalDataAutoUpdateThread();

    public abstract SFDataSharingErrorCode startLocalDataAutoUpdateThread();

    public abstract void setLocalSharingParam(SFDataSharingLocalParam param);

    public abstract SFDataSharingLocalParam getLocalSharingParam();

    public void setFeatureUpdateListener(SFFeatureUpdateListener listener) {
        this.featureUpdateListener = listener;
    }

    public void setLocalSharingServerStatusListener(SFLocalSharingServerStatusListener listener) {
        this.serverStatusListener = listener;
    }

    public interface SFLocalSharingServerStatusListener {

        void onServerStart();

        void onServerError(Throwable throwable);

        void onServerStop();

    }

    public interface SFFeatureUpdateListener {

        //开始同步时执行
        void onSyncStart();

        //开始同步某个设备时执行
        void onSyncDeviceStart(SFDataSharingDeviceInfo currentSyncedDevice);

        //某个文件下载进度回调
        void onSyncDownloadProcess(String filePath, int progress);

        //某个设备同步完成时执行
        void onSyncDeviceCompleted(SFDataSharingDeviceInfo currentSyncedDevice);

        //某个同步过程中出错时执行
        void onSyncDeviceError(SFDataSharingDeviceInfo currentSyncedDevice, String errorMessage);

        //同步完成时执行
        void onSyncCompleted();

    }

}
