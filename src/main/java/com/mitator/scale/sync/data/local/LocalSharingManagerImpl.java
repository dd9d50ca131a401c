package com.mitator.scale.sync.data.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitator.recognition.SFAiFreshManager;
import com.mitator.recognition.SFAiUpdateManager;
import com.mitator.recognition.config.SFConstant;
import com.mitator.recognition.db.bean.ProductFeature;
import com.mitator.scale.sync.data.SFDataSharingErrorCode;
import com.mitator.scale.sync.data.bean.SFDataSharingDeviceInfo;
import com.mitator.scale.sync.data.client.api.ProductFeatureApi;
import com.mitator.scale.sync.data.config.SyncExceptionLogger;
import com.mitator.scale.sync.data.server.server.DataSharingServerManager;
import com.mitator.scale.sync.data.util.FileLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The local data sharing: this scale's server (DataSharingServerService) offers its learned
 * features to other scales, and the auto-update thread pulls the features of the master devices
 * into this scale's engine, one device after the other, every sharing interval.
 */
class LocalSharingManagerImpl extends SFDataSharingInnerManager {

    /**
     * The port of DataSharingServerService, the same on every scale.
     */
    private static final int SERVER_PORT = 20234;

    final List<SFDataSharingDeviceInfo> masterDevices = new CopyOnWriteArrayList<>();
    volatile boolean featureSyncRunning;

    private final SFAiUpdateManager aiUpdateManager;
    /**
     * The features pulled in the running round, merged into the engine by updateLocalFeatures.
     */
    private final List<ProductFeature> pulledFeatures = new ArrayList<>();
    private SFDataSharingLocalParam localParam = new SFDataSharingLocalParam();
    private boolean serverStarted;
    private boolean serverReceiverRegistered;
    private Thread updateThread;
    private CountDownLatch roundFinished;

    /**
     * Hands the server's start, stop and error broadcasts to the status listener.
     */
    private final BroadcastReceiver serverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (serverStatusListener == null) {
                return;
            }
            switch (intent.getIntExtra(DataSharingServerManager.FEATURE_SYNC_CMD_KEY, 0)) {
                case DataSharingServerManager.FEATURE_SYNC_START:
                    serverStatusListener.onServerStart();
                    break;
                case DataSharingServerManager.FEATURE_SYNC_ERROR:
                    serverStatusListener.onServerError(new Exception(intent.getStringExtra(DataSharingServerManager.FEATURE_SYNC_MESSAGE_KEY)));
                    break;
                case DataSharingServerManager.FEATURE_SYNC_STOP:
                    serverStatusListener.onServerStop();
                    break;
            }
        }
    };

    LocalSharingManagerImpl(Context appContext) {
        super(appContext);
        aiUpdateManager = (SFAiUpdateManager) SFAiFreshManager.getInstance(this.appContext);
    }

    @Override
    public List<SFDataSharingDeviceInfo> getAllMasterDevices() {
        return new ArrayList<>(masterDevices);
    }

    /**
     * A device with the address of one already listed replaces it.
     */
    @Override
    public synchronized void addMasterDevices(SFDataSharingDeviceInfo info) {
        removeMasterDevices(info);
        masterDevices.add(info);
    }

    @Override
    public synchronized void clearMasterDevices() {
        masterDevices.clear();
    }

    @Override
    public synchronized void removeMasterDevices(SFDataSharingDeviceInfo info) {
        for (SFDataSharingDeviceInfo device : masterDevices) {
            if (device.ip != null && device.ip.equals(info.ip)) {
                masterDevices.remove(device);
            }
        }
    }

    @Override
    public synchronized boolean isUpdateThreadRunning() {
        return updateThread != null && updateThread.isAlive();
    }

    @Override
    public synchronized SFDataSharingErrorCode startServer(int maxThreadCount) {
        if (serverStarted) {
            return SFDataSharingErrorCode.SERVER_BUSY;
        }
        DataSharingServerManager serverManager = DataSharingServerManager.getInstance(appContext);
        if (!serverReceiverRegistered) {
            serverManager.registerReceiver(serverReceiver);
            serverReceiverRegistered = true;
        }
        serverManager.startService();
        serverStarted = true;
        FileLogger.log("local sharing server start");
        return SFDataSharingErrorCode.SUCCESS;
    }

    @Override
    public synchronized SFDataSharingErrorCode restartServer() {
        stopServer();
        return startServer(0); // the server takes no thread count
    }

    @Override
    public synchronized void stopServer() {
        if (serverStarted) {
            DataSharingServerManager.getInstance(appContext).stopService();
            serverStarted = false;
            FileLogger.log("local sharing server stop");
        }
    }

    @Override
    public synchronized void stopLocalDataAutoUpdateThread() {
        if (updateThread != null) {
            updateThread.interrupt();
            updateThread = null;
        }
        ProductFeatureApi.getInstance(appContext).dispose();
    }

    /**
     * Pulls at once, then every sharing interval, until stopped.
     */
    @Override
    public synchronized SFDataSharingErrorCode startLocalDataAutoUpdateThread() {
        if (masterDevices.isEmpty()) {
            return SFDataSharingErrorCode.EMPTY_DEVICE;
        }
        if (isUpdateThreadRunning()) {
            return SFDataSharingErrorCode.SYSTEM_BUSY;
        }
        updateThread = new Thread("local-feature-sync") {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        if (localParam.isSharingFeatures()) {
                            syncAllDevices();
                        }
                        Thread.sleep(TimeUnit.MINUTES.toMillis(localParam.getSharingIntervalMinutes()));
                    }
                } catch (InterruptedException e) {
                    FileLogger.log("local feature sync thread stopped");
                }
            }
        };
        updateThread.start();
        return SFDataSharingErrorCode.SUCCESS;
    }

    /**
     * One round over the master devices; returns when the last one is done.
     */
    private void syncAllDevices() throws InterruptedException {
        synchronized (pulledFeatures) {
            pulledFeatures.clear();
        }
        roundFinished = new CountDownLatch(1);
        if (featureUpdateListener != null) {
            featureUpdateListener.onSyncStart();
        }
        new FeatureSyncTask(this, 0).startSync();
        roundFinished.await();
    }

    /**
     * After the last device: the pulled features go into the engine.
     */
    private void finishRound() {
        updateLocalFeatures();
        if (featureUpdateListener != null) {
            featureUpdateListener.onSyncCompleted();
        }
        if (roundFinished != null) {
            roundFinished.countDown();
        }
    }

    void addPulledFeatures(List<ProductFeature> features) {
        synchronized (pulledFeatures) {
            pulledFeatures.addAll(features);
        }
    }

    /**
     * Adds each pulled feature of this model version that the product does not have yet.
     */
    @Override
    public SFDataSharingErrorCode updateLocalFeatures() {
        List<ProductFeature> features;
        synchronized (pulledFeatures) {
            features = new ArrayList<>(pulledFeatures);
            pulledFeatures.clear();
        }
        int added = 0;
        // Each product's list is read once and stored once, with all that was added to it
        Map<String, List<ProductFeature>> changed = new HashMap<>();
        for (ProductFeature feature : features) {
            if (feature.getProductCode() == null || feature.getFeature() == null
                    || !SFConstant.getCurrentModelVersion().equals(feature.getModelVersion())) {
                continue;
            }
            List<ProductFeature> local = changed.get(feature.getProductCode());
            if (local == null) {
                local = aiUpdateManager.findProductFeature(feature.getProductCode());
            }
            if (local == null) {
                local = new ArrayList<>();
            }
            boolean known = false;
            for (ProductFeature localFeature : local) {
                known |= Arrays.equals(localFeature.getFeature(), feature.getFeature());
            }
            if (!known) {
                local.add(feature);
                changed.put(feature.getProductCode(), local);
                added++;
            }
        }
        for (Map.Entry<String, List<ProductFeature>> product : changed.entrySet()) {
            aiUpdateManager.resetProductFeature(product.getKey(), product.getValue());
        }
        FileLogger.log("local features updated, received:" + features.size() + ", added:" + added);
        return SFDataSharingErrorCode.SUCCESS;
    }

    @Override
    public void setLocalSharingParam(SFDataSharingLocalParam param) {
        this.localParam = param;
    }

    @Override
    public SFDataSharingLocalParam getLocalSharingParam() {
        return localParam;
    }

    /**
     * Pulls the features of the master device at deviceIndex: its code list, then the features of
     * those codes (FeatureCodeListCallback, FeatureCodeSucceedRunnable).
     */
    static class FeatureSyncTask {
        final LocalSharingManagerImpl manager;
        final int deviceIndex;

        FeatureSyncTask(LocalSharingManagerImpl manager, int deviceIndex) {
            this.manager = manager;
            this.deviceIndex = deviceIndex;
        }

        /**
         * Skips the devices that need no sync; past the last device the round ends.
         */
        void startSync() {
            if (!manager.isUpdateThreadRunning()) {
                return;
            }
            if (deviceIndex >= manager.masterDevices.size()) {
                manager.finishRound();
                return;
            }
            SFDataSharingDeviceInfo device = manager.masterDevices.get(deviceIndex);
            if (!device.needSync) {
                restartSync();
                return;
            }
            if (manager.featureUpdateListener != null) {
                manager.featureUpdateListener.onSyncDeviceStart(device);
            }
            try {
                ProductFeatureApi api = ProductFeatureApi.getInstance(manager.appContext);
                api.changeServerUrl("http://" + device.ip + ":" + SERVER_PORT + "/");
                api.fetchFeatureCodes(new FeatureCodeListCallback(this));
            } catch (Exception e) {
                SyncExceptionLogger.logError("local feature sync start exception:", e);
                if (manager.featureUpdateListener != null) {
                    manager.featureUpdateListener.onSyncDeviceError(device, e.getMessage());
                }
                restartSync();
            }
        }

        /**
         * This device is done or failed: the sync goes on with the next device.
         */
        void restartSync() {
            new FeatureSyncTask(manager, deviceIndex + 1).startSync();
        }
    }
}
