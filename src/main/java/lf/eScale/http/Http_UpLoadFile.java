/*
 * Uploads a single local file to the server's upload endpoint and reports the result to a
 * listener. A status of 1 passes the server-side filepath to upLoadOk. Any other status, a non-200
 * reply or an exception passes a message to showMsg. The latest error text also stays in the
 * static Comm_App_Err_Info.
 */
package lf.eScale.http;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class Http_UpLoadFile {

    /**
     * Latest error text from any upload. Each failure overwrites it and nothing in this class
     * clears it.
     */
    static String Comm_App_Err_Info;

    /**
     * 描述：上传文件
     * @method Comm_App_UpLoadFile_POST
     */
    public static void Comm_App_UpLoadFile_POST(String filePath, final OnUploadListener listener) {
        String MdCode = "/Upload/UploadFile";
        Http_App h = new Http_App(null);
        // The static listener serves direct callers of Comm_App_UpLoadFile_POST_RET; this
        // upload's replies go to its own listener.
        Inter_Upload = listener;
        try {
            // The JSON part is built with no arguments, and the file list always holds exactly the
            // one given path.
            String jsonString = Get_Json_Data.Json_GetUpLoad_Info();
            String tempURL = PubInfo.Get_Server_URL_Images_New(MdCode);
            List<String> paths = new ArrayList<>();
            paths.add(filePath);
            Log.i("UpLoadFile", "Comm_App_UpLoadItem_POST begin");
            h.upLoadFile(jsonString, tempURL, paths, new ResponseCallBack() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        int Res_Code = response.code();
                        if (Res_Code == 200) {
                            // The callback passes this call's own listener, so replies go to the
                            // caller that started this upload even if a later call has replaced
                            // Inter_Upload.
                            Comm_App_UpLoadFile_POST_RET(response.body().string(), listener);
                        } else {
                            Comm_App_Err_Info = Res_Code + " " + response.message();
                            showMsg(listener, Comm_App_Err_Info);
                        }
                        response.close();
                        response.body().close();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Comm_App_Err_Info = e.getMessage();
                        showMsg(listener, Comm_App_Err_Info);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    e.printStackTrace();
                    Comm_App_Err_Info = e.getMessage();
                    showMsg(listener, Comm_App_Err_Info);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
            showMsg(listener, Comm_App_Err_Info);
        }
    }

    /**
     * 描述：处理上传文件的返回结果
     * @method Comm_App_UpLoadFile_POST_RET
     * @param strRet
     */
    public static void Comm_App_UpLoadFile_POST_RET(String strRet) {
        // Uses whichever listener the most recent upload stored in Inter_Upload, which may be
        // null.
        Comm_App_UpLoadFile_POST_RET(strRet, Inter_Upload);
    }

    /**
     * This endpoint's reply uses status (1 means success), message and filepath, unlike the code,
     * msg and jsondata keys of the item image endpoints.
     */
    private static void Comm_App_UpLoadFile_POST_RET(String strRet, OnUploadListener listener) {
        JSONObject js = JSONObject.parseObject(strRet);
        int code = js.getIntValue("status");
        String msg = js.getString("message");
        if (code == 1) {
            try {
                Log.i("Comm_App_UpLoadFile_POST_RET", "success: status=" + String.valueOf(code) + " msg=" + msg);
                upLoadOk(listener, js.getString("filepath"));
            } catch (Exception e) {
                e.printStackTrace();
                Comm_App_Err_Info = e.getMessage();
            }
        } else {
            String error_info = "Err: status=" + String.valueOf(code) + " msg=" + msg;
            Log.e("Comm_App_UpLoadFile_POST_RET", error_info);
            // The server's own message is shown, not the combined status text that was logged.
            showMsg(listener, msg);
        }
    }

    private static OnUploadListener Inter_Upload;

    /**
     * Both helpers do nothing when no listener was given.
     */
    private static void showMsg(OnUploadListener l, String mes) {
        if (l != null) {
            l.showMsg(mes);
        }
    }

    private static void upLoadOk(OnUploadListener l, String path) {
        if (l != null) {
            l.upLoadOk(path);
        }
    }

    public interface OnUploadListener {

        void showMsg(String mes);

        void upLoadOk(String filePath);
    }
}
