/*
 * Base type for parsed server error bodies; the handled flag tells the HTTP engine whether to pass
 * the response on or fail the call.
 */
package com.mitator.scale.sync.data.client.bean;

import java.io.Serializable;

public abstract class BaseErrorResponse implements Serializable {

    //是否是有效的响应（true：已经正确处理该错误，false:还需要继续处理该错误）
    protected boolean isHandled;

    public boolean isHandled() {
        return isHandled;
    }

    public void setHandled(boolean handled) {
        isHandled = handled;
    }

    public abstract boolean isEmpty();

}
