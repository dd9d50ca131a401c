package com.jalririx.freshgoodsdistinguishsdk.exception;

/**
 * Extends Error, so catch (Exception) blocks never catch it.
 */
public class BaseError extends Error{

    /**
     * Instantiates a new Base error.
     *
     * @param message the message
     */
    public BaseError(String message) {
        super(message); }
}
