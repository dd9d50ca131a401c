package com.jalririx.freshgoodsdistinguishsdk.exception;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class BaseException extends  Exception{

    /**
     * Instantiates a new Base exception.
     *
     * @param message the message
     */
    public BaseException(String message) { super(message); }
}
