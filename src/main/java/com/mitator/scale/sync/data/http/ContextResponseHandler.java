/*
 * Answers a mapped HTTP route with the product code list. It takes the Android Context from the
 * request attributes and passes it, with the response only, to the target's listProductCodes. The
 * resulting string becomes the body. The constructor's target must be a ProductFeatureService,
 * since onHandle casts it unchecked.
 */
package com.mitator.scale.sync.data.http;

import android.content.Context;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

public final class ContextResponseHandler extends MappingHandler {

    private Object target;

    public ContextResponseHandler(Object target, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(target, mapping, addition, crossOrigin);
        this.target = target;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        // A missing "android.context" attribute yields null, which reaches listProductCodes as is.
        Context context = (Context) request.getAttribute("android.context");
        String requestPath = request.getPath();
        HttpMethod requestMethod = request.getMethod();
        Object converterObj = request.getAttribute("http.message.converter");
        MessageConverter converter = null;
        if (converterObj != null && converterObj instanceof MessageConverter) {
            converter = (MessageConverter) converterObj;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        if (requestMethod.allowBody()){
            request.getBody();
        }
        getPathVariable(requestPath);
        String productCodes = ((ProductFeatureService) target).listProductCodes(context, response);

        // The REST flag makes AndServer write the code string straight into the response instead
        // of looking up a view.
        return new ObjectView(true, productCodes);
    }
}
