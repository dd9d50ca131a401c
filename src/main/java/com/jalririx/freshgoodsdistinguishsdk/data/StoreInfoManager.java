/*
 * Binds the device to a store on the server and keeps the device's binding details available
 * offline. startDeviceBinding posts company, store and device identifiers, then calls
 * getDeviceInfo. getDeviceInfo fetches the details on a worker thread, saves them as an
 * AES-encrypted file when the fetch works, and reads that file back when it does not. Either way,
 * the store id found is pushed into NamePathTool. Save and load derive the AES key identically,
 * from a constant string passed through RSAUtils with the equipment private key from RASKeyInfo,
 * so a change to one must be matched in the other.
 */
package com.jalririx.freshgoodsdistinguishsdk.data;

import com.google.gson.Gson;
import com.shuilan.loglib.CLog;
import com.mideto.aiservice.authorization.auth.constant.domain.RASKeyInfo;
import com.jalririx.freshgoodsdistinguishsdk.bean.DeviceInfoData;
import com.jalririx.freshgoodsdistinguishsdk.bean.ResponseData;
import com.jalririx.freshgoodsdistinguishsdk.network.UrlManager;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsutil.AESFileUtil;
import com.jalririx.freshgoodsutil.FileUtil;
import com.jalririx.freshgoodsutil.RSAUtils;
import com.jalririx.freshgoodsutil.network.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class StoreInfoManager {
    private static StoreInfoManager storeInfoManager;
    private static final int RESPONSE_DATA_CODE_BOUND = 50002; // 商店已绑定
    private static RASKeyInfo rasKeyInfo;

    /**
     * Lazy singleton; rasKeyInfo is created together with the first instance, so the static key
     * holder is null until getInstance has run once.
     */
    public static  StoreInfoManager getInstance(){
        if (storeInfoManager == null) {
            storeInfoManager =  new StoreInfoManager();
            rasKeyInfo = new RASKeyInfo();
        }

        return storeInfoManager;
    }

    // 设备绑定商店
    public int startDeviceBinding(String storeId, String storeName) {
        CLog.i("startDeviceBinding storeId: " + storeId + " storeName: " + storeName);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("companyId", NamePathTool.INSTANCE.getCompanyId());
            // A null or blank store id is left out of the request body rather than sent empty,
            // while storeName is always sent.
            if (storeId != null && !storeId.trim().equals("")) {
                jsonObject.put("storeId", storeId);
            }
            jsonObject.put("storeName", storeName);
            jsonObject.put("deviceNo", NamePathTool.INSTANCE.getSerial());
            jsonObject.put("macId", NamePathTool.INSTANCE.getMacId());
            Response response = HttpUtils.doPost(UrlManager.getDeviceBindingUrl(),
                    jsonObject.toString());
            int code = response.code();
            CLog.i("binding responseCode: "+ code);
            if (code != 200) {
                response.close();
                // -6128 is the single failure code for every error path, and 0 means success.
                return -6128;
            }
            String data = response.body().string();
            ResponseData responseData = new Gson().
                    fromJson(data, ResponseData.class);
            if (responseData == null) {
                CLog.e("ResponseData null");
                return -6128;
            }

            int resCode = responseData.getCode();
            CLog.i("binding dataCode: " + resCode);
            // Server code 50002 is logged but treated like success, so an already bound device
            // still refreshes its info and gets 0.
            if (resCode == RESPONSE_DATA_CODE_BOUND) {
                CLog.e("response data code1:" + code + " response1：" + data);
            } else if (resCode != 200){
                CLog.e("response data code2:" + code + " response2：" + data);
                return -6128;
            }

            // Its return value is ignored here; the call runs for its side effects of caching the
            // info and setting the store id.
            getDeviceInfo();

        } catch (Exception e) {
            CLog.e("device binding Exception: " + e.toString());
            return -6128;
        }
        CLog.d("startDeviceBinding end");
        return 0;
    }

    public DeviceInfoData getDeviceInfo() {
        DeviceInfoData deviceInfoData = null;
        try {
            DeviceInfoData[] deviceInfoDataTmp = new DeviceInfoData[1];
            // Runs the request on a new thread and joins it, so this method blocks its caller
            // until the request ends; the array carries the result out of the lambda.
            Thread thread = new Thread(() -> {
                deviceInfoDataTmp[0] = getDeviceInfoOnline();
            });
            thread.start();
            thread.join(); //等待子线程执行完毕

            deviceInfoData = deviceInfoDataTmp[0];
            // Fresh data overwrites the local copy, and the file is read only when the online
            // fetch yields null.
            if (deviceInfoData != null) {
                saveDeviceInfoToLocal(new Gson().toJson(deviceInfoData));
            } else {
                deviceInfoData = getDeviceInfoFromLocal();
            }

            // If saving throws, the generic catch skips this step, so fresh data is returned
            // without the store id being assigned.
            if (deviceInfoData != null) {
                String storeId = deviceInfoData.getStoreId();
                NamePathTool.INSTANCE.assignmentStoreId(storeId);
            }
        } catch (InterruptedException e) {
            CLog.e("InterruptedException: " + e.toString());
            // Restores the interrupt flag; deviceInfoData is still null at this point, so the
            // method returns null.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            CLog.e("Exception: "+ e.toString());
        }
        return deviceInfoData;
    }

    /**
     * Returns null on HTTP failure, on a body code other than 200, on missing data, or on any
     * exception, so callers get either null or a fully parsed object.
     */
    private DeviceInfoData getDeviceInfoOnline() {
        DeviceInfoData deviceInfoData = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("companyId", NamePathTool.INSTANCE.getCompanyId());
            params.put("deviceNo", NamePathTool.INSTANCE.getSerial());
            Response response = HttpUtils.doGet(UrlManager.getDeviceBindingInfoUrl(), params);
            int code = response.code();
            CLog.d("request responseCode: "+ code);
            if (code != 200) {
                response.close();
                return null;
            }

            String responseData = response.body().string();
            JSONObject result = new JSONObject(responseData);
            int resultCode = result.getInt("code");
            if (resultCode != 200) {
                CLog.e("response data code3:" + code + " response3：" + responseData);
                return null;
            }
            String data = result.getString("data");

            // org.json's getString turns a JSON null into the text null, which is why that literal
            // is compared here; a data field of null therefore yields null.
            if (data == null || data.equals("null") || data.equals("")) {
                CLog.e("response data: " + data);
                return null;
            }

            deviceInfoData = new Gson().fromJson(data, DeviceInfoData.class);
        } catch (Exception e) {
            CLog.e("Exception: " + e.toString());
        }

        return deviceInfoData;
    }

    public void saveDeviceInfoToLocal(String data) throws IOException {
        String savePath = NamePathTool.INSTANCE.getDeviceInfoPath();
        File saveFile = new File(savePath);
        boolean result = true;

        // The file is created on the first save, and later saves write to the same path.
        if (!saveFile.exists()) {
            result = saveFile.createNewFile();
            if(result){
                CLog.d("Create deviceInfo success.");
            }
        }

        // Exceptions from key derivation or from the write reach the caller, unlike the load path,
        // which catches everything.
        FileUtil.writeFile(saveFile, AESFileUtil.encryptString(
                data,
                RSAUtils.privateDecrypt(
                        RSAUtils.keyDecrypt("gKWW32yTbpeyJPR0zqWWd6GDqFcoK2Bac7jIvIQPoeFOztTDGSzbpVQt5npEfB/Njn3qbf9TXHtGTW\n4tZQm3ep89ISOBAnEunnK34Ml0FR1aHiQOGHHhmBsoozBTkqtvY4SGjb58CWnkOke9prX+0b9FUB5jd\nqep2dZ6GC2ALUBTTvQU=\n"),
                        RSAUtils.getPrivateKey(rasKeyInfo.getEquipmentPrivateKey())
                )), false);
    }

    public DeviceInfoData getDeviceInfoFromLocal() {
        DeviceInfoData deviceInfoData = null;
        try {
            String savePath = NamePathTool.INSTANCE.getDeviceInfoPath();
            File saveFile = new File(savePath);

            // No file means no info has been saved yet on this device, so null is returned.
            if (!saveFile.exists()) {
                CLog.e("getDeviceInfoFromLocal no device info file");
                return deviceInfoData;
            }

            String encryptData = FileUtil.readFile(saveFile);
            String decryptData = AESFileUtil.decryptString(
                    encryptData,
                    RSAUtils.privateDecrypt(
                            RSAUtils.keyDecrypt("gKWW32yTbpeyJPR0zqWWd6GDqFcoK2Bac7jIvIQPoeFOztTDGSzbpVQt5npEfB/Njn3qbf9TXHtGTW\n4tZQm3ep89ISOBAnEunnK34Ml0FR1aHiQOGHHhmBsoozBTkqtvY4SGjb58CWnkOke9prX+0b9FUB5jd\nqep2dZ6GC2ALUBTTvQU=\n"),
                            RSAUtils.getPrivateKey(rasKeyInfo.getEquipmentPrivateKey())
                    ));

            // Any read, decrypt or parse failure is logged and gives null, so callers see either
            // null or a full object.
            deviceInfoData = new Gson().fromJson(decryptData, DeviceInfoData.class);
        } catch (Exception e) {
            CLog.e("getDeviceInfoFromLocal Exception: " + e.toString());
        }

        return deviceInfoData;
    }
}
