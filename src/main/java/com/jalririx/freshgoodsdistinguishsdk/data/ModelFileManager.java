/*
 * Downloads a model archive into the download folder, and uploads the features folder plus
 * selected extra files from the AI model folder as a zip named after the device serial.
 * downloadModelFile waits on a GET and streams the body into models_temp.zip. uploadModelFeature
 * reads fileNames and shareTaskId from a JSON object and builds the zip through
 * compressFeatureFolder. It then posts the zip with name, version, size and user fields and
 * deletes it when a response arrives.
 */
package com.jalririx.freshgoodsdistinguishsdk.data;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.network.UrlManager;
import com.jalririx.freshgoodsdistinguishsdk.utils.FolderCompression;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsutil.FileUtil;
import com.jalririx.freshgoodsutil.network.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ModelFileManager {

    /**
     * Form-field name for the company id in the upload request.
     */
    private String companyIdStr = "companyId";

    private static ModelFileManager modelFileManager;

    /**
     * Creates the shared instance on the first call and returns it on every later call.
     */
    public static ModelFileManager getInstance(){
        if(modelFileManager == null){
            modelFileManager = new ModelFileManager();
        }
        return modelFileManager;
    }

    /*
     *********************************download model file *************************************************
     */
    public void downloadModelFile(String companyId, String modelId, String deviceNo, String shareTaskId) {

        // Only companyId and modelId are checked for null; deviceNo and shareTaskId go into the
        // params as given.
        String TAG = "downloadModelFile ";

        CLog.d("downloadModelFile(): " + "companyId = " + companyId + "," + "modelId =" + modelId + ", deviceNo = " + deviceNo + ", " + "shareTaskId = " + shareTaskId);

        if(companyId == null || modelId == null){
            CLog.d("return for param-null.");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("companyId", companyId);
        params.put("modelId", modelId);
        params.put("updateUser", deviceNo);
        params.put("shareTaskId", shareTaskId);


        String parentPath = NamePathTool.INSTANCE.getDownloadPath();

        File parentFolder = new File(parentPath);
        if(!parentFolder.exists()){
            if(!parentFolder.mkdirs()){
                CLog.d("return for folder create failed:" + parentPath);
                return;
            }
        }

        Response response;
        // The request runs before the output file is opened, so a failed request or a non-200
        // reply leaves any existing models_temp.zip untouched.
        try{
            response = HttpUtils.doGet(UrlManager.getModelDownloadUrl(), params);
            if(response == null){
                CLog.e(TAG + "responseCode is null ");
                return;
            }

            int responseCode = response.code();
            CLog.d(TAG + "responseCode: " + responseCode);
            if(responseCode != HttpURLConnection.HTTP_OK){
                CLog.e("return for code is not REQUEST_OK!!");
                response.close();
                return;
            }
        }catch(Exception e){
            CLog.e(TAG + "exception :" + e.toString());
            return;
        }

        // The file has a fixed name, so each successful download overwrites the previous archive.
        File downloadFile = new File(parentFolder, "models_temp" + ".zip");

        InputStream inputStream = null;
        try(FileOutputStream outputStream = new FileOutputStream(downloadFile);){

            byte[] buffer = new byte[2048];
            long downloaded = 0;
            int len = 0;

            inputStream = response.body().byteStream();
            // OkHttp reports -1 for an unknown length, and the logged progress is then negative.
            // With a known length, 1024 of 4096 bytes logs 25.
            long total = response.body().contentLength();
            while((len = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, len);
                downloaded = downloaded + len;
                int process = (int) ((downloaded * 1.0f / total) * 100);
                CLog.d("download process: " + process);
            }
            outputStream.flush();

        } catch (Exception e) {
            CLog.e(e.toString());
        }finally{
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    CLog.e(e.toString());
                }
            }
        }
    }


    /*
     *********************************upload model featureFile *************************************************
     */
    private String compressFeatureFolder(String[] otherFilesNames){
        // Returns null when the features folder is missing. Otherwise it zips that folder plus
        // each named extra file that exists and resolves inside the AI model folder into
        // <serial>.zip in that folder, and returns the zip's absolute path.
        String featureFolder = NamePathTool.INSTANCE.getFeaturesFolderPath();
        File featuresFolder = new File(featureFolder);
        if(!featuresFolder.exists()){
            return null;
        }

        String serialStr = NamePathTool.INSTANCE.getSerial();
        List<File> originFiles = new ArrayList<>();
        originFiles.add(featuresFolder);
        if(otherFilesNames != null && otherFilesNames.length > 0){
            for(String str : otherFilesNames){
                // Names are resolved relative to the AI model folder; a name such as "../x" that
                // canonicalizes outside it is skipped by isInsideFolder.
                File otherFile = new File(NamePathTool.INSTANCE.getAiModelPath() + File.separator + str);
                if(!isInsideFolder(new File(NamePathTool.INSTANCE.getAiModelPath()), otherFile)){
                    CLog.e("skip file outside model folder: " + str);
                    continue;
                }
                if(otherFile.exists()){
                    originFiles.add(otherFile);
                }
            }
        }

        File zipFile = new File(NamePathTool.INSTANCE.getAiModelPath() + File.separator + serialStr + ".zip");
        // Removes any zip left by an earlier upload, including one kept after a failed request,
        // before writing a new one.
        FileUtil.delete(zipFile);
        FolderCompression.zipFolder(originFiles, NamePathTool.INSTANCE.getAiModelPath(), serialStr);

        return zipFile.getAbsolutePath();
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling
     * prefix from matching: "/a/model2/x" does not start with "/a/model/". The folder itself and
     * any IOException both yield false.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            CLog.e(e.toString());
            return false;
        }
    }

    /**
     * Integer division at each step drops remainders. For example, 1536 bytes gives "1KB" and
     * 5,000,000 bytes gives "4.0MB". For 3,000,000,000 bytes the value passes through 2861 MB,
     * then 2861*100/1024 = 279, which prints "2.79GB". A remainder under 10 is zero-padded, so 205
     * prints "2.05GB".
     */
    private String getPrintSize(long size) {
        //如果字节数少于1024，则直接以B为单位，否则先除于1024，后3位因太少无意义
        if (size < 1024) {
            return String.valueOf(size) + "B";
        } else {
            size = size / 1024;
        }
        //如果原字节数除于1024之后，少于1024，则可以直接以KB作为单位
        //因为还没有到达要使用另一个单位的时候
        //接下去以此类推
        if (size < 1024) {
            return String.valueOf(size) + "KB";
        } else {
            size = size / 1024;
        }
        if (size < 1024) {
            size = size * 100;
            return String.valueOf(size / 100) + "." + String.valueOf(size % 100) + "MB";
        } else {
            size = size * 100 / 1024;
            return String.valueOf(size / 100) + "." + (size % 100 < 10 ? "0" : "") + String.valueOf(size % 100) + "GB";
        }
    }

    /**
     * org.json optString with a null fallback yields null for missing keys. fileNames is a
     * comma-separated list that is not trimmed, so " a.bin" names a different file than "a.bin". A
     * missing features folder ends the call before any request is made.
     */
    public void uploadModelFeature(JSONObject jsonObject){
        //1.压缩
        String fileNames = jsonObject.optString("fileNames", null);
        String shareTaskId = jsonObject.optString("shareTaskId", null);

        String[] fileNamesArray = {};
        if(fileNames != null){
            fileNamesArray = fileNames.split(",");
        }

        String zipFilePath = compressFeatureFolder(fileNamesArray);
        if(zipFilePath == null){
            CLog.e("return for features folder not exist.");
            return;
        }
        File zipFile = new File(zipFilePath);
        List<File> files = new ArrayList<>();
        files.add(zipFile);

        Map<String, String> params = new HashMap<>();

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String versionNo = format.format(new Date());

        params.put(companyIdStr, NamePathTool.INSTANCE.getCompanyId());
        // The zip is named after the serial, so modelName is the serial without ".zip".
        params.put("modelName", zipFile.getName().substring(0, zipFile.getName().lastIndexOf('.')));
        params.put("version", versionNo);
        params.put("modelSize", getPrintSize(zipFile.length()));
        params.put("terminalPath", "/mnt");
        params.put("createUser", NamePathTool.INSTANCE.getSerial());
        params.put("updateUser", NamePathTool.INSTANCE.getSerial());
        params.put("shareTaskId", shareTaskId);

        // The POST is asynchronous, and this method returns before the server replies.
        HttpUtils.doPostFormBody(UrlManager.getUploadModelFeature(), params, "file", files, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CLog.e("uploadModelFeature fail Exception:" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The zip is deleted for any status code. onFailure keeps it until the next
                // compressFeatureFolder call deletes it.
                FileUtil.delete(zipFile);
                response.close();
            }
        });
    }
}
