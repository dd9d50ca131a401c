/*
 * Unchecked exception that carries a string code next to its message. Instances come only from the
 * two create factories, which take the code from an ExceptionCode.
 */
package com.mitator.saas.fresh.exception;

/**
 * A refusal or failure of a SaaS call, with the server's (or the client's) code.
 */
public class BusinessException extends RuntimeException {
    private final String code;

    private BusinessException(String code, String message) {
        super(message);
        this.code = code;
    }

    public static BusinessException create(ExceptionCode exceptionCode) {
        return create(exceptionCode, exceptionCode.getMessage());
    }

    /**
     * The message may differ from the ExceptionCode's own text while the code stays the same.
     */
    public static BusinessException create(ExceptionCode exceptionCode, String message) {
        return new BusinessException(exceptionCode.getCode(), message);
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Puts the code in the text, which plain RuntimeException output would leave out.
        return "BusinessException{code=" + code + ", message=" + getMessage() + "}";
    }
}
