/*
 * Downloads item records, item categories and item images from a server and reports their progress
 * through one shared static listener. Comm_App_PLU_Get posts a request; on success its callback
 * stores each item through dal_goods, records each item code, and then calls Comm_App_PLUCls_Get,
 * which stores the categories through dal_group. For images, Comm_App_CheckImageUpdate_Put sends
 * one slice of the local item list and gets back image URLs and update times; it then saves each
 * new or outdated image, records its time and compresses it. Each stage keeps a counter and a
 * maximum under myLock, and the last error message waits in Comm_App_Err_Info until a progress
 * call delivers it.
 */
package lf.eScale.http;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import lf.eScale.PinyinUtils.PinyinUtilsPro;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_group;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.Group;
import lf.eScale.ui.model.sys_variable;

import okhttp3.Response;

public class Comm_App {
    /**
     * Item codes from the last item download, cleared and refilled by the success callback of
     * Comm_App_PLU_Get and read by Comm_App_PLU_DownloadImages.
     */
    private static ArrayList<String> g_PLUCode_list = new ArrayList<>();
    /**
     * Image entries from the last image check. Comm_App_DownloadFile_New_Ret searches it to match
     * a downloaded file to its item and update time.
     */
    public static ArrayList<PLU_Image> g_Comm_App_PLUImageList = new ArrayList<PLU_Image>();
    public static int g_Comm_App_PLUList_Idx0 = 0;
    public static int g_Comm_App_PLUList_Idx1 = 0;

    private static Handler mHandler;
    static final long myLock_lTimeOut = 2;  //2秒

    private static long Comm_App_PLU_Count = 0;   //链接服务器接收进度计数长度
    private static long Comm_App_PLU_Max = 0;	 //链接服务器接收的次数
    private static long Comm_App_PLUCLS_Count = 0; //下载类别详情	进度计数长度
    private static long Comm_App_PLUCLS_Max = 0;	 //下载类别的总次数
    private static long Comm_App_Images_Count = 0; //下载商品图片进度计数长度
    private static long Comm_App_Images_Max = 0; //下载商品图片的总次数
    private static long Comm_App_Images_Max11 = 0;

    private static Comm_App.OnProgressListener Inter_Progress = null;   //链接的进度条
    public static ArrayList<Goods> g_Comm_App_PLUList = new ArrayList<Goods>();

    /**
     * Callbacks for the caller's progress display. They run on whatever thread calls the progress
     * methods, which for the stages started by a request is the thread of the HTTP callback.
     */
    public interface OnProgressListener {
        void SetProgressMax(long max);
        void SetProgressValue(long value);
        void DissProgress();
        void SendErr(String errmsg);
    }

    final long lTimeOut = 5;
    /**
     * Guards all three counter/maximum pairs. Each user waits at most myLock_lTimeOut seconds and
     * skips its update if the lock is not free by then.
     */
    static ReentrantLock myLock = new ReentrantLock();
    /**
     * Guards additions to g_Comm_App_PLUImageList while a check response is being parsed.
     */
    static ReentrantLock myImageLock = new ReentrantLock();
    static ReentrantLock myFileLock = new ReentrantLock();

    /**
     * Sets the item stage maximum and passes it to the listener. A maximum of 0 is used as the
     * failure signal, because SetProgressMax(0) first sends any pending error text.
     */
    public static void Comm_Set_PLU_Max(long max) {
        try {
            if(Comm_App.myLock.tryLock(Comm_App.myLock_lTimeOut, TimeUnit.SECONDS)) {
                Comm_App_PLU_Max = max;
                Log.e("Comm_Set_PLU_Max:", "" + Comm_App_PLU_Max);
                SetProgressMax(max);
                Comm_App.myLock.unlock();
            }
        }
        catch(InterruptedException e) { e.printStackTrace(); }
    }

    /**
     * Counts one finished item request. When the count reaches the maximum, both are reset to 0
     * and the progress display is dismissed, so the next run starts from zero.
     */
    public static void Comm_Set_PLU_AddOne() {
        try {
            if(Comm_App.myLock.tryLock(Comm_App.myLock_lTimeOut, TimeUnit.SECONDS)) {
                Comm_App_PLU_Count++;
                SetProgressValue(Comm_App_PLU_Count);

                // With a maximum of 1 the first call already ends the stage: the count becomes 1,
                // 1 >= 1, and the display is dismissed. If a failure has already set the maximum
                // to 0, a late call also ends it, since 1 >= 0.
                if (Comm_App_PLU_Count >= Comm_App_PLU_Max){
                    Comm_App_PLU_Max = 0;
                    Comm_App_PLU_Count = 0;
                    DissProgress();
                }
                Log.e("Comm_Set_PLU_AddOne:", Comm_App_PLU_Count + ":" + Comm_App_PLU_Max);
                Comm_App.myLock.unlock();
            }
        }
        catch(InterruptedException e) { e.printStackTrace(); }
    }

    /**
     * Returns the current item stage maximum. It is nonzero only while a request is in flight, so
     * a caller can read it as "stage still running".
     */
    public static long Comm_Get_PLU_Use() {
        try {
            if(Comm_App.myLock.tryLock(Comm_App.myLock_lTimeOut, TimeUnit.SECONDS)) {
                long r = Comm_App_PLU_Max;
                Comm_App.myLock.unlock();
                return r;
            }
        }
        catch(InterruptedException e) { e.printStackTrace(); }
        // Also reached when the lock cannot be taken within the timeout, so 0 means either "not
        // running" or "could not check".
        return 0;
    }

    /**
     * Category stage counterpart of Comm_Set_PLU_Max, sharing the same lock and listener.
     */
    public static void	Comm_Set_PLUCLS_Max (long max){
        try {
            if(Comm_App.myLock.tryLock(Comm_App.myLock_lTimeOut, TimeUnit.SECONDS)) {
                Comm_App_PLUCLS_Max = max;
                SetProgressMax(max);
                Comm_App.myLock.unlock();
            }
        }
        catch(InterruptedException e) { e.printStackTrace(); }
    }

    /**
     * Category stage counterpart of Comm_Set_PLU_AddOne. It resets and dismisses once the count
     * reaches the maximum.
     */
    public static void	Comm_Set_PLUCLS_AddOne (){
        try {
            if(Comm_App.myLock.tryLock(Comm_App.myLock_lTimeOut, TimeUnit.SECONDS)) {
                Comm_App_PLUCLS_Count++;
                SetProgressValue(Comm_App_PLUCLS_Count);
                if (Comm_App_PLUCLS_Count >= Comm_App_PLUCLS_Max){
                    Comm_App_PLUCLS_Max = 0;
                    Comm_App_PLUCLS_Count = 0;
                    DissProgress();
                }
                Comm_App.myLock.unlock();
            }
        }
        catch(InterruptedException e) { e.printStackTrace(); }
    }

    public static long	Comm_Get_PLUCLS_Use ()
    {
        try {
            if(Comm_App.myLock.tryLock(Comm_App.myLock_lTimeOut, TimeUnit.SECONDS)) {
                long r = Comm_App_PLUCLS_Max;
                Comm_App.myLock.unlock();
                return r;
            }
        }
        catch(InterruptedException e) { e.printStackTrace(); }
        return 0;
    }

    /**
     * Sets the image stage maximum, which is the number of item codes Comm_App_PLU_DownloadImages
     * will count.
     */
    public static void Comm_Set_Images_Max (long max){
        try {
            if(Comm_App.myLock.tryLock(Comm_App.myLock_lTimeOut, TimeUnit.SECONDS)) {
                Comm_App_Images_Max = max;
                SetProgressMax(max);
                Comm_App.myLock.unlock();
            }
        }
        catch(InterruptedException e) { e.printStackTrace(); }
    }

    /**
     * Counted once per item code, either at once when no download is needed or from the download
     * callback. The display closes after the last one; with 3 codes, the third call reaches 3 >= 3
     * and resets both values.
     */
    public static void Comm_Set_Images_AddOne (){
        try {
            if(Comm_App.myLock.tryLock(Comm_App.myLock_lTimeOut, TimeUnit.SECONDS)) {
                Comm_App_Images_Count++;
                SetProgressValue(Comm_App_Images_Count);
                if (Comm_App_Images_Count >= Comm_App_Images_Max){
                    Comm_App_Images_Max = 0;
                    Comm_App_Images_Count = 0;
                    DissProgress();
                }

                Comm_App.myLock.unlock();
            }
        }
        catch(InterruptedException e) { e.printStackTrace(); }
    }

    public static long Comm_Get_Images_Use ()
    {
        try {
            if(Comm_App.myLock.tryLock(Comm_App.myLock_lTimeOut, TimeUnit.SECONDS)) {
                long r = Comm_App_Images_Max;
                Comm_App.myLock.unlock();
                return r;
            }
        }
        catch(InterruptedException e) { e.printStackTrace(); }
        return 0;
    }


    /**
     * One server answer about an item image: the item number, the image URL (empty means the image
     * should be removed locally) and the server's last update time.
     */
    public static class PLU_Image {
        private  String		Item_no;
        private  String		Image_url;
        private String lasttime;
        /**
         * Comm_App_CheckImageUpdate_Put_PutRet always sets this to 1 and puts the server's
         * "bsucceed" value in bDoneFlg.
         */
        private byte bUpdate;
        private byte bDoneFlg;

        public PLU_Image(String Item_no,String Image_url,String lasttime, byte bUpdate, byte bDoneFlg) {
            this.Item_no = Item_no;
            this.Image_url = Image_url;
            this.lasttime = lasttime;
            this.bUpdate = bUpdate;
            this.bDoneFlg = bDoneFlg;
        }
        public  byte getbUpdate() { return bUpdate; }
        public  void setbUpdate(byte val) { bUpdate=val; }

        public  byte getbDoneFlg() { return bDoneFlg; }
        public  void setbDoneFlg(byte val) { bDoneFlg =val; }

        public  String getImageUrl() { return Image_url; }
        public  void setImageUrl(String val) { Image_url=val; }

        public  String getLasttime() { return lasttime; }
        public  void setLastTime(String val) { lasttime=val; }


        public  String getItem_no() { return Item_no; }
        public  void setItem_no(String val) { Item_no=val; }
    }

    /**
     * Starts the item download. It returns at once with null, and all results arrive in the
     * callback: items are stored, the item stage is closed, and then the category download is
     * started.
     */
    public static String Comm_App_PLU_Get( boolean bImagesFlg,Comm_App.OnProgressListener inter )
    {
        // Stored statically so that all later progress calls, including those of the category
        // stage started from the callback, reach this listener.
        Inter_Progress = inter;
        // Set 1 Call Server
        Comm_Set_PLU_Max(1);

        {
            // Any exception thrown while building or sending the request is caught below and ends
            // the stage with maximum 0, which reports the message.
            try {
                String SInfo;
                SInfo = Get_Json_Data.Json_GetPLU_Info("R-PLU2");
                Log.i("R-PLU2", "SInfo:" + SInfo);
                // The request body comes from Get_Json_Data for the "R-PLU2" request. The URL is
                // the configured server plus this path.
                Http_App.getInstance().doPostJson(PubInfo.Get_Server_URL("/API/F1Action/GetLableItem"), SInfo, new ResponseCallBack() {
                    @Override
                    public void onFailure(Throwable arg0)
                    {
                        // Network failure: the message is saved first so that Comm_Set_PLU_Max(0)
                        // can send it to the listener.
                        arg0.printStackTrace();
                        Comm_App_Err_Info = arg0.getMessage();
                        Comm_Set_PLU_Max(0);
                        return;
                    }

                    @Override
                    public void onSuccess(Response arg0) {
                        try {
                            if(arg0.code() == 200)
                            {
                                String SRet;
                                // The code list is cleared before parsing, so after this response
                                // it holds only the items of this response.
                                Comm_App_ClearPLUCode();
                                SRet = arg0.body().string();
                                // Parsing and storing happen before the stage is counted, so the
                                // display closes only after all items are saved or parsing has
                                // stopped.
                                Comm_App_PLU_Ret(SRet,bImagesFlg);
                                Comm_Set_PLU_AddOne();
                                // The category request runs only after a successful item response.
                                // Passing null leaves Inter_Progress unchanged, so categories
                                // report to the same listener.
                                Comm_App_PLUCls_Get( bImagesFlg, null );
                            }
                            else
                            {
                                // Non-200 answer: the status code and message become the error
                                // text sent by the maximum-0 call.
                                Comm_App_Err_Info = arg0.code() + " " + arg0.message();
                                Comm_Set_PLU_Max(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Comm_App_Err_Info = e.getMessage();
                            Comm_Set_PLU_Max(0);
                        }
                        return;
                    }

                });
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Comm_App_Err_Info = ex.getMessage();
                Comm_Set_PLU_Max(0);
            }
        }
        return null;
    }

    /**
     * Parses an item response. Items are used only when "code" is 0 and both "jsondata" and "sign"
     * are non-empty, and "jsondata" is itself a JSON text holding a "data" array. Problems are
     * logged or saved in Comm_App_Err_Info; nothing is thrown to the caller except a failure to
     * parse the outer text.
     */
    public static void Comm_App_PLU_Ret (String SRet, boolean bImagesFlg) {

        JSONObject jsonObject = JSONObject.parseObject(SRet);
        int code = jsonObject.getIntValue("code");
        String msg = jsonObject.getString("msg");

        if (code == 0) {
            try {
                Log.i("del_appinfo_Ret", "success: code=" + String.valueOf(code) + " msg=" + msg);

                String jsonData = jsonObject.getString("jsondata");
                Log.e("del_appinfo_Ret","JsonData: "+jsonData);

                String sign = jsonObject.getString("sign");

                // The sign is only checked for presence here; its value is not used.
                if (!TextUtils.isEmpty(jsonData) && !TextUtils.isEmpty(sign)) {
                    {
                        // "jsondata" is parsed a second time because it arrives as a string that
                        // contains JSON, not as a nested object.
                        JSONObject tmp_jsonObject = JSONObject.parseObject(jsonData);
                        JSONArray jsonArray = tmp_jsonObject.getJSONArray("data");
                        Log.e("del_appinfo_Ret","item count: "+jsonArray.size());

                        dal_goods dal_Goods = new dal_goods();
                        Goods mGoods;

                        for (int i = 0; i < jsonArray.size(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);

                            String plu_code = jsonObject.getString("item_no");// 商品编号
                            String plu_name = jsonObject.getString("item_name");// 商品名称
                            float fPrice = jsonObject.getFloatValue("sale_price");	//单价
                            // fastjson's getByte returns a Byte object. If the field is missing,
                            // unboxing the null throws, and the catch below stops the loop,
                            // leaving earlier items saved.
                            byte by_count = jsonObject.getByte("item_pricetype");	//计量方式
                            String group_no = jsonObject.getString("item_cls");// 所属部门
                            // The days value is read from "stock_qty" and truncated toward zero,
                            // so 7.9 gives 7.
                            int	sell_by_days = (int)(jsonObject.getDoubleValue("stock_qty")); ////有效天数

                            String item_rem = jsonObject.getString("item_rem");// 助记码
                            String sub_code = jsonObject.getString("item_subno"); //自定义编码
                            boolean bAdd = false;

                            // Looks up an existing record by item code. Without one, a new Goods
                            // is built and bAdd tells addOrUpdate to insert it instead of
                            // updating.
                            mGoods = dal_Goods.getModel(plu_code);
                            if (mGoods == null)		{
                                mGoods = new Goods(plu_code,plu_name,"",fPrice);
                                bAdd = true;
                            }
                            else
                            {
                                // A renamed existing item gets its upload flag reset to 0. An
                                // unchanged name keeps the flag as it was.
                                if (plu_name.equals(mGoods.getplu_name()) == false)
                                {
                                    mGoods.setbUpLoad((byte)0);
                                }
                            }
                            mGoods.setplu_name(plu_name);
                            mGoods.setunit_price(fPrice);
                            mGoods.setby_count(by_count);
                            mGoods.setgroup_no(group_no);
                            mGoods.setsell_by_days(sell_by_days);
                            // When the server sends no memo code, one is derived from the name
                            // with PinyinUtilsPro.getFirstSpell.
                            if(item_rem==null||item_rem.length()==0){
                                item_rem=PinyinUtilsPro.getFirstSpell(plu_name);
                            }
                            mGoods.setitem_rem(item_rem);
                            mGoods.setsub_code(sub_code);

                            // Each item is written as soon as it is parsed, so an exception
                            // partway through keeps the items written before it.
                            dal_Goods.addOrUpdate(mGoods,bAdd);

                            // Records the code for Comm_App_PLU_DownloadImages; codes are kept in
                            // response order, and duplicates are kept too.
                            Comm_App_PLUCode_Add(plu_code);
                        }
                    }
                }
                else
                {
                    Log.e("del_appinfo_Ret","Err: JsonData or Sign is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Comm_App_Err_Info = e.getMessage();
            }

        }
        else
        {
            Log.e("del_appinfo_Ret","Err: code="+String.valueOf(code)+" msg="+msg);
        }
        return;
    }

    /**
     * Starts the category download and returns null at once. The inter argument is not stored, so
     * progress goes to whatever listener Inter_Progress already holds.
     */
    public static String Comm_App_PLUCls_Get(boolean bImagesFlg, Comm_App.OnProgressListener inter )
    {
        // Maximum 1 for a single request. Comm_Set_PLUCLS_AddOne in the callback brings the count
        // to 1 and closes the stage.
        Comm_Set_PLUCLS_Max(1);

        {
            try {
                String SInfo;
                SInfo = Get_Json_Data.Json_GetPLU_Info("R-PLUCLS");
                Log.i("R-PLUCLS", "SInfo:" + SInfo);
                // Same error handling as the item request: every failure path saves a message and
                // sets the maximum to 0.
                Http_App.getInstance().doPostJson(PubInfo.Get_Server_URL("/API/F1Action/GetItemClass"), SInfo, new ResponseCallBack() {
                    @Override
                    public void onFailure(Throwable arg0)
                    {
                        arg0.printStackTrace();
                        Comm_App_Err_Info = arg0.getMessage();
                        Comm_Set_PLUCLS_Max(0);
                        return;
                    }

                    @Override
                    public void onSuccess(Response arg0) {
                        try {
                            if(arg0.code() == 200)
                            {
                                String SRet;
                                SRet = arg0.body().string();
                                // Categories are stored before the stage is counted, so the
                                // listener's dismissal comes after storage.
                                Comm_App_PLUCLS_Ret(SRet);
                                Comm_Set_PLUCLS_AddOne();

                                byte show_itemImages_flag = sys_variable.show_itemImages_flag;
                            }
                            else
                            {
                                Comm_App_Err_Info = arg0.code() + " " + arg0.message();
                                Comm_Set_PLUCLS_Max(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Comm_App_Err_Info = e.getMessage();
                            Comm_Set_PLUCLS_Max(0);
                        }
                        return;
                    }

                });
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Comm_App_Err_Info = ex.getMessage();
                Comm_Set_PLUCLS_Max(0);
            }
        }
        return null;
    }

    /**
     * Parses a category response under the same code, "jsondata" and "sign" rules as the item
     * response.
     */
    public static void Comm_App_PLUCLS_Ret(String SRet)
    {
        JSONObject jsonObject = JSONObject.parseObject(SRet);
        int code = jsonObject.getIntValue("code");
        String msg = jsonObject.getString("msg");
        if (code == 0) {
            try {
                Log.i("del_appclsinfo_Ret", "success: code=" + String.valueOf(code) + " msg=" + msg);

                String jsonData = jsonObject.getString("jsondata");
                String sign = jsonObject.getString("sign");

                if (!TextUtils.isEmpty(jsonData) && !TextUtils.isEmpty(sign)) {
                    // Unlike the item response, "jsondata" is read here directly as an array of
                    // category objects, not as a string holding a "data" field.
                    JSONArray jsonArray = jsonObject.getJSONArray("jsondata");
                    Log.e("del_appclsinfo_Ret","item count: "+jsonArray.size());

                    dal_group dal_Group = new dal_group();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        String group_code = jsonObject.getString("item_clsno");
                        String group_name = jsonObject.getString("item_clsname");
                        String parent_code = jsonObject.getString("cls_parent");
                        // Each category is built with its code, parent code and name, an empty
                        // fourth argument and a fixed 1, then passed to dal_group.add.
                        Group mGroup = new Group(group_code,parent_code,group_name,"",(1));
                        dal_Group.add(mGroup);
                    }
                }
                else
                {
                    Log.e("del_appclsinfo_Ret","Err: JsonData or Sign is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Comm_App_Err_Info = e.getMessage();
            }

        }
        else
        {
            Log.e("del_appclsinfo_Ret","Err: code="+String.valueOf(code)+" msg="+msg);
        }
        return;
    }

    /**
     * Walks the item codes from the last item download and downloads an image for each one that
     * needs it. The image stage ends when one count has been recorded per code, whether it was
     * skipped, failed or saved.
     */
    public static void	Comm_App_PLU_DownloadImages(Boolean bForce){
        String plu_code ="";
        int i = 0;
        // The maximum is set before any counting. For an empty list it is 0, which ends the stage
        // at once and sends any pending error.
        int lMax = g_PLUCode_list.size();
        Comm_Set_Images_Max(lMax);

        for (i=0; i<lMax; i++) {
            try {
                plu_code = g_PLUCode_list.get(i);
                if (plu_code!=null && plu_code.length() > 0) {
                    // An existing local file is counted at once, without a request. A forced run
                    // downloads every non-empty code.
                    if (!bForce && //如果不强制更新图片，判断本地图像是否存在，如果存在就不做下载
                            PubInfo.File_Exit(PubInfo.Get_Images_Dir(), plu_code + ".jpg"))
                        Comm_Set_Images_AddOne();
                    else
                        Comm_App_DownloadFile(plu_code + ".jpg");
                }
                else
                    Comm_Set_Images_AddOne();
            }catch (Exception ex) {
                ex.printStackTrace();
                // An exception stops the loop and sets the maximum to 0. Downloads already started
                // still call Comm_Set_Images_AddOne when they finish.
                Comm_Set_Images_Max(0);
                break;
            }
        }
    }

    /**
     * Asynchronous: this returns before the file arrives. The callback counts the file as done
     * whether it failed or succeeded.
     */
    public static void Comm_App_DownloadFile(String fileName) {

        // The image URL is a shared setting built from the file name and read back on the next
        // line, so it must be set right before the request.
        PubInfo.Set_Server_URL_Images(fileName);
        Http_App.getInstance().downLoadFile(PubInfo.Get_Server_URL_Images(), fileName, new ResponseCallBack() {

            @Override
            public void onFailure(Throwable arg0) {
                // A failed download keeps its message for the next dismissal and is still counted,
                // so one failure does not stop the stage from reaching its maximum.
                Comm_App_Err_Info = arg0.getMessage();
                Comm_Set_Images_AddOne ();
            }

            @Override
            public void onSuccess(Response arg0)
            {
                Comm_App_DownloadFile_Ret(arg0);
                Comm_Set_Images_AddOne ();
            }

        });

        return;
    }

    /**
     * Writes the body to a file named from the last part of the request URL, but only for a 200
     * answer with a positive length.
     */
    public static void Comm_App_DownloadFile_Ret( Response SRet )
    {
        // OkHttp reports -1 when the length is unknown, so such a response falls into the else
        // branch and is only logged.
        long total=SRet.body().contentLength();
        Log.e("Comm_App_DownloadFile_Ret", "total------>" + total);

        String url = SRet.request().url().toString();
        if (total  > 0 &&
                SRet.code() == 200)
        {
            Log.e("Comm_App_DownloadFile_Ret", "File Name: " + PubInfo.Other_GetFileNameFromURL(url));
            PubInfo.File_Write(SRet, PubInfo.Other_GetFileNameFromURL(url), true);
        }
        else
            Log.e("Comm_App_DownloadFile_Ret","File Name: " + PubInfo.Other_GetFileNameFromURL(url) + " " + SRet.code() + " " + SRet.message());
        return;
    }

    /**
     * Called at the start of each successful item response, before parsing.
     */
    public static void Comm_App_ClearPLUCode(){
        g_PLUCode_list.clear();
    }

    /**
     * Called once per parsed item, in response order.
     */
    public static void Comm_App_PLUCode_Add(String plu_code){
        g_PLUCode_list.add(plu_code);
    }

    /**
     * Start index of the next slice of local items for the image check. It persists between calls
     * so that repeated checks move through the whole item list.
     */
    public static long Comm_FileIdx=0;
    public static long FileMaxOneTime=200;
    public static long g_lFileCount = 0;
    /**
     * Checks the images for the next slice of at most 300 local items, ordered by item code, then
     * moves the start index forward. With 650 items, calls cover 0–300, 300–600 and 600–650; on
     * the next call the index 650 >= 650 resets it to 0.
     */
    public static String Comm_App_CheckImageUpdate_Put(Comm_App.OnProgressListener inter )
    {
        ArrayList<PLU_Image> plu_list = new ArrayList<PLU_Image>();
        dal_goods trans_Goods = new dal_goods();
        ArrayList<Goods> Goods_list = trans_Goods.getList(0, "", "plu_code");
        int lCnt = Goods_list.size();

        // The file count and the shared image list are reset before each check, so the list holds
        // only this slice's answers.
        g_lFileCount = 0;

        g_Comm_App_PLUImageList.clear();

        // The wrap test comes before the slice is taken, so a shrunken item list restarts from 0
        // instead of giving an empty slice.
        if (Comm_FileIdx>=lCnt)
        {
            Comm_FileIdx=0;
        }
        // The cast is within range, since the index is always a value that was once an item count.
        int idxBegin=(int)( Comm_FileIdx);
        // 每次最多检查300个商品
        int idxEnd=idxBegin+300;
        if (idxEnd>lCnt)
        {
            idxEnd=lCnt;
        }

        String errmsg = Comm_App_CheckImageUpdate_Put_Ex(Goods_list, inter,
                 idxBegin,  idxEnd);
        // The index moves forward when the request is started, not when its answer arrives, so a
        // failed check still skips that slice until the list wraps.
        Comm_FileIdx=idxEnd;
        Goods_list.clear();
        return errmsg;
    }

    /**
     * Posts the item codes from idxBegin up to idxEnd to the image server. On a 200 answer it
     * collects the image entries and downloads the ones that are needed. It returns null at once;
     * errors only go to Comm_App_Err_Info and are not reported through the listener here.
     */
    public static String Comm_App_CheckImageUpdate_Put_Ex(ArrayList<Goods> Goods_list,Comm_App.OnProgressListener inter ,
                                                          int idxBegin, int idxEnd)
    {
        Inter_Progress = inter;
        // A separate Http_App instance is used for this check instead of the shared one from
        // Http_App.getInstance().
        Http_App PLUImages_App = new Http_App(null);

        {
            try {
                String SInfo;
                // The slice bounds go to the request builder, so only items with index idxBegin up
                // to idxEnd - 1 are sent.
                SInfo = Get_Json_Data.Json_CheckImageUpdate_Info("getItemImages", Goods_list, idxBegin, idxEnd);

                PLUImages_App.Http_DoPostJson_CheckUpdate(PubInfo.Get_Server_URL_Images_New("/ItemImages/getItemImages"), SInfo, new ResponseCallBack() {
                    @Override
                    public void onFailure(Throwable arg0)
                    {
                        arg0.printStackTrace();
                        Comm_App_Err_Info = arg0.getMessage();
                        return;
                    }

                    @Override
                    public void onSuccess(Response arg0) {
                        try {
                            if(arg0.code() == 200)
                            {
                                String SRet;
                                // A fresh local list for this response. The same entries are also
                                // added to the shared g_Comm_App_PLUImageList, which the save step
                                // searches.
                                ArrayList<PLU_Image> plu_list = new ArrayList<>();
                                SRet = arg0.body().string();
                                // Parsing fills the list given to it; nothing is returned.
                                Comm_App_CheckImageUpdate_Put_PutRet(plu_list,SRet);
                                // Images are downloaded one after another inside this callback, so
                                // the callback finishes only after all downloads have run.
                                if(plu_list.size()>0){
                                    Comm_App_PLU_DownloadImages_New(plu_list,false);    //逐步下载图片
                                }
                            }
                            else
                            {
                                Comm_App_Err_Info = arg0.code() + " " + arg0.message();
                            }
                            // 关闭response，释放连接
                            arg0.close();
                            // Done after the image downloads, so the connection is held until all
                            // of them have finished.
                            arg0.body().close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Comm_App_Err_Info = e.getMessage();
                        }
                        return;
                    }

                });
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Comm_App_Err_Info = ex.getMessage();
            }
        }
        return null;
    }

    /**
     * Parses the image check answer into plu_list and the shared g_Comm_App_PLUImageList under the
     * same code, "jsondata" and "sign" rules as the other responses, with "jsondata" read as an
     * array.
     */
    public static void Comm_App_CheckImageUpdate_Put_PutRet( ArrayList<PLU_Image> plu_list,String SRet) {

        JSONObject jsonObject = JSONObject.parseObject(SRet);
        int code = jsonObject.getIntValue("code");
        String msg = jsonObject.getString("msg");
        if (code == 0) {
            try {
                Log.i("Comm_App_CheckImageUpdate_Put_PutRet", "success: code=" + String.valueOf(code) + " msg=" + msg);
                String jsonData = jsonObject.getString("jsondata");
                String sign = jsonObject.getString("sign");
                if (!TextUtils.isEmpty(jsonData) && !TextUtils.isEmpty(sign)) {
                    JSONArray jsonArray = jsonObject.getJSONArray("jsondata");
                    Log.e("Comm_App_CheckImageUpdate_Put_PutRet","item count: "+jsonArray.size());

                    for (int i = 0; i < jsonArray.size(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        String Item_no = jsonObject.getString("item_no");
                        String Image_url = jsonObject.getString("image_url");
                        String lasttime = jsonObject.getString("lasttime"); //最后更新时间
                        // getByte gives a Byte; a missing "bsucceed" unboxes a null and throws,
                        // which the outer catch turns into a stored error message and stops the
                        // loop.
                        byte bUpdate = jsonObject.getByte("bsucceed");
                        // The update flag is fixed at 1, and the server's "bsucceed" value goes to
                        // the done flag.
                        PLU_Image Image = new PLU_Image(Item_no,Image_url,lasttime,(byte)1,bUpdate);
                        plu_list.add(Image);
                        try {
                            // If the lock is not free within the timeout, the entry is still in
                            // plu_list and may be downloaded, but the save step cannot match it in
                            // the shared list.
                            if(Comm_App.myImageLock.tryLock(Comm_App.myLock_lTimeOut, TimeUnit.SECONDS)) {
                                g_Comm_App_PLUImageList.add(Image);

                                Comm_App.myImageLock.unlock();
                            }
                        }
                        catch(InterruptedException e) { e.printStackTrace(); }
                    }
                }
                else
                {
                    Log.e("Comm_App_CheckImageUpdate_Put_PutRet","Err: JsonData or Sign is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Comm_App_Err_Info = e.getMessage();
            }

        }
        else
        {
            Log.e("Comm_App_CheckImageUpdate_Put_PutRet","Err: code="+String.valueOf(code)+" msg="+msg);
        }
        return;
    }

    /**
     * Decides for each server entry whether to download, keep or delete the local image. It
     * downloads when the local update time is missing or older, when forced, or when no file
     * exists. An empty URL deletes the local file, and an entry with a URL but no time is left
     * alone.
     */
    public static void	Comm_App_PLU_DownloadImages_New(ArrayList<PLU_Image> PLUlist,Boolean bForce){
        String Item_no ="";
        String last_time = "";
        String Image_url = "";
        int i = 0;
        int lMax = PLUlist.size();

        ArrayList<Goods> Goods_list = new ArrayList<Goods>();
        dal_goods trans_Goods = new dal_goods();
        // All local items are loaded once, and each entry then searches them in a linear scan.
        Goods_list = trans_Goods.getList(0, "", "plu_code");

        for (i=0; i<lMax; i++) {
            try {
                Item_no = PLUlist.get(i).getItem_no();
                last_time = PLUlist.get(i).getLasttime();
                Image_url = PLUlist.get(i).getImageUrl();
                // Both a URL and a server time are needed to decide on a download; the time
                // comparison needs the time, and the request needs the URL.
                if (Image_url!=null && Image_url.length() > 0 &&
                        last_time!=null && last_time.length() > 0) {
                    boolean b = false;

                    int lMax2 = Goods_list.size();
                    // Stops at the first local item whose code equals the entry's. If none
                    // matches, b stays false and only bForce or a missing file can lead to a
                    // download.
                    for (int j=0; j<lMax2; j++) {
                        String plueItem = Goods_list.get(j).getplu_code();  //程序数据库里面商品编号
                        String plueLasttime = Goods_list.get(j).getlasttime();  //程序数据库里面更新时间
                        if (plueItem.compareTo(Item_no) == 0) {
                            // Times are compared as strings. For example, "2" sorts before "3", so
                            // a local "2…" against a server "3…" marks the image as outdated.
                            if (plueLasttime==null || plueLasttime.length()==0 || plueLasttime.compareTo(last_time) < 0)
                                b = true;
                            else
                                b = false;

                            break;
                        }
                    }
                    // Even when the time is current, a missing file is downloaded again, so
                    // deleted images come back on the next check.
                    if (b==true || bForce || PubInfo.File_Exit(PubInfo.Get_Images_Dir(),  Item_no+ ".jpg") == false) {
                        Comm_App_DownloadFile_New(Image_url,Item_no);
                    }
                } else if (Image_url==null || Image_url.length() == 0){
                    //删除这个图片
                    if (PubInfo.File_Exit(PubInfo.Get_Images_Dir(), Item_no+ ".jpg") == true){

                        // Deleting when the server sends no URL keeps the local folder in step
                        // with the server.
                        PubInfo.deleteFile(PubInfo.Get_Images_Dir() + "/" + Item_no+ ".jpg");
                    }
                }
            }catch (Exception ex) {
                // An exception, including an IOException from a download, ends the loop, and the
                // remaining entries wait for a later check.
                ex.printStackTrace();
                break;
            }
        }
        Goods_list.clear();
    }

    /**
     * Gets the response for the image URL through OkHttpUtil with the item number, saves it, and
     * closes the response in finally, even when saving throws.
     */
    public static void Comm_App_DownloadFile_New(String Image_url,String Item_no) throws IOException{
        Response res = OkHttpUtil.getResponse(Image_url,Item_no);
        try {
            Comm_App_DownloadFile_New_Ret( res );
        } finally {
            // Because the response is closed in finally, a failure while saving or compressing
            // does not leave the connection open.
            res.close();
            res.body().close();
        }
    }

    /**
     * Saves a downloaded image under the matching entry of g_Comm_App_PLUImageList. An entry
     * matches when its URL equals the request URL and the item number's hash code equals that of
     * the request tag. The save step then stores the entry's time in the database and compresses
     * the file, and it handles only the first match.
     */
    public static void Comm_App_DownloadFile_New_Ret( Response SRet )
    {
        int lMax = g_Comm_App_PLUImageList.size();
        long total=SRet.body().contentLength();
        Log.e("Comm_App_DownloadFile_Ret", "total------>" + total);

        String url = SRet.request().url().toString();
        if (total  > 0 &&
                SRet.code() == 200)
        {
            Log.e("Comm_App_DownloadFile_Ret", "File Name: " + PubInfo.Other_GetFileNameFromURL(url));
            for (int i=0; i<lMax; i++) {
                String Image_url = g_Comm_App_PLUImageList.get(i).getImageUrl();
                String Item_no = g_Comm_App_PLUImageList.get(i).getItem_no();
                // Matching on URL and tag together tells apart entries that share the same image
                // URL.
                if ((Image_url != null && Image_url.compareTo(url) == 0)&&
                        (Item_no.hashCode() == SRet.request().tag().hashCode())){
                    //把SRet这个文件放到图片
                    String last_time = g_Comm_App_PLUImageList.get(i).getLasttime();

                    SRet.request().tag().hashCode();
                    SRet.request().tag().toString();
                    // The file is named by item number, not by the URL, so the same name is used
                    // by the existence checks.
                    PubInfo.File_Write(SRet, Item_no+ ".jpg", true);
                    //写入这个更新时间到数据库！！
                    dal_goods trans_Goods = new dal_goods();
                    // The database time is updated only after the file has been written, so the
                    // next check compares against the image that is actually on disk.
                    trans_Goods.setLasttime(Item_no, last_time);

                    //压缩图片
                    comm_funs.compressBitmapFile(PubInfo.Get_Images_Dir() + "/" +Item_no + ".jpg");

                    // Returns after the first match; any later entry with the same URL and tag is
                    // not handled.
                    return;
                }
            }
        }
        else
            Log.e("Comm_App_DownloadFile_Ret","File Name: " + PubInfo.Other_GetFileNameFromURL(url) + " " + SRet.code() + " " + SRet.message());
    }

    /**
     * Passes a new maximum to the listener. A maximum of 0 first sends and clears any pending
     * error, so the error is shown before the display is reset.
     */
    private static void SetProgressMax(long val) {
        if(Inter_Progress != null) {
            // Only a 0 maximum sends the error. A normal start such as 1 leaves a pending message
            // for the next dismissal.
            if (val == 0)
            {
                String sTmp = Comm_App_Err_Info;
                if (sTmp != null && sTmp.length() > 0)
                {
                    Comm_App_Err_Info = null;
                    SendErr(sTmp);
                }
            }
            Inter_Progress.SetProgressMax(val);
        }
    }

    private static void SetProgressValue(long val) {
        if(Inter_Progress != null)
            Inter_Progress.SetProgressValue(val);
    }

    /**
     * Sends any pending error and then closes the display. The message is cleared even when no
     * listener is set, so the same message is not sent twice.
     */
    private static void DissProgress() {
        String sTmp = Comm_App_Err_Info;
        if(sTmp != null && sTmp.length() > 0) {
            Comm_App_Err_Info = null;
            SendErr(sTmp);
        }

        if(Inter_Progress != null)
            Inter_Progress.DissProgress();
    }

    /**
     * Passes the error to the listener when one is set; otherwise the message is dropped.
     */
    private static void SendErr(String sTmp) {
        if(Inter_Progress != null)
            Inter_Progress.SendErr(sTmp);
    }

    /**
     * Last error message. Network and parse failures set it, and SetProgressMax(0) or DissProgress
     * read it and clear it; a newer failure overwrites an older one that has not been sent yet.
     */
    static String Comm_App_Err_Info = null;
}
