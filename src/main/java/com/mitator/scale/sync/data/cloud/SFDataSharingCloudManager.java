/*
 * Public entry point for cloud feature sync. getInstance creates one CloudSharingManagerImpl per
 * process under a lock and keeps the application context. Callers set parameters and a listener,
 * start the service with an app auth, and stop it later; the implementation hands the stored
 * listener to the service when it connects.
 */
package com.mitator.scale.sync.data.cloud;

import android.content.Context;

import com.mitator.scale.sync.data.SFDataSharingErrorCode;

public abstract class SFDataSharingCloudManager {

    protected Context appContext;
    protected SFFeatureCloudSharingListener listener;

    /**
     * Only ever holds a CloudSharingManagerImpl; the Context passed to later getInstance calls is
     * ignored.
     */
    private static SFDataSharingCloudManager instance;
    private static final Object instanceLock = new Object();


    protected SFDataSharingCloudManager(Context context) {
        appContext = context.getApplicationContext();
    }


    public static SFDataSharingCloudManager getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new CloudSharingManagerImpl(context);
            }
        }
        return instance;
    }


    public interface SFFeatureCloudSharingListener {
        //同步开始
        void onSyncStart();
        //下载数据处理进度
        void onSyncDownloadProcess(String event, int progress, int total);
        //同步完成
        void onSyncCompleted();
        //同步异常
        void onSyncError(String errMsg);
    }


    /**
     * 启动系统唯一可用的云同步服务
     *
     * @param syncAppAuth AppAuth授权码
     */
    public abstract SFDataSharingErrorCode startCloudFeatureAutoSharingService(String syncAppAuth);

    /**
     * 停止系统唯一可用的云同步服务
     */
    public abstract void stopCloudFeatureAutoSharingService();

    /**
     * 设置数据同步云参数
     */
    public abstract void setCloudSharingParam(SFDataSharingCloudParam param);


    /**
     * 获取云数据同步参数信息
     */
    public abstract SFDataSharingCloudParam getCloudSharingParam();

    /**
     * 设置特征数据云同步监听器
     */
    public void setFeatureCloudSharingListener(SFFeatureCloudSharingListener listener) {
        // Only stored here; the implementation reads it when the service connects, so it has to be
        // set before start to reach the service.
        this.listener = listener;
    }


}
