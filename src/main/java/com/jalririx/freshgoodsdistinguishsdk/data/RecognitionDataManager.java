/*
 * Uploads one pending record of user selection and recognition data per call, then removes it
 * locally. uploadRecognitionSelectData reads a record map through AIDBUse and resolves its image
 * names to files under the realtime image path. It swaps those keys for company, store and device
 * fields and hands everything to uploadMain, which posts a multipart form asynchronously. A 200
 * reply with a parseable body, or an exception while preparing the upload, leads to deleteData,
 * which drops the rows and files tied to the record. The singleton keeps the Context from the
 * latest getInstance call in a static field.
 */
package com.jalririx.freshgoodsdistinguishsdk.data;

import android.content.Context;

import com.google.gson.Gson;
import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.bean.ResponseData;
import com.jalririx.freshgoodsdistinguishsdk.db.AIDBUse;
import com.jalririx.freshgoodsdistinguishsdk.network.UrlManager;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsutil.FileUtil;
import com.jalririx.freshgoodsutil.network.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传识别用户选择、识别数据
 */
public class RecognitionDataManager {

    private static RecognitionDataManager recognitionDataManager;
    private static Context mContext;

    private RecognitionDataManager() {
    }

    /**
     * Every call replaces the stored Context, even when the instance already exists, so all later
     * database access uses the Context passed most recently.
     */
    public static RecognitionDataManager getInstance(Context context) {
        mContext = context;
        if(recognitionDataManager == null) {
            mContext = context;
            recognitionDataManager = new RecognitionDataManager();
        }
        return recognitionDataManager;
    }

    /**
     * Only existing regular files are attached; a missing image is skipped rather than failing the
     * upload.
     */
    private boolean imageFileExists(File file) {
        return (file != null && file.exists() && !file.isDirectory());
    }

    public void uploadRecognitionSelectData() {
        String sessionId = "";
        Map<String,String> data = new HashMap<>();
        File selectFileTmp = null;
        try {
            String storeId = NamePathTool.INSTANCE.getStoreId();
            // An empty store id means the device is not bound yet, so nothing is read or deleted
            // and the record waits for a later call.
            if (storeId.equals("")) {
                CLog.e("uploadRecognitionSelectData storeId is null, to binding");
                return;
            }

            data = AIDBUse.
                    getInstance(mContext).getRecognitionSelectData();
            if (data == null || data.size() <= 0) {
                CLog.d("uploadRecognitionSelectData check local data, no data");
                return;
            }

            if (data.containsKey("sessionId")) {
                sessionId = data.get("sessionId");
            }

            // A record without an image key is neither uploaded nor deleted by this method.
            if (data.containsKey("image")) {
                String image = data.get("image");
                String imagePath = NamePathTool.INSTANCE.getRealtimeImagePath() +
                        File.separator + image;

                // 上传多张图片到服务器
                List<File> imageFiles = new ArrayList<>();
                selectFileTmp = new File(imagePath);
                if (imageFileExists(selectFileTmp)) {
                    imageFiles.add(selectFileTmp);
                }

                // The second image is optional; with both present, the list holds the select image
                // first and the recognition image second, and both are sent under the form name
                // image.
                if (data.containsKey("recognitionImageName")
                        && data.get("recognitionImageName") != null) {
                    String image2 = data.get("recognitionImageName");
                    File recognitionImageFileTmp = new
                            File(NamePathTool.INSTANCE.getRealtimeImagePath()
                            + File.separator + image2);
                    if (imageFileExists(recognitionImageFileTmp)) {
                        imageFiles.add(recognitionImageFileTmp);
                    }
                }

                // The image-name keys are removed so they are not sent as text fields. selectID,
                // recognitionID and recognitionTime stay in the map because deleteData reads them
                // after the upload.
                data.remove("recognitionImageName");
                data.remove("image");
                data.put("companyId", NamePathTool.INSTANCE.getCompanyId());
                data.put("storeId", storeId);
                data.put("deviceNo", NamePathTool.INSTANCE.getSerial());

                uploadMain(sessionId, imageFiles, data, selectFileTmp);
            }
        } catch (Exception e) {
            // Any exception while preparing deletes the record and its select image, the same as a
            // successful upload. If the exception comes before the database read, data is still
            // the empty map, so deleteData finds no ids and removes nothing.
            deleteData(data, selectFileTmp);
            CLog.e("uploadRecognitionSelectData  data upload, " + "Exception: " + e.toString());
        }
    }

    /**
     * Each id or time that is present removes its own part, and missing keys are skipped; the
     * first exception stops the remaining steps. Only the file passed in is deleted here; other
     * images go only through clearRecognitionData.
     */
    private void deleteData(Map<String,String> data, File selectFile) {
        if (data == null) {
            return;
        }

        try{
            String selectID = data.get("selectID");
            String recognitionID = data.get("recognitionID");
            String recognitionTime = data.get("recognitionTime");
            if (selectID != null) {
                AIDBUse.getInstance(mContext).deleteSelectDataByID(selectID);
            }

            if (recognitionID != null) {
                AIDBUse.getInstance(mContext).deleteRecognitionDataByID(recognitionID);
            }

            if (recognitionTime != null) {
                clearRecognitionData(recognitionTime);
            }

            if (selectFile != null) {
                FileUtil.delete(selectFile);
            }
        } catch (Exception e) {
            CLog.e("Delete Data exception:" + e.toString());
        }
    }

    private void uploadMain(String finalSessionId,
                            List<File> imageFiles,
                            Map<String, String> data,
                            File selectFileTmp) {

        // The call returns at once and the outcome arrives on a callback; data and selectFileTmp
        // are captured so the callback can clean up after a success.
        HttpUtils.doPostFormBody(UrlManager.getRecoSelectDataUploadUrl(),
                data, "image" /*image list name*/, imageFiles, new Callback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        CLog.e("uploadRecognitionSelectData  data upload," +
                                "sessionId:" +  finalSessionId
                                + " upload fail Exception:" + e.toString());
                    }
                    @Override
                    public void onResponse(Call call, Response response) {
                        int code = response.code();

                        CLog.d("uploadRecognitionSelectData data upload, " +
                                "sessionId:" + finalSessionId + " responseCode: " + code);
                        // Deletion needs both HTTP 200 and a body that Gson parses to a non-null
                        // object; the fields inside ResponseData are not examined.
                        if (code == 200) {
                            try {
                                // string() reads and closes the body, which is why only the
                                // non-200 branch closes the response itself.
                                String resData = response.body().string();
                                ResponseData responseData = new Gson().fromJson(
                                        resData, ResponseData.class);
                                if (null == responseData) {
                                    CLog.e("uploadRecognitionSelectData data upload, " +
                                            "ResponseData null");
                                    return;
                                }

                                deleteData(data, selectFileTmp);
                            } catch (Exception e) {
                                CLog.e("uploadRecognitionSelectData  data upload, " +
                                        "ResponseData Exception: " + e.toString());
                            }
                        } else {
                            response.close();
                        }
                    }
                });
    }

    /**
     * Deletes each row returned by getRecognitionDataByTime for the given time, together with its
     * image file. A row lacking _id, sessionId or image makes getString throw, which ends the loop
     * and leaves the remaining rows in place.
     */
    private void clearRecognitionData(String time) {
        try {
            JSONArray jsonArrayData = AIDBUse.
                    getInstance(mContext).getRecognitionDataByTime(time);
            if (null == jsonArrayData) {
                return;
            }

            CLog.i("clearRecognitionData before time:" + time
                    + " has data counts: " + jsonArrayData.length());
            for (int i = 0; i < jsonArrayData.length(); i++) {
                JSONObject object = jsonArrayData.getJSONObject(i);
                String _id = object.getString("_id");
                String sessionId = object.getString("sessionId");
                String image = object.getString("image");
                String imagePath = NamePathTool.INSTANCE.getRealtimeImagePath() +
                        File.separator + image;
                File fileImageTmp = new File(imagePath);
                if (fileImageTmp.exists()) {
                    FileUtil.delete(fileImageTmp);
                }
                // 本地删除上传结果
                AIDBUse.getInstance(mContext).deleteRecognitionData(_id);

                CLog.d("clearRecognitionData delete data, id: " + _id + " session_id: " + sessionId);
            }
        } catch (Exception e) {
            CLog.e("clearRecognitionData Exception: " + e.toString());
        }
    }

}
