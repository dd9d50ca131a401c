/*
 * Type that ExceptionHandler throws when wrapping a failure whose code belongs to DETECTOR_MODULE.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception;

public class DetectorException extends AiBaseException {
    public DetectorException(ErrorCodeEnum problemDescription, String message) {
        super(problemDescription, message);
    }
}
