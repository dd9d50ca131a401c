/*
 * Serves product feature data from the recognition module's in-memory cache to HTTP callers. Each
 * method first fetches the update manager lazily from SFAiFreshManager and keeps it in a field, so
 * any method may be called first and later calls reuse the same instance. listProductCodes returns
 * which products have features, queryProductFeatures returns the newest features for the requested
 * products, and hasProductFeature answers a single-code check within the package.
 */
package com.mitator.scale.sync.data.http;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.mitator.recognition.SFAiFreshManager;
import com.mitator.recognition.SFAiUpdateManager;
import com.mitator.recognition.db.bean.ProductFeature;
import com.mitator.scale.sync.data.bean.request.SFLocalGetFeatureRequest;
import com.mitator.scale.sync.data.util.FileLogger;
import com.yanzhenjie.andserver.error.HttpException;
import com.yanzhenjie.andserver.framework.body.StringBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProductFeatureService {

    /**
     * Obtained from SFAiFreshManager.getInstance and cast, so that instance must be an
     * SFAiUpdateManager or the first call fails with ClassCastException.
     */
    private SFAiUpdateManager updateManager;

    public String listProductCodes(Context appContext, HttpResponse response)
            throws HttpException, IOException {

        if (this.updateManager == null) {
            this.updateManager = (SFAiUpdateManager) SFAiFreshManager.getInstance(appContext);
        }
        ConcurrentHashMap<String, List<ProductFeature>> productFeatureList = this.updateManager.getCachedProductFeatureList();
        // Keys of the cached map are product codes. A ConcurrentHashMap gives no defined order, so
        // the order of the JSON array can change between calls.
        Set<String> productCodes = productFeatureList.keySet();
        List<String> retList = new ArrayList<String>(productCodes);
        String ret = GsonUtils.toJson(retList);

        StringBody resBody = new StringBody(ret, new MediaType(MediaType.APPLICATION_JSON_UTF8, StandardCharsets.UTF_8));
        response.setStatus(200);
        response.setBody(resBody);
        return ret;
    }

    /**
     * Whether the product has learned features on this scale.
     */
    boolean hasProductFeature(Context appContext, String productCode) {
        if (this.updateManager == null) {
            this.updateManager = (SFAiUpdateManager) SFAiFreshManager.getInstance(appContext);
        }
        // ConcurrentHashMap does not accept null keys, so a null product code throws
        // NullPointerException rather than returning false.
        return this.updateManager.getCachedProductFeatureList().containsKey(productCode);
    }


    /**
     * 通过 products Codes 查询Feature特征列表数据
     */
    public String queryProductFeatures(Context appContext, HttpRequest request, HttpResponse response)
            throws HttpException, IOException {
        RequestBody body = request.getBody();
        String reqS = body.string();
        // An empty or missing body answers 400 and returns null without setting a response body.
        if (TextUtils.isEmpty(reqS)) {
            response.setStatus(400);
            return null;
        } else {
            SFLocalGetFeatureRequest reqBean = com.mitator.recognition.util.GsonUtils.fromJson(reqS, SFLocalGetFeatureRequest.class);
            FileLogger.log("get product feature handler req :" + reqS);
            FileLogger.log("get product feature handler req-bean :" + reqBean);

            if (this.updateManager == null) {
                this.updateManager = (SFAiUpdateManager) SFAiFreshManager.getInstance(appContext);
            }
            ConcurrentHashMap<String, List<ProductFeature>> productFeatureList = this.updateManager.getCachedProductFeatureList();
            List<ProductFeature> retList = new ArrayList<ProductFeature>();
            List<String> productCodeList = reqBean.getRequestProductCodeList();
            // Caps how many features are returned per product code, not overall; zero or a
            // negative value returns nothing for any code.
            int maxRequestCount = reqBean.getMaxRequestCount();

            // Codes absent from the cache or mapped to an empty list add nothing, and a code
            // listed twice adds its features twice.
            for (String pc:
            productCodeList) {
                try{
                    List<ProductFeature> pfs = productFeatureList.get(pc);
                    if (pfs != null && !pfs.isEmpty()){
                        // Walks the list from its end backwards, so the last-stored entries come
                        // first; for example, five features with a limit of 2 yield indices 4 then
                        // 3.
                        int limitI = 0;
                        //判断每个商品的requestcount
                        for(int i= pfs.size() -1;i >= 0 && limitI < maxRequestCount;i--)
                        {
                            retList.add(pfs.get(i));
                            limitI ++;
                        }
                    }
                }catch (Exception e){
                    // A failure on one code is printed, and the loop goes on with the next code.
                    e.printStackTrace();
                }


            }


            // Serialized with the recognition module's GsonUtils, the same one used to parse the
            // request, while listProductCodes uses the utilcode GsonUtils.
            String ret = com.mitator.recognition.util.GsonUtils.toJson(retList);

            StringBody resBody = new StringBody(ret,  new MediaType(MediaType.APPLICATION_JSON_UTF8, StandardCharsets.UTF_8));
            response.setStatus(200);
            response.setBody(resBody);
            FileLogger.log("get product feature handler response finish");
            return ret;
        }
    }
}
