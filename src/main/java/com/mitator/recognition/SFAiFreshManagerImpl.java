/*
 * Keeps the learned features of each product code both in a concurrent map and as one JSON file
 * per code under sf_features, and matches pictures against them. init checks the licence through
 * SFAuthManager unless trial mode is set, then loads the files. Until that succeeds, recognize,
 * feedback and saveImageFeature answer with an error. recognize crops the picture, extracts a
 * feature and scores every product by cosine similarity; feedback and saveImageFeature append
 * features, keeping only the newest per code. The licence calls need setAppAuth first, and the two
 * thresholds persist in the sf_ai_fresh preferences.
 */
package com.mitator.recognition;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.mitator.auth.AppContextHolder;
import com.mitator.auth.SFAuthManager;
import com.mitator.auth.bean.SFAuthInfo;
import com.mitator.check.jni.ImageProc;
import com.mitator.fresh.data.collector.client.FreshDataCollectorClient;
import com.mitator.fresh.data.collector.client.config.FreshDCClientConfig;
import com.mitator.recognition.bean.CropPoints;
import com.mitator.recognition.bean.MatchResult;
import com.mitator.recognition.bean.SFActiveInfo;
import com.mitator.recognition.bean.SFAppInfo;
import com.mitator.recognition.bean.SFProductInfo;
import com.mitator.recognition.bean.SFRecognizedResult;
import com.mitator.recognition.config.SFConstant;
import com.mitator.recognition.config.SFMethods;
import com.mitator.recognition.db.bean.ProductFeature;
import com.mitator.recognition.model.FeatureModel;
import com.mitator.recognition.online.upload.bean.ExceptionTaskBean;
import com.mitator.recognition.util.GsonUtils;
import com.mitator.recognition.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SFAiFreshManagerImpl implements SFAiUpdateManager {
    /**
     * The system property that replaces the licence server's fixed address (SFAuthManager.AUTH_IP),
     * e.g. http://127.0.0.1:8080 for a server on this machine.
     */
    public static final String AUTH_URL_PROPERTY = "sf.auth.url";
    /**
     * Likewise for the SaaS server (https://api.vendor.example: products, their config and the
     * data collector), its MQTT broker (wss://api.vendor.example/mqtt) and the cloud feature
     * service (https://api.featuresync.example).
     */
    public static final String SAAS_URL_PROPERTY = "sf.saas.url";
    public static final String MQTT_URL_PROPERTY = "sf.mqtt.url";
    public static final String FEATURE_SYNC_URL_PROPERTY = "sf.featuresync.url";
    private static final String VERSION = "1.0.0";
    /**
     * The oldest features of a product go first past this count.
     */
    private static final int MAX_PRODUCT_FEATURES = 20;
    /**
     * Gson needs this captured type to turn a feature file back into a list of ProductFeature
     * rather than a list of raw maps.
     */
    private static final Type FEATURE_LIST = new TypeToken<List<ProductFeature>>() {}.getType();
    /**
     * Created lazily by getInstance and then shared.
     */
    private static SFAiFreshManagerImpl instance;

    private final String deviceId;
    private final Context appContext;
    private final SharedPreferences prefs;
    private final File featureDir;
    /**
     * The values are unmodifiable lists that the writers replace whole under this object's lock,
     * so recognize can read them without locking.
     */
    private final ConcurrentHashMap<String, List<ProductFeature>> productFeatures = new ConcurrentHashMap<>();
    private final SFAiFreshParam param = new SFAiFreshParam();
    private String appAuth;
    private SFAppInfo appInfo = new SFAppInfo();
    /**
     * Sent to the licence server as the product number.
     */
    private final String productNo = "31000";
    /**
     * Set by setTrial; when true, init skips the licence check.
     */
    private boolean trial;
    /**
     * True only between a successful init and the next release or init.
     */
    private boolean initialized;
    /**
     * Null until setCropPoints is called, and while null recognize uses the whole picture.
     */
    private Rect cropArea;

    static synchronized SFAiFreshManagerImpl getInstance(Context context) {
        if (instance == null) {
            instance = new SFAiFreshManagerImpl(context);
        }
        return instance;
    }

    SFAiFreshManagerImpl(Context context) {
        appContext = context.getApplicationContext();
        // SFAuthErrorCode and SFErrorCode give their localized text once this is set.
        AppContextHolder.context = appContext;
        deviceId = ImageProc.getDeviceTag(appContext);
        featureDir = new File(appContext.getFilesDir(), "sf_features");
        prefs = appContext.getSharedPreferences("sf_ai_fresh", Context.MODE_PRIVATE);
        // A stored threshold wins over the default of a new SFAiFreshParam; without a stored value
        // the default stays.
        param.compareThreshold = prefs.getFloat("compareThreshold", param.compareThreshold);
        param.baseThreshold = prefs.getFloat("baseThreshold", param.baseThreshold);
    }

    @Override
    public void setAppAuth(String appAuth) {
        this.appAuth = appAuth;
    }

    @Override
    public void setAppInfo(SFAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    @Override
    public SFAiFreshParam getParam() {
        return param;
    }

    @Override
    public int setParam(SFAiFreshParam newParam) {
        param.compareThreshold = newParam.compareThreshold;
        param.baseThreshold = newParam.baseThreshold;
        param.clearDataParam = newParam.clearDataParam;
        // Only the two thresholds are persisted; clearDataParam is kept in memory alone.
        prefs.edit().putFloat("compareThreshold", param.compareThreshold)
                .putFloat("baseThreshold", param.baseThreshold).apply();
        return 0;
    }

    @Override
    public synchronized SFErrorCode init(SFAiFreshParam newParam) {
        // Cleared first, so a refused licence leaves recognition disabled even after an earlier
        // successful init.
        initialized = false;
        if (newParam != null) {
            setParam(newParam);
        }
        if (!trial) {
            SFErrorCode licence = checkLicense();
            if (!licence.isOk()) {
                Logger.log("sf fresh init, licence refused:" + licence);
                return licence;
            }
        }
        // Replaces the whole cache with what is on disk, after deleting files older than the
        // reserved days.
        int products = loadFeatureData();
        Logger.log("sf fresh init, trial:" + trial + ", products:" + products);
        initialized = true;
        return SFErrorCode.SUCCESS;
    }

    @Override
    public int release() {
        // Only turns off the calls that check initialized; the cached features and the files stay,
        // and init must run again before recognition.
        initialized = false;
        return 0;
    }

    /**
     * The licence manager, given this app's auth and the store and licence numbers.
     */
    private SFAuthManager authManager(String storeNo, String licenseNo) {
        SFAuthInfo authInfo = new SFAuthInfo();
        authInfo.appAuth = appAuth;
        authInfo.storeNo = storeNo;
        authInfo.licenseNo = licenseNo;
        authInfo.productNo = productNo;
        authInfo.productVersion = appInfo.getAppVersion();
        // Empty when the sf.auth.url property is not set.
        authInfo.authIp = System.getProperty(AUTH_URL_PROPERTY, "");
        SFAuthManager authManager = SFAuthManager.getInstance(appContext);
        authManager.setAuthInfo(authInfo);
        return authManager;
    }

    @Override
    public SFErrorCode checkLicense() {
        if (TextUtils.isEmpty(appAuth)) {
            return SFErrorCode.PARAM_ERROR;
        }
        // The store and licence numbers come from SFMethods, and the auth manager's code is
        // translated into an SFErrorCode.
        return SFErrorCode.from(authManager(SFMethods.getAuthStoreNo(appContext), SFMethods.getAuthLicenseNo(appContext)).checkLicense());
    }

    @Override
    public SFErrorCode activeDevice(SFActiveInfo activeInfo) {
        if (TextUtils.isEmpty(appAuth) || activeInfo == null) {
            return SFErrorCode.PARAM_ERROR;
        }
        return SFErrorCode.from(authManager(activeInfo.storeNo, activeInfo.licenseNo).activeDevice());
    }

    @Override
    public SFErrorCode deactivateDevice() {
        if (TextUtils.isEmpty(appAuth)) {
            return SFErrorCode.PARAM_ERROR;
        }
        return SFErrorCode.from(authManager(SFMethods.getAuthStoreNo(appContext), SFMethods.getAuthLicenseNo(appContext)).deactivateDevice());
    }

    @Override
    public void setCropPoints(CropPoints points) {
        Rect area = new Rect();
        // Left and top truncate while right and bottom round up, so the box covers every corner:
        // corners (10.4, 20.7), (12.0, 80.2), (100.2, 18.0) and (98.0, 79.5) give left 10, top 18,
        // right 101 and bottom 81.
        area.left = (int) Math.min(points.leftTopPoint.x, points.leftBottomPoint.x);
        area.right = (int) Math.ceil(Math.max(points.rightTopPoint.x, points.rightBottomPoint.x));
        area.top = (int) Math.min(points.leftTopPoint.y, points.rightTopPoint.y);
        area.bottom = (int) Math.ceil(Math.max(points.leftBottomPoint.y, points.rightBottomPoint.y));
        cropArea = area;
    }

    /**
     * The bounding box of the crop area within the picture; the whole picture without a crop area
     * or when none of it lies inside.
     */
    @Override
    public Bitmap getAlgoCropImage(Bitmap bitmap) {
        if (bitmap == null || cropArea == null) {
            return bitmap;
        }
        // A copy, because intersect shrinks the rectangle it is called on, and cropArea must keep
        // the configured area.
        Rect area = new Rect(cropArea);
        // On an 80 by 60 bitmap, the area 10, 18, 101, 81 becomes 10, 18, 80, 60, so the crop is
        // 70 by 42 pixels.
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || area.isEmpty()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
    }

    @Override
    public SFErrorCode recognize(Bitmap bitmap, int maxCount, SFRecognizedResult result) {
        if (!initialized) {
            return SFErrorCode.UNKNOWN.setMessage("未初始化");
        }
        if (bitmap == null || result == null) {
            return SFErrorCode.PARAM_ERROR;
        }
        // The cropped picture's feature and its squared length are computed once and reused for
        // every stored feature.
        float[] feature = FeatureModel.extract(getAlgoCropImage(bitmap));
        double length = 0;
        for (float value : feature) {
            length += value * value;
        }
        ArrayList<MatchResult> matches = new ArrayList<>();
        for (Map.Entry<String, List<ProductFeature>> product : productFeatures.entrySet()) {
            // A product scores as its closest feature.
            double best = 0;
            for (ProductFeature productFeature : product.getValue()) {
                best = Math.max(best, similarity(feature, length, productFeature.getFeature()));
            }
            // best starts at 0, so a product whose similarities are all negative or mismatched in
            // length scores 0 and passes only with a threshold of 0 or below.
            if (best >= param.compareThreshold) {
                matches.add(new MatchResult(product.getKey(), best));
            }
        }
        // Highest score first.
        Collections.sort(matches, (a, b) -> Double.compare(b.score, a.score));
        // Drops the lowest scores past maxCount: 5 matches with maxCount 3 keep the top 3, and a
        // negative maxCount empties the list.
        while (matches.size() > Math.max(maxCount, 0)) {
            matches.remove(matches.size() - 1);
        }
        result.setMatchResults(matches);
        result.setRequestId(UUID.randomUUID().toString());
        // The feature stays in the result so that feedback can learn it without extracting it
        // again.
        result.setFeature(feature);
        return SFErrorCode.SUCCESS;
    }

    /**
     * Cosine of the two features, given a's squared length; 0 for features of another length.
     */
    static double similarity(float[] a, double lengthA, float[] b) {
        // Features of different lengths cannot be compared, so they score 0 instead of failing.
        if (b == null || a.length != b.length) {
            return 0;
        }
        double dot = 0, lengthB = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            lengthB += b[i] * b[i];
        }
        // For a = {1, 0} with lengthA 1 and b = {1, 1}: dot is 1 and lengthB is 2, giving 1 /
        // sqrt(2), about 0.707.
        return lengthA == 0 || lengthB == 0 ? 0 : dot / Math.sqrt(lengthA * lengthB);
    }

    /**
     * Learns a picture for a product directly, without a recognition; the picture is used as given
     * and is not cropped.
     */
    @Override
    public SFErrorCode saveImageFeature(Bitmap algoImage, SFProductInfo productInfo) {
        if (!initialized) {
            return SFErrorCode.UNKNOWN.setMessage("未初始化");
        }
        if (algoImage == null || productInfo == null || TextUtils.isEmpty(productInfo.getCode())) {
            return SFErrorCode.PARAM_ERROR;
        }
        float[] feature = FeatureModel.extract(algoImage);
        try {
            addFeature(productInfo.getCode(), feature);
        } catch (IllegalStateException e) {
            return SFErrorCode.UNKNOWN.setMessage(e.getMessage());
        }
        return SFErrorCode.SUCCESS;
    }

    @Override
    public SFErrorCode feedback(SFRecognizedResult result, SFProductInfo productInfo) {
        if (!initialized) {
            return SFErrorCode.UNKNOWN.setMessage("未初始化");
        }
        if (result == null || result.getFeature() == null || productInfo == null || TextUtils.isEmpty(productInfo.getCode())) {
            return SFErrorCode.PARAM_ERROR;
        }
        List<MatchResult> matches = result.getMatchResults();
        // With baseThreshold 0.9, selling A when A came first at 0.95 learns nothing; if A came
        // first at only 0.85, or B came first, the feature is added to A.
        boolean known = matches != null && !matches.isEmpty() && productInfo.getCode().equals(matches.get(0).code)
                && matches.get(0).score >= param.baseThreshold;
        if (!known) {
            try {
                addFeature(productInfo.getCode(), result.getFeature());
            } catch (IllegalStateException e) {
                return SFErrorCode.UNKNOWN.setMessage(e.getMessage());
            }
        }
        return SFErrorCode.SUCCESS;
    }

    /**
     * Synchronized with the other writers, so two additions to one code cannot both start from the
     * same old list and lose one of the additions.
     */
    private synchronized void addFeature(String code, float[] feature) {
        ProductFeature productFeature = new ProductFeature();
        productFeature.setProductCode(code);
        productFeature.setModelVersion(SFConstant.getCurrentModelVersion());
        productFeature.setFeature(feature);
        // findProductFeature returns a modifiable copy, which is needed because the cached lists
        // are unmodifiable.
        List<ProductFeature> features = findProductFeature(code);
        if (features == null) {
            features = new ArrayList<>();
        }
        features.add(productFeature);
        // Keeps the newest MAX_PRODUCT_FEATURES: adding a 21st feature removes index 0, the
        // oldest.
        while (features.size() > MAX_PRODUCT_FEATURES) {
            features.remove(0);
        }
        // At this point the cache already holds the new list; only the file write failed.
        if (!storeProductFeature(code, features)) {
            throw new IllegalStateException("feature file not saved:" + code);
        }
    }

    /**
     * Returns the live map, not a copy, so callers see later changes.
     */
    @Override
    public ConcurrentHashMap<String, List<ProductFeature>> getCachedProductFeatureList() {
        return productFeatures;
    }

    @Override
    public List<String> getAllProductFeatureCode() {
        // A snapshot of the codes at the time of the call.
        return new ArrayList<>(productFeatures.keySet());
    }

    @Override
    public List<ProductFeature> findProductFeature(String productCode) {
        List<ProductFeature> features = productFeatures.get(productCode);
        return features == null ? null : new ArrayList<>(features);
    }

    /**
     * Each product's list is replaced, never changed, so a reader keeps a consistent list.
     */
    @Override
    public synchronized void resetProductFeature(String productCode, List<ProductFeature> features) {
        // A null or empty list removes the product and its file instead of storing an empty list.
        if (features == null || features.isEmpty()) {
            clearProductFeature(productCode);
            return;
        }
        storeProductFeature(productCode, features);
    }

    /**
     * Caches the product's features and writes its file; false when the file could not be written.
     */
    private boolean storeProductFeature(String productCode, List<ProductFeature> features) {
        // Copied and wrapped so that later changes to the caller's list do not reach the cache.
        List<ProductFeature> copy = Collections.unmodifiableList(new ArrayList<>(features));
        productFeatures.put(productCode, copy);
        try {
            featureDir.mkdirs();
            try (OutputStream out = new FileOutputStream(featureFile(productCode))) {
                out.write(GsonUtils.toJson(copy).getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (Exception e) {
            Logger.log("sf fresh save feature exception:" + e.getMessage());
            return false;
        }
    }

    @Override
    public synchronized boolean clearProductFeature(String productCode) {
        productFeatures.remove(productCode);
        File file = featureFile(productCode);
        // True when no file remains afterwards, including when there never was one.
        return !file.exists() || file.delete();
    }

    @Override
    public synchronized boolean clearAllProductFeature() {
        productFeatures.clear();
        boolean cleared = true;
        File[] files = featureDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // One failed delete makes the result false, but the loop still tries every file.
                cleared &= file.delete();
            }
        }
        return cleared;
    }

    /**
     * Returns the number of product codes now cached.
     */
    @Override
    public synchronized int loadFeatureData() {
        productFeatures.clear();
        File[] files = featureDir.listFiles();
        // listFiles gives null when the folder does not exist, for example before any feature has
        // been stored.
        if (files == null) {
            return 0;
        }
        // With featureReservedDay 7, the cut-off is 7 × 86,400,000 = 604,800,000 ms before now;
        // the 24L keeps the product in long arithmetic.
        long oldest = System.currentTimeMillis() - param.clearDataParam.featureReservedDay * 24L * 60 * 60 * 1000;
        for (File file : files) {
            if (file.lastModified() < oldest) {
                file.delete();
                continue;
            }
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                List<ProductFeature> features = GsonUtils.fromJson(bytes.toString("UTF-8"), FEATURE_LIST);
                String name = file.getName();
                if (features != null && !features.isEmpty()) {
                    // Strips the five characters of .json and reverses featureFile's URL encoding
                    // to get the product code back; files whose list is null or empty stay out of
                    // the cache.
                    productFeatures.put(URLDecoder.decode(name.substring(0, name.length() - 5), "UTF-8"),
                            Collections.unmodifiableList(features));
                }
            } catch (Exception e) {
                // A file that cannot be read or parsed is skipped and stays on disk.
                Logger.log("sf fresh load feature exception:" + file + ", " + e.getMessage());
            }
        }
        return productFeatures.size();
    }

    private File featureFile(String productCode) {
        try {
            // URL encoding turns characters such as a slash into escapes, so every code maps to
            // one file directly inside featureDir; for example, A/1 becomes A%2F1.json.
            return new File(featureDir, URLEncoder.encode(productCode, "UTF-8") + ".json");
        } catch (Exception e) {
            throw new IllegalArgumentException(productCode, e);
        }
    }

    /**
     * The data collector uploads the task; the caller is a worker thread, so this waits for it. A
     * failed upload is only logged.
     */
    @Override
    public void collectExceptionTask(ExceptionTaskBean exceptionTask) {
        Logger.log("sf fresh exception task:" + GsonUtils.toJson(exceptionTask));
        try {
            FreshDCClientConfig config = new FreshDCClientConfig();
            config.setServerUrl(System.getProperty(SAAS_URL_PROPERTY, "https://api.vendor.example"));
            config.setAppAuth(appAuth);
            // 30 seconds, instead of the config's default of 4.
            config.setConnectTimeOutInSeconds(30);
            FreshDataCollectorClient.getInstance(appContext, config).syncExceptionTasks(exceptionTask);
        } catch (Exception e) {
            Logger.log("sf fresh exception task upload exception:" + e.getMessage());
        }
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }
}
