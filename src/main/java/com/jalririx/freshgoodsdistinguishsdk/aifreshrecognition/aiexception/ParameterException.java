/*
 * Type that ExceptionHandler throws when wrapping a failure whose code belongs to PARAMS_MODULE.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception;

public class ParameterException extends AiBaseException {
    public ParameterException(ErrorCodeEnum problemDescription, String message) {
        super(problemDescription, message);
    }
}
