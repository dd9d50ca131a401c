/*
 * Result codes for data-sharing operations, each carrying a display message that toString returns;
 * isOk is true only for SUCCESS.
 */
package com.mitator.scale.sync.data;

public enum SFDataSharingErrorCode {
    //正常
    SUCCESS("成功"),
    //参数错误
    PARAM_ERROR("参数错误"),
    EMPTY_DEVICE("未设置主服务"),
    SYSTEM_BUSY("已在同步中"),
    SERVER_BUSY("服务已运行"),
    UNKNOWN("未知错误");

    String message;

    SFDataSharingErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOk() {
        switch (this) {
            case SUCCESS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Changes the message on the shared constant itself, so every later use of that constant sees
     * the new text; returns the constant for chaining.
     */
    public SFDataSharingErrorCode setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return this.message;
    }
}
