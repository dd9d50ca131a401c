/*
 * Base checked exception that carries an ErrorCodeEnum, logs itself when built and exposes the
 * combined numeric code.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception;

import com.shuilan.loglib.CLog;

public class AiBaseException extends Exception {
    private final ErrorCodeEnum errorCodeEnum;

    public AiBaseException(ErrorCodeEnum errorCodeEnum,
                           String message) {
        super(message);
        this.errorCodeEnum = errorCodeEnum;
        // Logs as soon as it is constructed, so every instance is logged even if it is never
        // thrown.
        CLog.e(String.format("%s: %s", errorCodeEnum.getErrorMessage(), message));
    }

    @Override
    public String toString() {
        // Reports only the code and the enum message; the detail message stays available through
        // getMessage.
        return String.format("Error Code: %s from %s",
                errorCodeEnum.getErrorCode(),
                errorCodeEnum.getErrorMessage());
    }

    public int getErrorCode() {
        return errorCodeEnum.getErrorCode();
    }
}
