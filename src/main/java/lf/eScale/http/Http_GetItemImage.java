/*
 * Downloads product images for the goods stored in the local table. The goods list is split into
 * pages of 20, each page is posted to the image server, and the reply is parsed into item numbers,
 * image URLs and lasttime stamps. Each entry is then downloaded, skipped or has its local jpg
 * deleted. Progress and errors go to an optional listener set by Comm_get_item_Images, and the
 * error text is a static field, so every instance reads and overwrites the same message.
 */
package lf.eScale.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lf.eScale.ui.comm.FileUtil;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.model.Goods;

import okhttp3.Response;

public class Http_GetItemImage {

    /**
     * Stays null unless Comm_get_item_Images sets it; while null, every progress and error helper
     * does nothing.
     */
    private Lb_Keys.OnProgressListener Inter_Progress = null;

    static String Comm_App_Err_Info = null;//Http Err Info
    /**
     * Advanced once per image entry across all pages and only ever incremented here, so a second
     * run on the same instance keeps counting from where the first stopped.
     */
    long i_step_value = 1;//接口进度 step
    public void setErrorMsg(String msg){
        Comm_App_Err_Info=msg;
    }

    public String getErrorMsg(){
        return Comm_App_Err_Info;
    }
    /**
     * Returns 0 only when the last page attempted succeeded; with no goods the loop never runs and
     * the initial 1 is returned.
     */
    public int Comm_get_item_Images(Lb_Keys.OnProgressListener OnInter_Progress) {
        int iRet = 1;
        Inter_Progress = OnInter_Progress;

        int icount = 0;
        ArrayList<Goods> ar_goods = new ArrayList<>();
        dal_goods dal = new dal_goods();

        ar_goods = dal.getList(0,"","plu_code");
        icount = ar_goods.size();
        // With zero goods this also flushes any pending error message to the listener (see
        // SetProgressMax).
        SetProgressMax(icount);//设置进度条Max
        try {
            //分页请求，每次查询数量为20
            if (icount > 0) {
                int pagesize =20;
                // Pages round up, e.g. 45 goods gives 45/20 = 2 plus a remainder of 5, so 3 pages
                // covering 0–20, 20–40 and 40–45.
                int pagecount = icount/ pagesize;
                if ((icount% pagesize)>0){
                    pagecount++;
                }
                int errorcount;
                pages:
                for (int i =0;i<pagecount;i++){
                    errorcount = 0;
                    int start = i* pagesize;
                    int end;
                    // The last page ends at icount so a short final page is not overrun.
                    if (i==pagecount-1){
                        end = icount;
                    }else{
                        end = start+ pagesize;
                    }
                    // Each page gets up to six attempts: failures 1 to 5 retry, and the sixth
                    // stops everything.
                    while (true) {
                        iRet = Comm_App_getItemImages_POST(ar_goods, start, end);
                        if (iRet!=0 ){
                            FileUtil.writeLogsToFile("Comm_get_item_Images iRet!=0 "+ getErrorMsg());
                            errorcount++;
                            if (errorcount <6){
                                continue;
                            }
                            //多次重试失败，停止后续分页
                            SendErr(getErrorMsg());
                            // Leaves the labelled outer loop, so remaining pages are skipped and
                            // the non-zero iRet is returned.
                            break pages;
                        }
                        break;
                    }
                }
            }

            ar_goods.clear();

        } finally {
            // Runs even when an exception escapes, so the progress display is always dismissed.
            DissProgress();//结束时关闭进度条
        }

        return iRet;
    }

    /**
     * The third argument receives the end index computed by the caller. Returns 0 only after a 200
     * reply that parses and whose images all download, or that lists no images.
     */
    public int Comm_App_getItemImages_POST( ArrayList<Goods> GoodsList, int j_start, int j_count) {
        int iRet=1;
        Http_App pm = new Http_App(null);
        Response response=null;
        String pJsonReqPara;
        try {
            pJsonReqPara = Get_Json_Data.Json_UpLoadItem_Info("getItemImage", GoodsList,j_start, j_count);//拼接上传服务器要求格式

            //请求服务器获取图片Url，并下载图片
            response = pm.Http_DoPostJson_getItemImages(PubInfo.Get_Server_URL_Images_New("/ItemImages/getItemImagesUrl"),pJsonReqPara);

            if (response !=null){
                if (response.code() == 200) {
                    ArrayList<Http_ItemImage.PLU_Image> plu_images = new ArrayList<Http_ItemImage.PLU_Image>();

                    // The body is read once as a string; the parse result decides whether any
                    // download is attempted.
                    if (Comm_App_CheckImageUpdate_POST_Ret(plu_images, response.body().string()) == 0) {
                        iRet = 0;
                        if (plu_images.size() > 0) {

                            //下载图片到本地
                            iRet = Comm_App_PLU_DownloadImages_New(plu_images, false);//下载商品图片，下载完成后更新lasttime
                        }
                    }

                }else{
                    // Stores the status line, e.g. "404 Not Found", for the caller's log and error
                    // report.
                    setErrorMsg(String.valueOf(response.code())+" "+response.message());
                }
                response.close();
                response.body().close();
            }else{
                // A null response means the POST itself failed, so the Http_App error text is
                // copied over.
                setErrorMsg(pm.getErrorMsg());
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception leaves iRet at 1, which makes the caller retry this page.
            setErrorMsg(e.getMessage());
        }

        return iRet;
    }

    /**
     * Fills plu_images from the reply and returns 0 only when code is 0 and both jsondata and sign
     * are non-empty. A malformed body makes parseObject throw before the try, which reaches the
     * caller's catch instead.
     */
    public int  Comm_App_CheckImageUpdate_POST_Ret(ArrayList<Http_ItemImage.PLU_Image> plu_images, String ServerRet){
        int iRet = 1;
        int code = 1;
        String msg = "";

        JSONObject root = JSONObject.parseObject(ServerRet);
        code = root.getIntValue("code");
        msg = root.getString("msg");
        try {
            if (code == 0) {
                //解析json数据，解释成功后，iRet=0
                Log.i("Comm_App_CheckImageUpdate_POST_RET","success: code="+String.valueOf(code)+ " msg="+msg);
                // jsondata is first read as a string just to test it is present and non-empty,
                // then read again below as an array.
                String jsonData = root.getString("jsondata");
                String sign = root.getString("sign");

                if (jsonData!=null&&jsonData.length()>0&&sign!=null&&sign.length()>0) {
                    JSONArray items = root.getJSONArray("jsondata");;
                    Log.e("Comm_App_CheckImageUpdate_POST_RET","item count: "+items.size());

                    for (int i = 0, size = items.size(); i < size; i++) {
                        JSONObject item = items.getJSONObject(i);
                        String item_no = item.getString("item_no");
                        String image_url = item.getString("image_url");
                        String lasttime = item.getString("lasttime");
                        byte bsucceed = item.getByte("bsucceed");
                        // The fourth constructor argument is always 1, while bsucceed comes from
                        // each reply item.
                        plu_images.add(new Http_ItemImage.PLU_Image(item_no,image_url,lasttime,(byte) 1, bsucceed));
                    }

                    iRet =0;
                }else{
                    setErrorMsg("Err: JsonData or Sign is null");
                    Log.e("Comm_App_CheckImageUpdate_POST_RET","Err: JsonData or Sign is null");
                }
            }else{
                setErrorMsg("Err: code=" + String.valueOf(code)+ " msg="+msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setErrorMsg(e.getMessage());
        }finally {
            // Returning from finally discards any exception thrown in the try block, so the caller
            // sees only iRet and the stored message.
            return iRet;
        }
    }



    /**
     * Returns 1 as soon as one image fails all its download attempts, leaving later entries
     * unprocessed; otherwise 0 after every entry is handled.
     */
    public int Comm_App_PLU_DownloadImages_New(ArrayList<Http_ItemImage.PLU_Image> plu_images, Boolean ForceRefresh) {
        //判断URL；不为空：直接下载。   为空：删除此文件    !ForceRefresh(不强制请求)  存在此文件  lasttime比较
        int iRet = 1;
        int ImgCount = plu_images.size();

        String item_no;
        String lasttime;
        String imgUrl;
        Goods goods;
        dal_goods dal = new dal_goods();

        try {

            for (int index=0; index<ImgCount; index++) {
                item_no = plu_images.get(index).getItem_no();
                lasttime = plu_images.get(index).getLasttime();
                imgUrl = plu_images.get(index).getImageUrl();

                // Item numbers that would resolve outside the images directory, such as "../x",
                // are logged and skipped but still advance progress.
                if (!isInImagesDir(item_no)) {
                    FileUtil.writeLogsToFile("Comm_App_PLU_DownloadImages_New invalid item_no  " + item_no);
                    SetProgressValue(i_step_value++);
                    continue;
                }

                if (!TextUtils.isEmpty(imgUrl)){
                    Boolean bNeedDownloadFile = true;
                    // Without ForceRefresh an existing file is kept when the goods record is
                    // missing or its stored lasttime is not older. Strings compare
                    // lexicographically, e.g. stored "20" vs server "21" gives a negative result,
                    // so it downloads. An empty stored lasttime keeps the download.
                    if (!ForceRefresh) {//不刷新 文件存在；文件不存在；lasttime=null;lasttime<服务器返回时间
                        if (PubInfo.File_Exit(PubInfo.Get_Images_Dir(), item_no + ".jpg")) {//文件存在
                            goods = dal.getModel(item_no);
                            if (goods != null) {
                                if (!TextUtils.isEmpty(goods.getlasttime())) {
                                    if (goods.getlasttime().compareTo(lasttime) < 0) {
                                        bNeedDownloadFile = true;
                                    } else {
                                        bNeedDownloadFile = false;
                                    }
                                }
                            } else {
                                bNeedDownloadFile = false;
                            }
                        }
                    }

                    if (bNeedDownloadFile){
                        boolean b_status = false;
                        //下载图片到特定文件夹
                        for (int j = 0; j <= 6; j++) {
                            iRet = Comm_App_DownloadFile_New(imgUrl, item_no);
                            if (iRet == 0) {
                                b_status = true;
                                // lasttime is saved only after a successful write, so a failed
                                // image is compared as stale and retried on the next run.
                                dal.setLasttime(item_no, lasttime);//更新商品表中的lasttime
                                break;
                            }else{
                                FileUtil.writeLogsToFile("Comm_App_PLU_DownloadImages_New iRet!=0  "+item_no);
                            }
                            if (j >= 6) {
                                b_status = false;
                                break;
                            }
                        }
                        if (!b_status) {
                            return 1;
                        }
                    }
                }else{
                    // An empty URL from the server means the image was removed, so any local copy
                    // is deleted.
                    if (PubInfo.File_Exit(PubInfo.Get_Images_Dir(), item_no + ".jpg")) {
                        //删除存在的文件
                        PubInfo.deleteFile(PubInfo.Get_Images_Dir() + "/" + item_no + ".jpg");
                    }
                }
                SetProgressValue(i_step_value++);
            }
            iRet = 0;

        } catch(Exception e){
            e.printStackTrace();
            iRet = 1;
        }

        return iRet;
    }

    public int Comm_App_DownloadFile_New(String url, String tag) throws IOException {
        // The response is closed in finally whatever the result, including when the write throws.
        Response response = OkHttpUtil.getResponse(url,tag);
        try {
            return Comm_App_DownloadFile_New_Ret(response, tag);
        }finally {
            if (response!=null){
                response.close();
                response.body().close();
            }
        }
    }

    /**
     * Writes the file only when the length is known and positive, the status is 200, the tag is a
     * valid item number and it matches the request's tag; OkHttp reports an unknown length as -1,
     * which counts as failure.
     */
    public int Comm_App_DownloadFile_New_Ret(Response response,String tag){
        int iRet=1;
        long total = response.body().contentLength();
        Log.e("Comm_App_DownloadFile_Ret", "total------>" + total);

        String url = response.request().url().toString();
        if (total>0&&response.code()==200){
            Log.e("Comm_App_DownloadFile_Ret", "File Name: " + PubInfo.Other_GetFileNameFromURL(url));
            if (!TextUtils.isEmpty(tag) && isInImagesDir(tag)){
                //tag ==item_no
                if (tag.hashCode()==response.request().tag().hashCode()){
                    String file_name=tag;
                    String ret = PubInfo.File_Write(response, file_name+".jpg", true);
                    // Any result other than "OK" removes the partial file so a truncated image is
                    // not kept.
                    if (ret.equals("OK")) {
                        iRet = 0;
                    }else{
                        //删除不完整的文件
                        if (PubInfo.File_Exit(PubInfo.Get_Images_Dir(), file_name + ".jpg")) {
                            PubInfo.deleteFile(PubInfo.Get_Images_Dir() + "/" + file_name + ".jpg");
                        }
                    }
                }
            }
        }else {
            Log.e("Comm_App_DownloadFile_Ret", "File Name: " + PubInfo.Other_GetFileNameFromURL(url)+ " "+response.code()+" "+response.message());
        }
        return iRet;
    }

    private static boolean isInImagesDir(String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File(PubInfo.Get_Images_Dir()).getCanonicalFile();
            File target = new File(base, name + ".jpg").getCanonicalFile();
            // Requiring the base path plus a separator rejects names that resolve to the directory
            // itself or to a sibling such as "images2" that shares the prefix.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void SetProgressMax(long max) {
        if (Inter_Progress != null) {
            // A zero maximum with a stored error sends that error once and clears it before the
            // maximum is set.
            if (max==0&&!TextUtils.isEmpty(Comm_App_Err_Info)){
                String err = Comm_App_Err_Info;
                Comm_App_Err_Info=null;
                SendErr(err);
            }
            Inter_Progress.SetProgressMax(max);
        }
    }
    //设置进度条的数据
    private void SetProgressValue(long value) {
        if (Inter_Progress != null) {
            Inter_Progress.SetProgressValue(value);
        }
    }
    //取消进度条
    private void DissProgress() {
        if (Inter_Progress != null) {
            Inter_Progress.DissProgress();
        }
    }
    //错误提示
    private void SendErr(String info) {
        if (Inter_Progress != null) {
            Inter_Progress.SendErr(info);
        }
    }


}
