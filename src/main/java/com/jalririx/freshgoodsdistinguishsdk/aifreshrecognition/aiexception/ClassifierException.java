/*
 * Type that ExceptionHandler throws when wrapping a failure whose code belongs to
 * CLASSIFIER_MODULE.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception;

public class ClassifierException extends AiBaseException {
    public ClassifierException(ErrorCodeEnum problemDescription, String message) {
        super(problemDescription, message);
    }
}
