/*
 * Type that ExceptionHandler throws when wrapping a failure whose code belongs to ROI_MODULE.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception;

public class RoiException extends AiBaseException {
    public RoiException(ErrorCodeEnum problemDescription, String message) {
        super(problemDescription, message);
    }
}
