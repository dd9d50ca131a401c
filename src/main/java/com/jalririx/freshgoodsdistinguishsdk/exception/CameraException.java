package com.jalririx.freshgoodsdistinguishsdk.exception;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class CameraException extends Exception{

    /**
     * Instantiates a new Camera exception.
     *
     * @param message the message
     */
    public CameraException(String message) {
        super(message);
    }
}
