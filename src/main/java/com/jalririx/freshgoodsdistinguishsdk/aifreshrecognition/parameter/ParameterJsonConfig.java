/*
 * Holds the recognition SDK's tuning parameters in one enum instance that every caller shares.
 * init reads one JSON object and, for each of eight top-level keys, builds a section object from
 * the matching sub-object, or from defaults when the key is absent; inside a section, a missing
 * key keeps that field's declared default. The getters hand out these section objects, and
 * getShowConfig joins their key/value lines into one text. A customer layer, loaded by
 * initCustomerParam, sets a few values by name through reflection on a private holder; its setters
 * clip the input, write it straight into the SFController and classifier sections, and then
 * rewrite the customer file. init must run before any section is used and before the
 * customer-layer methods.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.FileLoader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * With one constant, every caller reads and changes the same section objects. The fields are plain
 * and nothing here locks them.
 */
public enum ParameterJsonConfig {
    INSTANCE;

    /**
     * Top-level keys that init looks for. Matching is case-sensitive, so a key in a different case
     * is treated as absent and that section gets defaults.
     */
    private static final String COMMON_KEY = "common";
    private static final String CLASSIFIER_MODEL_KEY = "NCNNClassifierModelParams";
    private static final String SPECIAL_GOOD_KEY = "SpecialGood";
    private static final String ROI_INFO_KEY = "roiInfo";
    private static final String SF_CONTROLLER = "SFController";
    private static final String SOFT_MAX_CONTROLLER = "SoftMaxController";
    private static final String DETECTOR_MODEL_PARAMS = "DetectorModelParams";
    private static final String POST_PROCESS = "PostProcess";

    /**
     * Each section stays null until init runs. init replaces all eight, so a second init discards
     * earlier values, including changes made through the customer layer.
     */
    private CommonParameter commonParam = null;
    private ClassifierModelParam classifierParam = null;
    private SpecialGoodParameter specialGoodParam = null;
    private ROIInfoParameter roiInfoParam = null;
    private SFController sfController = null;
    private SoftMaxController softMaxController = null;
    private DetectorModelParams detectorModelParams = null;
    private PostProcessParameter postProcessParameter  = null;
    /**
     * Created only by init. The customer-layer methods invoke setters and getters on it, and
     * Method.invoke on a null target throws NullPointerException.
     */
    private CustomerParam customerParam;
    /**
     * Set by initCustomerParam and used by saveTolocal as the file it overwrites. It stays null
     * until initCustomerParam runs.
     */
    private String customerParamFilePath;

    public CommonParameter getCommonParam() {
        return commonParam;
    }

    public ClassifierModelParam getClassifierParam() {
        return classifierParam;
    }

    public SpecialGoodParameter getSpecialGoodParam() {
        return specialGoodParam;
    }

    public ROIInfoParameter getRoiInfoParam() {
        return roiInfoParam;
    }

    /**
     * Returns the live controller. CustomerParam setters change its fields in place, so a caller
     * holding this object sees those changes.
     */
    public SFController getSfController() {
        return sfController;
    }

    public SoftMaxController getSoftMaxController() {
        return softMaxController;
    }

    public DetectorModelParams getDetectorModelParams() {
        return detectorModelParams;
    }

    public PostProcessParameter getPostProcessParameter() {
        return postProcessParameter;
    }

    /**
     * Reaching the end always returns 0. A key whose value is not a JSON object makes
     * getJSONObject throw JSONException; sections assigned before that point keep their new
     * objects, and later ones keep whatever they held before.
     */
    public int init (JSONObject jsonObject) throws JSONException {
        // common parameter
        if (jsonObject.has(COMMON_KEY)) {
            commonParam = new CommonParameter(jsonObject.getJSONObject(COMMON_KEY));
        } else {
            // The no-argument constructors leave every field at its declared default.
            commonParam = new CommonParameter();
        }
        // classifier parameter
        if (jsonObject.has(CLASSIFIER_MODEL_KEY)) {
            classifierParam = new ClassifierModelParam(jsonObject.getJSONObject(CLASSIFIER_MODEL_KEY));
        } else {
            classifierParam = new ClassifierModelParam();
        }
        // special good parameter
        if (jsonObject.has(SPECIAL_GOOD_KEY)) {
            specialGoodParam = new SpecialGoodParameter(jsonObject.getJSONObject(SPECIAL_GOOD_KEY));
        } else {
            specialGoodParam = new SpecialGoodParameter();
        }
        // roi parameter
        if (jsonObject.has(ROI_INFO_KEY)) {
            roiInfoParam = new ROIInfoParameter(jsonObject.getJSONObject(ROI_INFO_KEY));
        } else {
            roiInfoParam = new ROIInfoParameter();
        }
        // SFController
        if (jsonObject.has(SF_CONTROLLER)) {
            sfController = new SFController(jsonObject.getJSONObject(SF_CONTROLLER));
        } else {
            sfController = new SFController();
        }
        // SoftMaxController
        if (jsonObject.has(SOFT_MAX_CONTROLLER)) {
            softMaxController = new SoftMaxController(jsonObject.getJSONObject(SOFT_MAX_CONTROLLER));
        } else {
            softMaxController = new SoftMaxController();
        }
        // DetectorModelParams
        if (jsonObject.has(DETECTOR_MODEL_PARAMS)) {
            detectorModelParams = new DetectorModelParams(jsonObject.getJSONObject(DETECTOR_MODEL_PARAMS));
        } else {
            detectorModelParams = new DetectorModelParams();
        }
        // PostProcess
        if (jsonObject.has(POST_PROCESS)) {
            postProcessParameter = new PostProcessParameter(jsonObject.getJSONObject(POST_PROCESS));
        } else {
            postProcessParameter = new PostProcessParameter();
        }
        // A fresh customer holder starts with all four stored values null. Its getters explain how
        // each one then reads the live sections.
        customerParam = new CustomerParam();
        return 0;
    }

    /**
     * Delegates to the classifier section. Before init, classifierParam is null and this throws
     * NullPointerException.
     */
    public void deactivateClassifierMod() {
        classifierParam.deactivateClassifierMod();
    }

    /**
     * Joins the eight sections in a fixed order with no header between them. A label can therefore
     * appear twice: inputSizeWidth comes once from the classifier and once from the detector.
     * Calling this before init throws NullPointerException.
     */
    public String getShowConfig() {
        String configStr  = "";

        configStr += commonParam.getShowConfig();
        configStr += classifierParam.getShowConfig();
        configStr += specialGoodParam.getShowConfig();
        configStr += roiInfoParam.getShowConfig();
        configStr += sfController.getShowConfig();
        configStr += softMaxController.getShowConfig();
        configStr += detectorModelParams.getShowConfig();
        configStr += postProcessParameter.getShowConfig();
        return configStr;
    }

    /**
     * localTime never comes from JSON. It stays empty until setLocalTime is called.
     */
    public static class CommonParameter {
        private static final String GET_LOCAL_TIME_FROM_DB = "getLocalTimeFromDB";
        private static final String TRIAL_MOD_MAX_GOOD_COUNT = "trialModMaxGoodCount";
        /**
         * A compile-time false, so isDebugMod returns false whatever the JSON holds.
         */
        private static final boolean DEBUG_MOD = false;
        private String localTime;

        private boolean getLocalTimeFromDB = true;
        private int trialModMaxGoodCount = 10;

        public CommonParameter() {
            this.localTime = "";
        }

        public CommonParameter(JSONObject jsonObject) {
            this.localTime = "";
            // A missing key, or a value org.json cannot read as a boolean, gives true, which is
            // the same as the field default.
            getLocalTimeFromDB = jsonObject.optBoolean(GET_LOCAL_TIME_FROM_DB, true);
            // Falls back to the current field value, 10, when the key is missing or not numeric.
            trialModMaxGoodCount = jsonObject.optInt(TRIAL_MOD_MAX_GOOD_COUNT, trialModMaxGoodCount);
        }

        public String getLocalTime() {
            return localTime;
        }

        public boolean isGetLocalTimeFromDB() {
            return getLocalTimeFromDB;
        }

        public int getTrialModMaxGoodCount() {
            return trialModMaxGoodCount;
        }

        public boolean isDebugMod() {
            return DEBUG_MOD;
        }

        public void setLocalTime(String localTime) {
            this.localTime = localTime;
        }

        /**
         * Each line is a tab, the key, a colon and the value, ended by the platform line separator
         * from %n. Every section's getShowConfig uses this same format.
         */
        public String getShowConfig() {
            String configStr = "";
            configStr += String.format("\t%s: %s%n", GET_LOCAL_TIME_FROM_DB, getLocalTimeFromDB);
            configStr += String.format("\t%s: %s%n", TRIAL_MOD_MAX_GOOD_COUNT, trialModMaxGoodCount);
            configStr += String.format("\t%s: %s%n", "debugMod", DEBUG_MOD);
            return configStr;
        }
    }

    /**
     * Reads two optional sub-objects, modelInfo and paramsInfo, each with its own set of keys. As
     * an inner class of the enum, it is built through the enum instance. CustomerParam reads and
     * writes its topLength and topNUpload fields directly.
     */
    public class ClassifierModelParam {
        private static final String MODEL_INFO_KEY = "modelInfo";
        private static final String PARAMS_INFO_KEY = "paramsInfo";

        private static final String INPUT_SIZE_HEIGHT_KEY = "inputSizeHeight";
        private static final String INPUT_SIZE_WIDTH_KEY = "inputSizeWidth";
        private static final String FEATURE_LAYER_NAME_KEY = "featureLayerName";
        private static final String FEATURE_LENGTH_KEY = "featureLength";
        private static final String THREAD_COUNT_KEY = "threadCount";
        private static final String USE_ROI_KEY = "useROI";

        private static final String TOP_LENGTH_KEY = "topLength";
        private static final String TOP_N_UPLOAD_KEY = "topNUpload";
        private static final String CLASSIFIER_MOD_KEY = "classifierMod";
        private static final String CLASSIFIER_MAX_CONF_KEY = "classifierMaxConf";

        private static final String FEATURE_MOD_KEY = "featureMod";
        private static final String DIST_METRIC_KEY = "distMetric";
        private static final String ACTIVATE_TOTAL_FEATURE_COUNT_KEY = "activateTotalFeatureCount";
        private static final String TRE_FEATURE_RELOAD_COUNT = "treFeatureReloadCount";
        private static final String FEATURE_UPDATE_METHOD_KEY = "featureUpdateMethod";
        private static final String THRESH_SCALE_KEY = "threshScale";
        private static final String THRESH_RE_REC_COUNT_KEY = "threshReRecCount";
        private static final String ACTIVATE_CLASSIFIER_ITEM_COUNT_THRESH = "activateClassifierItemCountThresh";
        private static final String SOFT_MAX_CONF_THRESH_V2 = "softMaxConfThreshV2";
        public static final String FEATURE_NORM = "featureNorm";
        public static final String RECOGNITION_STEP_WEIGHT = "recognitionStepWeight";
        public static final String RECOGNITION_DATA_CACHE_SIZE = "recognitionDataCacheSize";
        public static final String SAVE_REPEATE_RECOGNITION_DATA = "saveRepeateRecognitionData";
        public static final String MODEL_DEVICE_ID = "modelDeviceId";
        public static final String FORCE_USE_SPECIFIED_DEVICE = "forceUseSpecifiedDevice";
        public static final String INPUT_IS_RGB = "inputIsRgb";
        public static final String CLUSTER_INTERVAL = "clusterInterval";
        public static final String AUTO_CLUSTER = "autoCluster";


        /**
         * These defaults apply whenever a key, or a whole sub-object, is absent.
         */
        private int inputSizeHeight = 84;
        private int inputSizeWidth = 84;
        private String featureLayerName = "143";
        private int featureLength = 128;
        private int threadCount = 3;
        private boolean useROI = true;
        /**
         * When topLength is set through CustomerParam.setMaxReturnCount, it is clipped to between
         * 1 and topNUpload. A value from JSON is taken as given.
         */
        private int topLength = 5;
        private int topNUpload = 20;
        private boolean classifierMod = false;
        private float classifierMaxConf = 0.95f;
        private boolean featureMod = true;
        private String distMetric = "cosineDist";
        private boolean activateTotalFeatureCount = false;

        private String featureUpdateMethod = "ADAPTIVE_MOD";
        private float threshScale = 0.8f;
        private int threshReRecCount = 4;
        private int treFeatureReloadCount = 5;
        private int activateClassifierItemCountThresh = -1;
        private float softMaxConfThreshV2 = 0.5f;
        /**
         * A mutable ArrayList, not the fixed-size list from Arrays.asList, because initParamsInfo
         * clears this list and refills it in place.
         */
        private List<Float> recognitionStepWeightList = new ArrayList<>(Arrays.asList(0.2f, 0.3f, 0.5f));
        private int recognitionDataCacheSize = 10;
        private boolean saveRepeateRecognitionData = false;
        private int modelDeviceId = 0;
        private boolean forceUseSpecifiedDevice = false;
        private boolean inputIsRgb = true;
        private int clusterInterval = 10;
        private boolean autoCluster = false;
        private boolean featureNorm = false;

        public ClassifierModelParam() {
        }

        /**
         * Either sub-object may be missing. A present one that is not a JSON object makes
         * getJSONObject throw JSONException back to init.
         */
        public ClassifierModelParam(JSONObject jsonObject) throws JSONException {
            if (jsonObject.has(MODEL_INFO_KEY)) {
                initModelInfo(jsonObject.getJSONObject(MODEL_INFO_KEY));
            }
            if (jsonObject.has(PARAMS_INFO_KEY)) {
                initParamsInfo(jsonObject.getJSONObject(PARAMS_INFO_KEY));
            }
        }

        public int getInputSizeHeight() {
            return inputSizeHeight;
        }

        public int getInputSizeWidth() {
            return inputSizeWidth;
        }

        public String getFeatureLayerName() {
            return featureLayerName;
        }

        public int getFeatureLength() {
            return featureLength;
        }

        public int getThreadCount() {
            return threadCount;
        }

        public boolean isUseROI() {
            return useROI;
        }

        public int getTopLength() {
            return topLength;
        }

        public int getTopNUpload() {
            return topNUpload;
        }

        public boolean isClassifierMod() {
            return classifierMod;
        }

        public float getClassifierMaxConf() {
            return classifierMaxConf;
        }

        public boolean isFeatureMod() {
            return featureMod;
        }

        public String getDistMetric() {
            return distMetric;
        }

        public boolean isActivateTotalFeatureCount() {
            return activateTotalFeatureCount;
        }

        public String getFeatureUpdateMethod() {
            return featureUpdateMethod;
        }

        public float getThreshScale() {
            return threshScale;
        }

        public int getThreshReRecCount() {
            return threshReRecCount;
        }

        public int getTreFeatureReloadCount() {
            return treFeatureReloadCount;
        }

        public int getActivateClassifierItemCountThresh() {
            return activateClassifierItemCountThresh;
        }

        public float getSoftMaxConfThreshV2() {
            return softMaxConfThreshV2;
        }

        /**
         * Returns the live list, so a caller that changes it also changes this configuration.
         */
        public List<Float> getRecognitionStepWeightList() {
            return recognitionStepWeightList;
        }

        public int getRecognitionDataCacheSize() {
            return recognitionDataCacheSize;
        }

        public boolean isSaveRepeateRecognitionData() {
            return saveRepeateRecognitionData;
        }

        public int getModelDeviceId() {
            return modelDeviceId;
        }

        public boolean isForceUseSpecifiedDevice() {
            return forceUseSpecifiedDevice;
        }

        public boolean isInputIsRgb() {
            return inputIsRgb;
        }

        public int getClusterInterval() {
            return clusterInterval;
        }

        public boolean isAutoCluster() {
            return autoCluster;
        }

        public boolean isFeatureNorm() {
            return featureNorm;
        }

        /**
         * Each opt call passes the current field as its fallback, so a missing or unreadable key
         * keeps the default declared above. The device and colour-order keys are read only from
         * modelInfo; placed in paramsInfo, they are ignored.
         */
        private void initModelInfo(JSONObject modelInfo) {
            inputSizeHeight = modelInfo.optInt(INPUT_SIZE_HEIGHT_KEY, inputSizeHeight);
            inputSizeWidth = modelInfo.optInt(INPUT_SIZE_WIDTH_KEY, inputSizeWidth);
            featureLayerName = modelInfo.optString(FEATURE_LAYER_NAME_KEY, featureLayerName);
            featureLength = modelInfo.optInt(FEATURE_LENGTH_KEY, featureLength);
            threadCount = modelInfo.optInt(THREAD_COUNT_KEY, threadCount);
            modelDeviceId = modelInfo.optInt(MODEL_DEVICE_ID, modelDeviceId);
            forceUseSpecifiedDevice = modelInfo.optBoolean(FORCE_USE_SPECIFIED_DEVICE, forceUseSpecifiedDevice);
            inputIsRgb = modelInfo.optBoolean(INPUT_IS_RGB, inputIsRgb);
        }

        private void initParamsInfo(JSONObject paramsInfo) throws JSONException {
            useROI = paramsInfo.optBoolean(USE_ROI_KEY, useROI);
            topLength = paramsInfo.optInt(TOP_LENGTH_KEY, topLength);
            topNUpload = paramsInfo.optInt(TOP_N_UPLOAD_KEY, topNUpload);
            classifierMod = paramsInfo.optBoolean(CLASSIFIER_MOD_KEY, classifierMod);
            // optDouble returns a double, which is narrowed to float here, as for the other float
            // fields.
            classifierMaxConf = (float) paramsInfo.optDouble(CLASSIFIER_MAX_CONF_KEY, classifierMaxConf);
            featureMod = paramsInfo.optBoolean(FEATURE_MOD_KEY, featureMod);
            distMetric = paramsInfo.optString(DIST_METRIC_KEY, distMetric);
            activateTotalFeatureCount = paramsInfo.optBoolean(ACTIVATE_TOTAL_FEATURE_COUNT_KEY, activateTotalFeatureCount);
            featureUpdateMethod = paramsInfo.optString(FEATURE_UPDATE_METHOD_KEY, featureUpdateMethod);
            threshScale = (float) paramsInfo.optDouble(THRESH_SCALE_KEY, threshScale);
            threshReRecCount = paramsInfo.optInt(THRESH_RE_REC_COUNT_KEY, threshReRecCount);
            treFeatureReloadCount = paramsInfo.optInt(TRE_FEATURE_RELOAD_COUNT, treFeatureReloadCount);
            activateClassifierItemCountThresh = paramsInfo.optInt(ACTIVATE_CLASSIFIER_ITEM_COUNT_THRESH, activateClassifierItemCountThresh);
            softMaxConfThreshV2 = (float) paramsInfo.optDouble(SOFT_MAX_CONF_THRESH_V2, softMaxConfThreshV2);
            recognitionDataCacheSize = paramsInfo.optInt(RECOGNITION_DATA_CACHE_SIZE, recognitionDataCacheSize);
            saveRepeateRecognitionData = paramsInfo.optBoolean(SAVE_REPEATE_RECOGNITION_DATA, saveRepeateRecognitionData);
            // When the key is present, the old weights are dropped and replaced in array order;
            // [0.1, 0.9] gives a two-element list, and an empty array leaves the list empty. A
            // non-array value throws before the list is touched. A non-numeric element throws
            // after the clear, leaving only the elements read so far.
            if (paramsInfo.has(RECOGNITION_STEP_WEIGHT)) {
                JSONArray recognitionStepWeightArray = paramsInfo.getJSONArray(RECOGNITION_STEP_WEIGHT);
                recognitionStepWeightList.clear();
                for (int i = 0; i < recognitionStepWeightArray.length(); i++) {
                    recognitionStepWeightList.add((float) recognitionStepWeightArray.getDouble(i));
                }
            }
            // These three are read after the weight list, so an exception thrown while reading the
            // weights leaves them at their earlier values.
            clusterInterval = paramsInfo.optInt(CLUSTER_INTERVAL, clusterInterval);
            autoCluster = paramsInfo.optBoolean(AUTO_CLUSTER, autoCluster);
            featureNorm = paramsInfo.optBoolean(FEATURE_NORM, featureNorm);
        }

        /**
         * Only switches classifierMod off. Nothing in this class switches it back on; a new init
         * builds a fresh section instead.
         */
        public void deactivateClassifierMod() {
            classifierMod = false;
        }

        /**
         * Two labels differ from their JSON keys: autoCluster prints as AutoCluster, and the
         * weights print under recognitionStepWeightList. Any code that parses this text must use
         * the printed labels.
         */
        public String getShowConfig() {
            String configStr = "";
            configStr += String.format("\t%s: %s%n", INPUT_SIZE_HEIGHT_KEY, inputSizeHeight);
            configStr += String.format("\t%s: %s%n", INPUT_SIZE_WIDTH_KEY, inputSizeWidth);
            configStr += String.format("\t%s: %s%n", FEATURE_LAYER_NAME_KEY, featureLayerName);
            configStr += String.format("\t%s: %s%n", FEATURE_LENGTH_KEY, featureLength);
            configStr += String.format("\t%s: %s%n", THREAD_COUNT_KEY, threadCount);
            configStr += String.format("\t%s: %s%n", USE_ROI_KEY, useROI);
            configStr += String.format("\t%s: %s%n", TOP_LENGTH_KEY, topLength);
            configStr += String.format("\t%s: %s%n", TOP_N_UPLOAD_KEY, topNUpload);
            configStr += String.format("\t%s: %s%n", CLASSIFIER_MOD_KEY, classifierMod);
            configStr += String.format("\t%s: %s%n", CLASSIFIER_MAX_CONF_KEY, classifierMaxConf);
            configStr += String.format("\t%s: %s%n", FEATURE_MOD_KEY, featureMod);
            configStr += String.format("\t%s: %s%n", DIST_METRIC_KEY, distMetric);
            configStr += String.format("\t%s: %s%n", ACTIVATE_TOTAL_FEATURE_COUNT_KEY, activateTotalFeatureCount);
            configStr += String.format("\t%s: %s%n", SOFT_MAX_CONF_THRESH_V2, softMaxConfThreshV2);
            configStr += String.format("\t%s: %s%n", FEATURE_UPDATE_METHOD_KEY, featureUpdateMethod);
            configStr += String.format("\t%s: %s%n", THRESH_SCALE_KEY, threshScale);
            configStr += String.format("\t%s: %s%n", THRESH_RE_REC_COUNT_KEY, threshReRecCount);
            configStr += String.format("\t%s: %s%n", TRE_FEATURE_RELOAD_COUNT, treFeatureReloadCount);
            configStr += String.format("\t%s: %s%n", ACTIVATE_CLASSIFIER_ITEM_COUNT_THRESH, activateClassifierItemCountThresh);
            configStr += String.format("\t%s: %s%n", RECOGNITION_DATA_CACHE_SIZE, recognitionDataCacheSize);
            configStr += String.format("\t%s: %s%n", "recognitionStepWeightList", recognitionStepWeightList.toString());
            configStr += String.format("\t%s: %s%n", SAVE_REPEATE_RECOGNITION_DATA, saveRepeateRecognitionData);
            configStr += String.format("\t%s: %s%n", MODEL_DEVICE_ID, modelDeviceId);
            configStr += String.format("\t%s: %s%n", INPUT_IS_RGB, inputIsRgb);
            configStr += String.format("\t%s: %s%n", CLUSTER_INTERVAL, clusterInterval);
            configStr += String.format("\t%s: %s%n", "AutoCluster", autoCluster);
            configStr += String.format("\t%s: %s%n", FEATURE_NORM, featureNorm);
            return configStr;
        }
    }

    public class SpecialGoodParameter {
        private static final String OFF_SHELF_ACTIVATE_KEY = "offShelfActivate";
        private static final String OFF_SHELF_TIME_INTERVAL_KEY = "offShelfTimeInterval";

        private int offShelfTimeInterval = 7;
        private boolean offShelfActivate = true;

        public SpecialGoodParameter() {
        }

        public SpecialGoodParameter(JSONObject jsonObject) {
            // The literal 7 equals the field default, so a missing key gives the same value either
            // way.
            offShelfTimeInterval = jsonObject.optInt(OFF_SHELF_TIME_INTERVAL_KEY, 7);
            offShelfActivate = jsonObject.optBoolean(OFF_SHELF_ACTIVATE_KEY, offShelfActivate);
        }

        public int getOffShelfTimeInterval() {
            return offShelfTimeInterval;
        }

        public boolean isOffShelfActivate() {
            return offShelfActivate;
        }

        public String getShowConfig() {
            String configStr = "";
            configStr += String.format("\t%s: %s%n", OFF_SHELF_TIME_INTERVAL_KEY, offShelfTimeInterval);
            configStr += String.format("\t%s: %s%n", OFF_SHELF_ACTIVATE_KEY, offShelfActivate);
            return configStr;
        }
    }

    /**
     * Box corners and image size for the ROI. The defaults describe a box from (1, 40) to (638,
     * 439) inside a 640 by 480 image. Values from JSON are taken as given; they are not checked
     * against one another or against the image size.
     */
    public class ROIInfoParameter {
        private static final String X_MIN_KEY = "x_min";
        private static final String Y_MIN_KEY = "y_min";
        private static final String X_MAX_KEY = "x_max";
        private static final String Y_MAX_KEY = "y_max";
        private static final String IMAGE_WIDTH_KEY = "imageWidth";
        private static final String IMAGE_HEIGHT_KEY = "imageHeight";

        private int xMin = 1;
        private int yMin = 40;
        private int xMax = 638;
        private int yMax = 439;
        private int imageWidth = 640;
        private int imageHeight = 480;

        public ROIInfoParameter() {
        }

        public ROIInfoParameter(JSONObject jsonObject) {
            // The literal 1 equals the field default.
            xMin = jsonObject.optInt(X_MIN_KEY, 1);
            yMin = jsonObject.optInt(Y_MIN_KEY, yMin);
            xMax = jsonObject.optInt(X_MAX_KEY, xMax);
            yMax = jsonObject.optInt(Y_MAX_KEY, yMax);
            imageWidth = jsonObject.optInt(IMAGE_WIDTH_KEY, imageWidth);
            imageHeight = jsonObject.optInt(IMAGE_HEIGHT_KEY, imageHeight);
        }

        public int getxMin() {
            return xMin;
        }

        public int getyMin() {
            return yMin;
        }

        public int getxMax() {
            return xMax;
        }

        public int getyMax() {
            return yMax;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public String getShowConfig() {
            String configStr = "";
            configStr += String.format("\t%s: %s%n", "xMin", xMin);
            configStr += String.format("\t%s: %s%n", "yMin", yMin);
            configStr += String.format("\t%s: %s%n", "xMax", xMax);
            configStr += String.format("\t%s: %s%n", "yMax", yMax);
            configStr += String.format("\t%s: %s%n", "imageWidth", imageWidth);
            configStr += String.format("\t%s: %s%n", "imageHeight", imageHeight);
            return configStr;
        }
    }

    /**
     * Static nested, so it holds no reference to the enum instance. CustomerParam writes its
     * private fields directly, so the values here can change after init.
     */
    public static class SFController {
        /**
         * Must stay declared before retrievalMethod: field initializers run in textual order, and
         * retrievalMethod's default reads element 0 of this list. CustomerParam also depends on
         * the order, treating index 0 and index 1 as the only accepted methods.
         */
        private final List<String> supportMethod = new ArrayList<>(Arrays.asList("ITEM_VOTE", "SINGLE_NEAREST"));
        private static final String MIN_TOP_N_FILTER = "minTopNFilter";
        private static final String RETRIEVAL_METHOD = "retrievalMethod";
        private static final String CONF_THRESH = "confThresh";
        private static final String MAX_CONF_SHIFT_THRESH = "maxConfShiftThresh";
        private static final String KEEP_SAMPLE_COUNT = "keepSampleCount";
        private static final String EFFECTIVE_FEATURE_COUNT_KEY = "effectiveFeatureCount";
        private static final String MAX_FEATURE_COUNT_KEY = "maxFeatureCount";

        private int minTopNFilter = 0;
        private String retrievalMethod = supportMethod.get(0);
        private float confThresh = 0.5f;

        /**
         * CustomerParam derives this value from topSimilarity as 0.2 × (1 − similarity), so the
         * default 0.1 corresponds to a similarity of about 0.5.
         */
        private float maxConfShiftThresh = 0.1f;
        private int keepSampleCount = 10;
        private int effectiveFeatureCount = 10;
        private int maxFeatureCount = 20;

        public SFController() {
        }

        public SFController(JSONObject jsonObject) {
            minTopNFilter = jsonObject.optInt(MIN_TOP_N_FILTER, minTopNFilter);
            // Any string is accepted here. The check against supportMethod happens only in
            // CustomerParam.setRetrievalMethod.
            retrievalMethod = jsonObject.optString(RETRIEVAL_METHOD, retrievalMethod);
            confThresh =  (float) jsonObject.optDouble(CONF_THRESH, confThresh);
            maxConfShiftThresh = (float) jsonObject.optDouble(MAX_CONF_SHIFT_THRESH, maxConfShiftThresh);
            keepSampleCount = jsonObject.optInt(KEEP_SAMPLE_COUNT, keepSampleCount);
            effectiveFeatureCount = jsonObject.optInt(EFFECTIVE_FEATURE_COUNT_KEY, effectiveFeatureCount);
            maxFeatureCount = jsonObject.optInt(MAX_FEATURE_COUNT_KEY, maxFeatureCount);
        }

        public int getMinTopNFilter() {
            return minTopNFilter;
        }

        public float getConfThresh() {
            return confThresh;
        }

        /**
         * Returns the live list that CustomerParam reads by position.
         */
        public List<String> getSupportMethod() {
            return supportMethod;
        }

        public float getMaxConfShiftThresh() {
            return maxConfShiftThresh;
        }

        public String getRetrievalMethod() {
            return retrievalMethod;
        }

        public int getEffectiveFeatureCount() {
            return effectiveFeatureCount;
        }

        public int getMaxFeatureCount() {
            return maxFeatureCount;
        }

        public int getKeepSampleCount() {
            return keepSampleCount;
        }

        public String getShowConfig() {
            String configStr = "";
            configStr += String.format("\t%s: %s%n", MIN_TOP_N_FILTER, minTopNFilter);
            configStr += String.format("\t%s: %s%n", RETRIEVAL_METHOD, retrievalMethod);
            configStr += String.format("\t%s: %s%n", CONF_THRESH, confThresh);
            configStr += String.format("\t%s: %s%n", MAX_CONF_SHIFT_THRESH, maxConfShiftThresh);
            configStr += String.format("\t%s: %s%n", KEEP_SAMPLE_COUNT, keepSampleCount);
            configStr += String.format("\t%s: %s%n", EFFECTIVE_FEATURE_COUNT_KEY, effectiveFeatureCount);
            configStr += String.format("\t%s: %s%n", MAX_FEATURE_COUNT_KEY, maxFeatureCount);
            return configStr;
        }
    }
    
    /**
     * Read only through its getters. CustomerParam does not touch this section.
     */
    public static class SoftMaxController{
        private static final String SOFTMAX_METHOD = "softmaxMethod";
        private static final String MAPPING_ACC_THRESH = "mappingAccThresh";
        private static final String SOFT_CUMULATIVE_SCORE_THRESHOLD = "softCumulativeScoreThreshold";
        private static final String SOFTMAX_ITEM_CONF_THRESH = "softmaxItemConfThresh";
        private static final String SOFTMAX_CUMULATIVE_COUNT = "softmaxCumulativeCount";
        
        private String softmaxMethod = "ID_DIRECT_MAPPING";
        private float mappingAccThresh = 0.8f;
        private float softCumulativeScoreThreshold = 0.95f;
        private float softmaxItemConfThresh = 0.1f;
        private int softmaxCumulativeCount = 2;
        public SoftMaxController() {
        }

        public SoftMaxController(JSONObject jsonObject) {
            // The literal fallback equals the field default.
            softmaxMethod = jsonObject.optString(SOFTMAX_METHOD, "ID_DIRECT_MAPPING");
            mappingAccThresh =  (float) jsonObject.optDouble(MAPPING_ACC_THRESH, mappingAccThresh);
            softCumulativeScoreThreshold = (float) jsonObject.optDouble(SOFT_CUMULATIVE_SCORE_THRESHOLD, softCumulativeScoreThreshold);
            softmaxItemConfThresh = (float) jsonObject.optDouble(SOFTMAX_ITEM_CONF_THRESH, softmaxItemConfThresh);
            softmaxCumulativeCount = jsonObject.optInt(SOFTMAX_CUMULATIVE_COUNT, softmaxCumulativeCount);
        }

        public String getSoftmaxMethod() {
            return softmaxMethod;
        }

        public float getMappingAccThresh() {
            return mappingAccThresh;
        }

        public float getSoftCumulativeScoreThreshold() {
            return softCumulativeScoreThreshold;
        }

        public float getSoftmaxItemConfThresh() {
            return softmaxItemConfThresh;
        }

        public int getSoftmaxCumulativeCount() {
            return softmaxCumulativeCount;
        }

        public String getShowConfig() {
            String configStr = "";
            configStr += String.format("\t%s: %s%n", SOFTMAX_METHOD, softmaxMethod);
            configStr += String.format("\t%s: %s%n", MAPPING_ACC_THRESH, mappingAccThresh);
            configStr += String.format("\t%s: %s%n", SOFT_CUMULATIVE_SCORE_THRESHOLD, softCumulativeScoreThreshold);
            configStr += String.format("\t%s: %s%n", SOFTMAX_ITEM_CONF_THRESH, softmaxItemConfThresh);
            configStr += String.format("\t%s: %s%n", SOFTMAX_CUMULATIVE_COUNT, softmaxCumulativeCount);
            return configStr;
        }
    }

    public class DetectorModelParams {
        private static final String IS_ENABLE = "isEnable";
        private static final String SCORE_THRESHOLD = "scoreThreshold";
        private static final String INPUT_SIZE_WIDTH = "inputSizeWidth";
        private static final String INPUT_SIZE_HEIGHT = "inputSizeHeight";
        private static final String NUMBER_THREADS = "numberThreads";
        
        private boolean isEnable = false;
        private float scoreThreshold = 0.1f;
        private int inputSizeWidth = 320;
        private int inputSizeHeight = 320;
        private int numberThreads = 3;
        
        public DetectorModelParams() {

        }

        public DetectorModelParams(JSONObject jsonObject) {
            // This optBoolean has no explicit fallback, so a missing or non-boolean value gives
            // false, which matches the field default.
            isEnable = jsonObject.optBoolean(IS_ENABLE);
            scoreThreshold = (float) jsonObject.optDouble(SCORE_THRESHOLD, scoreThreshold);
            inputSizeWidth = jsonObject.optInt(INPUT_SIZE_WIDTH, inputSizeWidth);
            inputSizeHeight = jsonObject.optInt(INPUT_SIZE_HEIGHT, inputSizeHeight);
            numberThreads = jsonObject.optInt(NUMBER_THREADS, numberThreads);
        }

        public boolean isEnable() {
            return isEnable;
        }

        public float getScoreThreshold() {
            return scoreThreshold;
        }

        public int getInputSizeWidth() {
            return inputSizeWidth;
        }

        public int getInputSizeHeight() {
            return inputSizeHeight;
        }

        public int getNumberThreads() {
            return numberThreads;
        }

        public String getShowConfig() {
            String configStr = "";
            configStr += String.format("\t%s: %s%n", IS_ENABLE, isEnable);
            configStr += String.format("\t%s: %s%n", SCORE_THRESHOLD, scoreThreshold);
            configStr += String.format("\t%s: %s%n", INPUT_SIZE_WIDTH, inputSizeWidth);
            configStr += String.format("\t%s: %s%n", INPUT_SIZE_HEIGHT, inputSizeHeight);
            configStr += String.format("\t%s: %s%n", NUMBER_THREADS, numberThreads);
            return configStr;
        }
    }

    public static class PostProcessParameter{
        private static final String SOFTMAX_KEEP_COUNT = "softmaxKeepCount";
        private static final String RETRIEVAL_KEEP_COUNT = "retrievalKeepCount";
        private static final String RETRIEVAL_SOFTMAX_MERGE_METHOD = "retrievalSoftmaxMergeMethod";
        private static final String ACTIVATE_POST_PROCESS = "activatePostProcess";
        private static final String HISTORY_MAX_COUNT = "historyMaxCount";
        private static final String RELATED_CONF = "relatedConf";
        private static final String COMMIT_COUNT_THRESH = "commitCountThresh";
        private static final String SORTED_BY_COMMIT_COUNT = "sortedByCommitCount";
        private static final String APPEND_RELATED_RESULT = "appendRelatedResult";
        private static final String APPEND_RELATED_MAX_COUNT = "appendRelatedMaxCount";
        private static final String ACTIVATE_ASSOCIATION = "activateAssociation";
        private static final String ASSOCIATION_METHOD = "associationMethod";
        private static final String MISSED_COUNT_THRESH = "missedCountThresh";
        private static final String INTER_CLASS_DISTANCE_THRESHOLD = "interClassDistanceThreshold";

        private int softmaxKeepCount = 2;
        private int retrievalKeepCount = 2;
        private String retrievalSoftmaxMergeMethod = "SoftmaxFirst";
        private boolean activatePostProcess = false;
        private int historyMaxCount = 10;
        private float relatedConf = 0.7f;
        private int commitCountThresh = 5;
        private boolean sortedByCommitCount = false;
        private boolean appendRelatedResult = true;
        private int appendRelatedMaxCount = 2;

        // for item association
        boolean activateAssociation = false;
        /**
         * associationMethod, like activateAssociation above it, is package-private, so code in
         * this package can read both fields without the getters.
         */
        String associationMethod = "FEATURE_BASED";
        private int missedCountThresh = 5;
        private float interClassDistanceThreshold = 0.2f;

        public PostProcessParameter() {

        }

        /**
         * Each key falls back to the field's current default when it is absent.
         */
        public PostProcessParameter(JSONObject jsonObject) {
            // The literal 2 equals the field default.
            softmaxKeepCount = jsonObject.optInt(SOFTMAX_KEEP_COUNT, 2);
            // The inner call assigns the looked-up value to retrievalKeepCount, and that result
            // becomes the fallback for the same lookup. The net effect is a single optInt with
            // fallback 2.
            retrievalKeepCount = jsonObject.optInt(RETRIEVAL_KEEP_COUNT, retrievalKeepCount = jsonObject.optInt(RETRIEVAL_KEEP_COUNT, retrievalKeepCount));
            activatePostProcess = jsonObject.optBoolean(ACTIVATE_POST_PROCESS, activatePostProcess);
            historyMaxCount = jsonObject.optInt(HISTORY_MAX_COUNT, historyMaxCount);
            relatedConf = (float) jsonObject.optDouble(RELATED_CONF, relatedConf);
            commitCountThresh = jsonObject.optInt(COMMIT_COUNT_THRESH, commitCountThresh);
            sortedByCommitCount = jsonObject.optBoolean(SORTED_BY_COMMIT_COUNT, sortedByCommitCount);
            appendRelatedResult = jsonObject.optBoolean(APPEND_RELATED_RESULT, appendRelatedResult);
            appendRelatedMaxCount = jsonObject.optInt(APPEND_RELATED_MAX_COUNT, appendRelatedMaxCount);
            retrievalSoftmaxMergeMethod = jsonObject.optString(RETRIEVAL_SOFTMAX_MERGE_METHOD, retrievalSoftmaxMergeMethod);
            activateAssociation = jsonObject.optBoolean(ACTIVATE_ASSOCIATION, activateAssociation);
            associationMethod = jsonObject.optString(ASSOCIATION_METHOD, associationMethod);
            missedCountThresh = jsonObject.optInt(MISSED_COUNT_THRESH, missedCountThresh);
            interClassDistanceThreshold = (float) jsonObject.optDouble(INTER_CLASS_DISTANCE_THRESHOLD, interClassDistanceThreshold);
        }
        

        public boolean isActivatePostProcess() {
            return activatePostProcess;
        }

        public int getHistoryMaxCount() {
            return historyMaxCount;
        }

        public float getRelatedConf() {
            return relatedConf;
        }

        public int getCommitCountThresh() {
            return commitCountThresh;
        }

        public boolean isSortedByCommitCount() {
            return sortedByCommitCount;
        }

        public boolean isAppendRelatedResult() {
            return appendRelatedResult;
        }

        public int getAppendRelatedMaxCount() {
            return appendRelatedMaxCount;
        }

        public int getSoftmaxKeepCount() {
            return softmaxKeepCount;
        }

        public int getRetrievalKeepCount() {
            return retrievalKeepCount;
        }

        public String getRetrievalSoftmaxMergeMethod() {
            return retrievalSoftmaxMergeMethod;
        }

        public int getMissedCountThresh() {
            return missedCountThresh;
        }

        public float getInterClassDistanceThreshold() {
            return interClassDistanceThreshold;
        }

        public boolean isActivateAssociation() {
            return activateAssociation;
        }

        public String getAssociationMethod() {
            return associationMethod;
        }

        public String getShowConfig() {
            String configStr = "";
            configStr += String.format("\t%s: %s%n", ACTIVATE_POST_PROCESS, activatePostProcess);
            configStr += String.format("\t%s: %s%n", HISTORY_MAX_COUNT, historyMaxCount);
            configStr += String.format("\t%s: %s%n", RELATED_CONF, relatedConf);
            configStr += String.format("\t%s: %s%n", COMMIT_COUNT_THRESH, commitCountThresh);
            configStr += String.format("\t%s: %s%n", SORTED_BY_COMMIT_COUNT, sortedByCommitCount);
            configStr += String.format("\t%s: %s%n", APPEND_RELATED_RESULT, appendRelatedResult);
            configStr += String.format("\t%s: %s%n", APPEND_RELATED_MAX_COUNT, appendRelatedMaxCount);
            configStr += String.format("\t%s: %s%n", SOFTMAX_KEEP_COUNT, softmaxKeepCount);
            configStr += String.format("\t%s: %s%n", RETRIEVAL_KEEP_COUNT, retrievalKeepCount);
            configStr += String.format("\t%s: %s%n", RETRIEVAL_SOFTMAX_MERGE_METHOD, retrievalSoftmaxMergeMethod);
            configStr += String.format("\t%s: %s%n", ACTIVATE_ASSOCIATION, activateAssociation);
            configStr += String.format("\t%s: %s%n", ASSOCIATION_METHOD, associationMethod);
            configStr += String.format("\t%s: %s%n", MISSED_COUNT_THRESH, missedCountThresh);
            configStr += String.format("\t%s: %s%n", INTER_CLASS_DISTANCE_THRESHOLD, interClassDistanceThreshold);
            return configStr;
        }
    }

    /**
     * Upper-cases only the first character, and only when it is an ASCII lowercase letter, by
     * subtracting 32. For example, topSimilarity becomes TopSimilarity because 't' (116) minus 32
     * is 'T' (84). An empty string would throw ArrayIndexOutOfBoundsException, but the caller
     * passes only names that matched a declared field.
     */
    private String upperCase(String str) {
        char[] ch = str.toCharArray();
        if (ch[0] >= 'a' && ch[0] <= 'z') {
            ch[0] = (char)(ch[0] - 32);
        }
        return new String(ch);
    }

    /**
     * Flag 0 gives a get prefix and any other flag gives set. A name is returned only when
     * fieldName exactly equals a declared field's name; otherwise the result is null, which both
     * callers turn into NoSuchFieldException. Whether a method of that name exists is found out
     * later, through NoSuchMethodException from getMethod.
     */
    private String getFieldMethod(Field[] fields, String fieldName, int flag) {
        String methodName;
        if(flag == 0){
            methodName = "get";
        }else{
            methodName = "set";
        }
        for (Field field : fields) {
            if(field.getName().equals(fieldName)){
                methodName += upperCase(fieldName);
                return methodName;
            }
        }
        return null;
    }

    /**
     * Loads the customer file and applies each key through setCustomerParamVal, so init must have
     * run first. Each key is handled in its own try, so an unknown or malformed key is logged and
     * the remaining keys still apply. Every applied key saves the holder, so the file is rewritten
     * once per key; iteration is unaffected because it runs over the object already in memory.
     */
    public void initCustomerParam(String file){
        // Stored before loading, so later setters save to this path even when the file is missing
        // and the method returns early.
        customerParamFilePath = file;
        JSONObject customerParamObject = FileLoader.loadJSONObject(file,false,null);
        if(customerParamObject == null){
            CLog.i("Customer Param does not exist.");
            return;
        }
        Iterator<String> iterator = customerParamObject.keys();
        while (iterator.hasNext()) {
            try {
                String field = iterator.next();
                // get returns the raw org.json value, for example a number, a String or
                // JSONObject.NULL, and each setter converts it itself.
                Object val = customerParamObject.get(field);
                setCustomerParamVal(field,val);
            }catch (Exception e){
                // Logs and moves on to the next key. A setter's own exception arrives wrapped in
                // InvocationTargetException, so the logged text names the wrapper rather than the
                // cause.
                CLog.e("Load customer param error :" + e.toString());
            }

        }

    }

    /**
     * Builds set plus the capitalised field name, looks it up as a public method taking one
     * Object, invokes it on customerParam, and then saves the whole holder. For example,
     * maxReturnCount calls setMaxReturnCount(Object) and then writes the file. Each setter takes
     * Object, so conversion of the value's runtime type happens inside the setter.
     */
    public void setCustomerParamVal(String fieldName,Object value) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException, IOException, JSONException{
        // The declared fields are used only to check that the name exists; their values are
        // neither read nor written here.
        Field[] fields = CustomerParam.class.getDeclaredFields();
        String setMethodName = getFieldMethod(fields,fieldName,1);
        if(setMethodName == null){
            throw new NoSuchFieldException(fieldName + " field is not exist.");
        }
        CustomerParam.class.getMethod(setMethodName, Object.class).invoke(customerParam,value);
        // Runs after every setter call that did not throw, including one where setRetrievalMethod
        // only logged a rejection.
        customerParam.saveTolocal();
    }

    /**
     * Calls the no-argument getter named get plus the capitalised field. The result is cast to T
     * without a check, so a wrong T shows up as ClassCastException at the caller's assignment, not
     * here.
     */
    public <T> T getCustomerParamVal(String fieldName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException{
        Field[] fields = CustomerParam.class.getDeclaredFields();
        String getMethodName = getFieldMethod(fields,fieldName,0);
        if(getMethodName == null){
            throw new NoSuchFieldException(fieldName + " field is not exist.");
        }
        return  (T) CustomerParam.class.getMethod(getMethodName).invoke(customerParam);
    }

    /**
     * Maps four user-facing values onto the live sections. The setters clip their input and write
     * into sfController or classifierParam of the enclosing instance. getConfidence and
     * getMaxReturnCount always read back from those sections, getTopSimilarity does so only while
     * its value is unset, and getRetrievalMethod never does.
     */
    private class CustomerParam{
        private Float topSimilarity;
        private Float confidence;
        private Integer maxReturnCount;
        private String retrievalMethod;

        /**
         * Clips to [0, 1] and sets maxConfShiftThresh to 0.2 × (1 − similarity). For example, 0.75
         * gives 0.05, and 1.4 is clipped to 1 and gives 0.
         */
        public void setTopSimilarity(Object topSimilarity) {
            Float similarity = this.val2Float(topSimilarity);
            similarity = clip(similarity,0f,1f);
            this.topSimilarity = similarity;
            sfController.maxConfShiftThresh = 0.2f * (1 - similarity);
        }

        public Float getTopSimilarity() {
            // While unset, derives the value by inverting the setter's formula and stores it; the
            // default shift 0.1 gives 1 − 0.1 / 0.2, about 0.5. Because the value is stored, a
            // later toJson includes it even if the setter never ran.
            if(topSimilarity == null){
                topSimilarity = 1 - sfController.maxConfShiftThresh /0.2f;
            }
            return topSimilarity;
        }

        public Float getConfidence() {
            // Always reads the controller's current confThresh and stores it, so a later save
            // writes that value even if setConfidence was never called.
            confidence = sfController.confThresh;
            return confidence;
        }

        /**
         * Clips to [0, 1] before writing confThresh, so −0.2 becomes 0.
         */
        public void setConfidence(Object confidence) {
            Float conf = this.val2Float(confidence);
            conf = clip(conf,0f,1f);
            this.confidence = conf;
            sfController.confThresh = conf;
        }

        public Integer getMaxReturnCount() {
            // Reads the classifier's current topLength and stores it, which puts it in the next
            // save.
            maxReturnCount = classifierParam.topLength;
            return maxReturnCount;
        }

        public void setMaxReturnCount(Object maxReturnCount) {
            int maxReturn = val2Integer(maxReturnCount);
            // The upper bound is the classifier's current topNUpload, 20 by default, so 50 becomes
            // 20 and 0 becomes 1.
            maxReturn = clip(maxReturn,1,classifierParam.topNUpload);
            this.maxReturnCount = maxReturn;
            classifierParam.topLength = maxReturn;
        }

        public void setRetrievalMethod(Object retrievalMethod) {
            String method;
            // Only an exact String is accepted. A JSON null read by initCustomerParam arrives as
            // JSONObject.NULL, not a String, and takes the error branch; a Java null throws
            // NullPointerException at getClass.
            if (retrievalMethod.getClass().equals(String.class)) {
                method = (String) retrievalMethod;
                // Stored before validation, so getRetrievalMethod returns this value even when it
                // matches neither supported method and the controller is left unchanged.
                this.retrievalMethod = method;
                List<String> retrievalMethodList = sfController.getSupportMethod();
                // Index 0 (ITEM_VOTE) sets effectiveFeatureCount to 10 and leaves keepSampleCount
                // as it was. Index 1 (SINGLE_NEAREST) sets effectiveFeatureCount to 20 and
                // keepSampleCount to 10.
                if(method.equals(retrievalMethodList.get(0))){
                    sfController.retrievalMethod = method;
                    sfController.effectiveFeatureCount = 10;
                }else if (method.equals(retrievalMethodList.get(1))){
                    sfController.retrievalMethod = method;
                    sfController.effectiveFeatureCount = 20;
                    sfController.keepSampleCount = 10;
                }else {
                    CLog.e(String.format("retrievalMethod only support %s, but got %s. Setting failed",retrievalMethodList,method));
                }
            } else {
                CLog.e("In the parameter 'retrievalMethod' set by the user, the string type is supported, but the input type does not match");
                CLog.e("Custom setting 'retrievalMethod' failed!");
            }
        }

        /**
         * Returns only what the setter stored, null until then; it never reads sfController.
         */
        public String getRetrievalMethod() {
            return retrievalMethod;
        }

        /**
         * Overwrites the whole file at customerParamFilePath with toJson's output in UTF-8.
         * try-with-resources closes the writer even when write throws. A null path, as before
         * initCustomerParam, makes the FileOutputStream constructor throw NullPointerException.
         */
        public void saveTolocal() throws IOException, JSONException {
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(customerParamFilePath), StandardCharsets.UTF_8)) {
                writer.write(this.toJson().toString());
                writer.flush();
            }
        }

        /**
         * Compares as doubles and returns one of its three argument objects: minVal when below it,
         * maxVal when above it, otherwise vall itself. NaN compares false both ways, so it passes
         * through unchanged.
         */
        private <T extends Number> T clip(T vall, T minVal, T maxVal){
            T newVal;
            if(vall.doubleValue() < minVal.doubleValue()) {
                newVal = minVal;
            }else {
                newVal = (vall.doubleValue() > maxVal.doubleValue() ? maxVal : vall);
            }
            return newVal;
        }

        /**
         * A Long is narrowed with intValue, which drops bits above 32. A String goes through
         * Integer.parseInt and may throw NumberFormatException. Any other type is cast to Integer,
         * so a Double such as 5.0 throws ClassCastException, and null throws NullPointerException
         * at getClass.
         */
        private Integer val2Integer(Object val){
            Integer val4int;
            if(val.getClass().equals(Long.class)){
                val4int = ((Long) val).intValue();
            }else {
                if(val.getClass().equals(String.class)){
                    return Integer.parseInt(val.toString());
                }
                val4int = ((Integer) val).intValue();
            }
            return val4int;
        }

        private Float val2Float(Object val){
            Float val4float;
            // A String is parsed; any number, such as a whole number read back from JSON as an
            // Integer, is taken as it is. The String path may throw NumberFormatException, and
            // null throws NullPointerException at getClass.
            if(val.getClass().equals(String.class)){
                return Float.parseFloat((String) val);
            }
            if(val.getClass().equals(Double.class)){
                val4float = ((Double) val).floatValue();
            }else {
                // A non-number, such as a Boolean, throws ClassCastException at this cast.
                val4float = ((Number) val).floatValue();
            }
            return val4float;
        }

        /**
         * Writes three keys. org.json's put removes a key whose value is null, so a value that was
         * never set or read stays out of the file. retrievalMethod is not written at all.
         */
        private JSONObject toJson() throws JSONException {
            JSONObject jsObj = new JSONObject();
            jsObj.put("topSimilarity",topSimilarity);
            jsObj.put("confidence",confidence);
            jsObj.put("maxReturnCount",maxReturnCount);
            return jsObj;
        }

    }



}
