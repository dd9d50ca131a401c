/*
 * Checked IOException subtype that carries a single detail message.
 */
package com.mitator.scale.sync.data.exception;

import java.io.IOException;

public class NetworkException extends IOException {
    public NetworkException(String detailMessage) {
        super(detailMessage);
    }
}
