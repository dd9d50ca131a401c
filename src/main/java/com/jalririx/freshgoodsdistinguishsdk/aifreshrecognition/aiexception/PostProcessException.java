/*
 * Type that ExceptionHandler throws when wrapping a failure whose code belongs to
 * POST_PROCESS_MODULE.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception;

public class PostProcessException extends AiBaseException {
    public PostProcessException(ErrorCodeEnum problemDescription, String message) {
        super(problemDescription, message);
    }
}
