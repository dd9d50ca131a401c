package com.jalririx.freshgoodsdistinguishsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.jalririx.freshgoodsdistinguishsdk.business.ActivationCallbackListener;
import com.jalririx.freshgoodsdistinguishsdk.business.FreshGoodsDistinguish;
import com.jalririx.freshgoodsdistinguishsdk.business.IFreshGoodsDistinguish;
import com.jalririx.freshgoodsdistinguishsdk.business.Mode;
import com.jalririx.freshgoodsdistinguishsdk.business.ModelType;
import com.jalririx.freshgoodsdistinguishsdk.business.RefreshFeatureCallbackListener;
import com.jalririx.freshgoodsdistinguishsdk.business.TakePictureCallbackListener;
import com.jalririx.freshgoodsdistinguishsdk.exception.BaseError;

import java.util.List;
import java.util.Map;

/**
 * 生鲜品推荐 SDK，提供以下功能接口：<br/>
 * 1、生鲜商品推荐<br/>
 * 2、生鲜商品图片与数据上传<br/>
 * 3、生鲜商品特征信息更新<br/>
 * 4、AI Camera 功能集<br/>
 */
public class FreshGoodsManager {
    private static final String TAG = "FreshGoodsManager";
    Context context;
    /**
     * Every public call delegates to this object. It comes from the SINGLETON enum holder rather
     * than being constructed here.
     */
    IFreshGoodsDistinguish mManager;

    public FreshGoodsManager(Context context) {
        this.context = context;
        // Each FreshGoodsManager asks the same holder, passing its own context.
        mManager = FreshGoodsDistinguish.FreshGoodsDistinguishInstance.SINGLETON.getInstance(context);
    }

    /**
     * 执行初始化操作，需要在其它 API 调用之前调用本 API。该接口内部使用的模型推理的引擎是默认的 NCNN 引擎。<br/>
     *
     * @param appKey      应用私钥
     * @param appSecret   应用秘钥
     * @param deviceCode  设备码
     * @return 0: 成功；<br/>
     *         非0：失败<br/>
     *             - -6001：私钥为空或者null；<br/>
     *             - -6002：秘钥为空或者null；<br/>
     *             - -6003：设备码为空或者null；<br/>
     *             - -6004：测试用私钥认证失败；<br/>
     *             - -6005：测试用秘钥认证失败；<br/>
     *             - -6006：秘钥错误；<br/>
     *             - -6007：Model加载失败；<br/>
     *             - -6100：API 内部错误；<br/>
     *             - -6101：认证服务器连接失败；<br/>
     *             - 其它请查询err log<br/>
     */
    public int RalbeVio_Api_Init(
            String appKey,
            String appSecret,
            String deviceCode
    ){
        // Mode is sent as its ordinal and the engine as its constant name. Reordering Mode or
        // renaming ModelType constants therefore changes the values the manager receives.
        return this.RalbeVio_Api_Init(appKey, appSecret, deviceCode, Mode.NORMAL.ordinal(), ModelType.NCNN.name());
    }

    /**
     * 执行初始化操作，需要在其它 API 调用之前调用本 API。该接口内部使用的模型推理的引擎是默认的 NCNN 引擎。<br/>
     *
     * @param appKey      应用私钥
     * @param appSecret   应用秘钥
     * @param deviceCode  设备码
     * @param mode        模式
     * @return 0: 成功；<br/>
     *         非0：失败<br/>
     *             - -6001：私钥为空或者null；<br/>
     *             - -6002：秘钥为空或者null；<br/>
     *             - -6003：设备码为空或者null；<br/>
     *             - -6004：测试用私钥认证失败；<br/>
     *             - -6005：测试用秘钥认证失败；<br/>
     *             - -6006：秘钥错误；<br/>
     *             - -6007：Model加载失败；<br/>
     *             - -6100：API 内部错误；<br/>
     *             - -6101：认证服务器连接失败；<br/>
     *             - 其它请查询err log<br/>
     */
    public int RalbeVio_Api_Init(
            String appKey,
            String appSecret,
            String deviceCode,
            int mode
    ) {
        // Same defaulting as above, but with the caller's mode. The engine stays NCNN.
        return this.RalbeVio_Api_Init(appKey, appSecret, deviceCode, mode, ModelType.NCNN.name());
    }

    /**
     * 执行初始化操作，需要在其它 API 调用之前调用本 API。
     *
     * @param appKey      应用私钥
     * @param appSecret   应用秘钥
     * @param deviceCode  设备码
     * @param mode        模式
     * @param modelName   模型推理的引擎名，例如 ModelType.NCNN.name()
     * @return 0: 成功；<br/>
     *         非0：失败<br/>
     *             - -6001：私钥为空或者null；<br/>
     *             - -6002：秘钥为空或者null；<br/>
     *             - -6003：设备码为空或者null；<br/>
     *             - -6004：测试用私钥认证失败；<br/>
     *             - -6005：测试用秘钥认证失败；<br/>
     *             - -6006：秘钥错误；<br/>
     *             - -6007：Model加载失败；<br/>
     *             - -6100：API 内部错误；<br/>
     *             - -6101：认证服务器连接失败；<br/>
     *             - 其它请查询err log<br/>
     */
    public int RalbeVio_Api_Init(
            String appKey,
            String appSecret,
            String deviceCode,
            int mode,
            String modelName
    ) {
        int result;
        try{
            // Only BaseError is turned into -6100, with its text logged. Any other exception
            // reaches the caller unchanged.
            result = mManager.ralbeVioApiInit(appKey, appSecret, deviceCode, mode, modelName);
        }catch (BaseError err){
            Log.e(TAG, err.toString());
            result = -6100;
        }
        return result;
    }

    /**
     * 获取商品识别结果，识别后，可以通过该接口获取推荐商品。<br/>
     * 本接口在商品识别异常的情况下，也可以正常返回识别结果和错误码。识别结果status会因为异常变为1000（Recognition Error）。<br/>
     * - 重试次数会因为不同的异常情况而变化，在结果为【1000】的情况下执行一次重试。<br/>
     * - 若连续两次识别结果依旧返回【1000】，则镜头遮挡、商品遮挡或者AI Camera出现异常，请人工确认后将商品放回货架。<br/>
     *
     * @param itemsInfo   商品识别结果
     * @param stateCode  商品识别时相机的状态码
     * @return 0: 识别成功<br/>
     *         大于0的正数：识别结果【可能】错误，建议按照个体的异常指导要求执行<br/>
     *             - 240：有物体从镜头内掠过；<br/>
     *             - 241：摄像镜头被遮挡；<br/>
     *             - 242：Warning状态在异常中没有被清除；<br/>
     *             - 1000：识别结果出现异常，需要人工确认；<br/>
     *             - 其它请查询err log。<br/>
     *         负数：识别失败<br/>
     *             - -1：库函数调用错误；<br/>
     *             - -6009：设备状态非正常；<br/>
     *             - -6010：设备状态正常，但AI Camera处理错误--请选择重试；<br/>
     *             - -6090：商品识别程序异常；<br/>
     *             - 其它请查询err log。<br/>
     */
    public int RalbeVio_Api_GetRecognizedResult(
            StringBuffer itemsInfo,
            StringBuffer stateCode
    ) {
        // itemsInfo and stateCode are output buffers. The int is the status listed above: positive
        // means a result that may be wrong, and negative means failure.
        return mManager.ralbeVioApiGetRecognizedResult(itemsInfo, stateCode);
    }

    /**
     * 图片上传，开发者在使用 【RalbeVio_Api_GetRecognizdResult】拍照后，若识别的商品与真实商品不符合，
     * 通过本接口，将用户拍照的图片，以及实际商品的 ID 和名称上报给 Server。<br/>
     *
     * @param merchCode             所属公司/商家id
     * @param merchName             所属公司/商家名称
     * @param realCommCode          真实扫描商品id
     * @param realCommName          真实扫描商品名称
     * @param imagePath             图片路径
     * @return 0: 成功；<br/>
     *        -6020：未知错误，请确认网络环境；<br/>
     *        -6021：商品+商家+所属不存在；<br/>
     *        -6022：Server异常；<br/>
     *        其它请查询err log。<br/>
     */
    public int RalbeVio_Api_UploadReport(
            String merchCode,
            String merchName,
            String realCommCode,
            String realCommName,
            String imagePath
    ) {
        // Defaults: no OCR info, and the report is flagged as a new item (isNewComm true).
        return mManager.ralbeVioApiUploadReport(merchCode, merchName, realCommCode, realCommName, imagePath, null, true);
    }

    /**
     * 图片上传，开发者在使用 【RalbeVio_Api_GetRecognizdResult】拍照后，若识别的商品与真实商品不符合，
     * 通过本接口，将用户拍照的图片，以及实际商品的 ID 和名称上报给 Server。<br/>
     *
     * @param merchCode             所属公司/商家id
     * @param merchName             所属公司/商家名称
     * @param realCommCode          真实扫描商品id
     * @param realCommName          真实扫描商品名称
     * @param imagePath             图片路径
     * @param ocrInfo               OCR信息，可选，返回识别结果同伴jsonobject中的ocr_info
     * @return 0: 成功；<br/>
     *        -6020：未知错误，请确认网络环境；<br/>
     *        -6021：商品+商家+所属不存在；<br/>
     *        -6022：Server异常；<br/>
     *        其它请查询err log。<br/>
     */
    public int RalbeVio_Api_UploadReport(
            String merchCode,
            String merchName,
            String realCommCode,
            String realCommName,
            String imagePath,
            String ocrInfo
    ) {
        // Same as the full form, with isNewComm fixed to true.
        return mManager.ralbeVioApiUploadReport(merchCode, merchName, realCommCode, realCommName, imagePath, ocrInfo, true);
    }

    /**
     * 图片上传，开发者在使用 【RalbeVio_Api_GetRecognizdResult】拍照后，若识别的商品与真实商品不符合，
     * 通过本接口，将用户拍照的图片，以及实际商品的 ID 和名称上报给 Server。<br/>
     *
     * @param merchCode             所属公司/商家id
     * @param merchName             所属公司/商家名称
     * @param realCommCode          真实扫描商品id
     * @param realCommName          真实扫描商品名称
     * @param imagePath             图片路径
     * @param ocrInfo               OCR信息，可选，返回识别结果同伴jsonobject中的ocr_info
     * @param isNewComm             是否是新商品
     * @return 0: 成功；<br/>
     *        -6020：未知错误，请确认网络环境；<br/>
     *        -6021：商品+商家+所属不存在；<br/>
     *        -6022：Server异常；<br/>
     *        其它请查询err log。<br/>
     */
    public int RalbeVio_Api_UploadReport(
            String merchCode,
            String merchName,
            String realCommCode,
            String realCommName,
            String imagePath,
            String ocrInfo,
            boolean isNewComm
    ) {
        // All three overloads end here. Only this one lets the caller report an item that is not
        // new.
        return mManager.ralbeVioApiUploadReport(merchCode, merchName, realCommCode, realCommName, imagePath, ocrInfo, isNewComm);
    }

    /**
     * 运行指定名称的 API。<br/>
     *
     * @param methodName            方法名称
     * @param jsonStr               方法参数
     * @param timeout               时间
     * @return 0: 成功；<br/>
     *             其它请查询err log。<br/>
     */
    public int RalbeVio_Api_Exec(
            String methodName,
            StringBuffer jsonStr,
            int timeout) {
        // The method names to pass are the RALBEVIO_API_EXEC_ constants at the end of this class.
        return mManager.ralbeVioApiExec(methodName, jsonStr, timeout);
    }

    /**
     * 释放内存。<br/>
     *
     * @return 0
     *
     */
    public int RalbeVio_Api_UnInit() {
        return mManager.ralbeVioApiUnInit();
    }

    /**
     * 获取库版本号。<br/>
     *
     * @param version               当前版本号
     * @return 0: 成功；<br/>
     */
    public int RalbeVio_Api_GetSDKVersion(
            StringBuffer version
    ) {
        return mManager.ralbeVioApiGetSDKVersion(version);
    }

    /**
     * 该方法是针对非USB供电的场景下的设置方法。<br/>
     */
    public void setNoUSB(boolean isNoUSB) {
        ((FreshGoodsDistinguish)mManager).setNoUSB(isNoUSB);
    }

    /**
     * RalbeVio_Api ApiCamera 类初始化<br/>
     *
     * @return 0: 成功；<br/>
     *             其它请查询err log。<br/>
     */
    public int RalbeVio_Api_CameraInit(
            String cameraPara
    ) {
        return mManager.ralbeVioApiCameraInit(cameraPara);
    }

    /**
     * RalbeVio ApiCamera 类反初始化<br/>
     *
     * @return 0: 成功；<br/>
     *             其它请查询err log。<br/>
     */
    public int RalbeVio_Api_CameraUnInit(
    ) {
        return mManager.ralbeVioApiCameraUnInit();
    }

    /**
     * 初始化模型<br/>
     *
     * @param modelFolder           例如 "/data/data/<应用包名>/files/model"
     * @param modelFile             模型name，例如 "scale200910_4_fp16s.bin"
     * @param paramFile             模型参数name，例如 "scale200910_4_fp16s.param"
     * @param threadNum             线程数
     * @return 0: 成功；<br/>
     *             其它请查询err log。<br/>
     */
    public int RalbeVio_Api_ModelInit(
            String modelFolder,
            String modelFile,
            String paramFile,
            int threadNum
    ){
        // The engine defaults to NCNN by constant name, as in RalbeVio_Api_Init.
        return this.RalbeVio_Api_ModelInit(modelFolder, modelFile, paramFile, threadNum, ModelType.NCNN.name());
    }

    /**
     * 初始化模型<br/>
     *
     * @param modelFolder           例如 "/data/data/<应用包名>/files/model"
     * @param modelFile             模型name，例如 "scale200910_4_fp16s.bin"
     * @param paramFile             模型参数name，例如 "scale200910_4_fp16s.param"
     * @param threadNum             线程数
     * @param modelName             模型推理的引擎名，例如 ModelType.NCNN.name()
     * @return 0: 成功；<br/>
     *             -6100：API 内部错误；<br/>
     *             其它请查询err log。<br/>
     */
    public int RalbeVio_Api_ModelInit(
            String modelFolder,
            String modelFile,
            String paramFile,
            int threadNum,
            String modelName
    ) {
        int result;
        try{
            // Same error mapping as init: BaseError becomes -6100 and is logged, while other
            // exceptions propagate.
            result = mManager.ralbeVioApiModelInit(modelFolder, modelFile, paramFile, threadNum, modelName);
        }catch (BaseError err){
            Log.e(TAG, err.toString());
            result = -6100;
        }
        return result;
    }

    /**
     * 模型反初始化<br/>
     *
     * @return 0: 成功；<br/>
     *             其它请查询err log。<br/>
     */
    public int RalbeVio_Api_ModelUnInit(
    ) {
        return mManager.ralbeVioApiModelUnInit();
    }

    /**
     * 商品识别<br/>
     *
     * @param commWithBoxName       输出商品信息
     * @param commName              备用参数,和commWithBoxName有一样的信息
     * @param bmp                   图片
     *
     * @return 0: 成功；<br/>
     *         非0：失败<br/>
     *             - -6100：API 内部错误<br/>
     */
    public int RalbeVio_Api_Recognition(
            StringBuffer commWithBoxName,
            StringBuffer commName,
            Bitmap bmp
    ) {
        // As with the recognized-result call, outputs come back through the StringBuffer
        // arguments.
        return mManager.ralbeVioApiRecognition(commWithBoxName, commName, bmp);
    }

    /**
     * 测试用，先识别后上报<br/>
     * 仅提供用于测试的接口<br/>
     *
     * @param merchCode             所属公司/商家id
     * @param merchName             所属公司/商家名称
     * @param realCommCode          真实扫描商品id
     * @param realCommName          真实扫描商品名称
     * @param imagePath             图片
     * @param bmp                   图片
     * @return 0: 成功；<br/>
     *        其它 ：失败，具体查看err log。<br/>
     */
    public int RalbeVio_Api_SelectAndUpload(
            String merchCode,
            String merchName,
            String realCommCode,
            String realCommName,
            String imagePath,
            Bitmap bmp
    ){
        // Same as the seven-argument form, with ocrInfo null.
        return mManager.ralbeVioApiSelectAndUpload(merchCode, merchName, realCommCode, realCommName, imagePath, bmp, null);
    }

    /**
     * 测试用，先识别后上报<br/>
     * 仅提供用于测试的接口<br/>
     *
     * @param merchCode             所属公司/商家id
     * @param merchName             所属公司/商家名称
     * @param realCommCode          真实扫描商品id
     * @param realCommName          真实扫描商品名称
     * @param imagePath             图片
     * @param bmp                   图片
     * @param ocrInfo               OCR信息，可选，返回识别结果同伴jsonobject中的ocr_info
     * @return 0: 成功；<br/>
     *        其它 ：失败，具体查看err log。<br/>
     */
    public int RalbeVio_Api_SelectAndUpload(
            String merchCode,
            String merchName,
            String realCommCode,
            String realCommName,
            String imagePath,
            Bitmap bmp,
            String ocrInfo){
        return mManager.ralbeVioApiSelectAndUpload(merchCode, merchName, realCommCode, realCommName, imagePath, bmp, ocrInfo);
    }

    /**
     * 拍照，该接口不会自动上报<br/>
     *
     *
     * @param takePictureCallbackListener 拍照结束后会被回调的监听器
     * @return 0: 成功；<br/>
     *       负数  ：失败<br/>
     */
    public int ReatilBot_Api_TakePicture(TakePictureCallbackListener takePictureCallbackListener){
        return mManager.reatilBotApiTakePicture(takePictureCallbackListener);
    }

    /**
     * 匹配商品ID是否存在<br/>
     *
     * @param list 需要比较的商品id列表
     *
     * @return 0: 成功；<br/>
     *         非0：失败<br/>
     *             - -6100：API 内部错误<br/>
     */
    public int RalbeVio_Api_ItemListMatch(List<Map<String, String>> list) {
        return mManager.ralbeVioApiItemListMatch(list);
    }

    /**
     * 更新商品特征到数据库，同步线上模型和本地模型保证一致<br/>
     *
     * @param featureCallbacklistener 下载完成特征文件后会被调用的监听器
     *
     * @return 0: 开启下载成功，会异步进行下载，不阻塞当前线程； <br/>
     *         !0: 开启下载失败，下载不会进行，也不会执行回调<br/>
     *
     */
    public int RalbeVio_Api_Refresh_Features(RefreshFeatureCallbackListener featureCallbacklistener) {
        // Per the contract above, a nonzero return means no download starts and the listener is
        // never called.
        return mManager.ralbeVioApiRefreshFeatures(featureCallbacklistener);
    }

    /**
     * 恢复出厂设置，本地清空之前拉去的数据，只留下basemodel<br/>
     *
     * @return 0: 成功，特征文件以及指定模型都恢复成出厂时的状态<br/>
     *         -6100：API 内部错误<br/>
     */
    public int RalbeVio_Api_FactoryReset() {
        return mManager.ralbeVioApiFactoryReset();
    }

    /**
     * 激活设备<br/>
     *
     * @param webApi            http服务器的域名，例如 "http://api-server.example:37010/"
     * @param messageApi        mq服务器地址，例如 "mq-server.example"
     * @param messagePort       mq服务器的端口，例如 5672
     * @param defaultSetting    默认参数设置，样例参考如下：
     *                          {
     *                               "ScaleThreShold":20,                //重量稳定控制阈值
     *                               "ScaleThreDuration":0.6,            //重量稳定控制时间
     *                               "ScaleXOR":true,                    //是否开启动态重量稳定控制
     *                               "ScaleAlarmThreShold":500,          //破棄検知用アラート検出閾値(100単位の自然数)
     *                               "ScalePressThreShold":50            //ボタン押下検出閾値(100単位の自然数)
     *                          }
     * @param callback          激活设备可异步进行，这里注册回调监听器
     *
     * @return 0: success<br/>
     *              -6041 激活失败<br/>
     *              -6049 已经激活了，无需重复激活<br/>
     */
    public int RalbeVio_Api_Activate(
            String clientId,
            String clientName,
            String webApi,
            String messageApi,
            String messagePort,
            String deviceId,
            String defaultSetting,
            ActivationCallbackListener callback){
        // messagePort is passed as a String, so a numeric port must be converted by the caller.
        return mManager.ralbeVioApiActivate(clientId, clientName,
                webApi, messageApi, messagePort,
                deviceId, defaultSetting, callback);
    }

    /**
     * 取消激活设备<br/>
     *
     * @return 0: access success<br/>
     */
    public int RalbeVio_Api_Un_Activate(String deviceId, ActivationCallbackListener callback){
        return mManager.ralbeVioApiUnActivate(deviceId, callback);
    }

    /**
     * 设置取消激活后的回调勾子<br/>
     *
     * @return 0: access success<br/>
     */
    public int RalbeVio_Api_SetUnActivateCallback(ActivationCallbackListener callback){
        return mManager.ralbeVioApiSetUnActivateCallback(callback);
    }

    /**
     * 启用或禁用Camera2Api
     *
     * @return 0: access success<br/>
     */
    public int RalbeVio_Api_EnableCamera2Api(boolean enabled){
        return mManager.ralbeVioApiEnableCamera2Api(enabled);
    }

    /**
     * 获取设置属性的值
     *
     * @param name 属性名
     * @param val  属性值的输出
     */
    public int RalbeVio_Api_GetParam(String name, StringBuffer val){
        return mManager.getParameterVal(name, val);
    }

    /**
     * 对属性设置值
     *
     * @param name 属性名
     * @param val 属性值
     */
    public int RalbeVio_Api_SetParam(String name, Object val){
        // val is untyped here. Which type each name accepts is decided by the manager.
        return mManager.setParameterVal(name, val);
    }

    /*
    * 以下是调用 API 时使用的常量
    * */

    /**
     * 调用RetailBotApi时默认使用的客户编码<br/>
     */
    public static final String CLIENT_ID = "clientID";

    /**
     * 调用RetailBotApi时默认使用的客户名称<br/>
     */
    public static final String CLIENT_NAME = "clientName";

    /**
     * 调用RetailBotApi时默认使用的商品编码<br/>
     */
    public static final String ITEM_ID = "itemId";

    /**
     * 标定信息中left坐标的名称
     */
    public static final String CALIB_LEFT = "left";
    /**
     * 标定信息中top坐标的名称
     */
    public static final String CALIB_TOP = "top";
    /**
     * 标定信息中width的名称
     */
    public static final String CALIB_WIDTH = "width";
    /**
     * 标定信息中height的名称
     */
    public static final String CALIB_HEIGHT = "height";

    /**
     * 该名称参见{@link FreshGoodsManager#RalbeVio_Api_Exec}
     * 获取图片
     */
    public static final String RALBEVIO_API_EXEC_GETIMAGE = "GetImage";
    /**
     * Public static final String values are compile-time constants copied into calling code. A
     * change to one takes effect in a caller only after that caller is recompiled.
     */
    public static final String IMAGE_IMAGEMD5 = "ImageMD5";
    public static final String IMAGE_IMAGE = "Image";

    /**
     * 该名称参见{@link FreshGoodsManager#RalbeVio_Api_Exec}
     * 自动标定
     */
    public static final String RALBEVIO_API_EXEC_AUTOCALIB = "AutoCalib";
    /**
     * 该名称参见{@link FreshGoodsManager#RalbeVio_Api_Exec}
     * 删除已注册的商品ID
     */
    public static final String RALBEVIO_API_EXEC_DELETEREGISTEREDITEMID = "DeleteRegisteredItemID";
    /**
     * 该名称参见{@link FreshGoodsManager#RalbeVio_Api_Exec}
     * 激活设备
     */
    public static final String RALBEVIO_API_EXEC_ACTIVEDEVICE = "ActiveDevice";
    /**
     * 该名称参见{@link FreshGoodsManager#RalbeVio_Api_Exec}
     * 获取标定的坐标
     */
    public static final String RALBEVIO_API_EXEC_GETCALIB = "GetCalib";
    /**
     * 该名称参见{@link FreshGoodsManager#RalbeVio_Api_Exec}
     * 设置标定的坐标
     */
    public static final String RALBEVIO_API_EXEC_SETCALIB = "SetCalib";
    /**
     * 该名称参见{@link FreshGoodsManager#RalbeVio_Api_Exec}
     * 获取设备信息
     */
    public static final String RALBEVIO_API_EXEC_GETDEVICEINFO = "GetDeviceInfo";

    /**
     * 该名称参见{@link FreshGoodsManager#RalbeVio_Api_Exec}
     * JSON标准的参数Key
     */
    public static final String RALBEVIO_API_EXEC_METHOD = "method";
    /**
     * 该名称参见{@link FreshGoodsManager#RalbeVio_Api_Exec}
     * JSON标准的参数Key
     */
    public static final String RALBEVIO_API_EXEC_PARAMETERS = "parameters";
}
