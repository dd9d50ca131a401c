/*
 * Parses a JSON string holding appKey, secretKey and serviceKey, checks them, then runs an online
 * bind or unbind through an AuthorizationInterface implementation and packs the outcome into an
 * AuthResult. Each online call runs on a new thread that the caller joins, so the public methods
 * block until the network work is done. getInstance must be called first, since it sets the static
 * context and implementation that every call uses. Failures become error codes: -7002 or -7001 for
 * authorization, -7005 for unbinding.
 */
package com.mideto.aiservice.authorization.auth;

import android.content.Context;
import android.text.TextUtils;

import com.shuilan.loglib.CLog;
import com.mideto.aiservice.authorization.auth.impl.AuthorizationImpl;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/** SDK授权动作入口类. */
public class SDKAuthorization {

    // 业务逻辑实现
    private static AuthorizationInterface authorization;

    // 全局Context
    private static Context mContext;

    private static SDKAuthorization sdkAuthorization;

    public static SDKAuthorization getInstance(Context context) {
        // Only the first call stores the context and builds the implementation; contexts passed in
        // later calls are ignored.
        if (sdkAuthorization == null) {
            mContext = context;
            sdkAuthorization = new SDKAuthorization();
            authorization = new AuthorizationImpl();
        }
        return sdkAuthorization;
    }

    /**
     * 参数异常检测.
     *
     * @param appKey appkey
     * @param secretKey 密钥
     * @param serviceKey 服务token
     * @return 是否有异常
     */
    private boolean checkParam(String appKey, String secretKey, String serviceKey) {
        // Returns true when any value is null or empty, so true means the parameters are unusable.
        return (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(serviceKey));
    }

    /**
     * 授权.
     *
     * @param appKey appkey
     * @param secretKey 密钥
     * @param serviceKey 服务token
     * @param token token
     * @param macId 设备号
     * @return 授权结果
     */
    private AuthResult authMain(String appKey, String secretKey, String serviceKey, String token, String macId)
            throws InterruptedException {
        AuthResult authResult = new AuthResult();
        // A one-element array lets the lambda write the result back, since captured locals must be
        // effectively final.
        boolean[] isAuthSuccess = {false};
        Thread thread = new Thread(
                () -> {
                    CLog.d("RalbeVio_Api_SDKAuthorization: authorization start ");
                    try {
                        // 核心业务逻辑处理
                        isAuthSuccess[0] = authorization.authorizationOnline(
                                appKey, secretKey, serviceKey, token, mContext, macId);
                    } catch (Exception e) {
                        // The worker writes the error code and message straight onto the shared
                        // result; connection and unknown-host failures get a fixed network
                        // message, otherwise the exception message is used, or a generic one if
                        // that is empty.
                        authResult.setResultCode(-7001);
                        if (e instanceof ConnectException || e instanceof UnknownHostException) {
                            authResult.setErrorMsg("网络异常");
                        } else if (e.getMessage() != null && !"".equals(e.getMessage())) {
                            authResult.setErrorMsg(e.getMessage());
                        } else {
                            authResult.setErrorMsg("未知异常");
                        }
                    }
                    CLog.d("RalbeVio_Api_SDKAuthorization: authorization end " + isAuthSuccess[0]);
                });
        thread.start();
        // join blocks the caller until the worker ends and also makes the worker's writes to the
        // array and the result visible here.
        thread.join();
        // 授权失败
        if (!isAuthSuccess[0] && authResult.getResultCode() == 0) {
            // A false return without an exception leaves the code at 0, so it is marked here as an
            // activation failure; a code set by an exception is kept.
            authResult.setResultCode(-7001);
            authResult.setErrorMsg("激活异常");
        }
        return authResult;
    }

    /**
     * 获取key的值.
     *
     * @param jsonObject json
     * @return 是否存在appKey、secretKey、serviceKey
     */
    private boolean keyInfoExist(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException for a missing key, which the caller turns into a -7002 or
        // -7005 result.
        String appKey = jsonObject.getString("appKey");
        String secretKey = jsonObject.getString("secretKey");
        String serviceKey = jsonObject.getString("serviceKey");
        return !checkParam(appKey, secretKey, serviceKey);
    }

    /**
     * SDK授权.
     *
     * @param paramInfo appKey、secretKey、serviceKey json串
     * @param token token
     * @param macId 设备号
     * @return 授权结果
     */
    public AuthResult sdkAuthorization(String paramInfo, String token, String macId) {
        CLog.d("sdkAuthorization start");
        AuthResult authResult = new AuthResult();
        try {
            JSONObject jsonObject = new JSONObject(paramInfo);
            // Missing or empty keys give -7002 without any network call.
            if (!keyInfoExist(jsonObject)) {
                authResult.setResultCode(-7002);
                authResult.setErrorMsg("sdkAuthorization paramInfo is null");
                return authResult;
            }
            String appKey = jsonObject.getString("appKey");
            String secretKey = jsonObject.getString("secretKey");
            String serviceKey = jsonObject.getString("serviceKey");
            authResult = authMain(appKey, secretKey, serviceKey, token, macId);
        } catch (InterruptedException interruptedException) {
            // The interrupt flag is restored, and the result returned is the fresh one, with
            // nothing set on it.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            CLog.e("RalbeVio_Api_SDKAuthorization Exception : " + e.toString());
            // Malformed JSON and missing keys end here; the message is the exception text, which
            // may be null.
            authResult.setResultCode(-7002);
            authResult.setErrorMsg(e.getMessage());
            return authResult;
        }
        return authResult;
    }

    /**
     * 解绑动作.
     *
     * @param appKey appkey
     * @param secretKey 密钥
     * @param serviceKey 服务token
     * @param token token
     * @param macId 设备号
     * @return 解绑结果
     */
    private AuthResult unBindMain(String appKey, String secretKey, String serviceKey, String token, String macId)
            throws InterruptedException {
        AuthResult authResult = new AuthResult();
        // Mirrors authMain, with the unbind call and -7005 as the error code.
        boolean[] unBindSuccess = {false};
        Thread thread = new Thread(
                () -> {
                    CLog.d("Unbind start.");
                    try {
                        // 核心解绑逻辑处理
                        unBindSuccess[0] = authorization.unBindOnline(
                                appKey, secretKey, serviceKey, token, mContext, macId);
                    } catch (Exception e) {
                        authResult.setResultCode(-7005);
                        if (e instanceof ConnectException || e instanceof UnknownHostException) {
                            authResult.setErrorMsg("网络异常");
                        } else if (e.getMessage() != null && !"".equals(e.getMessage())) {
                            authResult.setErrorMsg(e.getMessage());
                        } else {
                            authResult.setErrorMsg("解绑未知异常");
                        }
                    }
                    CLog.d("unBind end " + unBindSuccess[0]);
                });
        thread.start();
        // Blocks until the unbind worker ends; its writes are visible after join.
        thread.join();
        // 解绑失败
        if (!unBindSuccess[0] && authResult.getResultCode() == 0) {
            // A false return with no recorded error is marked as an unbind failure.
            authResult.setResultCode(-7005);
            authResult.setErrorMsg("解绑异常");
        }
        return authResult;
    }

    /**
     * SDK解绑.
     *
     * @param paramInfo appKey、secretKey、serviceKey json串
     * @param token token
     * @param macId 设备号
     * @return 解绑结果
     */
    public AuthResult sdkUnBind(String paramInfo, String token, String macId) {
        CLog.d("sdkUnBind start");
        AuthResult authResult = new AuthResult();
        try {
            JSONObject jsonObject = new JSONObject(paramInfo);
            // Missing or empty keys give -7005 before any network call.
            if (!keyInfoExist(jsonObject)) {
                authResult.setResultCode(-7005);
                authResult.setErrorMsg("sdkUnBind keyInfo is null");
                return authResult;
            }
            String appKey = jsonObject.getString("appKey");
            String secretKey = jsonObject.getString("secretKey");
            String serviceKey = jsonObject.getString("serviceKey");
            authResult = unBindMain(appKey, secretKey, serviceKey, token, macId);
        } catch (InterruptedException interruptedException) {
            // The interrupt flag is restored, and the fresh result is returned with nothing set on
            // it.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            CLog.e("RalbeVio_Api_SDKAuthorization Exception : " + e.toString());
            // Every other failure, including bad JSON, is reported with -7005 and the exception
            // message.
            authResult.setResultCode(-7005);
            authResult.setErrorMsg(e.getMessage());
            return authResult;
        }
        return authResult;
    }
}
