/*
 * Checked exception that only carries a message, declared by the authorization interface.
 */
package com.mideto.aiservice.authorization.auth;

/** 授权网络请求异常. */
public class AuthResponseException extends Exception {

    public AuthResponseException(String msg) {
        super(msg);
    }
}
