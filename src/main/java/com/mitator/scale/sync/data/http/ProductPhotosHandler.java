/*
 * Packs the product photos a caller does not yet have into one zip and streams it back. The
 * request body is a JSON array of product codes the caller already holds. The photo folder is
 * listed through ProductPhotoFilter, built around the shared ProductFeatureService, and photos
 * whose base name matches a sent code are dropped. The rest are zipped into a temporary file next
 * to the fixed zip path, and that file is deleted once written out, so each request builds its
 * own. When nothing qualifies or zipping fails, the reply is 200 with no body.
 */
package com.mitator.scale.sync.data.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.mitator.scale.sync.data.config.SFDSConstants;
import com.mitator.scale.sync.data.config.SyncExceptionLogger;
import com.mitator.scale.sync.data.util.FileLogger;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.body.FileBody;
import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ProductPhotosHandler extends MappingHandler {

    private Object service;

    public ProductPhotosHandler(Object host,
                          Mapping mapping,
                          Addition addition,
                          CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        this.service = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        Context context = (Context) request.getAttribute("android.context");
        String pathInfo = request.getPath();
        HttpMethod method = request.getMethod();
        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = attribute != null && attribute instanceof MessageConverter ? (MessageConverter)attribute : null;
        MultipartRequest multiPart = request instanceof MultipartRequest ? (MultipartRequest)request : null;
        RequestBody req = method.allowBody() ? request.getBody() : null;
        Map<String, String> params = this.getPathVariable(pathInfo);
        File imgZip = null;

        File picFolder;
        FileLogger.log("get product photos handler handle enter");
        // codes of the photos the caller already has
        List<String> inputCodeList = JSON.parseArray(request.getBody().string(), String.class);
        // A null parse result is replaced by an empty list, so every photo that passes the filter
        // is sent.
        if(inputCodeList == null){
            inputCodeList = new ArrayList<>();
        }
        picFolder = new File(SFDSConstants.PATH_PRODUCT_PIC);
        if(picFolder.exists() ){
            // The host is cast to ProductFeatureService, so this handler only works when
            // registered with that service as host, as the route adapter does.
            File[] needSyncFiles = picFolder.listFiles(new ProductPhotoFilter(((ProductFeatureService)service)));
            if(needSyncFiles != null && needSyncFiles.length >= 1){
                ArrayList<File> files = new ArrayList<File>();
                for(int i=0;i<needSyncFiles.length;i++){
                    try{
                        File f =  needSyncFiles[i];
                        String nameNoExt ;
                        if(f == null){
                            nameNoExt = "";
                        }else{
                            String name = f.getName();
                            // The base name is the text before the last dot, so A100.jpg gives
                            // A100. A name without a dot makes substring throw, and the catch
                            // below then skips that file.
                            nameNoExt = name.substring(0,name.lastIndexOf("."));
                        }
                        // Exact, case-sensitive match against the caller's codes.
                        if( !inputCodeList.contains(nameNoExt)){
                            files.add(needSyncFiles[i]);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                FileLogger.log("get product photo create photos zip file:"+files.size() );
                if(files.size() >= 1){

                    File fixedZip = new File(SFDSConstants.ZIP_FILE_PATH_PRODUCT_PIC);
                    // Any stale file at the fixed zip path is removed first. The archive itself
                    // goes to a uniquely named temp file, so concurrent requests do not overwrite
                    // each other's zip.
                    FileUtils.delete(fixedZip);
                    try{
                        FileUtils.createOrExistsDir(fixedZip.getParentFile());
                        imgZip = File.createTempFile("photos", ".zip", fixedZip.getParentFile());
                        ZipUtils.zipFiles(files,imgZip);
                    }catch (Exception e){
                        SyncExceptionLogger.logError("get product photo create photos zip file :",e);
                        // On failure the partial temp file is removed and imgZip is reset, so the
                        // reply falls back to an empty 200.
                        FileUtils.delete(imgZip);
                        imgZip = null;
                    }
                }
            }
        }


        FileBody resBody = null;
        if(imgZip == null){
            FileLogger.log("server service getProductPhotos zip file is null:");
            response.setStatus(200);
        }else{
            final File zip = imgZip;
            // Deleting inside finally removes the temp zip after the transfer, whether or not
            // writing to the client succeeded.
            resBody = new FileBody(imgZip){
                @Override
                public void writeTo(OutputStream output) throws IOException {
                    try{
                        super.writeTo(output);
                    }finally{
                        FileUtils.delete(zip);
                    }
                }
            };
            // The download name offered to the client is the fixed zip file name, not the random
            // temp name.
            response.setHeader("Content-Disposition", "attachment;filename=" + new File(SFDSConstants.ZIP_FILE_PATH_PRODUCT_PIC).getName());
            response.setStatus(200);
            response.setBody(resBody);
        }

        // resBody is null when no zip was built.
        return new ObjectView(true, resBody);
    }
}
