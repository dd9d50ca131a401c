package com.mitator.scale.sync.data.client.bean;

import android.text.TextUtils;

/**
 * The error body of the data-sharing server, as ServerExceptionResolver writes it: a JSON string
 * "status:message".
 */
public class OkHttpErrorResponse extends BaseErrorResponse {

    private String message;

    public OkHttpErrorResponse() {
    }

    public OkHttpErrorResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(message);
    }

    @Override
    public String toString() {
        return message;
    }
}
