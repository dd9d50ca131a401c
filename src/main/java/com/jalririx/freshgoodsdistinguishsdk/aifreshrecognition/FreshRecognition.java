/*
 * Runs a fresh-goods recognition pipeline on Bitmaps: an optional ROI crop, an optional detector
 * crop, a classifier forward pass, a predictor that fills a RecResult, and a post-process step,
 * returning a JSON object that always carries the session id. A single lazily created instance
 * holds every module, and init loads the parameter JSON and then builds the modules in a fixed
 * order, recording the outcome in initSuccess. Each successful recognition is stored in a history
 * keyed by session id, which the commit methods read later to push updates into the predictor and
 * post-process modules. Module exceptions are turned into integer error codes through
 * ExceptionHandler rather than rethrown, except for JSONException from recognizeGoods itself.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition;

import android.graphics.Bitmap;

import com.shuilan.loglib.CLog;
import com.mideto.classifierfactory.ClassifyResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception.ClassifierException;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception.ErrorCodeEnum;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception.ExceptionHandler;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.classifier.Classifier;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.classifier.Predictor;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.detect.BaseDetector;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.detect.YoloFastestNcnnDetector;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.interactive.RegResultHistory;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.ParameterJsonConfig;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.postprocess.PostProcess;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.supportfeature.LabelManager;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.supportfeature.SupportFeatureManager;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.FileLoader;
import com.jalririx.freshgoodsdistinguishsdk.bean.StoreIdMapData;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 算法内核类
 */

public class FreshRecognition {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static FreshRecognition freshRecognition;
    private Classifier classifier = null;
    private BaseDetector detector = null;
    private Predictor predictor = null;
    private PostProcess postProcess = null;
    /**
     * Set to true only after every step in initModel returns. Only setCalib and getCalib read it;
     * the recognition and update methods do not check it.
     */
    private boolean initSuccess = false;
    /**
     * Rebuilt on every init call, so results stored before a re-init are lost.
     */
    private RegResultHistory regResultHistory;
    /**
     * Overwritten by every recognizeGoods call. convertToSimpleFormat also logs this field, so its
     * log line shows the last recognized session, not necessarily the one being converted.
     */
    private String sessionID   = "";
    /**
     * loadParamsJson first loads with this flag set, then retries with its negation, so an
     * unencrypted params file is still accepted as a fallback.
     */
    private static final boolean IS_ENCRYPTION = true;
    /**
     * Empty unless init(String, int) sets it; it is copied into the common params during
     * initParamsModule.
     */
    private String localTime = "";

    // 传给检索工具的激活类型
    private int activateType = 0;

    /**
     * Read only inside initPredictorModule, so it must be set before init (or initModel) to reach
     * the retrieval tool.
     */
    public void setActivateType(int activate_type) {
        activateType = activate_type;
    }

    // 分类模型使用的设备
    private int modelType;

    /**
     * 获取FreshRecognition唯一实例
     *
     * @return FreshRecognition实例
     */
    public static FreshRecognition getInstance() {
        // Lazy creation: the first caller builds the instance, later callers get the same object.
        if (freshRecognition == null) {
            freshRecognition = new FreshRecognition();
        }
        return freshRecognition;
    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private FreshRecognition() {
    }

    /**
     * 无参init获取model info
     *
     * @return 模型初始化成功返回码:0-成功，错误码-错误
     */
    public int init() {
        CLog.i("FreshRecognition init starts");
        // A new history replaces any old one here, before the params are even loaded.
        regResultHistory = new RegResultHistory(5);
        // 加载模型PATH
        FilePathTool.assignmentAIModelPath(NamePathTool.INSTANCE.getAiModelPath());
        // 加载本地参数Json文件
        JSONObject paramsJson = loadParamsJson();
        // Null only when the params file exists and neither load succeeds. A missing file yields
        // an empty JSONObject, and init goes on with it.
        if (paramsJson == null) {
            CLog.e("Load params json failed!");
            // Plain -1 here, not an ErrorCodeEnum code, so callers see two kinds of failure
            // values.
            return -1;
        }
        // The result of initModel becomes the result of init: 0 on success, otherwise the mapped
        // error code.
        return initModel(paramsJson);
    }

    /**
     * 带参init获取model info
     *
     * @param localTime 设置本地时间
     * @param modelType 设置算法使用内核
     * @return 模型初始化成功返回码:0-成功，错误码-错误
     */
    public int init(String localTime, int modelType) {
        // Both fields are set before delegating, so initParamsModule sees localTime and
        // initClassifierModule sees modelType. modelType can still be overridden there when the
        // params force a device.
        this.localTime = localTime;
        this.modelType = modelType;
        return this.init();
    }

    /**
     * 本地加载参数JSON文件
     *
     * @return 参数JSON:文件不存在时返回空JSON对象，加载失败返回null
     */
    private JSONObject loadParamsJson() {
        JSONObject paramsJson;
        // Both load attempts use the same path and the same value from getAiFileP. Only the
        // encryption flag differs between them.
        if (FilePathTool.checkFileExists(FilePathTool.INSTANCE.getParamsJsonFilePath())) {
            paramsJson = FileLoader.loadJSONObject(FilePathTool.INSTANCE.getParamsJsonFilePath(), IS_ENCRYPTION,
                    FilePathTool.INSTANCE.getAiFileP());
            if (paramsJson == null) {
                CLog.d("Try to load params from src file.");
                // 备份策略，try loading params from src file
                paramsJson = FileLoader.loadJSONObject(FilePathTool.INSTANCE.getParamsJsonFilePath(), !IS_ENCRYPTION,
                        FilePathTool.INSTANCE.getAiFileP());
                // Reaching here means the encrypted read failed but the plain read worked.
                if (paramsJson != null) {
                    CLog.e("WARNING: LOAD FROM SRC DATA SUCCESS. ");
                }
            }
        } else {
            paramsJson = new JSONObject();
        }
        return paramsJson;
    }

    /**
     * 释放模型与模块
     */
    @SuppressWarnings("unused")
    public void uninit() {
        // Each module is released and then nulled. Because of this, the next init's detector and
        // classifier steps skip their own release of an old instance. The history and ROI state
        // are left as they are.
        if (detector != null) {
            detector.unInit();
            detector = null;
        }
        if (classifier != null) {
            classifier.release();
            classifier = null;
        }
        if (predictor != null) {
            predictor.release();
            predictor = null;
        }
        if (postProcess != null) {
            postProcess.release();
            postProcess = null;
        }
        // Cleared so that setCalib and getCalib refuse to run until init succeeds again.
        initSuccess = false;
    }

    /**
     * 模型指令转换成json
     */
    @SuppressWarnings("unused")
    public JSONObject getUpdateSessionIDJsonObject(String session_id) {
        // Pure delegation; this class adds no state or checks.
        return SupportFeatureManager.getInstance().getUpdateSessionIDJsonObject(session_id);
    }

    /**
     * 初始化引擎以及各个模块
     *
     * @param paramsJson 引擎参数
     * @return 初始化是否成功及错误码
     */
    public int initModel(JSONObject paramsJson) {
        // Order matters: params come first because every later step reads ParameterJsonConfig, and
        // ROI and labels are set up before the models. The first exception stops the remaining
        // steps. Modules built before it stay assigned, but initSuccess stays false.
        try {
            initParamsModule(paramsJson);
            initRoiModule();
            LabelManager.getInstance().init();
            initDetectorModule();
            initClassifierModule();
            initPredictorModule();
            initPoseProcessModule();
            initSuccess = true;
        } catch (Exception e) {
            initSuccess = false;
            // Any exception type is mapped here, with AI_INIT_UNEXPECTED_EXCEPTION given as the
            // fallback code.
            return ExceptionHandler.handleException(e, ErrorCodeEnum.AI_INIT_UNEXPECTED_EXCEPTION);
        }
        return 0;
    }

    /**
     * 初始化参数模块
     *
     * @param paramsJson 引擎参数
     * @throws JSONException 解析参数出错
     */
    private void initParamsModule(JSONObject paramsJson) throws JSONException {
        CLog.i("Start to init Module 1");
        // Base params are loaded from the JSON before the local time is set and before the
        // customer settings file is applied on top.
        ParameterJsonConfig.INSTANCE.init(paramsJson);
        ParameterJsonConfig.INSTANCE.getCommonParam().setLocalTime(localTime);
        ParameterJsonConfig.INSTANCE.initCustomerParam(NamePathTool.INSTANCE.getCustomerParamSettingFilePath());
        CLog.d(ParameterJsonConfig.INSTANCE.getShowConfig());
        CLog.i("Module 1 Init Success!");
    }

    /**
     * 初始化ROI模块
     */
    private void initRoiModule() {
        CLog.i("Start to Init Module 2");
        ROIInfoManager.getInstance().init(FilePathTool.INSTANCE.getROIInfoFilePath());
        CLog.i("Module 2 Init Success!");
    }

    /**
     * 初始化检测模块
     */
    private void initDetectorModule() {
        // When disabled, the detector field keeps its current value: null on a first init, so
        // getDetectBox then returns an empty box and no detector crop happens.
        if (!ParameterJsonConfig.INSTANCE.getDetectorModelParams().isEnable()) {
            CLog.i("Ignore Module 3");
            return;
        }
        CLog.i("Start to init Module 3 Success!");
        // Releases a detector left from an earlier init before replacing it.
        if (detector != null) {
            detector.unInit();
        }
        detector = new YoloFastestNcnnDetector();
        detector.init();
        CLog.i("Module 3 Init Success!");
    }

    /**
     * 初始化分类计算模块
     *
     * @throws ClassifierException 分类算法计算失败错误
     */
    private void initClassifierModule() throws ClassifierException {
        CLog.i("Start to init Module 4");
        // A forced device in the params overrides modelType, including a value passed through
        // init(String, int).
        if (ParameterJsonConfig.INSTANCE.getClassifierParam().isForceUseSpecifiedDevice()) {
            modelType = ParameterJsonConfig.INSTANCE.getClassifierParam().getModelDeviceId();
            CLog.e(String.format("WARNING!!! PARAM is FORCING to USE the SPECIFIED DEVICE %s", modelType));
        }
        if (classifier != null) {
            classifier.release();
        }
        classifier = new Classifier();
        classifier.init(modelType);
        CLog.i("Module 4 Init Success!");
    }

    /**
     * 初始化预测结果模块
     *
     * @throws Exception 初始化引擎出错
     */
    private void initPredictorModule() throws Exception {
        CLog.i("Start to init Module 5 Success!");
        // Retrieval (feature) mode and softmax (classifier) mode are checked separately, so
        // either, both or neither tool may be set up on this predictor.
        predictor = new Predictor();
        if (ParameterJsonConfig.INSTANCE.getClassifierParam().isFeatureMod()) {
            predictor.initRetrievalTool(activateType);
        }
        if (ParameterJsonConfig.INSTANCE.getClassifierParam().isClassifierMod()) {
            predictor.initSoftmaxTool();
        }
        CLog.i("Module 5 Init Success!");
    }

    /**
     * 初始化策略优化模块
     */
    private void initPoseProcessModule() {
        CLog.i("Start to init Module 6");
        // Created last, after the predictor, and needs no params passed in.
        postProcess = new PostProcess();
        postProcess.init();
        CLog.i("Module 6 Init Success!");
    }

    /**
     * 设置ROI的校准信息
     * 注意: 只能在init后使用
     *
     * @return 结果: true-成功，false-失败
     */
    @SuppressWarnings("unused")
    public boolean setCalib(int x1, int y1, int x2, int y2) {
        // ROI calibration is only allowed once init has fully succeeded.
        if (!initSuccess) {
            CLog.e("setCalib init failed!");
            return false;
        }
        return ROIInfoManager.getInstance().setCalib(x1, y1, x2, y2);
    }

    /**
     * 获取ROI的配置信息
     * 注意: 只能在init后使用
     *
     * @return 配置信息；空集合: 错误状态
     */
    @SuppressWarnings("unused")
    public List<Integer> getCalib() {
        // Returns an empty list rather than null, so callers can check isEmpty.
        if (!initSuccess) {
            CLog.e("getCalib failed, FreshRecognition need to be inited!");
            return Collections.emptyList();
        }
        return ROIInfoManager.getInstance().getCalib();
    }

    /**
     * 识别输入图像, 并返回前k项结果
     *
     * @param sessionId sessionID作为是一个唯一关键字
     * @param sourceBgr 传入Bitmap
     * @return JSON格式的结果, 结构如:
     * {session_id: null, conf: [], label_name: []}
     */
    public JSONObject recognizeGoods(String sessionId, Bitmap sourceBgr) throws JSONException {
        // The session id is stored first and put into the JSON straight away. Every early return
        // therefore still yields an object holding only session_id, and convertToSimpleFormat
        // treats a missing conf as no result.
        this.sessionID = sessionId;
        CLog.i(String.format("%s: Fresh recognize model starts", this.sessionID));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session_id", sessionID);
        // Stays 0 unless a stage fails, and it gates the predict and post-process branch below.
        int errorCode = 0;
        Bitmap srcBgr;
        ClassifyResult classifyResult = null;
        RecResult res;
        // 获取带roi与detect信息的图像
        try {
            srcBgr = getInputBitmap(sourceBgr);
        } catch (Exception e) {
            errorCode = ExceptionHandler.handleException(e, ErrorCodeEnum.DETECTOR_FORWARD_UNEXPECTED_EXCEPTION);
            CLog.e(String.format(
                    "ErrorCode: %s. %s: recognizeGoods failed when detect image or get roi image",
                    errorCode,
                    this.sessionID));
            // A failed ROI or detector crop returns at once; the classifier is never run.
            return jsonObject;
        }
        // 将图像送入分类模型
        try {
            // Unlike the other stages, a classifier failure does not return here. It sets
            // errorCode, which routes control to the else branch below.
            classifyResult = classifier.forwardModel(srcBgr);
        } catch (Exception e) {
            errorCode = ExceptionHandler.handleException(e, ErrorCodeEnum.CLASSIFIER_FORWARD_UNEXPECTED_EXCEPTION);
            CLog.e(String.format(
                    "ErrorCode: %s. %s: recognizeGoods failed when classify image",
                    errorCode,
                    this.sessionID));
        }
        // classifyResult can also be null without an exception, and that case is logged as not
        // classified.
        if (errorCode == 0 && classifyResult != null) {
            try {
                // The RecResult is seeded with the classifier feature, and the predictor then
                // fills in the prediction.
                res = new RecResult(this.sessionID, classifyResult.getFeature());
                predictor.predictResult(classifyResult, res);
            } catch (Exception e) {
                errorCode = ExceptionHandler.handleException(e, ErrorCodeEnum.PREDICTOR_FORWARD_UNEXPECTED_EXCEPTION);
                CLog.e(String.format(
                        "ErrorCode: %s. %s: recognizeGoods failed when predict result",
                        errorCode,
                        this.sessionID));
                return jsonObject;
            }
            try {
                // Post-process adjusts the predicted results in place before they are written out.
                postProcess.optimizeResults(res);
            } catch (Exception e) {
                errorCode = ExceptionHandler.handleException(e, ErrorCodeEnum.POST_PROCESS_FORWARD_UNEXPECTED_EXCEPTION);
                CLog.e(String.format(
                        "ErrorCode: %s. %s: recognizeGoods failed when postProcess result",
                        errorCode,
                        this.sessionID));
                return jsonObject;
            }
            // The RecResult writes its fields into the same object that already holds session_id.
            res.getJsonFormat(jsonObject);
            CLog.d(String.format("%s Results: %s", sessionID, jsonObject));
            CLog.d(String.format("%s: Fresh recognize model Done", this.sessionID));
            // Only fully successful sessions are recorded, so the session-based update below works
            // only for ids that completed this path.
            regResultHistory.updateHistory(this.sessionID, res);
            CLog.i("Fresh recognize model done");
        } else {
            CLog.e(String.format("%s: The product was not successfully classified", this.sessionID));
        }
        return jsonObject;
    }

    /**
     * 获取ROI的坐标信息
     *
     * @return ROI信息list: left_top_x, left_top_y, right_bottom_x, right_bottom_y
     */
    private List<Integer> getDefaultBBox() {
        // Coordinates come back in the order x1, y1, x2, y2, which is how getRoiBitmap indexes
        // them.
        return ROIInfoManager.getInstance().getCalibX1Y1X2Y2();
    }

    /**
     * 获取ROI处理过后的图像
     *
     * @param bitmap 输入图像信息
     * @return 处理过后的图像
     */
    private Bitmap getRoiBitmap(Bitmap bitmap) {
        // The crop is clamped only at the right and bottom edges. Example: a box of 100,50,700,450
        // on a 640x480 image gives width min(600, 540) = 540 and height min(400, 430) = 400, so
        // the crop is 540x400 starting at (100, 50).
        if (ParameterJsonConfig.INSTANCE.getClassifierParam().isUseROI()) {
            List<Integer> defaultBBox = getDefaultBBox();
            int roiWidth = Math.min(defaultBBox.get(2) - defaultBBox.get(0), bitmap.getWidth() - defaultBBox.get(0));
            int roiHeight = Math.min(defaultBBox.get(3) - defaultBBox.get(1), bitmap.getHeight() - defaultBBox.get(1));

            bitmap = Bitmap.createBitmap(
                    bitmap,
                    defaultBBox.get(0),
                    defaultBBox.get(1),
                    roiWidth,
                    roiHeight);
            // 打印输入图像的ROI信息
            CLog.d("ROI INFO: " + defaultBBox);
            CLog.d(String.format(
                    "Crop Image Width: %s, Crop Image Height: %s",
                    bitmap.getWidth(),
                    bitmap.getHeight()));
        }
        return bitmap;
    }

    /**
     * 获取图像检测框的坐标信息
     *  @param bitmap BGR_SOURCE_IMAGE
     * @return dBBox info:left_top_x, left_top_y, right_bottom_x, right_bottom_y
     */
    private int[]  getDetectBox(Bitmap bitmap) {
        // An empty array means no box, either because there is no detector or nothing was found.
        // getInputBitmap checks its length.
        int[] dBox = {};
        if (detector == null) {
            return dBox;
        }
        // The detector runs on the image it is given, which is the ROI crop when ROI is enabled.
        List<Map<Integer, Object>>  detectResElement = detector.detect(bitmap);
        // 返回检测信息
        if (!detectResElement.isEmpty()) {
            int dX1, dX2, dY1, dY2;
            dBox = new int[4];
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();

            // Only the first detection is used. Its entry under key 0 is cast to float[] and
            // treated as fractions of the image size.
            float[] bbox = (float[]) detectResElement.get(0).get(0);
            // 将检测框映射回原图ROI区域
            dX1 =  (int) (imgWidth * bbox[0]);
            // Example: on a 540x400 crop with a box of 0.1, 0.2, 0.6, 0.9, the result is x1=54,
            // y1=80, x2=324, y2=360 after truncation by the int cast.
            dY1 = (int) (imgHeight * bbox[1]);
            dX2 = (int) (imgWidth * bbox[2]);
            dY2 = (int) (imgHeight * bbox[3]);

            dBox[0] = dX1;
            dBox[1] = dY1;
            dBox[2] = dX2;
            dBox[3] = dY2;

        }
        return dBox;
    }


    /**
     * 将detect框和ROI框, 根据输入的image裁剪
     *
     * @param bitmap BGR_SOURCE_IMAGE
     * @return CV_SOURCE_IMAGE
     */
    private Bitmap getInputBitmap(Bitmap bitmap) {
        // ROI comes first, so detector coordinates are relative to the ROI crop, not to the source
        // image.
        Bitmap roiBitmap = getRoiBitmap(bitmap);
        int[] bBox = getDetectBox(roiBitmap);
        if (bBox.length > 0) {
            // Converts corner coordinates into a width and height. With 54, 80, 324, 360 the crop
            // is 270x280 at (54, 80).
            roiBitmap = Bitmap.createBitmap(roiBitmap, bBox[0], bBox[1], bBox[2] - bBox[0], bBox[3] - bBox[1]);
        }
        return roiBitmap;
    }


    /**
     * 将输出格式简化成[{商品名 -> 分数}]的格式，并过滤top N
     *
     * @param recRes 识别结果
     * @return JSON格式的结果, 只包含label和conf
     */
    public JSONArray convertToSimpleFormat(JSONObject recRes) {
        // The output array starts with the session id string, followed by [label, conf] pairs.
        // Example: with TopN 2 and three conf entries, the result holds the id plus two pairs.
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(recRes.getString("session_id"));
            // A result with no conf key, such as a failed recognition, returns just the session
            // id.
            if (!recRes.has("conf")) {
                return jsonArray;
            }
            // TopN must be present whenever conf is; otherwise getInt throws and the method
            // returns null.
            int topN = recRes.getInt("TopN");
            JSONArray confArr = recRes.getJSONArray("conf");
            JSONArray labelArr = recRes.getJSONArray("label_name");
            for (int i = 0; i < confArr.length(); i++) {
                // Caps the output at TopN entries, even when conf holds more.
                if (i >= topN) {
                    break;
                }
                JSONArray tmpArr = new JSONArray();
                tmpArr.put(labelArr.get(i));
                tmpArr.put(confArr.get(i));
                jsonArray.put(tmpArr);
            }
            CLog.d(String.format("%s: convert to simple format success", sessionID));
        } catch (JSONException e) {
            CLog.e("SimpleJson convert failed" + e.toString());
            // Null, not an empty array, signals a parse failure to the caller.
            return null;
        }
        return jsonArray;
    }

    /**
     * 根据session id更新特征库
     *
     * @return 更新是否成功的错误码, 0-无错误, >0-have error
     */
    public int updateSupportFeatureIter(String itemId, String sessionID) {
        // Commits using the stored result for this session: the history lookup, then the predictor
        // update, then the post-process update. The first failing step returns its code.
        CLog.i("-----commit update by sessionID start------");
        CLog.d(String.format("got item id = %s and sessionID = %s", itemId, sessionID));
        RecResult regRes;
        try {
            regRes = regResultHistory.getSessionIDResult(sessionID);
        } catch (Exception e) {
            int errorCode = ExceptionHandler.handleException(e, ErrorCodeEnum.AI_HISTORY_GET_FAILED_EXCEPTION);
            CLog.e(String.format(
                    "ErrorCode: %s. %s: update failed when getting history result",
                    errorCode,
                    sessionID));
            return errorCode;
        }
        // Null means the session was never recorded, or its history was replaced by a later init.
        if (regRes == null) {
            CLog.e("Did not get history result! Ignore update!");
            return ErrorCodeEnum.AI_HISTORY_GET_FAILED_EXCEPTION.getErrorCode();
        }
        try {
            // The predictor is updated before post-process, so a post-process failure leaves the
            // predictor change in place.
            predictor.updateCommitData(regRes, itemId);
        } catch (Exception e) {
            int errorCode = ExceptionHandler.handleException(e, ErrorCodeEnum.PREDICTOR_UPDATE_UNEXPECTED_EXCEPTION);
            CLog.e(String.format(
                    "ErrorCode: %s. %s: update failed when updating predictor",
                    errorCode,
                    sessionID));
            return errorCode;
        }
        try {
            // Returning inside the try means 0 is reported only after both updates succeed.
            postProcess.updateCommitData(itemId, regRes);
            return 0;
        } catch (Exception e) {
            int errorCode = ExceptionHandler.handleException(e, ErrorCodeEnum.POST_PROCESS_UPDATE_UNEXPECTED_EXCEPTION);
            CLog.e(String.format(
                    "ErrorCode: %s. %s: update failed when updating post_process",
                    errorCode,
                    sessionID));

            return errorCode;
        }
    }


    /**
     * 根据参考图像更新特征库
     *
     * @param bitmap   源图
     * @param itemId   itemID
     * @param sessionID 用于记录商品索引
     * @return 更新是否成功的错误码, 0-无错误, >0-have error
     */
    public int updateSupportFeatureIter(String itemId, String sessionID, Bitmap bitmap) {
        // Runs the same crop and classifier steps as recognizeGoods on a reference bitmap to build
        // a fresh feature, but skips prediction and post-process optimisation.
        RecResult regRes;
        CLog.d("-----commit update by bitmap start------");
        CLog.d(String.format("got item id = %s and sessionID = %s", itemId, sessionID));

        Bitmap srcBgr;
        try {
            srcBgr = getInputBitmap(bitmap);
        } catch (Exception e) {
            int errorCode = ExceptionHandler.handleException(e, ErrorCodeEnum.DETECTOR_FORWARD_UNEXPECTED_EXCEPTION);
            CLog.e(String.format(
                    "ErrorCode: %s. %s: update failed when getting input image",
                    errorCode,
                    sessionID));
            return errorCode;
        }

        try {
            // Only the feature is kept, and the new RecResult carries the given sessionID.
            ClassifyResult classifyResult = classifier.forwardModel(srcBgr);
            // data format convert, RecResult init
            regRes = new RecResult(sessionID, classifyResult.getFeature());
        } catch (Exception e) {
            int errorCode = ExceptionHandler.handleException(e, ErrorCodeEnum.CLASSIFIER_FORWARD_UNEXPECTED_EXCEPTION);
            CLog.e(String.format(
                    "ErrorCode: %s. %s: update failed when getting classifier result",
                    errorCode,
                    sessionID));
            return errorCode;
        }
        try {
            // The predictor receives the freshly computed result, not one from the history.
            predictor.updateCommitData(regRes, itemId);
        } catch (Exception e) {
            int errorCode = ExceptionHandler.handleException(e, ErrorCodeEnum.PREDICTOR_UPDATE_UNEXPECTED_EXCEPTION);
            CLog.e(String.format(
                    "ErrorCode: %s. %s: update failed when updating predictor",
                    errorCode,
                    sessionID));
            return errorCode;
        }
        try {
            // regRes is replaced by the stored result for sessionID, so post-process gets the
            // recognition result kept in history rather than the feature just computed.
            regRes = regResultHistory.getSessionIDResult(sessionID);
            postProcess.updateCommitData(itemId, regRes);
            return 0;
        } catch (Exception e) {
            int errorCode = ExceptionHandler.handleException(e, ErrorCodeEnum.POST_PROCESS_UPDATE_UNEXPECTED_EXCEPTION);
            CLog.e(String.format(
                    "ErrorCode: %s. %s: update failed when updating postProcess",
                    errorCode,
                    sessionID));
            return errorCode;
        }

    }


    /**
     * 根据sessionID获取历史结果
     *
     * @param sessionId sessionID
     * @return 结果: RecResult
     */
    @SuppressWarnings("unused")
    public RecResult getSessionIDResult(String sessionId) {
        // Looks up the history directly. It is not guarded by initSuccess and needs init to have
        // created the history.
        return regResultHistory.getSessionIDResult(sessionId);
    }

    /**
     * 根据sessionID获取history的数据
     *
     * @param sessionId sessionID
     * @return 结果: JSONObject
     */
    @SuppressWarnings("unused")
    public JSONObject getSessionIDSoftMaxResult(String sessionId) {
        // Same lookup as above, but returns the history's JSON form.
        return regResultHistory.getSessionJSONObject(sessionId);
    }

    /**
     * 初始化数据库，推给softmax
     */
    public void initByDatabase(Map<String, StoreIdMapData> itemBasesMap) {
        // Needs a predictor, so init must have run at least through the predictor step.
        predictor.initSoftmaxToolByDatabase(itemBasesMap);
    }

    /**
     * 更新商品数据库
     */
    public void updateItemData(String itemId, StoreIdMapData itemBasesData) {
        // Updates one item's softmax data by id without rebuilding the whole set.
        predictor.updateSoftmaxToolByDatabase(itemId, itemBasesData);
    }

    /**
     * 删除某个品类下图片特征
     * @param itemID not empty
     */
    public void delGoodFeature(String itemID) {
        // Removes the item from the in-memory feature store first, then deletes its file.
        SupportFeatureManager.getInstance().popGood(itemID);
        SupportFeatureManager.getInstance().delGoodFile(itemID);
    }

    public void clearFeatureData() {
        // Delegates to the predictor, which must already exist from init.
        predictor.clearFeatureData();
    }
}
