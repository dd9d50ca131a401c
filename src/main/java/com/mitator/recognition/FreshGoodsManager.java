/*
 * Wraps a fresh-goods recognition engine and a camera behind integer-coded API calls. Init checks
 * the license, loads the thresholds and crop rectangle from shared preferences, starts the engine
 * and then opens the camera; most later calls return UnInit until Init has set algoManager.
 * Recognition runs either in the local engine or, once Exec EdgeRecognize has built an edge
 * client, on a pool thread that uploads a cropped frame while the caller waits on a latch. Each
 * successful recognition is kept in offlineResults or edgeResults so that a later UploadReport can
 * find it by request id; every upload attempt that gets past the input checks empties that list.
 * lastErrorCode records the engine status from the latest engine call that sets it.
 */
package com.mitator.recognition;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mitator.auth.utils.SFUtils;
import com.mitator.check.jni.ImageProc;
import com.mitator.recognition.bean.CropRect;
import com.mitator.recognition.bean.MatchResult;
import com.mitator.recognition.bean.SFActiveInfo;
import com.mitator.recognition.bean.SFAppInfo;
import com.mitator.recognition.bean.SFProductInfo;
import com.mitator.recognition.bean.SFRecognizedResult;
import com.mitator.recognition.camera.CameraConfig;
import com.mitator.recognition.camera.SFCamera;
import com.mitator.recognition.camera.wrapper.ICameraWrapper;
import com.mitator.recognition.config.KeepPublic;
import com.mitator.recognition.config.SFConstant;
import com.mitator.recognition.config.SFMethods;
import com.mitator.recognition.online.upload.NetworkInfoUtils;
import com.mitator.recognition.util.GsonUtils;
import com.mitator.recognition.util.ImageSaver;
import com.mitator.recognition.util.Logger;
import com.mitator.recognition.util.SPUtils;
import com.mitator.recognition.util.ThreadUtils;
import com.mitator.saas.fresh.config.FreshEdgeClientConfig;
import com.mitator.saas.fresh.domain.edge.EdgeFeedbackRequestBean;
import com.mitator.saas.fresh.domain.edge.EdgeProductBean;
import com.mitator.saas.fresh.domain.edge.EdgeRecognizeResponseBean;
import com.mitator.saas.fresh.sdk.FreshEdgeClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Instance state is shared between the calling thread and the worker threads started here: edge
 * workers append to edgeResults, fill the caller's StringBuffers and may set authLicenseNo, and
 * the activation threads write lastErrorCode.
 */
public class FreshGoodsManager implements KeepPublic {
    /**
     * Each edge recognition deletes this single file and then writes the cropped frame to it
     * before uploading, so every call reuses the same path.
     */
    private static final String recogImagePath = SFConstant.DIR_OUTER_ROOT + "recog.jpg";
    /**
     * Stays null until Init runs, and most public calls check it first and return UnInit. Many
     * calls cast it to SFAiFreshManagerImpl to reach deviceId, the product number and the version.
     */
    private SFAiUpdateManager algoManager;
    /**
     * Non-null only after Exec EdgeRecognize with a non-empty URL. An empty URL sets it back to
     * null, and the edge methods return InitError while it is null.
     */
    private FreshEdgeClient edgeClient;
    private final Context context;
    private SFCamera camera;
    private final List<SFRecognizedResult> offlineResults;//保存离线识别结果，反馈时用于查找匹配的 request id
    private final List<EdgeRecognizeResponseBean> edgeResults;//保存在线识别结果，反馈时用于查找匹配的 request id
    /**
     * Selects the edge or the offline path in GetRecognizedResult and UploadReport. Exec
     * EdgeRecognize always sets it together with edgeClient.
     */
    private boolean useEdge;
    /**
     * Holds the status from the latest license check, init, activation, recognition, feedback or
     * setCropRect, and getSfErrorCode returns it.
     */
    private SFErrorCode lastErrorCode;
    private SPUtils sharedPrefs;
    /**
     * Read from the "topSimilarity" preference only in Init (default 0.05). SetParam changes only
     * the stored preference, so a new threshold takes effect at the next Init.
     */
    private float compareThreshold;
    /**
     * Read from preferences only in Init (default 5). Offline recognition passes it to the engine
     * and also cuts the filtered list to this size.
     */
    private int maxReturnCount;
    /**
     * Set from SFMethods during Init. The edge worker replaces an empty value with "T-" plus the
     * device tag.
     */
    private String authLicenseNo;
    /**
     * The constructor sets this to true and maxRestartCount to 999, and the camera error callback
     * reads both.
     */
    private boolean restartOnError;
    private int maxRestartCount;
    /**
     * The last non-null offline frame. Once it is set, a missing frame is counted as a blank frame
     * instead of reported straight away as a camera disconnect.
     */
    private Bitmap lastImage=null;
    /**
     * Counts consecutive null frames after the first good frame, and is reset to 0 each time a
     * frame arrives.
     */
    private int blankFrameCount=0;
    /**
     * Incremented on every offline call, including early returns, so the enter and finish log
     * lines can be paired.
     */
    private long recognizeIndex=0;



    /**
     * Installed on the camera by startCamera before each open. restartCount lives in this
     * anonymous object and returns to 0 on every onOpenSuccess, so maxRestartCount limits the
     * restarts made since the last successful open.
     */
    private final ICameraWrapper.CameraStatusCallback cameraStatusCallback = new ICameraWrapper.CameraStatusCallback() {
        private int restartCount;

        @Override
        public void onOpenStart(CameraConfig cameraConfig) {
        }

        @Override
        public void onOpenSuccess() {
            restartCount = 0;
            Logger.log("fresh goods open camera success");
        }

        @Override
        public void onOpenFailed(String msg) {
            Logger.log("fresh goods open camera failed:" + msg);
        }

        @Override
        public void onCameraError(Exception e) {
            Logger.log("fresh goods on camera error:" + e.getMessage() + ", mRestartOnError:" + restartOnError + ", count1:" + restartCount + ", count2:" + maxRestartCount);
            // The restart runs on a new thread so the camera's error callback returns at once. The
            // finally block calls sendCheckMessage after every attempt, even one that throws.
            new Thread() {
                @Override
                public void run() {
                    if (restartOnError && restartCount < maxRestartCount) {
                        try {
                            Logger.log("fresh goods restart camera");
                            restartCount++;
                            camera.restartCamera();
                            Logger.log("fresh goods restart camera end");
                        } catch (Exception e) {
                            Logger.log("sf camera srv view restart exception:" + e.getMessage());
                        } finally {
                            camera.sendCheckMessage();
                        }
                    }
                }
            }.start();
        }

        @Override
        public void onCameraParamChanged(CameraConfig newCameraConfig) {
        }
    };

    /**
     * Only fetches the camera singleton and the "fresh_goods" preference store. The camera is not
     * opened and the engine is not created until Init.
     */
    public FreshGoodsManager(Context ctx) {
        context = ctx;
        useEdge = false;
        offlineResults = new ArrayList<>();
        edgeResults = new ArrayList<>();
        camera = SFCamera.getInstance(ctx);
        sharedPrefs = SPUtils.getInstance(ctx, "fresh_goods");


        restartOnError = true;
        maxRestartCount = 999;
    }

    /**
     * Sets camera type 3 for UVC and 1 otherwise, through a newly built CameraConfig's options.
     */
    public void setUseUvcCamera(boolean useUvc) {
        if (useUvc) {
            new CameraConfig(context).options.setCameraType(3);
        } else {
            new CameraConfig(context).options.setCameraType(1);
        }
    }

    /**
     * Installs the status callback before opening so errors raised during the open reach it. Any
     * exception from openCamera becomes CameraDisconnect instead of going to the caller. This
     * method is synchronized with releaseCamera on this instance.
     */
    private synchronized int startCamera() {
        camera.setCameraStatusCallback(cameraStatusCallback);
        int retCode = ResultCode.Success.getCode();
        try {
            camera.openCamera();
        } catch (Exception e) {
            retCode = ResultCode.CameraDisconnect.getCode();
            e.printStackTrace();
        }
        return retCode;
    }

    private synchronized void releaseCamera() {
        camera.releaseCamera();
    }


    /**
     * 初始化
     */
    public int RalbeVio_Api_Init(String sdkVersion, String keyInfo, String logPath, int flag) {
        // keyInfo must be a JSON object containing the service key. With flag 1 the engine runs as
        // a trial and the license check is skipped. With any other flag, a failed check returns
        // UnActivation before the engine is initialized or the camera opened.
        int retCode = ResultCode.UNKNOWN.getCode();
        JSONObject key = JSONObject.parseObject(keyInfo);
        String serviceKey = key.getString(JsonTagKeyInfo.ServiceKey);
        algoManager = (SFAiUpdateManager) SFAiFreshManager.getInstance(context);
        algoManager.setAppAuth(serviceKey);

        ((SFAiFreshManagerImpl) algoManager).setProductNo("31006");

        if (flag == 1) {
            algoManager.setTrial(true);
        } else {
            algoManager.setTrial(false);
            SFErrorCode sfErrorCode = algoManager.checkLicense();
            lastErrorCode = sfErrorCode;
            if (!sfErrorCode.isOk()) {
                Logger.log("RalbeVio_Api_Init check license fail:" + sfErrorCode);
                return ResultCode.UnActivation.getCode();
            }
        }

        // Read after the license step, and the edge worker later sends it with each recognition
        // and feedback.
        authLicenseNo = SFMethods.getAuthLicenseNo(context);

        SFAiFreshParam algoParams = new SFAiFreshParam();
        // Both values are stored on the instance because offline recognition filters with them
        // after this call returns.
        compareThreshold = sharedPrefs.getFloat("topSimilarity", 0.05f);
        maxReturnCount = sharedPrefs.getInt("maxReturnCount", 5);
        int featureReservedDay = sharedPrefs.getInt("featureReservedDay", 90);
        algoParams.clearDataParam.setFeatureReservedDay(featureReservedDay);
        algoParams.compareThreshold = compareThreshold;

        // Exec SetCalib stores the crop as JSON under "crop_rect". When nothing is stored, the
        // default rectangle starts at 0,0 and is 640 wide and 480 high.
        String cropRectStr = sharedPrefs.getString("crop_rect", "");
        CropRect cropRect = new CropRect(0, 0, 640, 480);
        if (!TextUtils.isEmpty(cropRectStr)) {
            cropRect = GsonUtils.fromJson(cropRectStr, CropRect.class);
        }
        algoManager.setCropRect(cropRect);


        // The camera is opened only after the engine starts. A failed init returns the converted
        // engine code and leaves the camera closed.
        SFErrorCode sfErrorCode = algoManager.init(algoParams);
        lastErrorCode = sfErrorCode;
        if (sfErrorCode.isOk()) {
            retCode = startCamera();
        } else {
            retCode = convertErrorCode(sfErrorCode);
        }

        return retCode;
    }

    /**
     * 激活算法引擎
     */
    public int RalbeVio_Api_Activate(String sdkVersion, String keyInfo, String machineCode, String logPath, final ActivationCallbackListener listener) {
        // Returns Success once the worker thread starts; the real outcome arrives through the
        // listener on that thread. A non-empty machineCode is used as the license number,
        // otherwise the secretKey from keyInfo is used. listener must not be null.
        if (algoManager == null) {
            return ResultCode.UnInit.getCode();
        }
        JSONObject body = JSONObject.parseObject(keyInfo);
        String appKey = body.getString(JsonTagKeyInfo.AppKey);
        String secretKey = body.getString(JsonTagKeyInfo.SecretKey);

        final SFActiveInfo activeInfo = new SFActiveInfo();
        activeInfo.storeNo = appKey;
        if (!TextUtils.isEmpty(machineCode)) {
            activeInfo.licenseNo = machineCode;
        } else {
            activeInfo.licenseNo = secretKey;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // The chained assignment also stores the activation status in lastErrorCode.
                    SFErrorCode activeResult = lastErrorCode = algoManager.activeDevice(activeInfo);
                    Logger.log("fresh goods activate info:" + activeInfo + ", activeResult:" + activeResult);
                    if (activeResult.isOk()) {
                        listener.onSuccess();
                    } else {
                        listener.onFail(activeResult.getMessage());
                    }
                } catch (Throwable e) {
                    listener.onFail(e.getMessage());
                }
            }
        }.start();

        return ResultCode.Success.getCode();
    }

    /**
     * 注销算法引擎
     */
    public int RalbeVio_Api_Un_Activate(String sdkVersion, String keyInfo, String machineCode, String logPath, final ActivationCallbackListener listener) {
        // Works like activation: it returns Success at once and reports deactivateDevice's status,
        // or the message of an Exception it throws, through the listener on a new thread.
        if (algoManager == null) {
            return ResultCode.UnInit.getCode();
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    SFErrorCode deactivateResult = lastErrorCode = algoManager.deactivateDevice();
                    if (deactivateResult.isOk()) {
                        listener.onSuccess();
                    } else {
                        listener.onFail(deactivateResult.getMessage());
                    }
                } catch (Exception e) {
                    listener.onFail(e.getMessage());
                }
            }
        }.start();
        return ResultCode.Success.getCode();
    }

    /**
     * 获取识别结果
     */
    public int RalbeVio_Api_GetRecognizedResult(FreshEdgeClient.RecognizeTaskStatus recognizeTaskStatus, StringBuffer requestId, StringBuffer results) {

        // useEdge is set only by Exec EdgeRecognize, so the offline engine handles recognition
        // until an edge URL is configured.
        if (useEdge) {
            return RalbeVio_Api_GetRecognizedResultEdge(recognizeTaskStatus, requestId, results);
        }
        return RalbeVio_Api_GetRecognizedResultOffline(requestId, results);
    }


    /**
     * The frame is taken on the calling thread, then the cropped frame is saved and uploaded on a
     * pool thread. The caller waits up to the edge connect timeout plus 2 seconds; with the
     * 1-second default from Exec EdgeRecognize that is 3 seconds. requestId must not be null,
     * because it is cleared without a null check.
     */
    public int RalbeVio_Api_GetRecognizedResultEdge(FreshEdgeClient.RecognizeTaskStatus recognizeTaskStatus, StringBuffer requestId, StringBuffer results) {
        if (edgeClient == null) {
            return ResultCode.InitError.getCode();
        }

        if (results == null) {
            return ResultCode.InvalidInput.getCode();
        }

        // A null frame returns CameraDisconnect at once, before the caller's buffers are cleared.
        final Bitmap algoImage = camera.generateAlgoImage();

        if (algoImage == null) {
            return ResultCode.CameraDisconnect.getCode();
        }

        // Both buffers are emptied only after a frame exists, so the earlier error returns leave
        // the caller's contents unchanged.
        requestId.setLength(0);
        results.setLength(0);

        int retCode = ResultCode.UNKNOWN.getCode();
        final CountDownLatch latch = new CountDownLatch(1);
        // Each call keeps its own message; it stays non-empty unless this call's worker appended a
        // result before the wait ended.
        final AtomicReference<String> errorMessage = new AtomicReference<>("识别超时");
        ThreadUtils.getThreadPool(3).execute(new Runnable() {
            @Override
            public void run() {

                try {
                    File imageFile = new File(recogImagePath);
                    SFUtils.deleteFile(imageFile);

                    // The engine's crop rectangle is applied before the JPEG is saved at quality
                    // 90. If saving fails, the failure message records the file path.
                    if (ImageSaver.saveBitmap(algoManager.getCropImage(algoImage), imageFile, Bitmap.CompressFormat.JPEG, 90, false)) {
                        if (TextUtils.isEmpty(authLicenseNo)) {
                            authLicenseNo = "T-" + ImageProc.getDeviceTag(((SFAiFreshManagerImpl) algoManager).deviceId);
                        }

                        EdgeRecognizeResponseBean recognizeResult = edgeClient.recognize(imageFile, 5, authLicenseNo, recognizeTaskStatus);
                        if (recognizeResult == null) {
                            errorMessage.set("识别结果为null");
                            return;
                        }

                        // The request id goes into requestId before the response is added to
                        // edgeResults, where UploadReportEdge can find it by that id.
                        requestId.append(recognizeResult.getRequestId());

                        errorMessage.set("");
                        edgeResults.add(recognizeResult);

                        List<EdgeProductBean> candidates = recognizeResult.getProducts();
                        // Builds the same shape appendMatchResults builds: the request id, then
                        // one [plu, confidence] pair per candidate, for example
                        // ["id",["A",0.9],["B",0.4]]. With no candidates, a single ["",0] pair
                        // stands in their place.
                        JSONArray array = new JSONArray();
                        array.add(recognizeResult.getRequestId());
                        if (candidates != null && !candidates.isEmpty()) {
                            for (int i = 0; i < candidates.size(); i++) {
                                EdgeProductBean candidate = candidates.get(i);
                                JSONArray tmp = new JSONArray();
                                tmp.add(candidate.getPlu());
                                tmp.add(candidate.getConfidence());
                                array.add(tmp);
                            }
                        } else {
                            JSONArray tmp = new JSONArray();
                            tmp.add("");
                            tmp.add(0);
                            array.add(tmp);
                        }
                        results.append(array.toString());
                    } else {
                        errorMessage.set("识别图像保存失败:" + imageFile.getAbsolutePath());
                    }
                } catch (Throwable e) {
                    Logger.log("online recognize exception:" + Log.getStackTraceString(e));
                    errorMessage.set("识别出现异常：" + e.getMessage());
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            // An interrupted wait is only printed, and the call goes on as if the wait had ended.
            // stopRecognize runs in finally on every exit from the wait, including a timeout.
            latch.await(edgeClient.getConnectTimeOutInSeconds() + 2, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            edgeClient.stopRecognize();
        }
        // Success is judged only by this call's error message. The worker clears it to empty only
        // after a result was appended; every failure path writes a non-empty text. Any failure is
        // reported to the caller as DeviceBusy.
        if (TextUtils.isEmpty(errorMessage.get())) {
            retCode = ResultCode.Success.getCode();
        } else {
            Logger.log("edge recognize fail msg:" + errorMessage.get());
            retCode = ResultCode.DeviceBusy.getCode();
        }

        return retCode;
    }

    /**
     * Unlike the edge path, the engine runs on the calling thread and there is no timeout.
     */
    public int RalbeVio_Api_GetRecognizedResultOffline(StringBuffer requestId, StringBuffer results) {
        recognizeIndex++;
        Logger.log("get recognize result enter, index:"+recognizeIndex);
        if (algoManager == null) {
            return ResultCode.UnInit.getCode();
        }

        if (results == null) {
            return ResultCode.InvalidInput.getCode();
        }

        Bitmap recogBitmap = camera.generateAlgoImage();

        // Frame handling: with no good frame seen yet, a null frame returns CameraDisconnect.
        // After a good frame, null frames 1 to 5 in a row return RecognizeImageError and the sixth
        // and later return CameraDisconnect. Any non-null frame becomes lastImage.
        if(lastImage==null&&recogBitmap==null){
            Logger.log("recognize image is null, camera not open");
            return ResultCode.CameraDisconnect.getCode();
        }else if(lastImage==null&&recogBitmap!=null){
            lastImage=recogBitmap;
        }else if(lastImage!=null&&recogBitmap==null){
            blankFrameCount++;
            Logger.log("recognize image is null, count:"+blankFrameCount);
            if(blankFrameCount>5){
                return ResultCode.CameraDisconnect.getCode();
            }else {
                return ResultCode.RecognizeImageError.getCode();
            }
        }else {
            lastImage=recogBitmap;
        }
        blankFrameCount=0;
        requestId.setLength(0);
        results.setLength(0);

        int retCode = ResultCode.UNKNOWN.getCode();

        try {
            SFRecognizedResult result = new SFRecognizedResult();
            // Every call that reaches this point gets a new random UUID as its request id. The id
            // is returned even when recognition fails, but only successful results are stored.
            StringBuffer recogRequestId = new StringBuffer(UUID.randomUUID().toString());
            SFErrorCode errorCode = algoManager.recognize(recogBitmap, maxReturnCount, result);
            lastErrorCode = errorCode;
            result.setRequestId(recogRequestId.toString());
            requestId.append(recogRequestId);
            if (errorCode.isOk()) {
                List<MatchResult> matchResults = result.getMatchResults();
                ArrayList<MatchResult> resultList = new ArrayList<>();
                // Keeps the engine's order, drops scores below compareThreshold and stops once
                // maxReturnCount matches are kept. With threshold 0.05 and a limit of 5, scores
                // [0.9, 0.03, 0.6] become [0.9, 0.6].
                for (int i = 0; i < matchResults.size(); i++) {
                    MatchResult matchResult = matchResults.get(i);
                    if (matchResult.score < compareThreshold) {
                        continue;
                    }
                    if (resultList.size() >= maxReturnCount) {
                        break;
                    }
                    resultList.add(matchResult);
                }
                result.setMatchResults(resultList);
                // Stored so that UploadReportOffline can later find this result by its request id.
                offlineResults.add(result);
                appendMatchResults(result, results);
            }

            retCode = convertErrorCode(errorCode);
        } catch (Throwable e) {
            Logger.log("recognize exception:" + Log.getStackTraceString(e));
            // The extra message is stored on the single shared ErrorRecognize constant, so each
            // later failure overwrites it.
            retCode = ResultCode.ErrorRecognize.setExtraMessage(e.getMessage()).getCode();
        }
        Logger.log("get recognize result finish, index:"+recognizeIndex);
        return retCode;
    }

    /**
     * Uses the same bounded latch wait as edge recognition. requestId receives an empty string on
     * success or the exception's message on failure, and any failure, including a timeout, returns
     * DeviceBusy.
     */
    public int RalbeVio_Api_RecognizeTasks(final StringBuffer requestId) {
        if (edgeClient == null) {
            return ResultCode.InitError.getCode();
        }
        requestId.setLength(0);
        int retCode = ResultCode.UNKNOWN.getCode();
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<String> errorMessage = new AtomicReference<>("识别Task超时");

        ThreadUtils.getThreadPool(3).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    edgeClient.recognizeTasks(authLicenseNo);
                    requestId.append("");
                    errorMessage.set("");
                } catch (Throwable e) {
                    Logger.log("online recognize tasks exception:" + Log.getStackTraceString(e));
                    requestId.append(e.getMessage());
                    errorMessage.set("识别Task出现异常：" + e.getMessage());
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await(edgeClient.getConnectTimeOutInSeconds() + 2, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            edgeClient.stopRecognizeTasks();
        }
        if (TextUtils.isEmpty(errorMessage.get())) {
            retCode = ResultCode.Success.getCode();
        } else {
            Logger.log("edge recognize task fail msg:" + errorMessage.get());
            retCode = ResultCode.DeviceBusy.getCode();
        }

        return retCode;
    }


    /**
     * 上传反馈商品
     */
    public int RalbeVio_Api_UploadReport(final String reqID, final SFProductInfo productInfo) {
        // Like recognition, this follows useEdge, so the request id must come from the same mode
        // that produced it.
        if (useEdge) {
            return RalbeVio_Api_UploadReportEdge(reqID, productInfo);
        }
        return RalbeVio_Api_UploadReportOffline(reqID, productInfo);
    }

    /**
     * Looks for the stored edge response whose request id equals reqID and sends a feedback
     * request for it on a new thread, waiting up to the connect timeout plus 2 seconds. Any
     * failure, including no match or a timeout, returns UNKNOWN rather than DeviceBusy.
     */
    public int RalbeVio_Api_UploadReportEdge(final String reqID, final SFProductInfo productInfo) {
        if (edgeClient == null) {
            return ResultCode.InitError.getCode();
        }

        if (TextUtils.isEmpty(reqID)) {
            return ResultCode.InvalidParameter.getCode();
        }

        if (edgeResults.isEmpty()) {
            return ResultCode.InvalidInput.getCode();
        }

        int retCode = ResultCode.UNKNOWN.getCode();
        final CountDownLatch latch = new CountDownLatch(1);
        // This message stays set when no stored response matches reqID, which makes the call fail.
        final AtomicReference<String> errorMessage = new AtomicReference<>("未找到识别结果：" + reqID);
        new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < edgeResults.size(); i++) {
                        EdgeRecognizeResponseBean candidate = edgeResults.get(i);
                        if (reqID.equals(candidate.getRequestId())) {
                            EdgeFeedbackRequestBean feedbackRequestBean;
                            List<EdgeProductBean> candidates = candidate.getProducts();
                            feedbackRequestBean = new EdgeFeedbackRequestBean();

                            EdgeProductBean getItem = null;
                            if (candidates != null && !candidates.isEmpty()) {
                                for (EdgeProductBean item : candidates) {
                                    // The loop does not break, so when several candidates match on
                                    // code or plu, the last one is used.
                                    if (productInfo.getCode().equals(item.getCode()) || productInfo.getCode().equals(item.getPlu())) {
                                        getItem = item;
                                    }
                                }
                            }

                            // The amount, class id and price are filled only when a candidate
                            // matched. The amount is scaled by 100 and truncated, so 12.5 is sent
                            // as 1250.
                            if (getItem != null) {
                                feedbackRequestBean.setAmount((int) (productInfo.getAmount() * 100.0));
                                feedbackRequestBean.setClassId(getItem.getClassId());
                                feedbackRequestBean.setPrice(getItem.getPrice());
                            }
                            feedbackRequestBean.setDeviceNo(ImageProc.getDeviceTag(((SFAiFreshManagerImpl) algoManager).deviceId));
                            feedbackRequestBean.setProductNo(((SFAiFreshManagerImpl) algoManager).getProductNo());
                            feedbackRequestBean.setClientDeviceType("Android-SDK-LF");
                            feedbackRequestBean.setLicenseNo(authLicenseNo);
                            feedbackRequestBean.setStoreNo(SFMethods.getAuthStoreNo(context));
                            feedbackRequestBean.setClientIp(NetworkInfoUtils.NetworkAddressHelper.getIp(context));
                            feedbackRequestBean.setPlu(productInfo.getCode());
                            feedbackRequestBean.setCode(productInfo.getCode());
                            feedbackRequestBean.setRequestId(candidate.getRequestId());
                            feedbackRequestBean.setName(productInfo.getName());
                            try {
                                // The weight is scaled by 1000 and truncated, so 0.25 becomes 250.
                                // If reading or converting it throws, weight 1 is sent instead.
                                int weight = (int) (productInfo.getWeight() * 1000.0);
                                feedbackRequestBean.setWeight(weight);
                            } catch (Exception e) {
                                feedbackRequestBean.setWeight(1);
                            }

                            edgeClient.feedback(reqID, feedbackRequestBean);
                            errorMessage.set("");
                            break;
                        }
                    }

                } catch (Exception e) {
                    errorMessage.set("反馈出现异常：" + e.getMessage());
                    Logger.log("feedback exception:" + Log.getStackTraceString(e));
                } finally {
                    // Clearing in finally empties edgeResults after every attempt, matched or not,
                    // so each stored result can be reported on at most once.
                    edgeResults.clear();
                    latch.countDown();
                }
            }
        }.start();

        try {
            latch.await(edgeClient.getConnectTimeOutInSeconds() + 2, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            edgeClient.stopFeedback();
        }
        if (TextUtils.isEmpty(errorMessage.get())) {
            retCode = ResultCode.Success.getCode();
        }

        return retCode;
    }

    /**
     * Runs the engine feedback on the calling thread for the stored offline result whose id equals
     * reqID. Without a match, or when feedback throws, it returns UNKNOWN. offlineResults is
     * emptied whatever the outcome.
     */
    public int RalbeVio_Api_UploadReportOffline(String reqID, SFProductInfo productInfo) {
        if (algoManager == null) {
            return ResultCode.UnInit.getCode();
        }

        if (TextUtils.isEmpty(reqID)) {
            return ResultCode.InvalidParameter.getCode();
        }

        if (offlineResults.isEmpty()) {
            return ResultCode.InvalidInput.getCode();
        }

        int retCode = ResultCode.UNKNOWN.getCode();

        try {
            for (int i = 0; i < offlineResults.size(); i++) {
                SFRecognizedResult candidate = offlineResults.get(i);
                if (reqID.equals(candidate.getRequestId())) {
                    SFErrorCode sfErrorCode = algoManager.feedback(candidate, productInfo);
                    lastErrorCode = sfErrorCode;
                    retCode = convertErrorCode(sfErrorCode);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log("feedback exception:" + Log.getStackTraceString(e));
        } finally {
            offlineResults.clear();
        }
        return retCode;
    }

    /**
     * 反初始化
     */
    public int RalbeVio_Api_UnInit() {
        // The camera is released before the null check, so the camera still closes when Init never
        // created the engine.
        releaseCamera();
        if (algoManager == null) {
            return ResultCode.UnInit.getCode();
        }

        return algoManager.release();
    }

    /**
     * 重载所有特征
     */
    public int RalbeVio_Api_Refresh_Features(RefreshFeatureCallbackListener listener) {
        // Runs synchronously: all feature data is cleared, then reloaded, and the load's return
        // code is passed back.
        if (algoManager == null) {
            return ResultCode.UnInit.getCode();
        }

        algoManager.clearFeatureData();

        return algoManager.loadFeatureData();
    }

    /**
     * 执行指令
     */
    public int RalbeVio_Api_Exec(String param, StringBuffer retResult, int flag) {
        // param is JSON with a "method" name and, for methods that take input, a nested
        // "parameters" JSON read as a string. retResult is cleared before dispatch and receives
        // any JSON output.
        if (TextUtils.isEmpty(param) || retResult == null) {
            return ResultCode.InvalidInput.getCode();
        }

        if (algoManager == null) {
            return ResultCode.UnInit.getCode();
        }

        retResult.setLength(0);

        JSONObject inputObj = JSONObject.parseObject(param);
        int retCode = ResultCode.Success.getCode();
        JSONObject tmp;
        String method = inputObj.getString(JsonTagExecMethod.METHOD);
        if (JsonTagExecMethod.SetCalib.equals(method)) {
            // All four crop fields must be present because they are unboxed into int. The
            // rectangle is saved to preferences only when the engine accepts it, so Init and
            // GetCalib later return the accepted value.
            tmp = JSONObject.parseObject(inputObj.getString(JsonTagExecMethod.PARAMETERS));
            int cropW = tmp.getInteger(JsonTagExecMethod.JsonCalib.Width);
            int cropH = tmp.getInteger(JsonTagExecMethod.JsonCalib.Height);
            int cropX = tmp.getInteger(JsonTagExecMethod.JsonCalib.Left);
            int cropY = tmp.getInteger(JsonTagExecMethod.JsonCalib.Top);

            CropRect cropRect = new CropRect(cropX, cropY, cropW, cropH);
            lastErrorCode = algoManager.setCropRect(cropRect);


            if (lastErrorCode.isOk()) {
                sharedPrefs.put("crop_rect", GsonUtils.toJson(cropRect, CropRect.class));
                retCode = ResultCode.Success.getCode();
            } else {
                retCode = convertErrorCode(lastErrorCode);
            }
        } else if (JsonTagExecMethod.GetCalib.equals(method)) {

            // Returns the stored rectangle rather than asking the engine, with the same 640 by 480
            // default that Init uses.
            String cropRectStr = sharedPrefs.getString("crop_rect", "");
            CropRect cropRect = new CropRect(0, 0, 640, 480);
            if (!TextUtils.isEmpty(cropRectStr)) {
                cropRect = GsonUtils.fromJson(cropRectStr, CropRect.class);
            }
            tmp = new JSONObject();
            tmp.put(JsonTagExecMethod.JsonCalib.Width, cropRect.width);
            tmp.put(JsonTagExecMethod.JsonCalib.Height, cropRect.height);
            tmp.put(JsonTagExecMethod.JsonCalib.Left, cropRect.x);
            tmp.put(JsonTagExecMethod.JsonCalib.Top, cropRect.y);
            retResult.append(tmp);
        } else if (JsonTagExecMethod.GetImage.equals(method)) {
            tmp = new JSONObject();
            retCode = ResultCode.Success.getCode();
            Bitmap previewImage = null;
            // The preview is encoded as JPEG at quality 100, then Base64 without line breaks,
            // together with an MD5 of the JPEG bytes. A null preview gives empty fields and
            // CameraDisconnect. An exception is only printed, and whatever was put so far is still
            // appended.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try {
                previewImage = camera.getPreviewImage();
                if (previewImage == null) {
                    tmp.put(JsonTagExecMethod.JsonGetImage.ImageData, "");
                    tmp.put(JsonTagExecMethod.JsonGetImage.ImageMD5, "");
                    retCode = ResultCode.CameraDisconnect.getCode();
                } else {
                    previewImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    byte[] bytes = outStream.toByteArray();
                    tmp.put(JsonTagExecMethod.JsonGetImage.ImageData, Base64.encodeToString(bytes, Base64.NO_WRAP));
                    tmp.put(JsonTagExecMethod.JsonGetImage.ImageMD5, SFUtils.md5(bytes));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            retResult.append(tmp.toString());
        } else if (JsonTagExecMethod.DeleteRegisteredItemID.equals(method)) {
            tmp = JSONObject.parseObject(inputObj.getString(JsonTagExecMethod.PARAMETERS));
            String itemId = tmp.getString(JsonTagExecMethod.JsonDeleteRegisteredItemID.ItemId);
            // Returns Success whatever clearProductFeature does with the item id.
            algoManager.clearProductFeature(itemId);
            retCode = ResultCode.Success.getCode();
        } else if (JsonTagExecMethod.GetDeviceInfo.equals(method)) {
            tmp = new JSONObject();
            // Only the serial number, model version and SDK version come from the engine or
            // constants; the other fields are fixed values.
            tmp.put("sn", ImageProc.getDeviceTag(((SFAiFreshManagerImpl) algoManager).deviceId));
            tmp.put("firmware_version", "1");
            tmp.put("model_version", SFConstant.getCurrentModelVersion());
            tmp.put("online_version", "1.0.0");
            tmp.put("sdk_version", ((SFAiFreshManagerImpl) algoManager).getVersion());
            tmp.put(JsonTagExecMethod.JsonActiveDevice.ClientID, "");
            tmp.put(JsonTagExecMethod.JsonActiveDevice.ClientName, "");
            tmp.put(JsonTagExecMethod.JsonActiveDevice.ClientCheck, "NORMAL");
            retResult.append(tmp.toString());
            retCode = ResultCode.Success.getCode();
        } else if (JsonTagExecMethod.ActiveDevice.equals(method)) {
            tmp = JSONObject.parseObject(inputObj.getString(JsonTagExecMethod.PARAMETERS));
            String clientId = tmp.getString(JsonTagExecMethod.JsonActiveDevice.ClientID);
            String clientName = tmp.getString(JsonTagExecMethod.JsonActiveDevice.ClientName);
            SFAppInfo sfAppInfo = new SFAppInfo();
            // The store name is clientName followed directly by clientId, so "ShopA" and "01" give
            // "ShopA01".
            sfAppInfo.setStoreName(clientName + clientId);
            sfAppInfo.setAppVersion(((SFAiFreshManagerImpl) algoManager).getVersion());
            algoManager.setAppInfo(sfAppInfo);
            retCode = ResultCode.Success.getCode();
        } else if (JsonTagExecMethod.EdgeRecognize.equals(method)) {
            tmp = JSONObject.parseObject(inputObj.getString(JsonTagExecMethod.PARAMETERS));
            String edgeUrl = tmp.getString(JsonTagExecMethod.JsonEdgeRecognize.EdgeIp);
            Integer connectTimeOut = tmp.getInteger(JsonTagExecMethod.JsonEdgeRecognize.EdgeConnectTimeOut);

            // A non-empty URL switches all recognition and feedback to the edge client, with a
            // connect timeout of 1 second when none is given. An empty URL returns to offline mode
            // and drops the client.
            if (!TextUtils.isEmpty(edgeUrl)) {
                useEdge = true;
                FreshEdgeClientConfig edgeClientConfig = new FreshEdgeClientConfig();
                edgeClientConfig.setServerUrl(edgeUrl);
                if (connectTimeOut == null) {
                    edgeClientConfig.setConnectTimeOutInSeconds(1);
                } else {
                    edgeClientConfig.setConnectTimeOutInSeconds(connectTimeOut);
                }
                edgeClientConfig.setAppAuth("YOUR_EDGE_APP_AUTH");
                edgeClient = FreshEdgeClient.getInstance(edgeClientConfig);
            } else {
                useEdge = false;
                edgeClient = null;
            }
            retCode = ResultCode.Success.getCode();
        } else {
            // Unknown methods write this text into retResult and return UNKNOWN.
            retResult.append("unsupported method");
            retCode = ResultCode.UNKNOWN.getCode();
        }
        return retCode;
    }

    /**
     * 恢复出厂设置
     */
    public int RalbeVio_Api_FactoryReset() {
        if (algoManager == null) {
            return ResultCode.UnInit.getCode();
        }

        // Clears all product features and model data but leaves the camera and the engine instance
        // in place.
        algoManager.clearAllProductFeature();
        algoManager.clearModelData();
        Logger.log("fresh goods factory reset clear");
        return ResultCode.Success.getCode();
    }

    /**
     * 获取版本号
     */
    public int RalbeVio_Api_GetSDKVersion(StringBuffer version) {
        if (algoManager == null) {
            return ResultCode.UnInit.getCode();
        }

        if (version == null) {
            return ResultCode.InvalidInput.getCode();
        }

        version.setLength(0);
        // Clears the caller's buffer first so the result holds only the engine version.
        version.append(((SFAiFreshManagerImpl) algoManager).getVersion());
        return ResultCode.Success.getCode();
    }

    /**
     * 设置参数
     */
    public int RalbeVio_Api_SetParam(String key, Object value) {
        // Values are only written to preferences. The threshold and return count used by
        // recognition are read in Init, while featureReservedDay is also pushed into the running
        // engine's parameters. A null value makes toString throw inside the try, which writes the
        // default and returns InvalidInput.
        if (sharedPrefs == null) {
            return ResultCode.UnInit.getCode();
        }

        if (TextUtils.isEmpty(key)) {
            return ResultCode.InvalidParameter.getCode();
        }

        int retCode = ResultCode.Success.getCode();
        // 解析失败时写入默认值
        if ("confidence".equals(key)) {
            float confidence = 0.05f;
            try {
                confidence = Float.parseFloat(value.toString());
            } catch (Exception e) {
                e.printStackTrace();
                retCode = ResultCode.InvalidInput.getCode();
            } finally {
                sharedPrefs.put("topSimilarity", confidence);
            }
        } else if ("topSimilarity".equals(key)) {
            float confidence = 0.05f;
            try {
                confidence = Float.parseFloat(value.toString());
            } catch (Exception e) {
                e.printStackTrace();
                retCode = ResultCode.InvalidInput.getCode();
            } finally {
                sharedPrefs.put("topSimilarity", confidence);
            }
        } else if ("maxReturnCount".equals(key)) {
            int count = 5;
            try {
                count = Integer.parseInt(value.toString());
            } catch (Exception e) {
                e.printStackTrace();
                retCode = ResultCode.InvalidInput.getCode();
            } finally {
                sharedPrefs.put("maxReturnCount", count);
            }
        } else if ("featureReservedDay".equals(key)) {
            int featureReservedDay = 90;
            try {
                featureReservedDay = Integer.parseInt(value.toString());
            } catch (Exception e) {
                e.printStackTrace();
                retCode = ResultCode.InvalidInput.getCode();
            } finally {
                sharedPrefs.put("featureReservedDay", featureReservedDay);
                if (algoManager != null) {
                    algoManager.getParam().clearDataParam.setFeatureReservedDay(featureReservedDay);
                }
            }
        } else {
            retCode = ResultCode.UNKNOWN.getCode();
        }
        return retCode;
    }

    /**
     * 获取参数
     */
    public int RalbeVio_Api_GetParam(String key, StringBuffer value) {
        if (sharedPrefs == null) {
            return ResultCode.UnInit.getCode();
        }

        if (TextUtils.isEmpty(key)) {
            return ResultCode.InvalidParameter.getCode();
        }

        if (value == null) {
            return ResultCode.InvalidInput.getCode();
        }

        int retCode = ResultCode.Success.getCode();
        value.setLength(0);

        // "confidence" and "topSimilarity" read the same preference, matching SetParam, which
        // writes both keys there.
        if ("confidence".equals(key)) {
            value.append(sharedPrefs.getFloat("topSimilarity", 0.05f));
        } else if ("topSimilarity".equals(key)) {
            value.append(sharedPrefs.getFloat("topSimilarity", 0.05f));
        } else if ("maxReturnCount".equals(key)) {
            value.append(sharedPrefs.getInt("maxReturnCount", 5));
        } else if ("featureReservedDay".equals(key)) {
            value.append(sharedPrefs.getInt("featureReservedDay", 90));
        } else {
            retCode = ResultCode.UNKNOWN.getCode();
        }
        return retCode;
    }


    /**
     * Returns null before Init.
     */
    public SFAiFreshManager RalbeVio_Api_GetAlgoManager() {
        return algoManager;
    }

    /**
     * Always writes a JSON array that starts with the request id, followed by one [code, score]
     * pair per match or a single ["",0] pair when there are none, so callers can read the id from
     * the first element.
     */
    private void appendMatchResults(SFRecognizedResult result, StringBuffer results) {
        List<MatchResult> matchResults = result.getMatchResults();
        JSONArray array = new JSONArray();
        array.add(result.getRequestId());
        if (matchResults.isEmpty()) {
            JSONArray tmp = new JSONArray();
            tmp.add("");
            tmp.add(0);
            array.add(tmp);
        } else {
            for (int i = 0; i < matchResults.size(); i++) {
                MatchResult matchResult = matchResults.get(i);
                JSONArray tmp = new JSONArray();
                tmp.add(matchResult.code);
                tmp.add(matchResult.score);
                array.add(tmp);
            }
        }
        results.append(array.toString());
    }

    /**
     * Any non-OK status maps to its ordinal minus 1000, so ordinal 3 gives -997. These codes
     * depend on the declaration order of SFErrorCode, and reordering it changes the numbers
     * callers see.
     */
    private int convertErrorCode(SFErrorCode errorCode) {
        if (errorCode.isOk()) {
            return ResultCode.Success.getCode();
        }
        return errorCode.ordinal() - 1000;
    }

    public SFErrorCode getSfErrorCode() {
        return lastErrorCode;
    }

    /**
     * The activation and deactivation calls invoke these callbacks on their own worker thread, not
     * on the caller's thread.
     */
    public interface ActivationCallbackListener {
        void onSuccess();

        void onFail(String message);
    }

    public interface RefreshFeatureCallbackListener {
        void onStart(int total);

        void onProgress(int progress);

        void onSuccess();

        void onFail(String message);
    }

    /**
     * Public return codes. Success is 0 and every failure is negative. Engine statuses converted
     * by convertErrorCode fall outside this table.
     */
    public enum ResultCode {
        UNKNOWN(-1, "未知错误"),
        InvalidInput(-6000, "无效的输入字符串"),
        UnInit(-6100, "设备未初始化或者已经被拔出"),
        CameraDisconnect(-6103, "摄像头丢失"),
        FirmwareUpgrade(-6110, "固件升级中，接口暂不可用"),
        InvalidDir(-6111, "初始化传入的目录不存在"),
        PermissionDenied(-6112, "没有读写权限"),
        InvalidFormat(-6126, "clientID or clientName格式错误"),
        UnActivation(-6128, "设备未激活"),
        InvalidParameter(-6201, "传入参数为空"),
        DeviceBusy(-6500, "设备正忙"),
        InitError(-6502, "算法初始化异常"),
        InitConfigError(-6509, "初始化本地配置失败"),
        DeleteProductError(-6584, "删除商品失败"),
        UnAuthorizationSDK(-7001, "SDK未通过认证"),
        AuthorizationError(-7002, "SDK认证出现错误"),
        InvalidActivateStatus(-7003, "激活时，已有激活或注销动作在进行"),
        InvalidDeActivateStatus(-7004, "注销时，已有激活或注销动作在进行"),
        ActivateError(-7005, "激活或注销出现错误"),
        ErrorRecognize(-8005, "识别出错"),
        RecognizeImageError(-8006, "获取识别图像失败"),
        Success(0, "成功");

        int code;
        String message;
        /**
         * Set through setExtraMessage on the shared constant, so it holds the extra text from the
         * most recent setter.
         */
        String extraMessage;

        ResultCode(int value, String msg) {
            code = value;
            message = msg;
        }

        public int getCode() {
            return code;
        }

        public String getExtraMessage() {
            return extraMessage;
        }

        public ResultCode setExtraMessage(String oldMsg) {
            extraMessage = oldMsg;
            return this;
        }

        public String getMessage() {
            return message;
        }

        /**
         * A linear search by code. Codes not in the table, such as converted engine statuses, get
         * a fallback text that includes the number.
         */
        public static String getMessage(int code) {
            ResultCode[] codes = ResultCode.values();
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].code == code) {
                    return codes[i].message;
                }
            }
            return "未知错误(" + code + ")";
        }
    }

    /**
     * Keys read from the keyInfo JSON: the service key in Init, and the app and secret keys in
     * Activate.
     */
    public static class JsonTagKeyInfo implements Serializable {
        public static final String ServiceKey = "serviceKey";
        public static final String AppKey = "appKey";
        public static final String SecretKey = "secretKey";
    }

    public static class JsonTagParam implements Serializable {
    }

    /**
     * Keys and method names recognized by RalbeVio_Api_Exec. The nested classes hold the keys used
     * inside "parameters" for each method and in its output.
     */
    public static class JsonTagExecMethod implements Serializable {
        public static final String METHOD = "method";
        public static final String PARAMETERS = "parameters";
        public static final String SetCalib = "SetCalib";
        public static final String GetImage = "GetImage";
        public static final String DeleteRegisteredItemID = "DeleteRegisteredItemID";
        public static final String GetDeviceInfo = "GetDeviceInfo";
        public static final String ActiveDevice = "ActiveDevice";
        public static final String EdgeRecognize = "EdgeRecognize";
        public static final String GetCalib = "GetCalib";

        /**
         * Keys inside the EdgeRecognize parameters: the server URL, and an optional connect
         * timeout in seconds.
         */
        public static class JsonEdgeRecognize implements Serializable {
            public static final String EdgeIp = "edgeIp";
            public static final String EdgeConnectTimeOut = "edgeCTimeOut";
        }

        public static class JsonActiveDevice implements Serializable {
            public static final String ClientID = "clientID";
            public static final String ClientName = "clientName";
            public static final String ClientCheck = "clientCheck";
        }

        public static class JsonDeleteRegisteredItemID implements Serializable {
            public static final String ItemId = "itemId";
        }

        public static class JsonCalib implements Serializable {
            public static final String Width = "width";
            public static final String Height = "height";
            public static final String Left = "left";
            public static final String Top = "top";
        }

        /**
         * Output keys for GetImage: the Base64 JPEG and its MD5.
         */
        public static class JsonGetImage implements Serializable {
            public static final String ImageData = "Image";
            public static final String ImageMD5 = "ImageMD5";
        }
    }
}
