/*
 * Product sync result codes, each with a changeable message that toString returns.
 */
package com.mitator.scale.sync.product;

public enum  SFProductSyncErrorCode {
    SUCCESS("成功"),
    PARAM_ERROR("参数错误"),
    UNINIT("未初始化"),
    UNKNOWN("未知错误")
    ;
    String message;

    SFProductSyncErrorCode(String message){
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOk(){
        // Only SUCCESS passes, because it is declared first.
        return this.ordinal() == 0;
    }

    public SFProductSyncErrorCode setMessage(String message) {
        // Constants are shared, so this changes the message for every later use.
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return message;
    }
}
