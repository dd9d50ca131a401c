/*
 * Sends an activation code, store id and store name to the activation server and reports the
 * outcome through an OnActivateListener. Comm_App_Aictivate_Put stores the listener in a static
 * field, builds the body with Get_Json_Data.Json_aiAictivate_Info and posts it through Http_App.
 * The callback then checks the HTTP status and the JSON code field: HTTP 200 with code 200 calls
 * ActivateOK, while other replies and errors call showMsg with a reason.
 */
package lf.eScale.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;

/**
 * Description: http 激活认证模块
 */
public class Http_Aictivate {
    /**
     * Text of the latest failure, overwritten by each error path below.
     */
    static String Comm_App_Err_Info;
    /**
     * Shared by all calls: a second call made before the first reply arrives replaces the listener
     * that the first callback will report to.
     */
    private static OnActivateListener Inter_Activate;

    /*
        AI激活注册
     */
    public static String Comm_App_Aictivate_Put(String s_aiCode,       //激活码
                                                String s_StoreId,      //店铺id
                                                String s_StoreName,    //店铺名称
                                                OnActivateListener listener) {

        Inter_Activate = listener;

        Http_App  kkHttpApp = new Http_App(null);
        try {
            kkHttpApp.Http_DoPostJson_Aictivate("http://activation.example/api_sdk_ai_scale/activationCode", //URL,
                    Get_Json_Data.Json_aiAictivate_Info(s_aiCode, s_StoreId, s_StoreName), //String requestJson,
                    new ResponseCallBack() {
                        @Override
                        public void onSuccess(Response response)  {
                            String jsonStr;
                            try {
                                // Only an HTTP 200 reply is parsed; any other status is shown as
                                // "code message", e.g. "500 Internal Server Error".
                                if(response.code() == 200){   //如果成功，取出body中的相应内容
                                    jsonStr = response.body().string();
                                    if (!TextUtils.isEmpty(jsonStr)){
                                        //解析
                                        JSONObject mJsonObjectTemp = JSONObject.parseObject(jsonStr);
                                        if (mJsonObjectTemp != null) {
                                            // Success needs both the HTTP status above and this
                                            // body code; a reply like {"code":401,"msg":"x"} shows
                                            // "返回值：401 x". If code is absent, getInteger returns
                                            // null, unboxing throws, and the catch below shows the
                                            // exception message.
                                            int nCode = mJsonObjectTemp.getInteger("code");   //code为200表示激活成功
                                            if (nCode == 200) {
                                                //完成激活
                                                Inter_Activate.ActivateOK();
                                            } else {
                                                /*获取出错信息，显示错误*/
                                                String err_code = mJsonObjectTemp.getString("msg");
                                                Inter_Activate.showMsg("返回值：" + nCode + " " + err_code);
                                            }
                                        }
                                    }else{
                                        Inter_Activate.showMsg("未收到服务器有效数据、请重试！");
                                    }

                                }else{
                                    Comm_App_Err_Info = ""+response.code()+" "+response.message();
                                    Inter_Activate.showMsg(Comm_App_Err_Info);
                                }

                                response.close();
                                response.body().close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Comm_App_Err_Info = e.getMessage();
                                Inter_Activate.showMsg(Comm_App_Err_Info);
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            e.printStackTrace();
                            Comm_App_Err_Info = e.getMessage();
                            Inter_Activate.showMsg(Comm_App_Err_Info);
                        }
                    });

        } catch (Exception e)
        {
            // Reached only if starting the request throws; the error is recorded, but the listener
            // is not called.
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
        }
        // The result only ever comes back through the listener; this method always returns null.
        return null;

    }

    public interface OnActivateListener {
        void ActivateOK();
        void showMsg(String s);
    }
    /**
     * These wrappers forward to the stored listener only when one is set, unlike the callback
     * above, which calls it directly.
     */
    private static void showMsg(String msg) {
        if (Inter_Activate != null){
            Inter_Activate.showMsg(msg);
        }
    }
    private static void ActivateOK() {
        if (Inter_Activate != null){
            Inter_Activate.ActivateOK();
        }
    }

}
