/*
 * Asks a server whether a newer APK exists, downloads it, checks its MD5 and hands the local file
 * to a listener to install. Comm_App_CheckApkUpdate posts a request, and its reply goes through
 * Comm_App_CheckApkUpdate_deal, which only passes the URL and MD5 on to the listener's
 * checkUpdate. Comm_App_CheckApkUpdate_PutRet parses the same reply format but starts the download
 * itself through Comm_App_DownloadApkFile. Both download routes end in
 * Comm_App_DownloadApkFile_Ret, which saves the file, verifies it and calls InstallApk. All state
 * is static and shared by every path: the current listener, the update flag and the latest error
 * text.
 */
package lf.eScale.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lf.eScale.R;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.model.sys_variable;

import okhttp3.Response;

/**
 * @Description: 检查apk是否需要更新
 */
public class Http_ApkUpdate {

    /**
     * Holds the last bupdate value set by Comm_App_CheckApkUpdate_PutRet, and is reset to 0 when
     * saving the download fails or its MD5 does not match.
     */
    static int comm_app_update_flag = 0;
    /**
     * Holds the most recent error text; on an available update it holds the new version and server
     * hint instead, so each path overwrites it.
     */
    static String Comm_App_Err_Info;   //执行出错时保存的错误提示
    /**
     * Each method that takes a listener replaces this one, and every message, install and
     * update-offer callback goes through it; while it is null those callbacks are silently
     * dropped.
     */
    private static OnApkUpdateListener Inter_ApkUpdate;

    /**
     * showMsg receives text for the user; InstallApk receives the local path of a downloaded and
     * verified APK; checkUpdate receives a hint, the download URL and the lowercase MD5 so the
     * receiver can decide whether to download.
     */
    public interface OnApkUpdateListener {
        void showMsg(String recvMsg);

        void InstallApk(String strFilePath);

        void checkUpdate(String Msg, String apkFileUrl, String apkMd5);
    }

    public static int get_update_flag() {
        return comm_app_update_flag;
    }

    public static void set_update_flag(int flag) {
        comm_app_update_flag = flag;
    }

    /***
    * @Description: 检查更新
    */
    public static String Comm_App_CheckApkUpdate(OnApkUpdateListener apk_update_Callback) {
        // The listener is stored before the request is sent so the asynchronous callbacks below
        // can report through it.
        Inter_ApkUpdate = apk_update_Callback;
        // Http_DoPostJson_CheckApkUpdate builds its own client and does not use the context, so
        // null is passed.
        Http_App http = new Http_App(null);
        try {
            String downJson = Get_Json_Data.Json_CheckApkUpdate_Info("checkupdate");
            // The request is enqueued, so this method returns null at once; results reach the
            // caller only through the listener, from OkHttp's background thread.
            http.Http_DoPostJson_CheckApkUpdate(PubInfo.Get_Server_URL_Images_New("/ItemImages/checkupdate"), downJson, new ResponseCallBack() {
                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();

                    Comm_App_Err_Info = error.getMessage();
                    showMesBox(Comm_App_Err_Info);
                }

                @Override
                public void onSuccess(Response response) {
                    try {
                        // Only an HTTP 200 body is parsed; any other status is shown as code plus
                        // reason, for example "404 Not Found".
                        if (response.code() == 200) {
                            Comm_App_CheckApkUpdate_deal(response.body().string());
                        } else {
                            Comm_App_Err_Info = response.code() + " " + response.message();
                            showMesBox(Comm_App_Err_Info);
                        }

                        // The response is closed only after the body has been read as a string.
                        response.close();
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Comm_App_Err_Info = e.getMessage();
                        showMesBox(Comm_App_Err_Info);
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers only building and enqueuing the request; such errors are stored
            // but not shown to the listener.
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
        }
        return null;
    }

    /**
    * @Description:  处理检查更新的返回log
    */
    public static void Comm_App_CheckApkUpdate_deal(String recvdata) {
        // The reply is expected to carry code, msg, a jsondata string holding nested JSON, and
        // sign; a code of 0 means success.
        JSONObject rootJson = JSONObject.parseObject(recvdata);
        int resCode = rootJson.getIntValue("code");
        String resMsg = rootJson.getString("msg");

        if (resCode == 0) {   //成功
            try {
                Log.i("Comm_App_CheckApkUpdate_PutRet", "success: code=" + String.valueOf(resCode) + " msg=" + resMsg);

                String resStr = rootJson.getString("jsondata");
                String resSign = rootJson.getString("sign");  //sign 先不处理
                // Both jsondata and sign must be non-empty, otherwise the check stops and the user
                // sees the error text.
                if (TextUtils.isEmpty(resStr) || TextUtils.isEmpty(resSign)) {  //判断返回是否为空值
                    Log.e("Comm_App_CheckApkUpdate_PutRet", "Err: JsonData or Sign is null");
                    showMesBox("Err: JsonData or Sign is null");
                    return;
                }

                // jsondata is a JSON document inside a string, so it is parsed a second time.
                JSONObject resroot = JSONObject.parseObject(resStr);
                if (resroot != null) {
                    // getInteger returns null when bupdate is missing, and unboxing it throws a
                    // NullPointerException that the catch below turns into a message.
                    int bUpdate = resroot.getInteger("bupdate");
                    if (bUpdate == 1) {  //可以更新
                        String soft_url = resroot.getString("soft_url");
                        String uuid = resroot.getString("uuid");
                        String new_ver = resroot.getString("new_ver");
                        String strmsg = resroot.getString("strmsg");
                        // A missing fileMD5 becomes an empty string, which later turns the MD5
                        // check off; it is lowercased to match the lowercased local hash.
                        String apkMd5 = StringUtils.null2Length0(resroot.getString("fileMD5")).toLowerCase();

                        Comm_App_Err_Info = "新版本号：" + new_ver + " 提示：" + strmsg;
                        String strHint = StringUtils.getString(R.string.check_update_newver_hintmsg) + new_ver;

                        // This path downloads nothing; it hands the hint, URL and MD5 to the
                        // listener to act on.
                        checkUpdate(strHint, soft_url, apkMd5);
                    } else    //无效升级
                    {
                        showMesBox(StringUtils.getString(R.string.check_update_newver_now));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Comm_App_Err_Info = e.getMessage();
                showMesBox(Comm_App_Err_Info);
            }
        } else {
            // Any non-zero code is logged and shown with the server's code and msg.
            Log.e("Comm_App_CheckApkUpdate_PutRet", "Err: code=" + String.valueOf(resCode) + " msg=" + resMsg);
            showMesBox("Err: code=" + String.valueOf(resCode) + " msg=" + resMsg);
        }
    }

    /**
    * @Description:  进行下载
    */
    public static void Comm_App_ApkUpdateFile(OnApkUpdateListener apk_update_Callback, final Lb_Keys.OnProgressListener OnProgressCallback,
                                              String apk_url, String fileName, String apkMd5) {
        // The listener is stored so InstallApk, called after verification, reaches the current
        // caller.
        Inter_ApkUpdate = apk_update_Callback;
        //开始升级
        Response resp = OkHttpUtil.getResponse(apk_url, fileName);
        // Any failure while saving or verifying is stored and sent to the progress listener's
        // SendErr if one is given; the finally block closes the response only when it is not null.
        try {
            Comm_App_DownloadApkFile_Ret(OnProgressCallback, resp, fileName, apkMd5);
        } catch (Exception e) {
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
            if (OnProgressCallback != null) {
                OnProgressCallback.SendErr(Comm_App_Err_Info);
            }
        } finally {
            if (resp != null) {
                resp.close();
                resp.body().close();
            }
        }
    }

    /***
    * @Description: 上传系统信息，成功后标记已上传
    */
    public static String Comm_App_postdataInfo_Put(OnApkUpdateListener apk_update_Callback) {
        // Posts the same checkupdate JSON to the postdataInfo endpoint; the body is ignored and
        // failures are only stored, never shown.
        Http_App http = new Http_App(null);
        try {
            String downJson = Get_Json_Data.Json_CheckApkUpdate_Info("checkupdate");
            http.Http_DoPostJson_CheckApkUpdate(PubInfo.Get_Server_URL_Images_New("/ItemImages/postdataInfo"), downJson, new ResponseCallBack() {
                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    Comm_App_Err_Info = error.getMessage();
                }

                @Override
                public void onSuccess(Response response) {
                    try {
                        if (response.code() == 200) {
                            // An HTTP 200 alone marks the system information as uploaded.
                            sys_variable.upload_sys_info = 1;
                        } else {
                            Comm_App_Err_Info = response.code() + " " + response.message();
                        }

                        response.close();
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Comm_App_Err_Info = e.getMessage();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
        }
        return null;
    }

    /**
     * @Description: 处理检查更新结果，有新版本时直接下载
     */
    public static void Comm_App_CheckApkUpdate_PutRet(String recvdata) {
        // Parses the same reply format as Comm_App_CheckApkUpdate_deal, but shows no message on
        // errors and downloads the APK directly when an update exists.
        JSONObject rootJson = JSONObject.parseObject(recvdata);
        int resCode = rootJson.getIntValue("code");
        String resMsg = rootJson.getString("msg");

        if (resCode == 0) {   //成功
            try {
                Log.i("Comm_App_CheckApkUpdate_PutRet", "success: code=" + String.valueOf(resCode) + " msg=" + resMsg);

                String resStr = rootJson.getString("jsondata");
                String resSign = rootJson.getString("sign");  //sign 先不处理
                if (TextUtils.isEmpty(resStr) || TextUtils.isEmpty(resSign)) {  //判断返回是否为空值
                    Log.e("Comm_App_CheckApkUpdate_PutRet", "Err: JsonData or Sign is null");
                    return;
                }

                JSONObject resroot = JSONObject.parseObject(resStr);
                if (resroot != null) {
                    int bUpdate = resroot.getInteger("bupdate");
                    // The flag takes whatever bupdate holds, so a 0 from the server also clears an
                    // earlier 1.
                    set_update_flag(bUpdate);

                    if (bUpdate == 1) {  //可以更新
                        String soft_url = resroot.getString("soft_url");
                        String uuid = resroot.getString("uuid");
                        String new_ver = resroot.getString("new_ver");
                        String strmsg = resroot.getString("strmsg");
                        String apkMd5 = StringUtils.null2Length0(resroot.getString("fileMD5")).toLowerCase();

                        Comm_App_Err_Info = "新版本号：" + new_ver + " 提示：" + strmsg;
                        String strHint = StringUtils.getString(R.string.update_newver_hintmsg);
                        // The hint is shown before the download starts, because the download runs
                        // in this thread and the code after it waits until it ends.
                        showMesBox(strHint);

                        // The uuid becomes the local file name; an IOException from the download
                        // is caught below and stored.
                        Comm_App_DownloadApkFile(soft_url, uuid, apkMd5);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Comm_App_Err_Info = e.getMessage();
            }
        } else {
            Log.e("Comm_App_CheckApkUpdate_PutRet", "Err: code=" + String.valueOf(resCode) + " msg=" + resMsg);
        }
    }

    /***
    * @Description: 进行下载
    */
    public static void Comm_App_DownloadApkFile(String apk_url, String fileName, String apkMd5) throws IOException {
        // No progress listener is passed; exceptions reach the caller after the finally block
        // closes the response.
        Response resp = OkHttpUtil.getResponse(apk_url, fileName);
        try {
            Comm_App_DownloadApkFile_Ret(null, resp, fileName, apkMd5);
        } finally {
            resp.close();
            resp.body().close();
        }
    }

    /**
     * @Description: 处理下载结果
     * @param fileName  本地保存的文件名
     */
    public static void Comm_App_DownloadApkFile_Ret(Lb_Keys.OnProgressListener OnProgressCallback, Response resp, String fileName, String strFileMD5) {
        // OkHttp gives -1 when the length is unknown, so only a body declared as exactly 0 bytes,
        // or a status other than 200, skips saving.
        long total = resp.body().contentLength();
        Log.e("Comm_App_DownloadApkFile_Ret", "total------>" + total);
        // The request URL is used only to log the file name.
        String SaveFileName = resp.request().url().toString();
        if (total != 0 && resp.code() == 200) {
            Log.e("Comm_App_DownloadApkFile_Ret", "File Name: " + PubInfo.Other_GetFileNameFromURL(SaveFileName));
            // The file is saved as the given name plus ".apk", so a fileName of "abc" is saved as
            // "abc.apk".
            String strFilePath = fileName + ".apk";

            // Saving counts as successful only when save_apk returns "OK".
            boolean bSaveRet = PubInfo.save_apk(OnProgressCallback, resp, strFilePath, true) == "OK";
            if (bSaveRet) {  //成功
                boolean bCheckFileMD5 = true;
                Log.e("Comm_App_DownloadApkFile_Ret", "installClientApp begin ");
                // The bare file name is resolved to its full storage path, which is both hashed
                // and handed to the installer.
                strFilePath = PubInfo.get_apk_filePath(fileName + ".apk");

                // An empty expected MD5 skips verification, and the file is installed directly.
                if (TextUtils.isEmpty(strFileMD5) == false)  //如果MD5为空，则不进行MD5校验
                {
                    String Local_file_MD5 = getFileMD5(strFilePath).toLowerCase();
                    // Both hashes are lowercase here; on a mismatch the flag is reset to 0 and the
                    // installer is not called.
                    if (TextUtils.isEmpty(strFileMD5) == false && Local_file_MD5.equals(strFileMD5) == false) {  //MD5验证不相同
                        bCheckFileMD5 = false;
                        set_update_flag(0);
                    }
                }
                if (bCheckFileMD5) {  //MD5验证成功
                    InstallApk(strFilePath);
                }
                Log.e("Comm_App_DownloadApkFile_Ret", "installClientApp end ");
            } else {
                // A failed save only resets the flag; no message is sent from this branch.
                set_update_flag(0);  //下载出错
            }
        } else {
            // A non-200 status or an empty body is only logged.
            Log.e("Comm_App_DownloadApkFile_Ret", "File Name: " + PubInfo.Other_GetFileNameFromURL(SaveFileName) + " " + resp.code() + " " + resp.message());
        }
    }

    /**
     * 获取文件的哈希值
     **/
    public static String getFileMD5(String strPath) {
        StringBuffer sb = new StringBuffer();
        try {
            // The file is read in 8 KB chunks, so the whole APK is never held in memory.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;

            File file = new File(strPath);
            FileInputStream is = new FileInputStream(file);

            try {
                while ((len = is.read(buffer)) != -1) md.update(buffer, 0, len);
            } finally {
                // The stream is closed in finally even when a read throws.
                is.close();
            }

            byte[] bytes = md.digest();
            // Each byte is masked to the range 0..255 and written as two hex digits, so 0x0A gives
            // "0a" through the zero pad and -1 gives "ff"; a full digest gives 32 characters.
            for (int i = 0; i < bytes.length; i++) {
                int c = bytes[i] & 0xff;
                if (c < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(c));

            }
        } catch (NoSuchAlgorithmException e) {
            // On a failure the method returns whatever was built so far, which is empty when the
            // digest was never reached, so a non-empty expected MD5 will not match it.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The result is uppercase; Comm_App_DownloadApkFile_Ret lowercases it before comparing.
        return sb.toString().toUpperCase();
    }

    /**
     * This helper and the two below check the listener for null, so a missing listener drops the
     * event instead of throwing.
     */
    private static void showMesBox(String msg) {
        if (Inter_ApkUpdate != null) {
            Inter_ApkUpdate.showMsg(msg);
        }
    }

    private static void InstallApk(String filePath) {
        if (Inter_ApkUpdate != null) {
            Inter_ApkUpdate.InstallApk(filePath);
        }
    }

    private static void checkUpdate(String Msg, String apkFileUrl, String apkMd5)
    {
        if (Inter_ApkUpdate != null) {
            Inter_ApkUpdate.checkUpdate(Msg, apkFileUrl, apkMd5);
        }
    }

}
