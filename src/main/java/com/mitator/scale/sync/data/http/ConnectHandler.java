/*
 * Answers the connect route with a plain-text reply carrying the current time, so a client can
 * check that the server is reachable. The route adapter builds it with the shared feature service
 * as host. Each request goes through onHandle, which sets status 200 and the body directly on the
 * response and also returns the same text in the view.
 */
package com.mitator.scale.sync.data.http;

import android.content.Context;

import com.blankj.utilcode.util.TimeUtils;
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

import java.util.Date;
import java.util.Map;

public final class ConnectHandler extends MappingHandler {

    /**
     * The host object given by the route adapter, kept here alongside the copy passed to the
     * superclass.
     */
    private Object service;

    public ConnectHandler(Object host,
                          Mapping mapping,
                          Addition addition,
                          CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        this.service = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        // Prologue shared with the other handlers: it reads the context, path, method, converter,
        // multipart view, body and path variables before the route-specific work.
        Context context = (Context) request.getAttribute("android.context");
        String pathInfo = request.getPath();
        HttpMethod method = request.getMethod();
        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = attribute != null && attribute instanceof MessageConverter ? (MessageConverter)attribute : null;
        MultipartRequest multiPart = request instanceof MultipartRequest ? (MultipartRequest)request : null;
        // The body is only read when the HTTP method permits one, so a GET gives null here.
        RequestBody req = method.allowBody() ? request.getBody() : null;
        Map<String, String> params = this.getPathVariable(pathInfo);

        // The time text comes from TimeUtils with its default pattern. The same string is set as
        // the response body and wrapped in the returned view.
        String tem = "connect success："+TimeUtils.date2String(new Date());
        StringBody resBody = new StringBody(tem);
        response.setBody(resBody);
        response.setStatus(200);
        return new ObjectView(true, tem);
    }
}
