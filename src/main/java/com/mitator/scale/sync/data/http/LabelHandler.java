/*
 * Exchanges a label file with a peer over HTTP. A GET reads the first file found in the labels
 * folder and returns its text. Any other method (the route also allows POST) takes the request
 * body as label content and broadcasts it within the app under a fixed action. No state is kept
 * between requests: the GET path depends on the folder contents and the POST path on the globally
 * stored application context.
 */
package com.mitator.scale.sync.data.http;

import android.content.Context;
import android.content.Intent;

import com.mitator.scale.sync.data.config.SFDSConstants;
import com.mitator.scale.sync.data.config.SFDataSharingGlobals;
import com.mitator.scale.sync.data.config.SyncExceptionLogger;
import com.mitator.scale.sync.data.util.FileLogger;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.body.StringBody;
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
import com.yanzhenjie.andserver.util.MediaType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class LabelHandler extends MappingHandler {

    private Object service;

    public LabelHandler(Object host,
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

        FileLogger.log("get pc label handle");
        // The method is compared by name, case-insensitively, so only GET takes the read branch
        // and every other method falls to the broadcast branch.
        if(request.getMethod().toString().equalsIgnoreCase("get")){
            String picFolder = SFDSConstants.PATH_LABELS;
            File file = new File(picFolder);
            File fileDefault = null;
            try {
                // listFiles returns null when the folder is missing or unreadable. Its order is
                // not defined, so which file counts as first can vary when several are present.
                File[] files = file.listFiles();
                if (files != null && files.length >= 1) {
                    fileDefault = files[0];
                }
            } catch (Exception e) {
                SyncExceptionLogger.logError("AppMethods getCustomLabelFileDefault :", e);
            }
            if (fileDefault == null) {
                // 403 with a message tells the caller this device has no label file to share.
                response.setStatus(403);
                return new ObjectView(true, "被同步设备标签文件为空");
            } else {
                String filePath = fileDefault.getAbsolutePath();
                StringBuffer buffer = new StringBuffer();
                InputStream is = new FileInputStream(filePath);
                String line; // 用来保存每行读取的内容
                // InputStreamReader without a charset decodes with the platform default, while the
                // reply is declared as UTF-8.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                line = reader.readLine(); // 读取第一行
                while (line != null) { // 如果 line 为空说明读完了
                    buffer.append(line); // 将读到的内容添加到 buffer 中
                    // A newline is appended after every line, so the reply always ends with one
                    // even if the file did not, and Windows line endings become plain newlines.
                    buffer.append("\n"); // 添加换行符
                    line = reader.readLine(); // 读取下一行
                }

                reader.close();
                is.close();
                String string = buffer.toString();
                StringBody resBodyLabel = new StringBody(string, new MediaType(MediaType.TEXT_PLAIN, StandardCharsets.UTF_8));
                response.setStatus(200);
                response.setBody(resBodyLabel);
                return new ObjectView(true, string);
            }
        }else{


            RequestBody body = request.getBody();
            String s = body.string();
            FileLogger.log("get pc label handle post content:"+s);
            // Without an application context the posted content is only logged and dropped, but
            // the caller still gets an empty success view.
            if (SFDataSharingGlobals.appContext != null) {
                Intent intent = new Intent("com.mitator.datasharing.receiver.label");
                // The content travels as the string extra receive_label on the broadcast action.
                intent.putExtra("receive_label", s);
                SFDataSharingGlobals.appContext.sendBroadcast(intent);
            }
            return new ObjectView(true, "");
        }
    }
}
