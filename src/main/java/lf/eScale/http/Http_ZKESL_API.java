/*
 * Wraps a remote label service's REST calls for fetching a public key, logging in and
 * batch-importing goods. The no-argument Comm_App_user_login first calls Comm_App_get_publickey,
 * encrypts the stored password with that key through AESHelper, then posts the account. A
 * successful login fills zk_token, zk_merchantId and zk_agencyId, which
 * Comm_App_user_batchImportItem later sends along with zk_storeId, so login or the seven-argument
 * constructor must come first. Each request joins base URL and path with one slash, and each
 * failure path stores its text through setErrorMsg in a static field shared by all instances.
 */
package lf.eScale.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import lf.eScale.AESEncrypt.AESHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.model.Goods;

import okhttp3.Response;

public class Http_ZKESL_API {
    /**
     * Listener for progress and errors; while it is null, the private progress helpers below do
     * nothing.
     */
    private Lb_Keys.OnProgressListener Inter_Progress = null;

    private String user_account;
    private String user_password;
    private String zk_token;
    private String zk_storeId;
    private String zk_merchantId;
    private String zk_agencyId;

    /**
     * Static, so a host passed to the seven-argument constructor replaces the base URL for every
     * instance, not just the new one.
     */
    static String zk_host_api_url = "https://esl-hz.zkong.com";

    /**
     * Credentials only: token, merchant and agency ids stay null until Comm_App_user_login
     * succeeds, and zk_storeId is set only by the other constructor.
     */
    public Http_ZKESL_API( String u,String p){
        user_account = u;
        user_password = p;
    }

    public Http_ZKESL_API(String host_url,String u,String p,String token,String storeId,String merchantId,String agencyId){
        // A null or empty host keeps whatever static base URL is current.
        if(!TextUtils.isEmpty(host_url)){
            zk_host_api_url = host_url;
        }
        user_account = u;
        user_password = p;
        zk_token = token;
        zk_storeId = storeId;
        zk_merchantId = merchantId;
        zk_agencyId = agencyId;
    }

    /**
     * Static and shared: the last error from any instance overwrites earlier ones, and a
     * successful call does not clear it.
     */
    static String Comm_App_Err_Info;
    public void setErrorMsg(String errMsg) {
        Comm_App_Err_Info = errMsg;
    }

    public String getErrorMsg() {
        return Comm_App_Err_Info;
    }

    public String get_token(){
        return zk_token;
    }

    public String get_storeId(){
        return zk_storeId;
    }

    public String get_merchantId(){
        return zk_merchantId;
    }

    public String get_agencyId(){
        return zk_agencyId;
    }

    /**
     * Returns the key text from the response's data field, or an empty string on any failure, with
     * the reason left in the error message.
     */
    public String Comm_App_get_publickey(){
        String zk_pkey = "";

        Http_App httpTask = new Http_App(null);
        try {
            Response response = null;
            String zk_urll;
            // A base ending in '/' gets "zk/user/getErpPublicKey" appended, any other base gets
            // "/zk/user/getErpPublicKey", so both forms yield the same URL.
            if(zk_host_api_url.charAt(zk_host_api_url.length()-1)=='/') {
                zk_urll = zk_host_api_url + "zk/user/getErpPublicKey";
            }else{
                zk_urll = zk_host_api_url + "/zk/user/getErpPublicKey";
            }

            response = httpTask.Http_DoGetJson_getPublicKey(zk_urll);

            if (response != null) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    JSONObject hash = JSONObject.parseObject(response.body().string());
                    boolean success = hash.getBoolean("success");
                    int code = hash.getInteger("code");
                    String message = hash.getString("message");

                    // The success flag and code 10000 are both required; an HTTP 200 carrying any
                    // other code is reported as "code message".
                    if (success && code == 10000) {
                        String data = hash.getString("data");
                        zk_pkey = data;

                    }else{
                        setErrorMsg(code + " " + message);
                    }
                } else {
                    setErrorMsg(response.code() + " " + response.message());
                }

                response.close();
                response.body().close();
            }else{
                // With no response object the reason comes from Http_App's own error text.
                setErrorMsg(httpTask.getErrorMsg());
            }

        } catch (Exception e) {
            e.printStackTrace();
            setErrorMsg(e.getMessage());
        }

        return zk_pkey;
    }

    /**
     * Contacts the login endpoint only if the key fetch returned non-empty text; otherwise returns
     * false with the key fetch's error left in place.
     */
    public boolean Comm_App_user_login(){
        boolean result = false;
        String public_key = Comm_App_get_publickey();
        if(!TextUtils.isEmpty(public_key)) {
            String encryptString = AESHelper.encryptByPublicKey(public_key, user_password);
            result = Comm_App_user_login(user_account,encryptString);
        }
        return result;
    }

    /**
     * Expects the password already encrypted; the overload above supplies that encryption.
     */
    public boolean Comm_App_user_login(String account,String passwd){
        boolean result = false;

        Http_App httpTask = new Http_App(null);
        try {
            Response response = null;
            String params = null;
            String zk_urll;

            if(zk_host_api_url.charAt(zk_host_api_url.length()-1)=='/') {
                zk_urll = zk_host_api_url + "zk/user/login";
            }else{
                zk_urll = zk_host_api_url + "/zk/user/login";
            }

            params = Get_Json_Data.Json_user_login("user_login",account,passwd);
            response = httpTask.Http_DoPostJson_getItemImages(zk_urll,params);

            if (response != null) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    JSONObject hash = JSONObject.parseObject(response.body().string());
                    boolean success = hash.getBoolean("success");
                    int code = hash.getInteger("code");
                    String message = hash.getString("message");

                    // Login success is code 14014, not the 10000 used by the key fetch.
                    if (success && code == 14014) {
                        String data = hash.getString("data");
                        // data is nested JSON: token sits at its top level, merchantId and
                        // agencyId inside its currentUser object.
                        JSONObject jsonObject = JSONObject.parseObject(data);
                        zk_token = jsonObject.getString("token");

                        data = jsonObject.getString("currentUser");
                        jsonObject = JSONObject.parseObject(data);
                        zk_merchantId = jsonObject.getString("merchantId");
                        zk_agencyId = jsonObject.getString("agencyId");

                        result = true;

                    }else{
                        setErrorMsg(code + " " + message);
                    }
                } else {
                    setErrorMsg(response.code() + " " + response.message());
                }

                response.close();
                response.body().close();
            }else{
                setErrorMsg(httpTask.getErrorMsg());
            }

        } catch (Exception e) {
            e.printStackTrace();
            setErrorMsg(e.getMessage());
        }

        return result;
    }

    /**
     * Returns true only when the reply has the success flag and code 17002; an empty list is still
     * sent.
     */
    public boolean Comm_App_user_batchImportItem(ArrayList<Goods> mlistGoods){
        boolean result = false;

        Http_App httpTask = new Http_App(null);
        try {
            Response response = null;
            String params = null;
            String zk_urll;

            if(zk_host_api_url.charAt(zk_host_api_url.length()-1)=='/') {
                zk_urll = zk_host_api_url + "zk/item/batchImportItem";
            }else{
                zk_urll = zk_host_api_url + "/zk/item/batchImportItem";
            }

            // Ids and token are used as they stand, so before login they are passed as null.
            params = Get_Json_Data.Json_batchImportItem(zk_storeId,zk_merchantId,zk_agencyId, mlistGoods);
            response = httpTask.Http_DoPostJson_batchImportItem(zk_urll,params,zk_token);

            if (response != null) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    JSONObject hash = JSONObject.parseObject(response.body().string());
                    boolean success = hash.getBoolean("success");
                    int code = hash.getInteger("code");
                    String message = hash.getString("message");

                    if (success && code == 17002) {

                        result = true;
                    }else{
                        setErrorMsg(code + " " + message);
                    }
                } else {
                    setErrorMsg(response.code() + " " + response.message());
                }

                response.close();
                response.body().close();
            }else{
                setErrorMsg(httpTask.getErrorMsg());
            }

        } catch (Exception e) {
            e.printStackTrace();
            setErrorMsg(e.getMessage());
        }

        return result;
    }

    /**
     * When the maximum is 0 and an error is pending, the message is taken out of the shared static
     * field, so it is sent once, and passed to SendErr before the listener gets the zero maximum.
     */
    private void SetProgressMax(long m){
        if(Inter_Progress != null){
            if(m == 0){
                if(!TextUtils.isEmpty(Comm_App_Err_Info)){
                    String msg = Comm_App_Err_Info;
                    Comm_App_Err_Info = null;
                    SendErr( msg );
                }
            }
            Inter_Progress.SetProgressMax(m);
        }
    }

    private void SetProgressValue(long m){
        if(Inter_Progress != null){
            Inter_Progress.SetProgressValue(m);
        }
    }

    private void DissProgress(){
        if(Inter_Progress != null){
            Inter_Progress.DissProgress();
        }
    }

    private void SendErr(String m){
        if(Inter_Progress != null){
            Inter_Progress.SendErr(m);
        }
    }



}
