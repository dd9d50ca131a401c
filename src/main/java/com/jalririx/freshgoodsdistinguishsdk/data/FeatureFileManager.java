/*
 * Zips the local features folder and uploads it only when its MD5 differs from the one recorded
 * after the last accepted upload; it also downloads a feature archive by file id.
 * uploadFeatureFile compresses the folder to hjkl.zip and compares its hash with
 * getFeatureMD5FromLocal. It then hands the zip to uploadFeatureRequest, whose asynchronous
 * response callback records the new MD5 through saveFeatureMD5ToLocal and deletes the zip.
 * downloadFeatureFile waits on a GET and streams the body into features_temp.zip in the download
 * folder. The singleton keeps no mutable state of its own.
 */
package com.jalririx.freshgoodsdistinguishsdk.data;

import com.google.gson.Gson;
import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.bean.ResponseData;
import com.jalririx.freshgoodsdistinguishsdk.network.UrlManager;
import com.jalririx.freshgoodsdistinguishsdk.utils.FolderCompression;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsdistinguishsdk.utils.Util;
import com.jalririx.freshgoodsutil.FileUtil;
import com.jalririx.freshgoodsutil.network.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FeatureFileManager {

    /**
     * Form-field name for the company id, shared by the upload and download requests.
     */
    private String companyIdStr = "companyId";

    private static FeatureFileManager featureFileManager;

    /**
     * Creates the shared instance on the first call and returns it on every later call.
     */
    public static FeatureFileManager getInstance(){
        if(featureFileManager == null){
            featureFileManager = new FeatureFileManager();
        }
        return featureFileManager;
    }

    /*
     *********************************upload hjkl.zip featureFile *************************************************
     */
    private void uploadFeatureRequest(Map<String, String> params, List<File> files, String md5Str, File file){
        // Posts params plus the zip as the multipart field featureFile and returns at once; the
        // result arrives in the callback. md5Str is recorded only after a 200 reply parses to a
        // non-null ResponseData. The zip is deleted in onResponse for any status, but onFailure
        // leaves it on disk.
        String url = UrlManager.getUploadFeatureUrl();

        HttpUtils.doPostFormBody(url, params, "featureFile", files, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CLog.e("upload fail Exception:" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseData responseData;
                int responseCode = response.code();
                CLog.d("file upload, responseCode: " + responseCode);
                // A non-200 reply records no MD5, so the next uploadFeatureFile still sees a
                // differing hash and sends the archive again.
                if(responseCode != HttpURLConnection.HTTP_OK){
                    CLog.d("file upload fail, responseCode: " + responseCode);
                    response.close();
                }else{
                    try{
                        String str = response.body().string();
                        Gson gson = new Gson();
                        responseData = gson.fromJson(str, ResponseData.class);
                        if(responseData != null){
                            CLog.d("upload success.");
                            // saveFeatureMD5ToLocal can throw IOException, which the catch below
                            // logs; the zip is still deleted afterwards.
                            saveFeatureMD5ToLocal(md5Str);
                        }

                    }catch(Exception e){
                        CLog.e("file upload, ResponseData Exception: " + e.toString());
                    }
                }

                FileUtil.delete(file);
            }
        });
    }

    /**
     * Returns early when there is no store id or no features folder. Any exception from zipping,
     * hashing or building the request is logged and swallowed. Because the POST is asynchronous,
     * "end" is logged before the upload finishes.
     */
    public void uploadFeatureFile(){
        String TAG = "uploadFeatureFile ";
        CLog.d(TAG + "start");
        try {
            String storeId = NamePathTool.INSTANCE.getStoreId();
            if (storeId.equals("")) {
                CLog.e("storeId is null, to binding");
                return;
            }

            String featureFolder = NamePathTool.INSTANCE.getFeaturesFolderPath();
            File featuresFolder = new File(featureFolder);
            if (!featuresFolder.exists()) {
                CLog.e("return for featureFolder not exist");
                return;
            }

            String filePath = NamePathTool.INSTANCE.getAiModelPath();

            // This path is built separately from the zipFolder call below, so the folder and the
            // base name "hjkl" must stay in step with that call or the MD5 is taken from the wrong
            // file.
            File zipFile = new File(filePath + File.separator + "hjkl" + ".zip");
            FolderCompression.zipFolder(NamePathTool.INSTANCE.getFeaturesFolderPath(), filePath, "hjkl");
            String fileMD5 = Util.INSTANCE.getFileMD5(zipFile);

            CLog.d("zipFileMD5:" + fileMD5);

            String localMD5 = getFeatureMD5FromLocal();

            CLog.d("localMD5:" + localMD5);

            // When no MD5 file exists, getFeatureMD5FromLocal returns an empty string, so a
            // non-empty hash always leads to an upload. A matching hash means the archive is
            // unchanged since the last recorded upload, and the fresh zip is discarded.
            if (fileMD5.equals(localMD5)) {
                CLog.d("return for current hjkl.zip does not change.");
                FileUtil.delete(zipFile);
            } else {
                CLog.d("upload it.");
                Map<String, String> params = new HashMap<>();

                params.put(companyIdStr, NamePathTool.INSTANCE.getCompanyId());
                params.put("storeId", storeId);
                params.put("deviceNo", NamePathTool.INSTANCE.getSerial());
                long currentTime = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                // versionNo is the current local time down to the millisecond as 17 digits in
                // yyyyMMddHHmmssSSS form, which gives each upload a distinct version.
                String versionNo = format.format(currentTime);
                CLog.d("versionNo:" + versionNo);
                params.put("versionNo", versionNo);

                List<File> files = new ArrayList<>();
                files.add(zipFile);

                uploadFeatureRequest(params, files, fileMD5, zipFile);
            }
        } catch (Exception e) {
            CLog.e("exception: " + e.toString());
        }

        CLog.d(TAG + "end");
    }


    /*
     *********************************download hjkl.zip featureFile *************************************************
     */
    public void downloadFeatureFile(String fileId) {
        // HttpUtils.doGet returns the Response directly, so this method blocks the calling thread
        // until the download completes or fails.
        String TAG = "downloadFeatureFile ";
        CLog.d(TAG + "start");

        String parentPath = NamePathTool.INSTANCE.getDownloadPath();

        File parentFolder = new File(parentPath);
        if(!parentFolder.exists()){
            if(!parentFolder.mkdirs()) {
                CLog.d("return for folder create failed:" + parentPath);
                return;
            }
        }

        // The file has a fixed name, so each call overwrites the previous features_temp.zip.
        File downloadFile = new File(parentFolder, "features_temp" + ".zip");

        InputStream inputStream = null;

        // The output stream opens before the fileId and storeId checks, so those early returns
        // still leave an empty, truncated features_temp.zip behind.
        try(FileOutputStream outputStream = new FileOutputStream(downloadFile)){

            if (fileId == null || "".equals(fileId)) {
                CLog.d("fileId is null");
                return;
            }

            String storeId = NamePathTool.INSTANCE.getStoreId();
            if (storeId.equals("")) {
                CLog.d("storeId is null");
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put(companyIdStr, NamePathTool.INSTANCE.getCompanyId());
            params.put("storeId", storeId);
            params.put("deviceNo", NamePathTool.INSTANCE.getSerial());
            params.put("id", fileId);

            Response response = HttpUtils.doGet(UrlManager.getDownloadFeatureUrl(), params);
            int responseCode = response.code();
            CLog.d("responseCode: " + responseCode);
            if(responseCode !=  HttpURLConnection.HTTP_OK){
                CLog.d("return for error-code!");
                response.close();
                return;
            }

            inputStream = response.body().byteStream();
            byte[] buffer = new byte[2048];
            int len = 0;
            // OkHttp reports contentLength as -1 when the length is unknown, and then the logged
            // progress is negative. With a known length, 2048 of 4096 bytes logs 50.
            long downloaded = 0, total = response.body().contentLength();
            while((len = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0 , len);
                downloaded = downloaded + len;
                int process = (int) ((downloaded * 1.0f / total) * 100);
                CLog.d("download process: " + process);
            }
            outputStream.flush();

            CLog.d(TAG + "end");
        } catch (Exception e) {
            CLog.e(TAG + "Exception: " + e.toString());
        } finally {
            // Only the body stream is closed here; the output file is closed by the
            // try-with-resources.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    CLog.e(e.toString());
                }
            }
        }
    }

    /*
     *********************************save/get MD5 to/from localFile *************************************************
     */
    private void saveFeatureMD5ToLocal(String MD5) throws IOException {
        // Creates the version file if it is missing and returns without writing when creation
        // fails. Otherwise it overwrites the file (append false) with the MD5 alone.
        String TAG = "saveVersionToLocal ";

        CLog.d(TAG + "start");

        String featureVersionFilePath = NamePathTool.INSTANCE.getFeatureVersionFile();
        File featureVersionFile = new File(featureVersionFilePath);
        if(!featureVersionFile.exists()){
            boolean result = featureVersionFile.createNewFile();
            CLog.d("createResult:" + result);
            if(!result){
                return;
            }
        }
        FileUtil.writeFile(featureVersionFile, MD5, false);

        CLog.d(TAG + "end");

    }

    /**
     * Returns the stored MD5, or an empty string when the file is missing or the read throws.
     * uploadFeatureFile compares this text with equals against the new hash.
     */
    private String getFeatureMD5FromLocal(){
        String TAG = "getVersionFromLocal ";

        CLog.d(TAG + "start");

        String ret = "";
        try {
            String featureVersionFilePath = NamePathTool.INSTANCE.getFeatureVersionFile();
            File featureVersionFile = new File(featureVersionFilePath);

            if(!featureVersionFile.exists()){
                CLog.e("no file");
                return ret;
            }

            ret = FileUtil.readFile(featureVersionFile);

        } catch (Exception e) {
            CLog.e("Exception: " + e.toString());
        }

        CLog.d(TAG + "end");

        return ret;
    }
}
