package com.mitator.recognition;

import android.content.Context;
import android.text.TextUtils;

import com.mitator.auth.AppContextHolder;
import com.mitator.auth.SFAuthErrorCode;
import com.mitator.check.imageproc.R;

/**
 * The engine's result codes: the licence codes of com.mitator.auth.SFAuthErrorCode, in the same
 * order, with the same message handling.
 */
public enum SFErrorCode {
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
     * Each constant is a single shared instance, so text set here stays attached to it until the
     * next setMessage.
     */
    String message = "";

    public boolean isOk() {
        return this == SUCCESS;
    }

    /**
     * Non-empty text in parentheses, e.g. "(Code:-1002)"; empty or null gives "".
     */
    public String getMessage() {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        return "(" + message + ")";
    }

    public SFErrorCode setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * The same code with the same message.
     */
    public static SFErrorCode from(SFAuthErrorCode code) {
        String text = code.getMessage();
        return valueOf(code.name()).setMessage(text.isEmpty() ? "" : text.substring(1, text.length() - 1));
    }

    public static String getErrorCodeMessage(Context appContext, SFErrorCode code) {
        int text;
        switch (code) {
            case SUCCESS:
                text = R.string.core_error_msg_success;
                break;
            case PARAM_ERROR:
                text = R.string.core_error_msg_param_error;
                break;
            case LICENSE_NOT_ACTIVATED:
                text = R.string.core_error_msg_not_activate;
                break;
            case LICENSE_INVALID:
                text = R.string.core_error_msg_invalid_device;
                break;
            case LICENSE_EXPIRED:
                text = R.string.core_error_msg_invalid_date;
                break;
            case LICENSE_DEACTIVED:
                text = R.string.core_error_msg_already_deactivated;
                break;
            case LICENSE_ACTIVATION_FAIL:
                text = R.string.core_error_msg_activate_failed;
                break;
            case LICENSE_DEACTIVATION_FAIL:
                text = R.string.core_error_msg_deactivate_failed;
                break;
            case BUSY:
                text = R.string.core_error_msg_busy;
                break;
            default:
                text = R.string.core_error_msg_unknown;
        }
        return appContext.getString(text) + code.getMessage();
    }

    @Override
    public String toString() {
        if (AppContextHolder.context != null) {
            return getErrorCodeMessage(AppContextHolder.context, this);
        }
        return name() + getMessage();
    }
}
