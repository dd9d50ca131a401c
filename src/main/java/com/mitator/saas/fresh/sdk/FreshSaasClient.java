/*
 * Wraps a Retrofit service for a fresh-goods SaaS backend behind a lazily created singleton. The
 * constructor builds one OkHttpClient and one FreshSaasService from the config. Every API method
 * first refreshes the shared appToken through getToken when it is null or expired, then sends its
 * call with a Bearer header. Most calls go through executeCall, which turns the HTTP status, the
 * body's code field and network exceptions into a BusinessException, or else returns the body's
 * data. The two download methods stream a URL to disk through writeResponseBodyToDisk, reporting
 * to an optional FreshDownloadListener, and because all calls are synchronous they must run off
 * the main thread.
 */
package com.mitator.saas.fresh.sdk;

import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.google.gson.Gson;
import com.mitator.saas.fresh.config.FreshSaasClientConfig;
import com.mitator.saas.fresh.domain.ProductVersion;
import com.mitator.saas.fresh.domain.commodity.CommodityReq;
import com.mitator.saas.fresh.domain.commodity.CommodityResp;
import com.mitator.saas.fresh.domain.edge.DamageBean;
import com.mitator.saas.fresh.domain.edge.StocktakingBean;
import com.mitator.saas.fresh.domain.edge.TransactionBean;
import com.mitator.saas.fresh.domain.modelupdate.LatestVersionDTO;
import com.mitator.saas.fresh.domain.modelupdate.ModelVersionVO;
import com.mitator.saas.fresh.domain.modelupdate.ModelUpgradeRecordVO;
import com.mitator.saas.fresh.exception.BusinessException;
import com.mitator.saas.fresh.exception.ExceptionCode;
import com.mitator.saas.fresh.response.GeneralResponse;
import com.mitator.saas.fresh.response.LicenseNoBean;
import com.mitator.saas.fresh.response.ProductLossConfig;

import com.mitator.saas.fresh.utils.LogUtils;
import com.mitator.saas.fresh.vm.AndroidDeviceVM;
import com.mitator.saas.fresh.vm.AppUpdateVM;
import com.mitator.saas.fresh.vm.AppUpdatedRecordVM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FreshSaasClient {
    /**
     * Set once by getInstance(FreshSaasClientConfig) under lock; the no-argument getInstance only
     * reads it.
     */
    private static FreshSaasClient sInstance;
    private static final Object lock = new Object();

    /**
     * deactivate returns this on success; failures are reported by throwing BusinessException
     * rather than by returning a code.
     */
    public static final int CODE_SUCCESS = 0;

    public static final int CODE_FAILED = 1;

    private final FreshSaasClientConfig freshSaasClientConfig;

    public static final String GRANT_TYPE = "client_credentials";
    public static final String BASIC = "Basic ";
    public static final String BEARER = "Bearer ";
    /**
     * Global switch read by executeCall and getProductConfig; when true they log the request, raw
     * response, headers and body under the "saas_sdk" tag.
     */
    public static boolean SaasDebug = false;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private FreshSaasService freshSaasService;
    private OkHttpClient okHttpClient;
    /**
     * Client-credentials token shared by every API method, fetched lazily and replaced once
     * isExpired reports true; it starts null so the first call always fetches one.
     */
    private Token appToken = null;
    /**
     * Optional callbacks used only by writeResponseBodyToDisk, so they affect both download
     * methods; when null, write errors are rethrown instead of reported.
     */
    private FreshDownloadListener freshDownloadListener;

    public FreshSaasClient(FreshSaasClientConfig freshSaasClientConfig) {
        this.freshSaasClientConfig = freshSaasClientConfig;
        Retrofit.Builder builder = new Retrofit.Builder();

        // Retrofit rejects a base URL whose path does not end in '/', so the configured server URL
        // must end with a slash or construction throws.
        builder.baseUrl(freshSaasClientConfig.getServerUrl());

        // 设置数据解析器
        builder.addConverterFactory(GsonConverterFactory.create());
        // Also stores the built client in okHttpClient, which the download methods reuse for plain
        // requests outside Retrofit.
        builder.client(getOkHttpClient(freshSaasClientConfig));
        Retrofit retrofit = builder.build();
        freshSaasService = retrofit.create(FreshSaasService.class);
    }

    /**
     * The first call with a non-null config creates the instance; later calls ignore their config
     * and return that same instance. With a null config and no instance yet, it returns null.
     */
    public static FreshSaasClient getInstance(FreshSaasClientConfig freshSaasClientConfig) {
        synchronized (lock){
            if (sInstance == null && freshSaasClientConfig != null) {
                sInstance = new FreshSaasClient(freshSaasClientConfig);
            }
        }
        return sInstance;
    }

    /**
     * Throws instead of returning null when the configured overload has not created the instance
     * yet.
     */
    public static FreshSaasClient getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("FreshSaasClient.getInstance(FreshSaasClientConfig) should be called first.");
        }
        return sInstance;
    }

    private OkHttpClient getOkHttpClient(FreshSaasClientConfig freshSaasClientConfig){
        // 这是用于配置 okhttp
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        // A single config value sets the connect, write and read timeouts alike, so raising it
        // also lengthens how long a slow download may stall between reads.
        okBuilder.connectTimeout(freshSaasClientConfig.getConnectTimeOutInSeconds(), TimeUnit.SECONDS)
                .writeTimeout(freshSaasClientConfig.getConnectTimeOutInSeconds(), TimeUnit.SECONDS)
                .readTimeout(freshSaasClientConfig.getConnectTimeOutInSeconds(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        okHttpClient = okBuilder.build();
        return okHttpClient;
    }

    public FreshDownloadListener getFreshDownloadListener() {
        return freshDownloadListener;
    }

    public void setFreshDownloadListener(FreshDownloadListener freshDownloadListener) {
        this.freshDownloadListener = freshDownloadListener;
    }

    public String activate(AndroidDeviceVM vm) {
        return activate(vm,false);
    }

    /**
     * Returns the data string of the trial or activate response, chosen by the flag, after the
     * same status and code checks as every executeCall user.
     */
    public String activate(AndroidDeviceVM vm, boolean trial) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        LogUtils.print("fresh saas acvate:"+trial);
        if(trial){
            return executeCall(freshSaasService.trial(vm, BEARER+appToken.getAccess_token()));
        }else{
            return executeCall(freshSaasService.activate(vm, BEARER+appToken.getAccess_token()));
        }

    }
    /**
     * Holds the most recent deactivate call so stopDeActive, run from another thread, can cancel
     * it; a second concurrent deactivate overwrites it.
     */
    private Call<GeneralResponse<Void>> deactivateCall;
    /**
     * Same checks as executeCall, inlined so the call object can be kept for cancellation: non-2xx
     * status gives THIRDPART_SYSTEM_ERROR, a non-success body code is mapped through
     * ExceptionCode.fromCode, and any other exception, including the IOException a cancelled call
     * throws, becomes SYSTEM_ERROR_CLIENT.
     */
    public int deactivate(AndroidDeviceVM vm) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        LogUtils.print("fresh saas de act");
        deactivateCall = freshSaasService.deactivate(vm, BEARER+appToken.getAccess_token());
        try {
            Response<GeneralResponse<Void>> response =deactivateCall.execute();
            int raw_code = response.raw().code();
            // Accepts any 2xx status; for example a 503 with message "Service Unavailable" becomes
            // the message "Service Unavailable(503)".
            if(raw_code<200 || raw_code>299){
                LogUtils.print("fresh saas de fail2:"+response.raw());
                String excMsg = response.raw().message()+"("+raw_code+")";
                throw BusinessException.create(ExceptionCode.THIRDPART_SYSTEM_ERROR,excMsg);
            }
            if(!response.body().getCode().equals(ExceptionCode.SUCCESS.getCode())){
                LogUtils.print("fresh saas de fail1:"+response.body());
                throw BusinessException.create(ExceptionCode.fromCode(response.body().getCode()),response.body().getMessage());
            }
            LogUtils.print("fresh saas de success");
            return CODE_SUCCESS;
        }catch (BusinessException e) {
            LogUtils.print("fresh saas de fail3:"+e.getMessage());
            throw e;
        } catch (Exception e) {
            LogUtils.print("deactivate exception:"+Log.getStackTraceString(e));
            throw BusinessException.create(ExceptionCode.SYSTEM_ERROR_CLIENT,e.getMessage());
        }
    }

    /**
     * Safe to call before any deactivate; cancelling makes a running execute fail, which
     * deactivate reports as SYSTEM_ERROR_CLIENT.
     */
    public void stopDeActive(){
        if(deactivateCall != null){
            deactivateCall.cancel();
        }
    }

    private Call<GeneralResponse<Long>> checkCall;
    /**
     * Unlike executeCall, a non-success body code does not throw: only LICENSE_DEACTIVATION and
     * LICENSE_ITEM_APP_KEY_ERROR are returned as themselves, and any other code, including the
     * success code, yields SUCCESS. Only a non-2xx status or an exception throws.
     */
    public ExceptionCode checkLicenseError(AndroidDeviceVM vm) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        // Kept in checkCall so stopCheck can cancel it from another thread.
        checkCall = freshSaasService.check(vm,BEARER+ appToken.getAccess_token());
        try {
            Response<GeneralResponse<Long>> checkRespResponse =checkCall.execute();
            int raw_code = checkRespResponse.raw().code();
            if(raw_code<200 || raw_code>299){
                LogUtils.print("fresh saas ck code:"+raw_code+", msg:"+ checkRespResponse.raw().message());
                String excMsg = checkRespResponse.raw().message()+"("+raw_code+")";
                throw BusinessException.create(ExceptionCode.THIRDPART_SYSTEM_ERROR,excMsg);
            }

            ExceptionCode ckResult = ExceptionCode.SUCCESS;
            if(ExceptionCode.LICENSE_DEACTIVATION.getCode().equals(checkRespResponse.body().getCode())){
                ckResult = ExceptionCode.LICENSE_DEACTIVATION;
            }else if(ExceptionCode.LICENSE_ITEM_APP_KEY_ERROR.getCode().equals(checkRespResponse.body().getCode())){
                ckResult = ExceptionCode.LICENSE_ITEM_APP_KEY_ERROR;
            }
            LogUtils.print("fresh saas ck result:"+ckResult+", msg:"+checkRespResponse.body());
            return ckResult;
        }catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            LogUtils.print("ck exception msg:"+ Log.getStackTraceString(e));
            throw BusinessException.create(ExceptionCode.SYSTEM_ERROR_CLIENT,e.getMessage());
        }
    }
    public void stopCheck(){
        if(checkCall != null){
            checkCall.cancel();
        }
    }

    /**
     * Returns the product version data from the body; all version fields and the device and
     * product numbers travel as separate request parameters.
     */
    public ProductVersion getLatestVersion(AppUpdateVM appUpdateVM) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        LogUtils.print("fresh saas get last v");
        return executeCall(freshSaasService.getLatestVersion(appUpdateVM.getMajorVersion(),appUpdateVM.getMinorVersion()
                ,appUpdateVM.getBuildNumber(),appUpdateVM.getDeviceNo(),appUpdateVM.getProductNo(),BEARER+ appToken.getAccess_token()));
    }
    /**
     * First asks the service for a download URL via executeCall, then fetches that URL with the
     * shared OkHttp client and writes it to fileFullPath.
     */
    public void downloadProgram(Long versionNo, String fileFullPath){
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        LogUtils.print("fresh saas down program");
        String url = executeCall(freshSaasService.getDownloadProgramUrl(versionNo, BEARER+appToken.getAccess_token()));
        // 构造请求
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Connection", "close")
                .build();

        try {
            //同步执行请求
            okhttp3.Response response = okHttpClient.newCall(request).execute();
            // The BusinessException thrown here is also caught by the generic catch below, so
            // callers receive it as SYSTEM_ERROR_CLIENT carrying the same "message(code)" text.
            if(!response.isSuccessful()){
                response.close();
                throw BusinessException.create(ExceptionCode.THIRDPART_SYSTEM_ERROR,response.message()+"("+response.code()+")");
            }
            // Errors while writing reach the catch below only when no download listener is set;
            // with a listener they go to onDownloadException and this method returns normally.
            writeResponseBodyToDisk(response.body(), fileFullPath);
        } catch (Exception e) {
            LogUtils.print("downloadProgram exception:"+Log.getStackTraceString(e));
            throw BusinessException.create(ExceptionCode.SYSTEM_ERROR_CLIENT,e.getMessage());
        }


    }

    /**
     * 创建升级历史记录
     * @param appUpdatedRecordVM 升级历史记录对象
     * @param deviceNo 硬件设备序列号
     */
    public void createUpdateHistory(AppUpdatedRecordVM appUpdatedRecordVM, String deviceNo) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        // Mutates the caller's record, stamping the device number on its old-version entry before
        // it is sent; getOldVersion must not be null.
        appUpdatedRecordVM.getOldVersion().setDeviceNo(deviceNo);
        executeCall(freshSaasService.createUpdateHistory(appUpdatedRecordVM,BEARER+ appToken.getAccess_token()));
    }

    /**
     * Builds the body by hand instead of through a typed object so the product list can be
     * embedded as a JSON string.
     */
    public void uploadProductsConfig(List<Map<String,String>> productsConfig, String deviceNo){
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        Map<String, String> config = new HashMap<String, String>();
        // The list is serialized first and stored as a string, so it is double-encoded:
        // [{"a":"b"}] is sent as "monitor_products":"[{\"a\":\"b\"}]" inside options.
        String jsonArrayString = new Gson().toJson(productsConfig);
        config.put("monitor_products", jsonArrayString);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("optionType", "prevent_loss");
        data.put("sourceType", "merchant");
        // The device number is sent as the store number.
        data.put("storeNo", deviceNo); //商户下门店编号
        data.put("options", config);
        String jsonString = new Gson().toJson(data);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        executeCall(freshSaasService.uploadProductsConfig( BEARER+ appToken.getAccess_token(),requestBody));
    }

    /**
     * Reads the body as raw text and parses it with JSONObject rather than a typed
     * GeneralResponse, then converts only the "data" field to ProductLossConfig with Gson.
     */
    public ProductLossConfig getProductConfig(String deviceNo,String option_type){
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        try {
            String rawBody;
            Call<ResponseBody> call = freshSaasService.getProductConfig(deviceNo,option_type,BEARER+ appToken.getAccess_token());
            Response<ResponseBody> elementResponse = call.execute();
            int raw_code = elementResponse.code();
            if(raw_code<200 || raw_code>299){
                LogUtils.print("fresh saas get config fail2:"+elementResponse.raw());
                String excMsg = elementResponse.raw().message()+"("+raw_code+")";
                throw BusinessException.create(ExceptionCode.THIRDPART_SYSTEM_ERROR,excMsg);
            }
            // ResponseBody.string() consumes the stream and can be read only once, so the text is
            // kept in rawBody for both logging and parsing.
            rawBody = elementResponse.body().string();
            if(SaasDebug){
                try{
                    Log.i("saas_sdk","FreshSaasClient getProductConfig rawCode:"+elementResponse.code());
                    Log.i("saas_sdk","FreshSaasClient getProductConfig request string:"+call.request().toString());
                    Log.i("saas_sdk","FreshSaasClient getProductConfig raw toString:"+ elementResponse.raw().toString());
                    Log.i("saas_sdk","FreshSaasClient getProductConfig execute headers:"+ elementResponse.headers().toString());
                    Log.i("saas_sdk","FreshSaasClient getProductConfig body :"+elementResponse.body());
                    Log.i("saas_sdk","FreshSaasClient getProductConfig body string:"+rawBody);
                }catch (Exception e){
                    Log.e("saas_sdk","FreshSaasClient getProductConfig exception:",e);
                }

            }
            // Logged whether or not SaasDebug is set.
            Log.i("saas_sdk","FreshSaasClient getProductConfig body string:"+rawBody);
            JSONObject jsonObject = new JSONObject(rawBody);
            // getString throws JSONException when "code" or, below, "data" is missing; that lands
            // in the generic catch as SYSTEM_ERROR_CLIENT with the "获取配置数据出错:" prefix.
            if(!jsonObject.getString("code").equals(ExceptionCode.SUCCESS.getCode())){
                LogUtils.print("fresh saas get config fail1:"+rawBody);
                throw BusinessException.create(ExceptionCode.fromCode(jsonObject.getString("code")),jsonObject.optString("message"));

            }
            // getString returns the nested object as its JSON text, which Gson then maps onto
            // ProductLossConfig.
            String data = jsonObject.getString("data");
            return new Gson().fromJson(data,ProductLossConfig.class);
        } catch(BusinessException e){
            LogUtils.print("fresh saas get pro config fail busi exception:" + e);
            throw e;
        }catch (UnknownHostException e){
            LogUtils.print("fresh saas get pro config unknown host:" + e.getMessage());
            throw BusinessException.create(ExceptionCode.NETWORK_ERROR);
        }catch (NetworkOnMainThreadException e){
            LogUtils.print("fresh saas get pro config network on main exception:" + e.getMessage());
            throw BusinessException.create(ExceptionCode.NETWORK_ON_MAIN_ERROR);
        } catch (Exception e) {
            LogUtils.print("fresh saas get pro config exception:"+Log.getStackTraceString(e));
            throw BusinessException.create(ExceptionCode.SYSTEM_ERROR_CLIENT,"获取配置数据出错:"+e.getMessage());
        }
    }

    /**
     * 获取模型最新版本信息
     * @param modelVersionVO 检查版本对象
     */
    public LatestVersionDTO getLatestModelVersion(ModelVersionVO modelVersionVO) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        // Logs the whole request object through its toString before sending.
        LogUtils.print("fresh saas get latest model enter:"+modelVersionVO);
        return executeCall(
                freshSaasService.getLatestModelVersion(modelVersionVO.getDeviceNo(),
                        modelVersionVO.getVersion(),modelVersionVO.getPlatform(),
                        BEARER+ appToken.getAccess_token()));
    }

    /**
     * 模型升级记录
     * @param record 模型升级记录对象
     */
    public void createUpdateModelHistory(ModelUpgradeRecordVO record) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        executeCall(freshSaasService.addModelUpgradeRecord(record,BEARER+ appToken.getAccess_token()));
    }

    /**
     * 上传商品信息
     * @param commodityReqList 商品请求体
     */
    public void uploadProduct(List<CommodityReq> commodityReqList) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        // Logs null instead of a size when the list is null; the null list is still passed to the
        // service.
        LogUtils.print("fresh saas upload product, size:"+(commodityReqList==null?null:commodityReqList.size()));
        executeCall(freshSaasService.uploadProduct(commodityReqList,BEARER+ appToken.getAccess_token()));
    }

    /**
     * 获取mqtt的钥匙
     *
     * @param licenseNo 硬件编号
     */
    public String getMQTTPassword(String licenseNo) {
        // Returns the data string of the response as the MQTT password for the given license
        // number.
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        LogUtils.print("fresh saas get mq pwd");
        return executeCall(
                freshSaasService.getMQTTPassword(licenseNo,BEARER+ appToken.getAccess_token()));
    }


    /**
     * 获取mqtt的token
     *
     * @param licenseNo 硬件编号
     */
    public String getMqttTokenByLicenseNo(String licenseNo){
        // Returns the data string of the response as the MQTT token; same token refresh and checks
        // as getMQTTPassword.
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        LogUtils.print("fresh saas get mq token");
        return executeCall(
                freshSaasService.getMqttToken(licenseNo,BEARER+ appToken.getAccess_token()));

    }

    /**
     * 获取硬件编号
     *
     * @param deviceNo 设备硬件编号
     */
    public LicenseNoBean getLicenseNo(String deviceNo) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        // Looks up the license record for a device number; no log line is written, unlike most
        // calls.
        return executeCall(freshSaasService.getLicenseNo(deviceNo,BEARER+ appToken.getAccess_token()));
    }


    /**
     * 拉取商品列表
     *
     * @param storeNo 店铺编号
     */
    public List<CommodityResp> fetchProduct(String storeNo, long currentVersion) {
        // Passes currentVersion so the server can decide what to return relative to it.
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        LogUtils.print("fresh saas fetch product");
        return executeCall(
                freshSaasService.fetchProduct(storeNo,currentVersion,BEARER+ appToken.getAccess_token()));
    }

    /**
     * 设置商品的售卖状态
     *
     * @param storeNo              店铺编号
     * @param productCode          商品编码
     * @param updateSellingVersion 售卖状态要变化的版本
     * @param selling              是否在售
     */
    public void setProductSelling(String storeNo, String productCode, Long updateSellingVersion, boolean selling) {
        // updateSellingVersion is unboxed into timeStampToUtc's long parameter, so a null version
        // throws NullPointerException after the token refresh but before any request is sent.
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        // The millisecond version is sent as a UTC ISO-8601 string, for example 1000 becomes
        // "1970-01-01T00:00:01.000Z".
        String versionStr = timeStampToUtc(updateSellingVersion);
        LogUtils.print("fresh saas set product selling:"+productCode+", sel:"+selling);
        executeCall(
                freshSaasService.setProductSelling(storeNo, productCode, versionStr, selling?1:0,BEARER+ appToken.getAccess_token()));

    }

    /**
     * Sends the bean as a Gson-built JSON body; the Void result is whatever the response's data
     * holds, so callers rely only on the absence of an exception.
     */
    public Void stocktaking(StocktakingBean stocktakingBean) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(stocktakingBean));
        return executeCall(freshSaasService.stocktaking(requestBody,BEARER+ appToken.getAccess_token()));
    }
    /**
     * 商品报损
     *
     * @param damageBean 商品报损对象
     */
    public Void damage(DamageBean damageBean) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        // Same pattern as stocktaking: Gson serializes the bean and executeCall checks the
        // response.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(damageBean));
        return executeCall(freshSaasService.damage(requestBody,BEARER+ appToken.getAccess_token()));
    }

    /**
     * 发送交易信息
     *
     * @param transactionBean 交易信息对象
     */
    public Void transaction(TransactionBean transactionBean) {
        if(appToken == null || appToken.isExpired()){
            appToken = getToken(freshSaasClientConfig.getAppAuth());
        }
        // Same pattern as stocktaking, applied to the transaction bean.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(transactionBean));
        return executeCall(freshSaasService.transaction(requestBody,BEARER+ appToken.getAccess_token()));
    }
    /**
     * 时间戳转UTC时间
     *
     * @param time 毫秒级时间戳
     */
    public static String timeStampToUtc(long time) {
        // A new formatter is built on each call; the literal 'Z' matches the UTC zone set next, so
        // 0 formats as "1970-01-01T00:00:00.000Z".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(time));
    }

    /**
     * Same download path as downloadProgram but for a caller-supplied URL, and it sends no Bearer
     * token.
     */
    public void downloadServerFile(String fileUrl, String fileFullPath){
        Request request = new Request.Builder()
                .url(fileUrl)
                .addHeader("Connection", "close")
                .build();

        try {
            //同步执行请求
            okhttp3.Response response = okHttpClient.newCall(request).execute();
            // As in downloadProgram, this BusinessException is caught below and rethrown as
            // SYSTEM_ERROR_CLIENT with the same message.
            if(!response.isSuccessful()){
                response.close();
                throw BusinessException.create(ExceptionCode.THIRDPART_SYSTEM_ERROR,response.message()+"("+response.code()+")");
            }
            writeResponseBodyToDisk(response.body(), fileFullPath);
        } catch (Exception e) {
            LogUtils.print("downloadServerFile exception:"+Log.getStackTraceString(e));
            throw BusinessException.create(ExceptionCode.SYSTEM_ERROR_CLIENT,e.getMessage());
        }
    }

    /**
     * Central synchronous executor: a non-2xx status gives THIRDPART_SYSTEM_ERROR with
     * "message(code)", a body code other than SUCCESS is mapped through ExceptionCode.fromCode
     * with the body's message, and otherwise the body's data is returned, which may be null for
     * Void calls.
     */
    private <T> T executeCall(Call<GeneralResponse<T>> c) {
        try {
            if(SaasDebug){
                Log.i("saas_sdk","FreshSaasClient executeCall call:"+c);
            }
            Response<GeneralResponse<T>> response =c.execute();
            int raw_code = response.raw().code();
            if(SaasDebug){
                try{
                    Log.i("saas_sdk","FreshSaasClient executeCall rawCode:"+raw_code);
                    Log.i("saas_sdk","FreshSaasClient executeCall request string:"+c.request().toString());
                    Log.i("saas_sdk","FreshSaasClient executeCall raw toString:"+ response.raw().toString());
                    Log.i("saas_sdk","FreshSaasClient executeCall execute headers:"+ response.headers().toString());
                    Log.i("saas_sdk","FreshSaasClient executeCall body :"+response.body());
                }catch (Exception e){
                    Log.e("saas_sdk","FreshSaasClient executeCall exception:",e);
                }

            }
            // Checked before reading the body because Retrofit leaves body() null on non-2xx
            // responses.
            if(raw_code<200 || raw_code>299){
                LogUtils.print("fresh saas exec fail2:"+response.raw());
                String excMsg = response.raw().message()+"("+raw_code+")";
                throw BusinessException.create(ExceptionCode.THIRDPART_SYSTEM_ERROR,excMsg);
            }
            if(!response.body().getCode().equals(ExceptionCode.SUCCESS.getCode())){
                LogUtils.print("fresh saas exec fail1:"+response.body());
                throw BusinessException.create(ExceptionCode.fromCode(response.body().getCode()),response.body().getMessage());
            }
            LogUtils.print("fresh saas exec success");
            return response.body().getData();
        }catch (BusinessException e){
            LogUtils.print("fresh saas exec fail busi exception:"+e);
            throw e;
        }catch (UnknownHostException e){
            LogUtils.print("fresh saas exec unknown host:"+e.getMessage());
            throw BusinessException.create(ExceptionCode.NETWORK_ERROR);
        }catch (NetworkOnMainThreadException e){
            LogUtils.print("fresh saas getToken network on main exception:"+e.getMessage());
            throw BusinessException.create(ExceptionCode.NETWORK_ON_MAIN_ERROR);
        }catch (Exception e) {
            LogUtils.print("executeCall exception:"+Log.getStackTraceString(e));
            throw BusinessException.create(ExceptionCode.SYSTEM_ERROR_CLIENT,e.getMessage());
        }
    }
    /**
     * Performs the client-credentials exchange with HTTP Basic credentials and returns a Token
     * whose expiry is already set; callers store it in appToken.
     */
    public Token getToken(String appAuth){
        // Adds the scheme only when absent, so "abc" becomes "Basic abc" and "Basic abc" is left
        // unchanged; a null appAuth throws NullPointerException here.
        if (!appAuth.startsWith(BASIC)) {
            appAuth = BASIC + appAuth;
        }
        Call<ResponseBody> call = freshSaasService.token(GRANT_TYPE, appAuth);
        Response<ResponseBody> execute = null;

        try {
            execute = call.execute();
            // Only status 200 is accepted here, not the whole 2xx range used elsewhere, and the
            // failure is reported as SYSTEM_ERROR rather than THIRDPART_SYSTEM_ERROR.
            if(execute.code() != 200){
                String excMsg = execute.message()+"("+execute.code()+")";
                LogUtils.print("fresh saas getToken fail, msg:"+excMsg);
                throw BusinessException.create(ExceptionCode.SYSTEM_ERROR,excMsg);
            }
            // Uses Gson's converter directly because the token response is not wrapped in
            // GeneralResponse.
            Converter<ResponseBody, Token> tokenConverter =
                    (Converter<ResponseBody, Token>) GsonConverterFactory.create().responseBodyConverter(Token.class, null, null);
            Token token= tokenConverter.convert(execute.body());
            // Must run before the token is used, since isExpired compares against expiredTime and
            // this sets it from expires_in.
            token.initExpiredTime();
            LogUtils.print("fresh saas token success");
            return token;
        }catch (BusinessException e){
            LogUtils.print("fresh saas getToken fail busi exception:"+e);
            throw e;
        }catch (UnknownHostException e){
            LogUtils.print("fresh saas getToken unknown host:"+e.getMessage());
            throw BusinessException.create(ExceptionCode.NETWORK_ERROR);
        }catch (NetworkOnMainThreadException e){
            LogUtils.print("fresh saas getToken network on main exception:"+e.getMessage());
            throw BusinessException.create(ExceptionCode.NETWORK_ON_MAIN_ERROR);
        }catch (Exception e){
            // When a response was received, the error message carries the raw response description
            // instead of the exception text.
            if(execute!=null ){
                LogUtils.print("getToken exception execute:"+Log.getStackTraceString(e)+", execute:"+execute.raw());
                throw BusinessException.create(ExceptionCode.SYSTEM_ERROR_CLIENT,execute.raw()+"");
            }
            LogUtils.print("getToken exception else:"+Log.getStackTraceString(e));
            throw BusinessException.create(ExceptionCode.SYSTEM_ERROR_CLIENT,e.getMessage());
        }
    }

    /**
     * Serializable holder for the token endpoint's JSON; the field names match the snake_case keys
     * so Gson maps them without annotations.
     */
    public static class Token implements Serializable {

        private String access_token;
        private String token_type = "Bearer";
        private long expires_in;
        /**
         * Defaults to the creation time, so a token is treated as expired until initExpiredTime
         * moves this forward.
         */
        private long expiredTime = System.currentTimeMillis();

        public Token(String access_token, long expires_in){
            this.access_token = access_token;
            this.expires_in = expires_in;
        }

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getToken_type() {
            return token_type;
        }

        public void setToken_type(String token_type) {
            this.token_type = token_type;
        }

        public long getExpires_in() {
            return expires_in;
        }

        public void setExpires_in(long expires_in) {
            this.expires_in = expires_in;
        }

        /**
         * Strictly less than: a token is still valid at the exact expiry millisecond.
         */
        public Boolean isExpired(){
            return expiredTime < System.currentTimeMillis();
        }

        public void initExpiredTime(){
            // expires_in is added to currentTimeMillis, so it is combined in milliseconds, less a
            // 60 000 ms margin; for example expires_in 3 600 000 expires 3 540 000 ms from now,
            // and any value under 60 000 makes the token expired at once.
            this.expiredTime = System.currentTimeMillis()+(expires_in-(60*1000));
        }

        @Override
        public String toString() {
            return "access='" + access_token;
        }
    }

    /**
     * Copies the body to fileFullPath in 4096-byte chunks, calling onDownloadStart, then
     * onDownloadProgress after each chunk, then onDownloadSuccess. On failure it calls
     * onDownloadException when a listener exists and otherwise rethrows. The file is overwritten,
     * not appended.
     */
    private void writeResponseBodyToDisk(ResponseBody body, String fileFullPath) throws Exception {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        if(freshDownloadListener != null){
            freshDownloadListener.onDownloadStart();
        }
        File file = new File(fileFullPath);
        try {
            byte[] fileReader = new byte[4096];
            // OkHttp reports -1 when the length is unknown, so listeners may receive -1 as the
            // total and must not divide by it blindly.
            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
                fileSizeDownloaded += read;

                if(freshDownloadListener != null){
                    freshDownloadListener.onDownloadProgress(fileSizeDownloaded, fileSize);
                }
            }
            outputStream.flush();
            if(freshDownloadListener != null){
                freshDownloadListener.onDownloadSuccess();
            }
        } catch (Exception e) {
            LogUtils.print("fresh saas writeResponseBodyToDisk exception:"+e.getMessage());
            if(freshDownloadListener != null) {
                freshDownloadListener.onDownloadException(e);
            }else{
                // Rethrown only when there is no listener; with a listener the exception is
                // swallowed after being reported, so callers see a normal return.
                throw e;
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Treats null, the empty string and the literal texts "null", "[null]", "{null}", "[]" and
     * "{}" as empty; whitespace such as " " is not.
     */
    public static boolean isStringNull(String data){
        return data == null || "".equals(data)||"null".equals(data)||"[null]".equals(data)||"{null}".equals(data) ||"[]".equals(data) ||"{}".equals(data);
    }

    /**
     * Callbacks run synchronously on the thread that performs the download, between request
     * completion and the download method's return.
     */
    public interface FreshDownloadListener{
        void onDownloadStart();
        void onDownloadProgress(long fileSizeDownloaded, long fileSize);
        void onDownloadSuccess();
        void onDownloadException(Exception e);
    }
}
