/*
 * Downloads the goods list and then the goods classes from the server and saves them into the
 * local tables through dal_goods and dal_group. Comm_App_PLU_Get posts its request asynchronously;
 * on HTTP 200 the body goes to Comm_App_PLU_Ret, which saves each item and then calls
 * Comm_App_PLUCls_Get, whose reply is handled by Comm_App_PLUCLS_Ret. Both stages share two static
 * fields: the progress listener and the last error text. Progress and errors reach the caller only
 * through that listener, and only Comm_App_PLU_Get sets it, so it must run first.
 */
package lf.eScale.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.HttpURLConnection;

import lf.eScale.PinyinUtils.PinyinUtilsPro;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_group;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.Group;

import okhttp3.Response;

public class Http_GetItem {

    /**
     * Set only by Comm_App_PLU_Get and kept afterwards, so the chained class download reports
     * through the same listener; every helper below does nothing while it is null.
     */
    static private Lb_Keys.OnProgressListener Inter_Progress;
    /**
     * Last error text; SetProgressMax(0) and DissProgress send it to the listener and then clear
     * it, so it is reported once.
     */
    static String Comm_App_Err_Info;
    
    //获取商品信息
    public static String Comm_App_PLU_Get(Lb_Keys.OnProgressListener m_Progress){
        // Stored before the request because the callbacks run after this method has returned.
        Inter_Progress = m_Progress;
        String Resp = null;
        try {
            String SCmd = "R-PLU2";
            String SInfo = Get_Json_Data.Json_GetPLU_Info(SCmd);
            Log.i(SCmd,  "SInfo:" + SInfo);
            String SUrl = PubInfo.Get_Server_URL("/API/F1Action/GetLableItem");//可能要更改

            // doPostJson returns at once; the reply arrives later in onSuccess or onFailure.
            Http_App.getInstance().doPostJson(SUrl, SInfo, new ResponseCallBack() {
                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    Comm_App_Err_Info = error.getMessage();
                    SendErr(Comm_App_Err_Info);
                }
                @Override
                public void onSuccess(Response response) {
                    try {
                        int RetCode = response.code();
                        if(RetCode == HttpURLConnection.HTTP_OK){
                            // A new local inside the callback, separate from the outer Resp.
                            String Resp =response.body().string();
                            Comm_App_PLU_Ret(Resp);
                            // Starts only after every item has been saved without an exception; if
                            // Comm_App_PLU_Ret throws, the catch below reports the error and no
                            // classes are fetched. Passing null leaves the stored listener in
                            // place.
                            Comm_App_PLUCls_Get(null);//商品分组
                        }else{
                            Comm_App_Err_Info = response.code() + " " + response.message();
                            SendErr(Comm_App_Err_Info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Comm_App_Err_Info = e.getMessage();
                        SendErr(Comm_App_Err_Info);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
            SendErr(Comm_App_Err_Info);
        }
        return Resp;

    }

    /**
     * Expects an object with code, msg, jsondata and sign, where code 0 means success and jsondata
     * is JSON text holding a "data" array of items.
     */
    public static void Comm_App_PLU_Ret(String strjson){
        JSONObject objRet	= JSONObject.parseObject(strjson);
        int    code = objRet.getIntValue("code");
        String msg  = objRet.getString("msg");
        if (code == 0){
            try {
                Log.i("del_appinfo_Ret","success: code=" + String.valueOf(code) +
                        " msg=" + msg);
                String JsonData = objRet.getString("jsondata");
                Log.e("del_appinfo_Ret",  "JsonData: " + JsonData);

                String Sign = objRet.getString("sign");
                // Sign is only checked for being non-empty. Returning here happens before the
                // inner try, so the progress is not dismissed and no error is sent.
                if (TextUtils.isEmpty(JsonData) || TextUtils.isEmpty(Sign)) {
                    Log.e("del_appinfo_Ret", "Err: JsonData or Sign is null");
                    return;
                }

                // jsondata is itself a JSON string, so it is parsed a second time to reach the
                // array.
                objRet = JSONObject.parseObject(JsonData);
                JSONArray jsonarray = objRet.getJSONArray("data");
                Log.e("del_appinfo_Ret",  "item count: " + jsonarray.size());

                // An empty array gives a maximum of 0, which also sends any pending error.
                SetProgressMax(jsonarray.size());
                try {
                    dal_goods Goodsdal = new dal_goods();
                    for(int i = 0; i< jsonarray.size(); i++){
                        objRet      = jsonarray.getJSONObject(i);
                        String item_no      = objRet.getString("item_no");
                        String item_name    = objRet.getString("item_name");
                        float sale_price    = objRet.getFloatValue("sale_price");
                        byte by_count = objRet.getByte("item_pricetype");
                        String item_rem = objRet.getString("item_rem");
                        String item_subno   = objRet.getString("item_subno");
                        String item_cls 	= objRet.getString("item_cls");
                        // The quantity is read as a double and truncated toward zero (12.7 becomes
                        // 12), then stored as sell_by_days.
                        int stock_qty	= (int)objRet.getDoubleValue("stock_qty");

                        boolean isInsert = false;
						// Rows are matched by item_no. An unknown number creates a new Goods and
						// marks it for insert; a known one is updated in place.
						Goods itemInfo = Goodsdal.getModel(item_no);
                        if(itemInfo == null){
                            itemInfo = new Goods(item_no, item_name, "", sale_price);
                            isInsert = true;
                        }else{
                            // A renamed existing item has its bUpLoad flag reset to 0; an
                            // unchanged name keeps the stored flag.
                            if(!item_name.equals(itemInfo.getplu_name()))
                                itemInfo.setbUpLoad((byte)0);
                        }
                        itemInfo.setplu_name(item_name);
                        itemInfo.setunit_price(sale_price);
                        itemInfo.setby_count(by_count);
                        itemInfo.setgroup_no(item_cls);
                        itemInfo.setsell_by_days(stock_qty);
                        // A null or empty item_rem is filled from PinyinUtilsPro.getFirstSpell of
                        // the item name.
                        itemInfo.setitem_rem((item_rem == null || item_rem.length() == 0) ?
                                PinyinUtilsPro.getFirstSpell(item_name) : item_rem);
                        itemInfo.setsub_code(item_subno);

                        // isInsert tells addOrUpdate which path to take for this row.
                        Goodsdal.addOrUpdate(itemInfo,isInsert);

                        // i + 1, so the last row brings the value up to the maximum set above.
                        SetProgressValue(i + 1);
                    }
                }finally {
                    DissProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Comm_App_Err_Info = e.getMessage();
                SendErr(Comm_App_Err_Info);
            }
        }else{
            // A non-zero code is logged and also sent to the listener.
            Log.e("del_appinfo_Ret","Err: code=" + String.valueOf(code) +
                    " msg=" + msg);
            SendErr("Err: code=" + String.valueOf(code) +    " msg=" + msg);
        }
    }

    /**
     * Sends the same kind of request as the item download but to the class endpoint. The
     * m_Progress argument is not stored, so reporting goes to the listener already held in
     * Inter_Progress.
     */
    public static String Comm_App_PLUCls_Get( Lb_Keys.OnProgressListener m_Progress){
        String Resp = null;
        try {
            String SCmd = "R-PLUCLS";
            String SInfo = Get_Json_Data.Json_GetPLU_Info(SCmd);
            Log.i(SCmd,  "SInfo:" + SInfo);
            String SUrl = PubInfo.Get_Server_URL("/API/F1Action/GetItemClass");//可能要更改

            Http_App.getInstance().doPostJson(SUrl, SInfo, new ResponseCallBack() {
                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    Comm_App_Err_Info = error.getMessage();
                    SendErr(Comm_App_Err_Info);
                }

                @Override
                public void onSuccess(Response response) {
                    try {
                        int RetCode = response.code();
                        if(RetCode == HttpURLConnection.HTTP_OK){
                            String Resp =response.body().string();
                            Comm_App_PLUCLS_Ret(Resp);
                        }else{
                            Comm_App_Err_Info = response.code() + " " + response.message();
                            SendErr(Comm_App_Err_Info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Comm_App_Err_Info = e.getMessage();
                        SendErr(Comm_App_Err_Info);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
            SendErr(Comm_App_Err_Info);
        }
        return Resp;
    }

    /**
     * Expects the same envelope as the item reply.
     */
    public static void Comm_App_PLUCLS_Ret(String strjson){
        JSONObject objRet	= JSONObject.parseObject(strjson);
        int    code = objRet.getIntValue("code");
        String msg  = objRet.getString("msg");
        if (code == 0){
            try {
                Log.i("del_appclsinfo_Ret","success: code=" + String.valueOf(code) +
                        " msg=" + msg);
                String JsonData = objRet.getString("jsondata");

                String Sign = objRet.getString("sign");
                if (TextUtils.isEmpty(JsonData) || TextUtils.isEmpty(Sign)) {
                    Log.e("del_appclsinfo_Ret", "Err: JsonData or Sign is null");
                    return;
                }

                // Unlike the item reply, jsondata is read here directly as the array of classes.
                JSONArray jsonarray = objRet.getJSONArray("jsondata");
                Log.e("del_appclsinfo_Ret",  "item count: " + jsonarray.size());

                SetProgressMax(jsonarray.size());
                try {
                    dal_group dalGroup = new dal_group();
                    for(int i = 0; i< jsonarray.size(); i++){
                        objRet      = jsonarray.getJSONObject(i);
                        String GrpNo      = objRet.getString("item_clsno");
                        String GrpName    = objRet.getString("item_clsname");
                        String ppartnid = objRet.getString("cls_parent");

                        // Rows without a class number are skipped but still advance the progress
                        // value.
                        if(!TextUtils.isEmpty(GrpNo)){
                            // Each class keeps its cls_parent as the parent id; the remaining
                            // arguments are fixed as "" and 1f.
                            Group group = new Group(GrpNo,ppartnid,GrpName,"",1f);
                            dalGroup.add(group);
                        }
                        SetProgressValue(i + 1);
                    }
                }finally {
                    DissProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Comm_App_Err_Info = e.getMessage();
                SendErr(Comm_App_Err_Info);
            }
        }else{
            // Here a non-zero code is only logged and not sent to the listener.
            Log.e("del_appclsinfo_Ret","Err: code=" + String.valueOf(code) +
                    " msg=" + msg);
        }
    }

    /**
     * With zero items and a pending error, the error is sent before the maximum is set, since no
     * row will run to report it.
     */
    private static void SetProgressMax(long imax){
        if(Inter_Progress != null){
            if(imax == 0 && !TextUtils.isEmpty(Comm_App_Err_Info)){
                String SErr = Comm_App_Err_Info;
                Comm_App_Err_Info = null;

                SendErr(SErr);
            }

            Inter_Progress.SetProgressMax(imax);
        }
    }
    private static void SetProgressValue(long n){
        if(Inter_Progress != null){
            Inter_Progress.SetProgressValue(n);
        }
    }
    /**
     * Any pending error is sent before the dismiss call, so the listener gets it while its
     * progress display is still open.
     */
    private static void DissProgress() {
        if(!TextUtils.isEmpty(Comm_App_Err_Info)){
            String SErr = Comm_App_Err_Info;
            Comm_App_Err_Info = null;

            SendErr(SErr);
        }

        if (Inter_Progress != null) {
            Inter_Progress.DissProgress();
        }
    }
    /**
     * With no listener the message is dropped; Comm_App_Err_Info still holds the latest text until
     * a flush clears it.
     */
    private static void SendErr(String SErr){
        if(Inter_Progress != null){
            Inter_Progress.SendErr(SErr);
        }
    }
}
