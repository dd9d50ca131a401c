/*
 * Keeps product feature vectors in step between the local recognition store and a remote feature
 * service, using a background thread that starts when the service is created. Each pass first
 * downloads vectors for every product code the server reports, keeping only entries from other
 * devices whose model version matches, and merges them into the local store. It then uploads each
 * local product's vectors as one Base64 blob of big-endian floats, leaving out vectors that match
 * ones from other devices. A bound client supplies parameters and a listener through LocalBinder,
 * and the thread sleeps the configured interval between passes until onDestroy stops it.
 */
package com.mitator.scale.sync.data.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;

import com.blankj.utilcode.util.NetworkUtils;
import com.mitator.fresh.model.sync.client.ModelSyncClient;
import com.mitator.fresh.model.sync.client.config.ClientConfig;
import com.mitator.fresh.model.sync.client.model.FreshFeatureCreateReq;
import com.mitator.fresh.model.sync.client.model.FreshFeatureInfoReq;
import com.mitator.fresh.model.sync.client.model.FreshFeatureInfoResp;
import com.mitator.fresh.model.sync.client.model.FreshFeatureResp;
import com.mitator.recognition.SFAiFreshManager;
import com.mitator.recognition.SFAiFreshManagerImpl;
import com.mitator.recognition.SFAiUpdateManager;
import com.mitator.recognition.config.SFConstant;
import com.mitator.recognition.config.SFMethods;
import com.mitator.recognition.db.bean.ProductFeature;
import com.mitator.scale.sync.data.cloud.SFDataSharingCloudManager.SFFeatureCloudSharingListener;
import com.mitator.scale.sync.data.cloud.SFDataSharingCloudParam;
import com.mitator.scale.sync.data.config.SFDataSharingGlobals;
import com.mitator.scale.sync.data.config.SyncExceptionLogger;
import com.mitator.scale.sync.data.util.FileLogger;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 特征库云同步服务
 * <p>
 */
public class FeatureCloudSyncService extends Service {
    private SyncThread syncThread;
    private ModelSyncClient modelSyncClient;
    private SFDataSharingCloudParam cloudParam;
    private SFAiUpdateManager aiUpdateManager;
    /**
     * The thread reads this before each pause, so a value set through setSyncParam takes effect
     * from the next sleep.
     */
    private int syncIntervalMillis;
    /**
     * May stay null, so every callback below is guarded by a null check.
     */
    private SFFeatureCloudSharingListener listener;

    /**
     * Each loop turn is one full pass: it downloads first and uploads second, so vectors merged in
     * during the download step are already local when the upload filters them.
     */
    private class SyncThread extends Thread {
        private volatile boolean running = false;

        @Override
        public void run() {
            running = true;
            while (running) {
                try {
                    FileLogger.log("sync feature cloud thread start");

                    if (listener != null) {
                        listener.onSyncStart();
                    }

                    // Both checks must pass. If either fails, the pass reports an error and does
                    // no server calls.
                    boolean networkAvailable = NetworkUtils.isAvailable() && NetworkUtils.isConnected();

                    if (!networkAvailable) {
                        FileLogger.log("sync feature cloud thread net is unavailable");
                        if (listener != null) {
                            listener.onSyncError("无法访问网络");
                        }
                        // The continue still runs the finally block, so the thread waits the full
                        // interval before trying again instead of spinning.
                        continue;
                    }

                    // stopSync may have cleared the flag during the network check, and this stops
                    // the pass before any server call.
                    if (!running) {
                        break;
                    }

                    // This request identifies the device and store. It is reused by the download
                    // step and by the foreign-vector lookup in the upload step.
                    FreshFeatureInfoReq req = new FreshFeatureInfoReq();
                    req.setDeviceNo(SFDataSharingGlobals.textValueTwo);
                    req.setLicenseNo(SFMethods.getAuthLicenseNo(FeatureCloudSyncService.this));
                    req.setStoreNo(SFMethods.getAuthStoreNo(FeatureCloudSyncService.this));
                    req.setStoreName(cloudParam.getStoreName());
                    req.setProductNo("31000");
                    req.setProductVersion("1.0.1");
                    req.setVersion(SFConstant.getCurrentModelVersion());

                    // Each server entry is downloaded on its own, so an exception for one code is
                    // logged and the remaining codes are still processed.
                    List<FreshFeatureInfoResp> resps = modelSyncClient.getAllFeatureInfo(req);
                    if (resps != null && !resps.isEmpty()) {
                        for (int i = 0; i < resps.size(); i++) {
                            FreshFeatureInfoResp resp = resps.get(i);
                            try {
                                downloadFeatures(req, resp);
                            } catch (Exception e) {
                                SyncExceptionLogger.logError("sync feature cloud download exception:" + e.getMessage());
                            }
                        }
                    } else {
                        FileLogger.log("sync feature cloud download empty");
                        if (listener != null) {
                            listener.onSyncError("服务器学习数据为空");
                        }
                    }

                    // Maps product code to its server entry; if a code appears twice, the later
                    // entry wins. When resps is null the map stays empty, so every local code is
                    // uploaded with no server count check and no foreign filtering.
                    Map<String, FreshFeatureInfoResp> searchFeatureCloudMap = new HashMap<>();
                    if (resps != null) {
                        for (FreshFeatureInfoResp resp : resps) {
                            searchFeatureCloudMap.put(resp.getCode(), resp);
                        }
                    }

                    // failedCountServer counts codes skipped because the server already holds more
                    // than the maximum, and failedCountLocal counts codes left with nothing to
                    // upload.
                    int successCount = 0;
                    int failedCount = 0;
                    int failedCountLocal = 0;
                    int failedCountServer = 0;
                    // 上传学习库
                    List<String> productCodes = aiUpdateManager.getAllProductFeatureCode();
                    for (int i = 0; i < productCodes.size(); i++) {
                        try {
                            String productCode = productCodes.get(i);
                            if (searchFeatureCloudMap.containsKey(productCode)) {
                                FreshFeatureInfoResp resp = searchFeatureCloudMap.get(productCode);
                                // The check is strictly greater: with a maximum of 20, a server
                                // count of 25 skips the code, while a count of 20 still uploads.
                                if (resp.getCount() > cloudParam.getMaxSyncFeatureCount()) {
                                    failedCountServer++;
                                    continue;
                                }
                            }

                            List<ProductFeature> productFeatures = aiUpdateManager.findProductFeature(productCode);
                            // Only codes the server already knows are filtered, and this costs one
                            // more getFeaturesByCode call per such code.
                            if (productFeatures != null && searchFeatureCloudMap.containsKey(productCode)) {
                                // Features imported from other devices are not uploaded again.
                                productFeatures = removeForeignFeatures(productFeatures, modelSyncClient.getFeaturesByCode(req, productCode));
                            }
                            if (productFeatures == null || productFeatures.isEmpty()) {
                                failedCountLocal++;
                                continue;
                            }

                            // Each feature is 128 floats. For example, 3 features give 384 floats,
                            // which is 1536 bytes. Allocate and wrap both use the default
                            // big-endian order, so upload and download read the bytes the same
                            // way.
                            // Only as many as are copied below, so no empty vector goes up.
                            int size = Math.min(productFeatures.size(), cloudParam.getMaxSyncFeatureCount()) * 128;
                            float[] rList = new float[size];
                            for (int k = 0; k < productFeatures.size(); k++) {
                                if (k < cloudParam.getMaxSyncFeatureCount()) {
                                    System.arraycopy(productFeatures.get(k).getFeature(), 0, rList, k * 128, 128);
                                }
                            }
                            // Four bytes per float. The FloatBuffer view writes into the same heap
                            // array that array() returns.
                            ByteBuffer bbuf = ByteBuffer.allocate(rList.length * 4);
                            FloatBuffer fbuf = bbuf.asFloatBuffer();
                            fbuf.put(rList);
                            byte[] rAll = bbuf.array();

                            String base64 = Base64.encodeToString(rAll, Base64.NO_WRAP);

                            FreshFeatureCreateReq createReq = new FreshFeatureCreateReq();
                            createReq.setDeviceNo(SFDataSharingGlobals.textValueTwo);
                            createReq.setLicenseNo(SFMethods.getAuthLicenseNo(FeatureCloudSyncService.this));
                            createReq.setStoreNo(SFMethods.getAuthStoreNo(FeatureCloudSyncService.this));
                            createReq.setStoreName(cloudParam.getStoreName());
                            createReq.setProductNo("31000");
                            createReq.setProductVersion("1.0.1");
                            createReq.setVersion(SFConstant.getCurrentModelVersion());
                            createReq.setName(productCode);
                            createReq.setCode(productCode);
                            createReq.setFeatureBase64(base64);

                            // If this call throws, the catch below counts a failure and
                            // successCount is not raised.
                            modelSyncClient.createFeature(createReq);

                            successCount++;
                        } catch (Exception e) {
                            failedCount++;
                            FileLogger.log("sync feature cloud uploadSingleFeature exception:" + e.getMessage());
                        }
                    }

                    FileLogger.log("sync feature cloud uploadSingleFeature success:" + successCount + ", fail:" + failedCount + ", failedCountServer:" + failedCountServer
                            + ", failedCountLocal:" + failedCountLocal + ", all:" + productCodes.size());

                    if (listener != null) {
                        listener.onSyncCompleted();
                    }

                    FileLogger.log("sync feature cloud thread end");
                } catch (Throwable throwable) {
                    SyncExceptionLogger.logError("sync feature cloud thread run exception:", throwable);
                    if (listener != null) {
                        listener.onSyncError(throwable.getMessage());
                    }
                } finally {
                    // A stopped thread skips the pause so it can leave the loop at once.
                    if (running) {
                        try {
                            Thread.sleep(syncIntervalMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Clears the flag before interrupting, so a thread woken from sleep exits instead of
         * starting another pass.
         */
        public void stopSync() {
            running = false;
            try {
                this.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Merges one server product entry into the local store. It fetches every vector blob for the
     * code, skips blobs from this device, blobs with a different model version and blobs whose
     * float count is not a multiple of 128, and appends each remaining vector not already held.
     * The merged list then replaces the product's stored features.
     */
    private void downloadFeatures(FreshFeatureInfoReq req, FreshFeatureInfoResp resp) {
        if (resp == null) {
            return;
        }

        String code = resp.getCode();
        int count = resp.getCount();
        List<ProductFeature> productFeaturesLocal = aiUpdateManager.findProductFeature(code);
        if (productFeaturesLocal == null) {
            productFeaturesLocal = new ArrayList<>();
        }
        // Only a local count above the maximum stops the download; a count equal to the maximum
        // goes on and can grow past it.
        if (productFeaturesLocal.size() > cloudParam.getMaxSyncFeatureCount()) {
            FileLogger.log("sync feature cloud download over size, local:" + productFeaturesLocal.size() + ", max:" + cloudParam.getMaxSyncFeatureCount());
            return;
        }

        FileLogger.log("sync feature cloud download count:" + count + ", code:" + code + ", current-local:" + productFeaturesLocal.size());
        List<FreshFeatureResp> values = modelSyncClient.getFeaturesByCode(req, code);
        if (values == null || values.isEmpty()) {
            return;
        }

        int featureCount = 0;
        int featureFailedCountDV = 0;
        int featureFailedCountV = 0;
        int featureFailedCountDT = 0;

        for (int i = 0; i < values.size(); i++) {
            FreshFeatureResp value = values.get(i);
            String deviceNo = value.getDeviceNo();
            // Blobs uploaded by this device are skipped, so its own vectors are never imported
            // back.
            if (SFDataSharingGlobals.textValueTwo.equals(deviceNo)) {
                featureFailedCountDV++;
                continue;
            }

            String versionCurrent = SFConstant.getCurrentModelVersion();
            String versionCloud = value.getVersion();
            if (!versionCurrent.equals(versionCloud)) {
                // 模型版本不匹配不导入
                featureFailedCountV++;
                continue;
            }

            byte[] bytes = Base64.decode(value.getFeatureBase64(), Base64.NO_WRAP);
            float[] rAll = null;

            if (bytes == null) {
                // do nothing
            } else {
                ByteBuffer bbuf = ByteBuffer.wrap(bytes);
                FloatBuffer fbuf = bbuf.asFloatBuffer();
                rAll = new float[fbuf.limit()];
                fbuf.get(rAll);
            }

            // Each vector is 128 floats. For example, 256 floats give 2 vectors, while 200 floats
            // leave a remainder and the whole blob is rejected.
            if (rAll.length % 128 != 0) {
                featureFailedCountDT++;
                continue;
            }

            int featureLength = rAll.length / 128;
            for (int k = 0; k < featureLength; k++) {
                float[] feature = new float[128];
                System.arraycopy(rAll, k * 128, feature, 0, 128);
                // Vectors already held locally are not appended again.
                if (containsFeature(productFeaturesLocal, feature)) {
                    continue;
                }

                // New vectors take the model version and code from the server blob.
                ProductFeature productFeature = new ProductFeature();
                productFeature.setFeature(feature);
                productFeature.setModelVersion(value.getVersion());
                productFeature.setProductCode(value.getCode());

                productFeaturesLocal.add(productFeature);
            }

            // Counts accepted blobs, not vectors, so a blob whose vectors were all duplicates
            // still counts.
            featureCount++;
        }

        // The call receives the whole merged list, existing plus new vectors. It is skipped only
        // when there were no local vectors and nothing was added.
        if (!productFeaturesLocal.isEmpty()) {
            aiUpdateManager.resetProductFeature(code, productFeaturesLocal);
        }

        if (listener != null) {
            // Reports the total number of blobs fetched and how many were accepted for this code.
            listener.onSyncDownloadProcess(code, values.size(), featureCount);
        }
        FileLogger.log("sync feature cloud download finish, code:" + code + ", count:" + featureCount + ", failDv:" + featureFailedCountDV + ", failV:" + featureFailedCountV
                + ", failDt:" + featureFailedCountDT + ", final-local:" + productFeaturesLocal.size());
    }

    /**
     * Compares the full arrays element by element with a linear scan, so the cost grows with the
     * list size times 128.
     */
    private static boolean containsFeature(List<ProductFeature> features, float[] feature) {
        for (ProductFeature pf : features) {
            if (Arrays.equals(pf.getFeature(), feature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the local vectors that match no vector held on the server from another device. With
     * no server values the local list is returned as is; otherwise a new list keeps the local
     * order.
     */
    private List<ProductFeature> removeForeignFeatures(List<ProductFeature> local, List<FreshFeatureResp> values) {
        if (values == null || values.isEmpty()) {
            return local;
        }
        List<ProductFeature> foreign = new ArrayList<>();
        for (FreshFeatureResp value : values) {
            // Own-device blobs are not counted as foreign, so vectors this device uploaded earlier
            // stay in the upload.
            if (SFDataSharingGlobals.textValueTwo.equals(value.getDeviceNo()) || value.getFeatureBase64() == null) {
                continue;
            }
            FloatBuffer fbuf = ByteBuffer.wrap(Base64.decode(value.getFeatureBase64(), Base64.NO_WRAP)).asFloatBuffer();
            // Trailing floats short of a full vector are ignored. For example, 300 floats yield 2
            // vectors and the last 44 are dropped.
            while (fbuf.remaining() >= 128) {
                float[] feature = new float[128];
                fbuf.get(feature);
                ProductFeature pf = new ProductFeature();
                pf.setFeature(feature);
                foreign.add(pf);
            }
        }
        List<ProductFeature> own = new ArrayList<>();
        for (ProductFeature pf : local) {
            if (!containsFeature(foreign, pf.getFeature())) {
                own.add(pf);
            }
        }
        return own;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but all of them act on this one service instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public void setCloudParam(SFDataSharingCloudParam param) {
            FeatureCloudSyncService.this.setSyncParam(param);
        }

        public void setListener(SFFeatureCloudSharingListener listener) {
            FeatureCloudSyncService.this.setListener(listener);
        }

    }

    @Override
    public void onCreate() {
        ClientConfig config = new ClientConfig();
        config.setAppAuth(SFDataSharingGlobals.appAuth);
        config.setConnectTimeOutInSeconds(30);
        // A system property can override the server URL; otherwise the default is used.
        config.setServerUrl(System.getProperty(SFAiFreshManagerImpl.FEATURE_SYNC_URL_PROPERTY, "https://api.featuresync.example"));
        modelSyncClient = ModelSyncClient.getInstance(config);
        cloudParam = new SFDataSharingCloudParam();
        aiUpdateManager = (SFAiUpdateManager) SFAiFreshManager.getInstance(this);
        // Stores the device id in a shared global. It is sent as the device number and compared
        // with each blob's device number during download and foreign filtering.
        SFDataSharingGlobals.textValueTwo = aiUpdateManager.getDeviceId();
        int minutes = 60;
        // One hour, which is 3,600,000 ms, until setSyncParam replaces it.
        syncIntervalMillis = minutes * 60 * 1000;

        // Stops a thread that is still running, so no two sync loops run at once.
        if (syncThread != null && syncThread.running) {
            syncThread.stopSync();
        }
        syncThread = new SyncThread();
        syncThread.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileLogger.log("sync feature cloud service onDestroy");

        FileLogger.log("sync feature cloud stopSyncThread");
        // Clearing the reference after stopping lets a later onCreate start a fresh thread.
        if (syncThread != null) {
            syncThread.stopSync();
            syncThread = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service it recreates it, and onCreate then starts a new
        // thread with the default parameters.
        return START_STICKY;
    }

    /**
     * Replaces the whole parameter object. The thread reads its store name and maximum count at
     * the points where it uses them, so later checks in a running pass see the new values.
     */
    public void setSyncParam(SFDataSharingCloudParam param) {
        this.cloudParam = param;
        this.syncIntervalMillis = param.getSharingIntervalMinutes() * 60 * 1000;
        // Any result below 1, such as zero minutes, falls back to a 10 ms pause.
        if (syncIntervalMillis < 1) {
            syncIntervalMillis = 10;
        }
        FileLogger.log("sync feature cloud set param:" + param);
    }

    public void setListener(SFFeatureCloudSharingListener listener) {
        this.listener = listener;
    }

}
