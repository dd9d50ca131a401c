/*
 * Runs online authorization in two steps. First it reads the decrypted local license for the
 * function. If that license's oauthversion is not "3.0", it sends the old device id to the
 * server's update endpoint, and on success renames the local license files to backups. Second, it
 * hands the real authorization to AuthorizationServiceImpl.oauth. Unbinding goes straight to the
 * implementation. A failure in the upgrade step is only logged and never stops the authorization
 * that follows.
 */
package com.mideto.aiservice.authorization.auth.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.mideto.aiservice.authorization.auth.AuthResponseException;
import com.mideto.aiservice.authorization.auth.constant.domain.HttpInfo;
import com.mideto.aiservice.authorization.auth.constant.domain.RASKeyInfo;
import com.mideto.aiservice.authorization.auth.constant.domain.RequestInfo;
import com.mideto.aiservice.authorization.auth.constant.utiles.ParameterJson;
import com.mideto.aiservice.authorization.auth.service.impl.AuthorizationServiceImpl;
import com.jalririx.freshgoodsutil.RSAUtils;
import com.jalririx.freshgoodsutil.network.HttpCallbackListener;
import com.jalririx.freshgoodsutil.network.HttpUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * 授权处理事务类.
 *
 */
public class AuthorizationService {

    /**
     * AuthorizationService实现类.
     */
    AuthorizationServiceImpl mService = new AuthorizationServiceImpl();

    /**
     * 授权.
     *
     * @param appKey appKey
     * @param secretKey secretKey
     * @param servicekey servicekey
     * @param function function
     * @param context context
     * @param activationCode activationCode
     * @return true:授权成功，false:授权失败
     * @throws AuthResponseException 授权错误
     */
    public boolean authorizationOnline(String appKey, String secretKey, String servicekey, String function,
                                 Context context, String activationCode) throws AuthResponseException, UnknownHostException, ConnectException {
        // This must run before oauth. A successful upgrade renames both local files away, so oauth
        // finds no archive and downloads a fresh license.
        checkOrUpdateNewAuth(appKey, secretKey, servicekey, function, context, activationCode);
        return mService.oauth(appKey, secretKey, servicekey, function, context, activationCode);

    }

    /**
     * 解绑.
     *
     * @param appKey appKey
     * @param secretKey secretKey
     * @param servicekey servicekey
     * @param function function
     * @param context context
     * @param activationCode activationCode
     * @return true:解绑成功
     */
    public boolean unBindOnline(String appKey, String secretKey, String servicekey, String function,
                                Context context, String activationCode) throws AuthResponseException, IOException {
        return mService.unBind(appKey, secretKey, servicekey, function, context, activationCode);
    }

    /**
     * 授权升级.
     *
     * @param appKey appKey
     * @param secretKey secretKey
     * @param servicekey 服务Key
     * @param function function
     * @param context context
     * @param activationCode activationCode
     */
    private void checkOrUpdateNewAuth(String appKey, String secretKey, String servicekey, String function,
                                      Context context, String activationCode) {
        // Null when neither the license nor its archive exists, or when reading or decryption
        // fails. Then there is nothing to upgrade.
        String licenseTxt = mService.getLocalLicenseInfo(function);
        if (licenseTxt == null) {
            return;
        }
        try {
            JSONObject licenseJson = new JSONObject(licenseTxt);
            // A license with no oauthversion counts as "1.0". Only "3.0" skips the upgrade, so
            // "1.0", "2.0" or any other value goes on to the update request.
            String authVersion = licenseJson.optString("oauthversion", "1.0");

            if (!authVersion.equals("3.0")) {
                RASKeyInfo mKey = new RASKeyInfo();
                JSONObject deviceInfoOldJson = new JSONObject();
                // Takes the device id stored in the old license and encrypts it with the equipment
                // public key for the server. If the license has no deviceid, get throws and the
                // catch below logs it.
                deviceInfoOldJson.put("deviceid", licenseJson.get("deviceid"));

                byte[] bt1 = RSAUtils.getPublicKey(mKey.getEquipmentPublicKey());
                String deviceInfoOldStr = RSAUtils.publicEncrypt(deviceInfoOldJson.toString(), bt1);

                HttpInfo httpInfo = new HttpInfo();
                httpInfo.setAppKey(appKey);
                httpInfo.setSecretKey(secretKey);
                httpInfo.setServiceKey(servicekey);
                httpInfo.setFunction(function);
                httpInfo.setContext(context);
                httpInfo.setActivationCode(activationCode);
                // Same request body the other calls use, plus the encrypted old device info under
                // deviceInfoOld.
                JSONObject paramsJOS = ParameterJson.getCallJson(httpInfo);
                paramsJOS.put("deviceInfoOld", deviceInfoOldStr);
                String paramsStr = paramsJOS.toString();
                boolean result = updateAuthInfo(paramsStr);
                // The backup rename happens only when the server answers code 200. Otherwise the
                // old files stay where oauth will look for them.
                if (result) {
                    mService.licenseRenameBackup(function);
                }
            }
        } catch (Exception e) {
            // Catches every failure, including the IOException from updateAuthInfo, so
            // authorization still goes ahead.
            Log.e("checkOrUpdateNewAuth", "checkOrUpdateNewAuth Exception: " + e.toString());
        }
    }

    /**
     * 授权升级.
     *
     * @param paramsStr paramsStr
     */
    private boolean updateAuthInfo(String paramsStr) throws IOException {

        // A one-element array lets the anonymous callback record the outcome, which is read after
        // synccPost returns.
        final boolean[] ret = {false};
        String url = "https://auth-service.example/aiop_oauth/authorization/sdk/infoUpdate";

        HttpUtils.synccPost(url, paramsStr, new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Log.i("updateAuthInfo", "onFinish(), response:" + response);

                Gson gson = new Gson();
                // An empty body, or one that Gson parses to null, leaves the result false.
                if (response.isEmpty()) {
                    return;
                }

                RequestInfo requestInfo = gson.fromJson(response, RequestInfo.class);
                if (requestInfo == null) {
                    return;
                }

                // Only a code of exactly 200 counts as an accepted update.
                if (requestInfo.getCode() == 200) {
                    ret[0] = true;
                } else {
                    ret[0] = false;
                }
            }

            @Override
            public void onError(Exception e) {
                // Errors are only logged, so they also leave the result false.
                Log.e("updateAuthInfo", "onError:" + e.toString());
            }

        });

        return ret[0];
    }
}
