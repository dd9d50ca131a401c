package com.jalririx.freshgoodsdistinguishsdk.exception;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class RecognitionDataMergeException extends Exception{

    /**
     * Instantiates a new Recognition data merge exception.
     *
     * @param message the message
     */
    public RecognitionDataMergeException(String message) {
        super(message);
    }
}
