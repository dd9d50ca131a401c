/*
 * Keeps a scale's goods and weighing records in step with an image server, and keeps a local
 * folder of product image files in step with the server's images. The upload paths read rows whose
 * bUpLoad flag is unset and post them as JSON. On a code 0 reply, they write each returned
 * bsucceed value back through the data-access classes. The image path posts goods in batches of
 * 200, or asks the server for changes directly, then parses the reply into PLU_Image entries and
 * downloads or deletes the matching .jpg files. It then posts the handled item numbers back as
 * confirmation. Failures at any step overwrite the shared static Comm_App_Err_Info, which the
 * progress helpers hand to the current static listener.
 */
package lf.eScale.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_weight_notes;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.weight_notes;

import okhttp3.Response;

public class Http_ItemImage {

    /**
     * Latest error text shared by every request in this class; each failure overwrites it, and
     * SetProgressMax(0) and DissProgress read it and reset it to null.
     */
    static String Comm_App_Err_Info;

    /**
     * 描述：上传商品信息，每批50条
     * @method Comm_App_UpLoadItem
     * @return 最后一次POST的返回值
     */
    public static String Comm_App_UpLoadItem(OnProgressListener listener) {
        ArrayList<Goods> lst = new ArrayList<>();
        dal_goods ho = new dal_goods();
        // Selects goods whose bUpLoad is null or 0, ordered by plu_code, passing 50 as getList's
        // count argument.
        lst = ho.getList(50, "ifnull(bUpLoad,0)=0", "plu_code");
        int i = 0;
        int iCountTotal = lst.size();
        String s = null;
        if (iCountTotal > 0) {
            // Ceiling division into pages of 50: 120 rows gives 120/50 = 2 plus a remainder of 20,
            // so 3 pages. The last page's endIndex is clamped to the total, so it covers 100 to
            // 120.
            int iCountPage = iCountTotal / 50;
            if (iCountTotal % 50 > 0) {
                iCountPage = iCountPage + 1;
            }
            for (i = 0; i < iCountPage; i++) {
                int beginIndex = 50 * i;
                int endIndex = i == iCountPage - 1 ? iCountTotal : beginIndex + 50;
                // Only the last call's value is kept in s, and each POST helper ends with return
                // null, so this method returns null whenever it sends anything.
                s = Comm_App_UpLoadItem_POST(lst, listener, beginIndex, endIndex);

            }
            lst.clear();
        }

        return s;
    }

    /**
     * 描述：POST请求
     * @method Comm_App_UpLoadItem_POST
     * @return null
     */
    public static String Comm_App_UpLoadItem_POST(ArrayList<Goods> lst, OnProgressListener listener, int beginIndex,
            int endIndex) {
        // ParamCode goes into the JSON body, while MdCode is the path that PubInfo joins to the
        // configured image server address.
        String ParamCode = "upLoadItem";
        String MdCode = "/ItemImages/upLoadItem";

        Http_App h = new Http_App(null);
        // Replaces the shared listener used by the private progress helpers, so the most recent
        // caller's listener is the one that gets notified.
        Inter_Progress = listener;
        try {
            // The body is built from the slice of lst between beginIndex and endIndex, so one list
            // is shared across all pages.
            String jsonString = Get_Json_Data.Json_UpLoadItem_Info(ParamCode, lst, beginIndex, endIndex);
            String tempURL = PubInfo.Get_Server_URL_Images_New(MdCode);
            h.Http_DoPostJson_UpLoadItem(tempURL, jsonString, new ResponseCallBack() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        int Res_Code = response.code();
                        // Only a 200 reply is parsed. Any other status stores the code and reason
                        // phrase as the error text and leaves the rows' flags unchanged.
                        if (Res_Code == 200) {
                            Comm_App_UpLoadItem_POST_RET(response.body().string());
                        } else {
                            Comm_App_Err_Info = Res_Code + " " + response.message();
                        }
                        response.close();
                        response.body().close();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Comm_App_Err_Info = e.getMessage();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    e.printStackTrace();
                    Comm_App_Err_Info = e.getMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
        }
        // Outcome is reported only through the bUpLoad flags and Comm_App_Err_Info, never through
        // the return value.
        return null;

    }

    /**
     * 描述：处理上传商品信息的返回结果
     * @method Comm_App_UpLoadItem_POST_RET
     * @param strRet
     */
    public static void Comm_App_UpLoadItem_POST_RET(String strRet) {
        // Expected reply: code (0 means success), msg, a jsondata array of {item_no, bsucceed} and
        // sign. A body that is not JSON throws here, outside this method's try, and is caught by
        // the caller's onSuccess handler.
        JSONObject js = JSONObject.parseObject(strRet);
        int code = js.getIntValue("code");
        String msg = js.getString("msg");

        if (code == 0) {
            try {
                Log.i("Comm_App_UpLoadItem_POST_RET",
                        "success: code=" + String.valueOf(code) + " msg=" + msg);
                String data = js.getString("jsondata");
                String bsucceed = js.getString("sign");

                // Both jsondata and sign must be present and non-empty. The value of sign is only
                // tested for presence and is never compared.
                if (TextUtils.isEmpty(data) || TextUtils.isEmpty(bsucceed)) {
                    String error_info = "Err: JsonData or Sign is null";
                    Log.e("Comm_App_UpLoadItem_POST_RET", error_info);
                } else {
                    JSONArray jr = js.getJSONArray("jsondata");
                    Log.e("Comm_App_UpLoadItem_POST_RET", "item count: " + jr.size());

                    int iCount = jr.size();

                    dal_goods lft = new dal_goods();

                    for (int i = 0; i < iCount; i++) {
                        // Each entry's bsucceed byte becomes that item's bUpLoad flag, so an item
                        // returned with 0 still matches the ifnull(bUpLoad,0)=0 filter on the next
                        // upload.
                        JSONObject jo = jr.getJSONObject(i);

                        //上传成功设置好不需要重复上传
                        lft.setbUpLoad(jo.getString("item_no"), jo.getByte("bsucceed"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Comm_App_Err_Info = e.getMessage();
            }

        } else {
            // A non-zero code is only logged and does not reach Comm_App_Err_Info, so the progress
            // listener is not told about it.
            String error_info = "Err: code=" + String.valueOf(code) + " msg=" + msg;
            Log.e("Comm_App_UpLoadItem_POST_RET", error_info);
        }

    }

    /**
     * 描述：上传称重记录，最多20条
     * @method Comm_App_UpLoad_WeightNotes
     */
    public static String Comm_App_UpLoad_WeightNotes() {
        ArrayList<weight_notes> lst = new ArrayList<>();
        dal_weight_notes ho = new dal_weight_notes();
        // Weighing records not yet uploaded, ordered by mID descending, with 20 passed as
        // getList's count argument; a single request carries all of them.
        lst = ho.getList(20, "ifnull(bUpLoad,0)=0", "mID desc");
        int iCount = lst.size();
        // s starts as an empty string, so with nothing pending the caller gets "" rather than the
        // null returned after a send.
        String s = "";
        if (iCount > 0) {
            s = Comm_App_UpLoad_WeightNotes_POST(lst);
        }

        return s;

    }

    /**
     * 描述：POST请求
     * @method Comm_App_UpLoad_WeightNotes_POST
     * @param lst
     */
    public static String Comm_App_UpLoad_WeightNotes_POST(ArrayList<weight_notes> lst) {
        String ParamCode = "report";
        // This address is fixed in code instead of being built by
        // PubInfo.Get_Server_URL_Images_New, so the server setting used by the other endpoints
        // does not affect it.
        String tempURL = "http://api.scale-cloud.example:84/api/ItemImages/" + ParamCode;

        Http_App h = new Http_App(null);
        // No listener is passed here, so Inter_Progress keeps whatever an earlier call set.
        try {
            String jsonString = Get_Json_Data.Json_UpLoadWeightNotes_Info(ParamCode, lst);
            h.Http_DoPostJson_UpLoadItem(tempURL, jsonString, new ResponseCallBack() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        int Res_Code = response.code();
                        if (Res_Code == 200) {
                            Comm_App_UpLoad_WeightNotes_RET(response.body().string());
                        } else {
                            Comm_App_Err_Info = Res_Code + " " + response.message();
                        }
                        response.close();
                        response.body().close();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Comm_App_Err_Info = e.getMessage();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    e.printStackTrace();
                    Comm_App_Err_Info = e.getMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
        }

        return null;

    }

    /**
     * 描述：处理上传称重记录的返回结果
     * @method Comm_App_UpLoad_WeightNotes_RET
     * @param strRet
     */
    public static void Comm_App_UpLoad_WeightNotes_RET(String strRet) {

        // Same reply shape as the goods upload, except each jsondata entry is keyed by an integer
        // weight_id instead of item_no.
        JSONObject js = JSONObject.parseObject(strRet);
        int code = js.getIntValue("code");
        String msg = js.getString("msg");

        if (code == 0) {
            try {
                Log.i("Comm_App_UpLoad_WeightNotes_RET",
                        "success: code=" + String.valueOf(code) + " msg=" + msg);
                String data = js.getString("jsondata");
                String bsucceed = js.getString("sign");

                if (TextUtils.isEmpty(data) || TextUtils.isEmpty(bsucceed)) {
                    String error_info = "Err: JsonData or Sign is null";
                    Log.e("Comm_App_UpLoad_WeightNotes_RET", error_info);
                } else {
                    JSONArray jr = js.getJSONArray("jsondata");
                    Log.e("Comm_App_UpLoad_WeightNotes_RET",
                            "item count: " + jr.size());

                    int iCount = jr.size();
                    dal_weight_notes lft = new dal_weight_notes();
                    // Writes each record's bsucceed back as its bUpLoad flag, so records returned
                    // with 0 are picked up again on the next run.
                    for (int i = 0; i < iCount; i++) {
                        JSONObject jo = jr.getJSONObject(i);

                        //上传成功设置好不需要重复上传
                        lft.setbUpLoad(jo.getInteger("weight_id"), jo.getByte("bsucceed"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Comm_App_Err_Info = e.getMessage();
            }

        } else {
            // A non-zero code is only logged, just as in the goods upload reply handler.
            String error_info = "Err: code=" + String.valueOf(code) + " msg=" + msg;
            Log.e("Comm_App_UpLoad_WeightNotes_RET", error_info);
        }
    }


    /*下载商品指定图片*/

    /**
     * 描述：检查图片更新接口
     * @method Comm_App_CheckImageUpdate
     */
    public static String Comm_App_CheckImageUpdate(OnProgressListener listener) {
        ArrayList<Goods> lst = new ArrayList<>();
        dal_goods ho = new dal_goods();
        // Takes every goods row, with an empty filter and 0 as the count argument, unlike the
        // upload path's query for pending rows only.
        lst = ho.getList(0, "", "plu_code");
        int i = 0;
        int iCountTotal = lst.size();
        String s = null;
        if (iCountTotal > 0) {
            //每批200条
            int iCountPage = iCountTotal / 200;
            if (iCountTotal % 200 > 0) {
                iCountPage = iCountPage + 1;
            }

            for (i = 0; i < iCountPage; i++) {
                int beginIndex = 200 * i;
                int endIndex = i == iCountPage - 1 ? iCountTotal : beginIndex + 200;
                s = Comm_App_CheckImageUpdate_POST(lst, listener, beginIndex, endIndex);
            }

            lst.clear();
        }

        return s;

    }

    /**
     * 描述：POST请求
     * @method Comm_App_CheckImageUpdate_POST
     * @return null
     */
    public static String Comm_App_CheckImageUpdate_POST(ArrayList<Goods> lst, OnProgressListener listener, int beginIndex,
            int endIndex) {
        String ParamCode = "CheckImageUpdate";
        String MdCode = "/ItemImages/getItemImages";

        Http_App h = new Http_App(null);
        // Sets the shared listener, just as the upload path does.
        Inter_Progress = listener;
        try {
            String jsonString = Get_Json_Data.Json_CheckImageUpdate_Info(ParamCode, lst, beginIndex, endIndex);
            String tempURL = PubInfo.Get_Server_URL_Images_New(MdCode);

            // Uses the CheckUpdate post variant of Http_App, the same one used for upDateItemImage
            // and postResult.
            h.Http_DoPostJson_CheckUpdate(tempURL, jsonString, new ResponseCallBack() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        int Res_Code = response.code();
                        if (Res_Code == 200) {
                            // The parser fills imageList in place. If it fails partway, the
                            // entries added so far are still downloaded.
                            ArrayList<PLU_Image> imageList = new ArrayList<PLU_Image>();
                            Comm_App_CheckImageUpdate_POST_Ret(imageList, response.body().string());
                            if (imageList.size() > 0) {
                                // false means an image already on disk is fetched again only when
                                // the server's lasttime is newer than the stored one.
                                Comm_App_PLU_DownloadImages_New(imageList, false);
                            }
                        } else {
                            Comm_App_Err_Info = Res_Code + " " + response.message();
                        }
                        response.close();
                        response.body().close();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Comm_App_Err_Info = e.getMessage();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    e.printStackTrace();
                    Comm_App_Err_Info = e.getMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
        }

        return null;

    }

    /**
     * Asks the server for image changes without sending a goods list, then handles the reply
     * exactly as the batched check does.
     */
    public static String Comm_App_upDateItemImage_POST() {
        String ParamCode = "upDateItemImage";
        String MdCode = "/ItemImages/upDateItemImage";

        Http_App h = new Http_App(null);
        try {
            String jsonString = Get_Json_Data.Json_UpDateItemImage_Info(ParamCode);
            String tempURL = PubInfo.Get_Server_URL_Images_New(MdCode);
            h.Http_DoPostJson_CheckUpdate(tempURL, jsonString, new ResponseCallBack() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        int Res_Code = response.code();
                        if (Res_Code == 200) {
                            ArrayList<PLU_Image> imageList = new ArrayList<PLU_Image>();
                            Comm_App_CheckImageUpdate_POST_Ret(imageList, response.body().string());
                            if (imageList.size() > 0) {
                                Comm_App_PLU_DownloadImages_New(imageList, false);
                            }
                        } else {
                            Comm_App_Err_Info = Res_Code + " " + response.message();
                        }
                        response.close();
                        response.body().close();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Comm_App_Err_Info = e.getMessage();

                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    e.printStackTrace();
                    Comm_App_Err_Info = e.getMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
        }
        return null;

    }

    /**
     * 描述：解析图片更新列表
     * @method Comm_App_CheckImageUpdate_POST_Ret
     * @param imageList
     * @param str
     */
    public static void Comm_App_CheckImageUpdate_POST_Ret(ArrayList<PLU_Image> imageList, String str) {
        // Each jsondata entry becomes a PLU_Image with bUpdate fixed at 1 and bDoneFlg taken from
        // bsucceed. An empty image_url is kept and later treated as a delete.
        JSONObject js = JSONObject.parseObject(str);
        int code = js.getIntValue("code");
        String msg = js.getString("msg");

        if (code == 0) {
            try {
                Log.i("Comm_App_CheckImageUpdate_POST_RET",
                        "success: code=" + String.valueOf(code) + " msg=" + msg);
                String data = js.getString("jsondata");
                String bsucceed = js.getString("sign");

                if (TextUtils.isEmpty(data) || TextUtils.isEmpty(bsucceed)) {
                    String error_info = "Err: JsonData or Sign is null";
                    Log.e("Comm_App_CheckImageUpdate_POST_RET", error_info);
                } else {
                    JSONArray jr = js.getJSONArray("jsondata");
                    Log.e("Comm_App_CheckImageUpdate_POST_RET", "item count: " + jr.size());
                    int iCount = jr.size();
                    // An exception on any entry leaves the earlier entries in imageList and skips
                    // the rest.
                    for (int i = 0; i < iCount; i++) {
                        JSONObject jo = jr.getJSONObject(i);
                        String cItem_no = jo.getString("item_no");
                        String cImage_url = jo.getString("image_url");
                        String lasttime = jo.getString("lasttime");
                        byte bUpdate = 1;
                        byte bDoneFlg = jo.getByte("bsucceed");
                        imageList.add(new PLU_Image(cItem_no, cImage_url,lasttime, bUpdate, bDoneFlg));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Comm_App_Err_Info = e.getMessage();
            }

        } else {
            String error_info = "Err: code=" + String.valueOf(code) + " msg=" + msg;
            Log.e("Comm_App_CheckImageUpdate_POST_RET", error_info);
        }

    }

    /**
     * 下载商品图片，并向服务器确认已处理的商品
     * @method Comm_App_PLU_DownloadImages_New
     * @param lst 图片列表
     * @param bForceDown 是否强制下载
     */
    public static void Comm_App_PLU_DownloadImages_New(ArrayList<PLU_Image> lst, Boolean bForceDown) {

        // Each item ends in one of three ways: skipped, confirmed, or left unconfirmed because its
        // download failed. Only confirmed item numbers go into success_always.
        int imageCount = lst.size();
        dal_goods ho = new dal_goods();
        try {
            String itemNo = "";
            String lasttime = "";
            String imageURL = "";
            ArrayList<String> success_always = new ArrayList<>();
            for (int i = 0; i < imageCount; i++) {
                // Reset for each item, so one item's decision never carries over to the next.
                int bDowiwload = 0;
                itemNo = lst.get(i).getItem_no();
                lasttime = lst.get(i).getLasttime();
                imageURL = lst.get(i).getImageUrl();

                // An item number that would resolve outside the images folder, such as one
                // containing a path separator, is skipped. No file is touched and it is not
                // confirmed.
                if (!isImageInDir(itemNo)) {
                    continue;
                }

                // The delete runs only when the file exists, and the item is confirmed either way.
                if (TextUtils.isEmpty(imageURL)) {
                    //服务端返回的url为空时，服务端可能已删除原始文件，所以端上也要删除
                    success_always.add(itemNo);
                    if (PubInfo.File_Exit(PubInfo.Get_Images_Dir(), itemNo + ".jpg")) {
                        PubInfo.deleteFile(PubInfo.Get_Images_Dir() + "/" + itemNo + ".jpg");
                    }
                    continue;
                }

                // Forced mode downloads even when an up-to-date file is already on disk.
                if (bForceDown == true) {
                    bDowiwload = 1;
                } else {
                    //檢查文件是否存在
                    if (PubInfo.File_Exit(PubInfo.Get_Images_Dir(), itemNo + ".jpg") == true) {
                        //重新獲取sql里lasttime字段的值
                        Goods psql = ho.getModel(itemNo);
                        // If the item has no goods row, bDowiwload stays 0, so the existing file
                        // is kept and still confirmed.
                        if (psql != null) {
                            //比对lasttime,如果本地时间小余服务器时间则下载更新
                            if (TextUtils.isEmpty(psql.getlasttime()) || psql.getlasttime().compareTo(lasttime) < 0) {
                                bDowiwload = 1;
                            }
                        }

                    } else {
                        bDowiwload = 1;
                    }
                }


                if (bDowiwload == 1) {
                    try {
                        // Only a return of 0 counts as success. The stored lasttime moves forward
                        // only then, so a failed item still compares as stale on the next check.
                        if (Comm_App_DownloadFile_New(imageURL, itemNo) == 0) {
                            //确认成功的添加本次的lasttime更新
                            success_always.add(itemNo);
                            // Records the server's lasttime for this item, and the next call uses
                            // it in the comparison above.
                            ho.setLasttime(itemNo, lasttime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Comm_App_Err_Info = e.getMessage();
                    }
                } else {
                    //本地文件已存在也给服务器返回确认文件下载过
                    success_always.add(itemNo);
                }

            }

            // Confirmation is sent only if the loop finishes. A failed download is recorded and
            // the remaining items are still handled.
            if (success_always.size() > 0) {
                Comm_App_postResult(success_always);
            }
        } catch (Exception e) {
            // Catches failures raised outside the per-item try, for example from the lasttime
            // lookup or the confirmation call.
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
        }

    }

    /**
     * The finally block closes the response whether the result handler returns or throws. An
     * IOException from getResponse propagates to the caller.
     */
    public static int Comm_App_DownloadFile_New(String url, String ItemNo)
            throws IOException {
        Response resp = OkHttpUtil.getResponse(url, ItemNo);
        try {
            return Comm_App_DownloadFile_New_Ret(resp, ItemNo);
        } finally {
            if (resp != null) {
                resp.close();
                resp.body().close();
            }
        }
    }

    /**
     * Returns 0 only when the file was written and File_Write answered "OK". Every other outcome,
     * including rejected or mismatched responses, returns 1.
     */
    public static int Comm_App_DownloadFile_New_Ret(Response response, String ItemNo) {
        int retCode = 1;
        // OkHttp reports -1 when the length is unknown, so such responses, like empty ones, fall
        // into the else branch and are only logged.
        long total = response.body().contentLength();
        Log.e("Comm_App_DownloadFile_Ret", "total------>" + total);
        String fileURL = response.request().url().toString();
        if (total > 0 && response.code() == 200) {
            String strFileName = PubInfo.Other_GetFileNameFromURL(fileURL);
            Log.e("Comm_App_DownloadFile_Ret", "File Name: " + strFileName);
            // The request's tag must hash the same as the item number, which ties this response to
            // the item it was fetched for. The folder check is repeated before any write.
            if (!TextUtils.isEmpty(ItemNo) && ItemNo.hashCode() == response.request().tag().hashCode()
                    && isImageInDir(ItemNo)) {
                // Any result other than "OK" deletes the file, so a partly written image is not
                // left behind to look current.
                String File_Result = PubInfo.File_Write(response, ItemNo + ".jpg", true);
                if (File_Result.equals("OK") == true) {
                    //成功
                    retCode = 0;

                } else {
                    //刪除錯誤下載或者更新的文件
                    if (PubInfo.File_Exit(PubInfo.Get_Images_Dir(), ItemNo + ".jpg")) {
                        PubInfo.deleteFile(PubInfo.Get_Images_Dir() + "/" + ItemNo+".jpg");
                    }
                }
            }
        } else {
            String strFileName = PubInfo.Other_GetFileNameFromURL(fileURL);
            String error_info = "File Name: " + strFileName + " " + response.code() + " " + response.message();
            Log.e("Comm_App_DownloadFile_Ret", error_info);
        }

        return retCode;
    }

    /**
     * Canonical paths resolve "." and ".." segments, so "A01" gives images/A01.jpg, whose parent
     * is the images folder, and passes. "sub/A01" has parent images/sub and fails. An IOException
     * also counts as outside.
     */
    private static boolean isImageInDir(String itemNo) {
        try {
            File dir = new File(PubInfo.Get_Images_Dir() + "/").getCanonicalFile();
            File file = new File(PubInfo.Get_Images_Dir() + "/" + itemNo + ".jpg").getCanonicalFile();
            return dir.equals(file.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 描述：向服务器确认图片已处理
     * @method Comm_App_postResult
     */
    public static String Comm_App_postResult(ArrayList<String> lst) {
        String ParamCode = "postResult";
        String MdCode = "/ItemImages/postResult";
        Http_App h = new Http_App(null);

        try {
            // Sends the numbers of items that were downloaded, deleted or already current.
            String jsonString = Get_Json_Data.Json_postResult_Info(ParamCode, lst);
            String tempURL = PubInfo.Get_Server_URL_Images_New(MdCode);
            // The reply body is never read, so only transport failures reach Comm_App_Err_Info.
            h.Http_DoPostJson_CheckUpdate(tempURL, jsonString, new ResponseCallBack() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        response.close();
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Comm_App_Err_Info = e.getMessage();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    e.printStackTrace();
                    Comm_App_Err_Info = e.getMessage();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Comm_App_Err_Info = e.getMessage();
        }

        return null;
    }

    /**
     * 描述：图片下载类
     */
    public static class PLU_Image {
        /**
         * Always 1 for entries built by the image update parser.
         */
        private byte bUpdate;//是否需要下载
        /**
         * Copied from the server's bsucceed field when the entry is parsed.
         */
        private byte bDoneFlg;//下载是否成功
        /**
         * Also forms the local file name, Item_no + ".jpg", inside the images folder.
         */
        private String Item_no;
        private String Image_url;
        /**
         * The server's timestamp string, saved to the goods row only after a successful download.
         */
        private String lasttime;

        public PLU_Image(String Item_no, String Image_url, String lasttime, byte bUpdate, byte bDoneFlg) {
            this.Item_no = Item_no;
            this.Image_url = Image_url;
            this.lasttime = lasttime;
            this.bUpdate = bUpdate;
            this.bDoneFlg = bDoneFlg;
        }

        public byte getbUpdate() {
            return bUpdate;
        }

        public void setbUpdate(byte bUpdate) {
            this.bUpdate = bUpdate;
        }

        public byte getbDoneFlg() {
            return bDoneFlg;
        }

        public void setbDoneFlg(byte bDoneFlg) {
            this.bDoneFlg = bDoneFlg;
        }

        public String getImageUrl() {
            return this.Image_url;
        }

        public void setImageUrl(String imageURL) {
            this.Image_url = imageURL;
        }

        public String getLasttime() {
            return this.lasttime;
        }

        public void setLastTime(String lasttime) {
            this.lasttime = lasttime;
        }

        public String getItem_no() {
            return this.Item_no;
        }

        public void setItem_no(String Item_no) {
            this.Item_no = Item_no;
        }

    }

    /**
     * Callbacks for progress and errors, registered through the listener arguments of the upload
     * and image check methods.
     */
    public interface OnProgressListener {

        void SetProgressMax(long value);

        void SetProgressValue(long value);

        void DissProgress();

        void SendErr(String Info);
    }

    /**
     * One listener shared by every call. The latest caller replaces it, and the helpers below do
     * nothing while it is null.
     */
    private static OnProgressListener Inter_Progress;

    /**
     * 设置下载文件总数
     */
    private static void SetProgressMax(long value) {
        if (Inter_Progress != null) {
            // A maximum of 0 first sends any pending error text through SendErr and clears it,
            // then passes 0 on to the listener.
            if (value == 0) {
                if (Comm_App_Err_Info != null && Comm_App_Err_Info.length() > 0) {
                    String strErrInfo = Comm_App_Err_Info;
                    Comm_App_Err_Info = null;
                    SendErr(strErrInfo);
                }
            }
            Inter_Progress.SetProgressMax(value);
        }
    }

    /**
     * 设置下载完成文件总数
     */
    private static void SetProgressValue(long value) {
        if (Inter_Progress != null) {
            Inter_Progress.SetProgressValue(value);
        }
    }

    /**
     * 结束
     */
    private static void DissProgress() {
        // Pending error text is sent before the listener is told to finish, and is cleared so the
        // same message is not sent twice.
        if (Comm_App_Err_Info != null && Comm_App_Err_Info.length() > 0) {
            String strErrInfo = Comm_App_Err_Info;
            Comm_App_Err_Info = null;
            SendErr(strErrInfo);
        }
        if (Inter_Progress != null) {
            Inter_Progress.DissProgress();
        }
    }

    private static void SendErr(String Info) {
        if (Inter_Progress != null) {
            Inter_Progress.SendErr(Info);
        }
    }
}
