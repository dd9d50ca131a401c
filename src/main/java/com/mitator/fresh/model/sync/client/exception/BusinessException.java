/*
 * Defines a runtime exception that carries a string error code beside its message, built through
 * static factories from an ExceptionCode constant. A factory call either takes the constant's
 * default message or replaces it with a caller's text while keeping the constant's code.
 */
package com.mitator.fresh.model.sync.client.exception;

import java.text.MessageFormat;

public class BusinessException extends RuntimeException{


    private String code;
    private String message;

    public static BusinessException create(ExceptionCode code){
        return new BusinessException(code.getCode(),code.getMessage());
    }

    /**
     * Only the message differs from the one-argument factory; the code still comes from the
     * constant.
     */
    public static BusinessException create(ExceptionCode code,String message){
        return new BusinessException(code.getCode(),message);
    }

    private BusinessException(String code,String message) {
        super(message);
        setCode(code);
        setMessage(message);
    }


    /**
     * Formats the pattern with MessageFormat before delegating, so a pattern "{0} missing" with
     * argument "id" becomes "id missing".
     */
    private BusinessException(String code,String message,Object... args){
        this(code, MessageFormat.format(message,args));
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Overrides Throwable's accessor, so a later setMessage call changes what getMessage reports.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
