/*
 * Type that ExceptionHandler throws when wrapping a failure whose code belongs to
 * PREDICTOR_MODULE.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception;

public class PredictorException extends AiBaseException {
    public PredictorException(ErrorCodeEnum problemDescription, String message) {
        super(problemDescription, message);
    }
}
