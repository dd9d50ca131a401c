/*
 * Lists the error codes as enum constants, each pairing a code string with a default message.
 * Callers map a code back to its constant with fromCode, which scans the constants in declaration
 * order. The setters change the shared constant itself, and each returns it so calls can be
 * chained.
 */
package com.mitator.fresh.model.sync.client.exception;

public enum ExceptionCode {

    // 通用的错误码
    SUCCESS("00000","成功"),
    CLIENT_ERROR("A0001","客户端错误"),
    INVALID_AUTHORIZATION("A1000","认证无效"),
    INVALID_PASSWORD_ERROR("A1001","账号或密码错误"),
    EXISTED_ERROR("A3000","已存在"),
    NOT_FOUND_ERROR("A3001","不存在"),
    FILE_UPLOAD_ERROR("A3002","文件上传错误"),
    CLASS_ID_OVER_LIMIT_ERROR("A3100","超出了种类最大限制（1000）"),
    LICENSE_ERROR("A4000","软件授权失败"),
    LICENSE_INVALID_ERROR("A4001","软件授权无效"),
    LICENSE_LOCK_ERROR("A4002","软件授权锁定"),
    LICENSE_EXPIRED_ERROR("A4003","产品授权过期"),
    LICENSE_INSUFFICIENT_ERROR("A4004","产品授权数量不足"),
    LICENSE_DEACTIVATION_OVERLIMITS_ERROR("A4005","软件授权注销次数超限"),
    LICENSE_DEACTIVATION_ERROR("A4005","软件授权注销失败"),

    SYSTEM_ERROR("B0001","系统执行错误"),

    THIRDPART_SYSTEM_ERROR("A0001","调用第三方服务出错"),
    NETWORK_ERROR("E1001","网络异常"),
    UNKNOWN_ERROR("E1000","")
    ;

    private  ExceptionCode(String code,String message){
        setCode(code);
        setMessage(message);
    }

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    /**
     * The new value is seen by every later lookup or caller, because each constant exists once per
     * class loader.
     */
    public ExceptionCode setCode(String code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ExceptionCode setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Returns the first matching constant in declaration order, so a code shared by two constants,
     * such as "A4005" or "A0001", always resolves to the one declared earlier; a null argument
     * matches nothing and yields UNKNOWN_ERROR.
     */
    public static ExceptionCode fromCode(String code){
        for(int i = 0;i < ExceptionCode.values().length;i++){
            if(ExceptionCode.values()[i].code.equals(code)){
                return ExceptionCode.values()[i];
            }
        }
        // A code that did not match is reported as the single UNKNOWN_ERROR constant, which keeps
        // its declared code.
        return UNKNOWN_ERROR;
    }

}
