/*
 * Lists outcomes of license operations. Each constant carries a message that is appended in
 * parentheses, native check codes are converted into constants, and each constant maps to a
 * localized string resource. Enum constants are singletons, so setMessage changes the message seen
 * by every holder of that constant until the next call. toString localizes through
 * AppContextHolder's context when it is set.
 */
package com.mitator.auth;

import android.content.Context;
import android.text.TextUtils;

import com.mitator.check.imageproc.R;

public enum SFAuthErrorCode {
    SUCCESS,
    PARAM_ERROR,// 参数错误
    LICENSE_NOT_ACTIVATED,// "设备未激活"
    LICENSE_INVALID,// "设备激活无效"
    LICENSE_EXPIRED,// "设备已过期"
    LICENSE_DEACTIVED,// "设备已反激活"
    LICENSE_ACTIVATION_FAIL,// "设备激活失败"
    LICENSE_TRIAL_FAIL,// "设备尝试激活失败"
    LICENSE_DEACTIVATION_FAIL,// "设备反激活失败"
    BUSY, // "正在尝试激活或反激活，请稍后"
    UNKNOWN;// "未知错误"

    /**
     * This is per-constant shared state; an empty value means nothing is appended.
     */
    String message = "";// 此错误码的返回错误码,或者错误信息

    SFAuthErrorCode() {
    }

    public boolean isOk() {
        return this == SUCCESS;
    }

    /**
     * For example, a message of "Code:-5" yields "(Code:-5)", while a null or empty message yields
     * "".
     */
    public String getMessage() {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        return "(" + message + ")";
    }

    /**
     * Returns the same constant, so a call site can set the message and pass the code to a
     * callback in one expression.
     */
    public SFAuthErrorCode setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Only 0, -1001, -1002 and -1007 have named results; any other code becomes UNKNOWN. For
     * example, -3 gives UNKNOWN with "(Code:-3)". Constants returned by name keep whatever message
     * was set on them earlier.
     */
    public static SFAuthErrorCode convertCheckResultCode(int code) {
        if (code == 0) {
            return SUCCESS;
        }
        if (code == -1001) {// 设备无效
            return LICENSE_INVALID;
        }
        if (code == -1002) {// 过期
            return LICENSE_EXPIRED;
        }
        if (code == -1007) {// 未激活
            return LICENSE_NOT_ACTIVATED;
        }
        return UNKNOWN.setMessage("Code:" + code);
    }

    /**
     * LICENSE_TRIAL_FAIL has no branch and falls through to the unknown-error string.
     */
    public static String getAuthErrorCodeMessage(Context appContext, SFAuthErrorCode code) {
        if (code == SUCCESS) {
            return appContext.getString(R.string.core_error_msg_success) + code.getMessage();
        }
        if (code == PARAM_ERROR) {// 参数错误
            return appContext.getString(R.string.core_error_msg_param_error) + code.getMessage();
        }
        if (code == LICENSE_NOT_ACTIVATED) {// "设备未激活"
            return appContext.getString(R.string.core_error_msg_not_activate) + code.getMessage();
        }
        if (code == LICENSE_INVALID) {// "设备激活无效"
            return appContext.getString(R.string.core_error_msg_invalid_device) + code.getMessage();
        }
        if (code == LICENSE_EXPIRED) {// "设备已过期"
            return appContext.getString(R.string.core_error_msg_invalid_date) + code.getMessage();
        }
        if (code == LICENSE_DEACTIVED) {// "设备已反激活"
            return appContext.getString(R.string.core_error_msg_already_deactivated) + code.getMessage();
        }
        if (code == LICENSE_ACTIVATION_FAIL) {// "设备激活失败"
            return appContext.getString(R.string.core_error_msg_activate_failed) + code.getMessage();
        }
        if (code == LICENSE_DEACTIVATION_FAIL) {// "设备反激活失败"
            return appContext.getString(R.string.core_error_msg_deactivate_failed) + code.getMessage();
        }
        if (code == BUSY) {// 正在尝试激活或反激活，请稍后
            return appContext.getString(R.string.core_error_msg_busy) + code.getMessage();
        }
        return appContext.getString(R.string.core_error_msg_unknown) + code.getMessage();
    }

    @Override
    public String toString() {
        // SFAsyncAuthManager.getInstance sets this context; until then, the constant name plus
        // message is returned.
        if (AppContextHolder.context != null) {
            return getAuthErrorCodeMessage(AppContextHolder.context, this);
        }
        return name() + getMessage();
    }
}
