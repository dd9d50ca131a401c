package com.jalririx.freshgoodsdistinguishsdk.exception;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class ModelIdNameMapException extends Exception{

    /**
     * Instantiates a new Model id name map exception.
     *
     * @param message the message
     */
    public ModelIdNameMapException(String message) {
        super(message);
    }
}
