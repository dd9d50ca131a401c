/*
 * Turns any exception thrown while handling an HTTP request into a logged error and a JSON
 * response.
 */
package com.mitator.scale.sync.data.server.server;

import com.mitator.scale.sync.data.config.SyncExceptionLogger;
import com.yanzhenjie.andserver.error.HttpException;
import com.yanzhenjie.andserver.framework.ExceptionResolver;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

public class ServerExceptionResolver implements ExceptionResolver {

    @Override
    public void onResolve(HttpRequest request, HttpResponse response, Throwable throwable) {
        SyncExceptionLogger.logError("server service onResolve exception:", throwable);
        // HttpException keeps its own status code, and any other throwable becomes 500. The body
        // is the status plus the message, for example "500:null" when the throwable has no
        // message.
        if (throwable instanceof HttpException) {
            response.setStatus(((HttpException) throwable).getStatusCode());
        } else {
            response.setStatus(500);
        }

        String message = response.getStatus() + ":" + throwable.getMessage();
        response.setBody(new JsonBody(message));
    }

}
