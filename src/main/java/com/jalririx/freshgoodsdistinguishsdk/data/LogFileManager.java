/*
 * Uploads log files whose last-modified day is before today, at most MAX_UPLOAD_NUMBERS per call,
 * and deletes them locally once the server answers 200 with a parseable body. uploadLogsFile
 * checks the store id and the logs folder and builds the device parameters. It then picks files
 * through getUploadFileList and posts them as the multipart field logFileList. Success or failure
 * is handled later in the asynchronous callback.
 */
package com.jalririx.freshgoodsdistinguishsdk.data;

import com.google.gson.Gson;
import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.bean.ResponseData;
import com.jalririx.freshgoodsdistinguishsdk.network.UrlManager;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsutil.FileUtil;
import com.jalririx.freshgoodsutil.network.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LogFileManager {

    /**
     * With a cap of 1, each call sends at most one log, so clearing N past-day logs takes N
     * successful calls.
     */
    public static final int MAX_UPLOAD_NUMBERS = 1;

    private static LogFileManager logFileManager;

    /**
     * Creates the shared instance on the first call and returns it on every later call.
     */
    public static LogFileManager getInstance(){
        if(logFileManager == null){
            logFileManager = new LogFileManager();
        }
        return logFileManager;
    }

    public void uploadLogsFile() {
        String TAG = "uploadLogsFile ";
        CLog.d(TAG + "start");
        try {

            String storeId = NamePathTool.INSTANCE.getStoreId();
            if (storeId.equals("")) {
                CLog.e(TAG + "storeId is null, to binding");
                return;
            }

            String filePath = NamePathTool.INSTANCE.getLogsPath();
            File logsFolder = new File(filePath);
            if (!logsFolder.exists() || !logsFolder.isDirectory() ) {
                CLog.d(TAG + "no logs folder: " + filePath);
                return;
            }

            Map<String, String> params = new HashMap<>();

            params.put("companyId", NamePathTool.INSTANCE.getCompanyId());
            params.put("storeId", storeId);
            params.put("deviceNo", NamePathTool.INSTANCE.getSerial());

            // Which past-day file is picked first depends on the order FileUtil.getFileList
            // returns.
            List<File> originList = FileUtil.getFileList(logsFolder);
            List<File> uploadList = getUploadFileList(originList, MAX_UPLOAD_NUMBERS);

            if (uploadList.isEmpty()) {
                CLog.d(TAG + "no logs file to upload");
                return;
            }

            HttpUtils.doPostFormBody(UrlManager.getUploadLogsUrl(), params, "logFileList", uploadList, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    CLog.e(TAG + "upload fail Exception:" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    ResponseData responseData;

                    int responseCode = response.code();
                    CLog.d(TAG + "file upload, responseCode: " + responseCode);
                    // On a non-200 reply nothing is deleted, so the same files become candidates
                    // again on the next call.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        CLog.d(TAG + "file upload fail, responseCode: " + responseCode);
                        response.close();
                        return;
                    }

                    try {
                        String str = response.body().string();
                        Gson gson = new Gson();
                        responseData = gson.fromJson(str, ResponseData.class);
                        if (responseData == null) {
                            CLog.e(TAG + "file upload, ResponseData null");
                            return;
                        }

                        // Local logs are removed only after a 200 reply whose body parses to a
                        // non-null ResponseData; onFailure keeps them.
                        for (File file : uploadList) {
                            FileUtil.delete(file);
                            CLog.d(TAG + "upload success, delete local file: " + file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        CLog.e(TAG + "file upload, ResponseData Exception: " + e.toString());
                    }
                }
            });

            // Logged right after the request is queued, before the callback runs.
            CLog.d(TAG + "end");
        } catch (Exception e) {
            CLog.e(TAG + " data upload, Exception: " + e.toString());
        }
    }

    /**
     * Compares calendar days, not timestamps: both lastModified and now are formatted to
     * yyyy-MM-dd and parsed back, which drops the time of day. For example, a log written
     * yesterday at 23:59 qualifies one minute after midnight, but today's log never does.
     * Collection stops once number files are taken. Because currentNumber is incremented before
     * the check, a number of 0 or less never matches, and every past-day file is returned.
     */
    public List<File> getUploadFileList(List<File> originList, int number) throws ParseException {
        List<File> result = new ArrayList<>();
        int currentNumber = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < originList.size(); i++) {
            File file = originList.get(i);
            Date fileDate = dateFormat.parse(dateFormat.format(file.lastModified()));
            // Today's date is recomputed for each file, so a loop that runs past midnight compares
            // later files against the new day.
            Date currentDate = dateFormat.parse(dateFormat.format(new Date()));
            if (fileDate.before(currentDate)) {
                CLog.d("uploadLogsFile file: " + i + " " + "file name: " + file.getAbsolutePath());
                result.add(file);
                currentNumber ++;
                if (currentNumber == number) {
                    return result;
                }
            }
        }
        return result;
    }
}
