package com.mitator.scale.sync.product;

public enum SFMqErrorCode {
    SUCCESS("成功"),
    PARAM_ERROR("参数错误"),
    UNINIT("未初始化"),
    INIT_FAILED("初始化失败"),
    LICENSE_NOT_ACTIVATED("设备未激活"),
    INVALID_STATUS("状态无效"),
    UNKNOWN("未知错误")
    ;
    String message;
    String extraMessage = "";

    SFMqErrorCode(String message){
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOk(){
        return this == SUCCESS;
    }

    /**
     * The constants are shared, so the extra message stays until the next call replaces it.
     */
    public SFMqErrorCode setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
        return this;
    }

    @Override
    public String toString() {
        return extraMessage == null || extraMessage.isEmpty() ? message : message + ":" + extraMessage;
    }
}
