package com.mitator.auth.bean;

/**
 * The device information for activation: code 0 and the JSON in data, or an error.
 */
public class AuthActiveDeviceResponse {
    public int code;
    public String message;
    public String data;

    public AuthActiveDeviceResponse(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }
}
