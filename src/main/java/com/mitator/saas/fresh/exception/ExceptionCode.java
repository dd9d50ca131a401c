/*
 * Defines the error codes and messages the application reports, each constant pairing a short code
 * string with a Chinese description. fromCode scans the constants in order to map a code back to
 * its constant, while getErrorInfo and toString format both values for display. The setters change
 * the enum constant itself. Any such change is therefore shared by every reference to that
 * constant in the program and affects later fromCode lookups.
 */
package com.mitator.saas.fresh.exception;

public enum ExceptionCode {

    SUCCESS("00000", "成功"),

    /***************************************
     * 客户端错误
     ***************************************/
    CLIENT_ERROR("A0001", "客户端错误"),

    /**
     * 用户登陆错误
     */
    INVALID_AUTHORIZATION("A1000", "认证无效"),
    INVALID_PASSWORD_ERROR("A1001", "账号或密码错误"),

    /**
     * 资源重复或不存在
     */
    EXISTED_ERROR("A3000", "已存在"),
    NOT_FOUND_ERROR("A3001", "不存在"),

    /**
     * 文件上传错误
     */
    FILE_UPLOAD_ERROR("A3002", "文件上传错误"),

    /**
     * 添加商品的错误
     */
    CLASS_ID_OVER_LIMIT_ERROR("A3100", "超出了种类最大限制（1000）"),


    /***************************************
     * 软件授权校验错误
     ***************************************/
    LICENSE_ERROR("A4000", "软件授权失败"),
    LICENSE_INVALID_ERROR("A4001", "软件授权无效"),
    LICENSE_LOCK_ERROR("A4002", "软件授权锁定"),
    LICENSE_EXPIRED_ERROR("A4003", "产品授权过期"),
    LICENSE_INSUFFICIENT_ERROR("A4004", "产品授权数量不足"),
    LICENSE_DEACTIVATION_OVERLIMITS_ERROR("A4005", "软件授权注销次数超限"),
    LICENSE_DEACTIVATION("A4006", "软件授权已解绑"),
    LICENSE_ITEM_NOT_FOUND("A4007", "激活码不存在"),
    LICENSE_ITEM_INVALID("A4008", "激活码不在有效期"),
    LICENSE_ITEM_UNACTIVATED("A4009", "激活码未激活"),
    LICENSE_ITEM_INFO_ERROR("A4010", "激活码绑定信息不一致"),
    LICENSE_DEACTIVATION_ERROR("A4011", "软件授权注销失败"),
    LICENSE_ITEM_APP_KEY_ERROR("A4012", "激活码与软件不匹配"),
    LICENSE_TRIAL_ERROR("A4020", "该设备已经试用过，不可重复试用"),


    /***************************************
     * 系统执行错误
     ***************************************/
    SYSTEM_ERROR("B0001", "系统执行错误"),

    /***************************************
     * 调用第三方服务错误
     ***************************************/
    THIRDPART_SYSTEM_ERROR("C0001", "调用第三方服务出错"),

    /***************************************
     * 操作系统错误
     ***************************************/
    NETWORK_ERROR("E1001", "网络异常"),
    NETWORK_ON_MAIN_ERROR("E1002", "网络访问需要在子线程"),
    SYSTEM_ERROR_CLIENT("E1003", "客户端异常"),

    /**
     * Its code E1000 comes after E1003 in the declarations; fromCode matches by value, so
     * declaration order does not affect lookups.
     */
    UNKNOWN_ERROR("E1000", "");

    /**
     * 异常码
     */
    private String code;
    /**
     * 异常描述
     */
    private String message;

    ExceptionCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns this to allow chaining, for example NOT_FOUND_ERROR.setMessage(...).getErrorInfo();
     * the new value stays on the single shared constant.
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
     * Calls equals on each stored code, so every stored code must be non-null; a null argument
     * matches nothing and yields UNKNOWN_ERROR.
     */
    public static ExceptionCode fromCode(String code) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].code.equals(code)) {
                return values()[i];
            }
        }
        // A code that did not match is reported as the single UNKNOWN_ERROR constant, which keeps
        // its declared code.
        return ExceptionCode.UNKNOWN_ERROR;
    }

    /**
     * Puts the message before the code in parentheses; INVALID_PASSWORD_ERROR yields
     * 账号或密码错误(A1001).
     */
    public String getErrorInfo() {
        return message + "(" + code + ")";
    }

    /**
     * Overrides Enum.toString, so string concatenation and logging show the code and message
     * rather than the constant name.
     */
    @Override
    public String toString() {
        return "{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
